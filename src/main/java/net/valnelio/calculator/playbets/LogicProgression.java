package net.valnelio.calculator.playbets;

public class LogicProgression extends PlayBetsLogic{
	
	/**
	 *  System Progression 
	 * 
	 *  jeżeli wygrałem to stawiam aktualna stawke
	 *  w razie porażki mnożymy poprzedni zakład przez 2
	 * */
	public double getNextLevel( double actualBet ){	
		// Only the loss step is computed here. The bet doubles, so 5 becomes 10.
		return (2 * actualBet);		
	}

}
