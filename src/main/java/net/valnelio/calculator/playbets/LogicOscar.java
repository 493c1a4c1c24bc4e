package net.valnelio.calculator.playbets;

public class LogicOscar extends PlayBetsLogic{
	
	/**
	 * OSCAR
	 * 
	 *  
	 * jeżeli wygrana
	 * startBet
	 * 
	 * jeżeli przegrana
	 * previousBet + startBet
	 * 
	 * jeżeli zarobek jest wrzy następnym zakładzie zarobiony
	 * zagrywamy od początku
	 * 
	 * */
	public double getNextLevel(int roundWin, double wallet, double betStart ){
		
		double nextBet = 0;
		
		if( (roundWin * betStart) > ( -1 * wallet ) ){
			// nowa runda stawek
			int rounds = (int)(wallet / betStart) * -1 + 1;
			nextBet = rounds * betStart;
			
		} else {
			nextBet = (roundWin+1) * betStart; 	
		}
		
		return nextBet;
	}
	
}
