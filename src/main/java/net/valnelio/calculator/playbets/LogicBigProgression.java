/*
 * Next stake is twice the current one plus the start bet, so 10 with a start of 5 gives 25.
 */
package net.valnelio.calculator.playbets;

public class LogicBigProgression {

	public double getNextLevel(double actualBet, double startBet) {

		return actualBet * 2 + startBet;

	}

}
