/*
 * Carries one row of the bet table as a mutable object. BetTaskDbAdapter.getBet fills it from a
 * row, turning completed and autoicrement into true when the stored integer is positive.
 * updateBet(BetTask) writes every field back to the row whose _id equals id.
 */
package net.valnelio.calculator.playbets;

public class BetTask {
	/**
	 * Row key: updateBet matches it against _id, so an id with no row updates nothing and returns
	 * false.
	 */
	private long id;
	private long id_system;
	private String system;
	private String name;
	private String date;
	private double bet;
	private double rate;
	/**
	 * Completed bets with profit above 0 count as wins in getBetWin, and those below 0 count as
	 * losses in getBetLost.
	 */
	private double profit;
	/**
	 * Stored as 1 or 0, and the aggregate queries split rows on this flag.
	 */
	private boolean completed;
	private boolean autoicrement;

	public BetTask(long id, long id_system, String system, String name,
			String date, double bet, double rate, double profit,
			boolean completed, boolean autoicrement) {
		this.id = id;
		this.id_system = id_system;
		this.system = system;
		this.name = name;
		this.date = date;
		this.bet = bet;
		this.rate = rate;
		this.profit = profit;
		this.completed = completed;
		this.autoicrement = autoicrement;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId_System() {
		return id_system;
	}

	public void setId_System(long id_system) {
		this.id_system = id_system;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getBet() {
		return bet;
	}

	public void setBet(double bet) {
		this.bet = bet;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	
	public boolean isAutoicrement() {
		return autoicrement;
	}

	public void setAutoicrement(boolean autoicrement) {
		this.autoicrement = autoicrement;
	}
}
