/*
 * Holds one system's line in the summary built by DataHelper.getBetsSummary, with every value kept
 * as text.
 */
package net.valnelio.calculator.playbets;

public class DataModel {

	String nameSystem;
	String dateLastBet;
	/**
	 * Net result formatted with "%.2f": profit sum minus bet sum. getBetsSummary replaces ',' with
	 * '.' in it and adds the open bets' negative stake.
	 */
	String sumBet;
	String flagClosedLastBet;
	/**
	 * Starts as "Close", and getBetsSummary sets it to "Open" when the system still has unfinished
	 * bets.
	 */
	String flagClosedSystem;

	public DataModel(String nameSystem, String dateLastBet, String sum,
			String flagClosedLastBet, String flagClosedSystem) {
		this.nameSystem = nameSystem;
		this.dateLastBet = dateLastBet;
		this.sumBet = sum;
		this.flagClosedLastBet = flagClosedLastBet;
		this.flagClosedSystem = flagClosedSystem;
	}

	public String getNameSystem() {
		return nameSystem;
	}

	public String getDateLastBet() {
		return dateLastBet;
	}

	public void setDateLastBet(String date) {
		this.dateLastBet = date;
	}

	public String getSumBet() {
		return sumBet;
	}

	public void setSumBet(String sum) {
		this.sumBet = sum;
	}

	public String getFlagClosedLastBet() {
		return flagClosedLastBet;
	}

	public String getFlagClosedSystem() {
		return flagClosedSystem;
	}

	public void setFlagClosedSystem(String flag) {
		this.flagClosedSystem = flag;
	}

}
