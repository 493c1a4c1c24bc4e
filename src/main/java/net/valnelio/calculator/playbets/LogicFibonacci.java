package net.valnelio.calculator.playbets;

public class LogicFibonacci extends PlayBetsLogic {

	// calculate next level with logic f(x) =
	// fibonacci sequences * start system bet
	public double getNextLevel(int nextLevel, double startBet) {

		// Level 0 gives fib(1) = 1 times startBet. Level 4 gives fib(5) = 5 times startBet.
		return fib(nextLevel + 1) * startBet;

	}

	private int fib(int n) {
		return n == 0 ? 0 : n == 1 ? 1 : fib(n - 1) + fib(n - 2);
	}
}
