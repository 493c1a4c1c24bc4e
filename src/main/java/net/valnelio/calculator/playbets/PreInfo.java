/*
 * Fills a set of TextViews with the name and counts of one betting system, taking each figure from
 * a new DataHelper.
 */
package net.valnelio.calculator.playbets;

import android.content.Context;
import android.widget.TextView;

public class PreInfo {
	  
	void setInfo( Context context, long idSystem, TextView txtInfo, TextView txCountBetsFinish, TextView txtCountBetsOpen, TextView txCountSeriesFinish, TextView txtCountSeriesOpen, TextView txtCountSeriesProfit ){
		

		String txt = "???";
		// Ids 1 to 6 select the system label; any other id keeps the placeholder "???".
		switch((int)idSystem){
		
		case(1):
			txt = context.getString(R.string.main_btn_Progression);
			break; 			
		case(2):
			txt = context.getString(R.string.main_btn_Fibonacci);
			break; 
		case(3):
			txt = context.getString(R.string.main_btn_Labouchere);
			break; 
		
		case(4):
			txt = context.getString(R.string.main_btn_1326);
			break; 			
			
		case(5):
			txt = context.getString(R.string.main_btn_Oscar);
			break; 
		case(6):
			txt = context.getString(R.string.main_btn_BigProgression);
			break; 			
		
		}
		
		txtInfo.setText( txt );
		
		// Open and finished bet counts are shown exactly as returned, without parsing.
		String inGame = new DataHelper().getCountInGameBets( context, idSystem );	
		txtCountBetsOpen.setText( inGame );
		
		String outGame = new DataHelper().getCountInFinishBets( context, idSystem );	
		txCountBetsFinish.setText( outGame );
		
		
		String inGameSeries = new DataHelper().getCountInGameSeries( context, idSystem );	
		txtCountSeriesOpen.setText( inGameSeries );
		
		String outGameSeries = new DataHelper().getCountSeries( context, idSystem );
		
		// Finished series are all series minus open ones, so 10 in total with 3 open shows 7; both
		// counts must be integer strings.
		int inGameSerriesInt = Integer.parseInt( inGameSeries );
		int outGameSerriesInt = Integer.parseInt( outGameSeries );
		
		txCountSeriesFinish.setText(String.valueOf( outGameSerriesInt - inGameSerriesInt ) );
		
		String winsSystem = new DataHelper().getWinsSystem( context, idSystem );	
		String ratesSystem = new DataHelper().getRatesSystem( context, idSystem );	
		
		// Null sums become "0" so that the parses below do not fail.
		if( winsSystem == null ) winsSystem = "0";
		if( ratesSystem == null ) ratesSystem = "0";
		
        double winsSystemDouble = Double.parseDouble( winsSystem );
        double ratesSystemDouble = Double.parseDouble( ratesSystem );
        
		// Profit is wins minus stakes with two decimals, so 120 - 100 gives 20.00.
		txtCountSeriesProfit.setText( String.format( "%.2f", ( winsSystemDouble - ratesSystemDouble) ) );
  		
	}

}
