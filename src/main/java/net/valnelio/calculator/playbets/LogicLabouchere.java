/*
 * Reads a Labouchere list of numeric strings: it validates the list, computes the current stake
 * from the list's ends and the stake after it, and builds a dash-joined label.
 */
package net.valnelio.calculator.playbets;

import java.util.List;

public class LogicLabouchere extends PlayBetsLogic{
	
	
	public boolean checkList(List<String> myList){
		
		boolean wynik = true;
		for (String elem : myList){
			// Stops at the first entry that does not parse as a double; an empty list counts as
			// valid.
			if(false == this.isDoubleNumber( elem )){
				wynik = false;	
				break;
			}
		}
		return wynik;
	}
	
	
	/**
	 * 
	 * System Labouchere
	 * 
	 * first element + last element
	 * */
	
	public double getActualLevel(List<String> myList){
		
		double wynik = 0;
		try{
			wynik = Double.parseDouble(myList.get(0));
			double last = Double.parseDouble(myList.get( myList.size()-1 ) );
			
			// A one-element list uses that element once, so ["5"] gives 5 and ["1","2","3"] gives
			// 4.
			if(myList.size()>1){
				wynik += last;	
			}			
		
		} catch( NumberFormatException e ) {
			wynik = 0;
		}

		return wynik;
	}	
	
	
		
	public double getNextLevel(List<String> myList){
		
		double wynik = 0;
		try{
			double first = Double.parseDouble(myList.get(0));
			double last = this.getActualLevel(myList);
			// Adds the first element to the current level again, so ["1","2","3"] gives 1 + 4 = 5.
			wynik = first + last;

		} catch( NumberFormatException e ) {
		}
		
		return wynik;
	}	
	
	
	public String getDescription(List<String> myList){
		
		String wynik = "";
		
		try{
			for (String elem : myList){
				if(wynik == ""){
					// The elements are joined with dashes, so 1, 2, 3 becomes "1-2-3".
					wynik = elem;
				} else {
					wynik += "-" + elem;
				}
			}

		} catch( NumberFormatException e ) {
			wynik = "";
		}
		
		return wynik;
	}	

	

}
