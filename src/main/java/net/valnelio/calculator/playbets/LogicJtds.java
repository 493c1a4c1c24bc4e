/*
 * Converts a level of the 1-3-2-6 system into an amount by multiplying betStart by a per-level
 * factor.
 */
package net.valnelio.calculator.playbets;

public class LogicJtds extends PlayBetsLogic{	

	/**
	 * System JTDS
	 * 
	 * 1,3,2,6
	 * */
	private int getCounter(int level){
		int counter = 0;
		switch(level)
		{
		case 1 : counter = 1; break;
		case 2 : counter = 3; break;
		case 3 : counter = 2; break;
		case 4 : counter = 6; break;
		// Any level outside 1 to 4 gives 0, so level 3 with betStart 10 gives 20, while level 5
		// gives 0.
		default: counter = 0; break; // out of game 
		}	
		
		return counter;
	}
	
	
	private int getCounterLost(int level){
		int counter = 0;
		switch(level)
		{
		case 1 : counter = -1; break;
		case 2 : counter = -2; break;
		case 3 : counter = 2; break;
		}

		return counter;
	}
	
	public double getProfitLost(int level, double betStart ){
		// The factors here are -1, -2 and 2 for levels 1 to 3, and 0 for any other level.
		int counterLost = getCounterLost(level); 
		return (counterLost * betStart);
	}
	
	public double getNextLevel(int level, double betStart ){
		int counter = getCounter( level ); 
		return (counter * betStart);
	}	

}
