/*
 * Helpers shared by the system logic classes: number formatting, numeric validation and a
 * date-based default name.
 */
package net.valnelio.calculator.playbets;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PlayBetsLogic {
	
	/// formats the value without a fractional part when it is whole
	protected String setElement(double elem) {
		String result = null;
		
		// Whole values drop the fraction, so 5.0 gives "5" while 2.5 gives "2.5".
		if (elem % 1 == 0) {
			int intVal = (int) elem;
			result = Integer.toString(intVal); 
			
				
		} else {
			result = Double.toString(elem);
		}

		return result;

	}

	protected boolean isDoubleNumber(String elem) {
		boolean result = false;
		try {

			// Only whether the parse succeeds matters; the parsed value is discarded.
			Double.parseDouble(elem);
			result = true;

		} catch (NumberFormatException e) {

		}

		return result;
	}
	
	protected String getDefaultName(){
	            
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(); 
		return  sdf.format(date);

	}	

}
