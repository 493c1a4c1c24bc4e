/*
 * Main menu screen of the betting calculator. Each button opens a system-specific screen, and menu
 * items and dialogs show help, statistics, a data reset and an exit prompt. Four of the systems
 * open only when verPro is true; otherwise a PRO dialog appears. Statistics come from several
 * helpers. Each one opens a BetTaskDbAdapter, reads the first column of the first result row and
 * closes it again. The values go into an ordered map, which PreFormatData turns into HTML shown in
 * a WebView inside an AlertDialog. Back and the exit item both go through the same confirmation
 * dialog.
 */
package net.valnelio.calculator.playbets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxBannerListener;

import java.util.LinkedHashMap;

public class PlayBetsCalculatorActivity extends Activity {
	
	private Button changeProgression;
	private Button changeBigProgression;
	private Button changeFibonacci;
	private Button changeLabouchere;
	private Button changeOscar;
	private Button changeJTDS;
	private Button changeSurebet;
	
	
	private Button button_Statistics;
	
	/**
	 * Gates the Fibonacci, Labouchere, 1-3-2-6 and Oscar buttons; while it is false, those buttons
	 * call showPRO instead of opening their screens.
	 */
	private boolean verPro = false; 
	
	TappxBanner banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate( savedInstanceState );        

        // The layout must be set before any findViewById call below; otherwise the lookups return
        // null and setting the listeners throws.
        setContentView( R.layout.main );
               
        // Progression, big progression and surebet open their screens directly, with no verPro
        // check.
        changeProgression = (Button)findViewById(R.id.main_btn_Progression);
        changeProgression.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				// The context here only resolves the target class for the explicit intent;
				// startActivity itself runs on this activity.
				Intent i = new Intent(getApplicationContext(), progression.class);
        		  startActivity(i);
			}        	
        });
        
        changeBigProgression = (Button)findViewById(R.id.main_btn_BigProgression);
        changeBigProgression.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				Intent i = new Intent(getApplicationContext(), bigProgression.class);
        		  startActivity(i);
			}        	
        });

        changeSurebet = (Button)findViewById(R.id.main_btn_SurebetCalculator);
        changeSurebet.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				Intent i = new Intent(getApplicationContext(), surebet.class);
        		  startActivity(i);
			}        	
        });

        changeFibonacci = (Button)findViewById(R.id.main_btn_Fibonacci);
        changeFibonacci.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				// The Labouchere, 1-3-2-6 and Oscar handlers below use the same gate: the screen
				// opens only when verPro is true, otherwise the PRO dialog is shown.
				if(verPro){
					Intent i = new Intent(getApplicationContext(), fibonacci.class);
					startActivity(i);
				} else {
					showPRO();
				}
			}        	
        });
        
        changeLabouchere = (Button)findViewById(R.id.main_btn_Labouchere);
        changeLabouchere.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				if(verPro){
					Intent i = new Intent(getApplicationContext(), labouchere.class);
					startActivity(i);
				} else {
					showPRO();
				}
			}        	
        });        
        
        changeJTDS = (Button)findViewById(R.id.main_btn_1326);
        changeJTDS.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				if(verPro){
					Intent i = new Intent(getApplicationContext(), jtds.class);
					startActivity(i);
				} else {
					showPRO();
				}
			}        	
        }); 

        changeOscar = (Button)findViewById(R.id.main_btn_Oscar);
        changeOscar.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				if(verPro){
					Intent i = new Intent(getApplicationContext(), oscar.class);
					startActivity(i);
				} else {
					showPRO();
				}
			}        	
        });         
              
        button_Statistics = (Button) findViewById(R.id.main_btn_Statistics);
        button_Statistics.setOnClickListener(new View.OnClickListener(){
        	
			public void onClick(View v) {		
				// The button and the statistics menu item open the same dialog.
				showStatistics();
			}        	
        });  
        
        // ad banner
        banner = (TappxBanner)findViewById(R.id.tappx_banner);
		// Asks the banner to reload every 45 seconds; the listener below only logs each ad event
		// under the tag "Tappx" and changes no screen state.
		banner.setRefreshTimeSeconds(45);
		banner.setListener(new TappxBannerListener(){

            @Override
            public void onBannerLoaded(TappxBanner banner) {
                Log.v("Tappx", "Tappx: onBannerLoaded");
            }

            @Override
            public void onBannerLoadFailed(TappxBanner banner, TappxAdError error) {
                Log.v("Tappx", "Tappx: onBannerLoadFailed " + error);
            }

            @Override
            public void onBannerClicked(TappxBanner banner) {
            	Log.v("Tappx", "Tappx: onBannerClicked");
            }

            @Override
            public void onBannerExpanded(TappxBanner banner) {
            	Log.v("Tappx", "Tappx: onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(TappxBanner banner) {
            	Log.v("Tappx", "Tappx: onBannerCollapsed");
            }
        });
	
    }
    
    /**
     * Turns the back key into the exit confirmation and consumes it by returning true; every other
     * key returns false, so default handling continues.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)    {   	         
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	showExit();
		        return true;
		    }
		    
		    return false;
	}
    
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate( R.menu.menu, menu );
    	return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
    	// Handled items return true; unknown ids fall through to the superclass result.
    	boolean result = true;

    	switch ( item.getItemId() )
    	{
    		case R.id.main_about:
    			showHelp();
    		break;

    		case R.id.main_clear:
    			resetData();
    		break;
    		
    		case R.id.main_exit:
    			showExit();
    		break;    		
    		 
    		case R.id.main_statistics:
    			showStatistics();
    		break;    		
    		
    		default:
    			result = super.onOptionsItemSelected( item );
    	}
    	return result;
    }
    
    
    @Override
    public void onBackPressed() {
    	showExit();
    }
    
    public void showExit(){
		// The positive button finishes the activity; the negative button has no listener, so it
		// only dismisses the dialog.
		new AlertDialog.Builder(this)
		.setTitle( R.string.exit_title )
		.setMessage( R.string.exit_about )
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {			    		
	    		finish();		        		        		
            }})
        .setNegativeButton(R.string.no, null)
		.show();    
    }
    
    
	public void showOptions(){
	
		
	}
	
	
	public void showStatistics(){
		

		String nBet = this.getResources().getString(R.string.statistic_count_bet);
		String nWin = this.getResources().getString(R.string.statistic_count_bet_win);
		String nInGame = this.getResources().getString(R.string.statistic_count_bet_in_game);
		String nSumRatesInGame = this.getResources().getString(R.string.statistic_bet_cash_in_game);
		String nSumRates = this.getResources().getString(R.string.statistic_count_cash);
		
		String nProcent = this.getResources().getString(R.string.statistic_count_bet_procent);
		String nProfit = this.getResources().getString(R.string.statistic_bet_profit);
		String nProcProfit = this.getResources().getString(R.string.statistic_bet_profit_procent);
		
		// LinkedHashMap keeps insertion order, and that order becomes the row order of the
		// rendered table: bets, wins, win percentage, open bets, cash in open bets, total stakes,
		// profit and profit percentage.
		LinkedHashMap htData = new LinkedHashMap();
		String bets = this.getCountBets();
		htData.put( nBet, bets );		
		String wins = this.getCountWinBets();
		htData.put( nWin, wins );
		
		// The helpers return "0" when no row is found, so these parses also work on an empty
		// database.
		double iBets = Double.parseDouble( bets );
		double iWins = Double.parseDouble( wins );
		double dProcent = 0; 
		
		// Guards against division by zero when no bets exist; for example, 8 wins out of 20 bets
		// gives 40.00.
		if( iBets > 0){
			dProcent = ( iWins / iBets ) * 100; 
		}
		
		// The percent sign is added as the HTML entity &#37;, which the WebView renders as %.
		htData.put( nProcent, String.format( "%.2f", dProcent ) + "&#37;" );
		
		
		String profitAll = this.getCountWinProfit();
		// Null is replaced by "0" before Double.parseDouble, which would otherwise throw.
		if( profitAll == null ) profitAll = "0";
		
		
		// Passes -1 as the system id, where PreInfo passes a specific system id, and stores the
		// count without formatting.
		String inGame = new DataHelper().getCountInGameBets( this.getBaseContext(), -1 );
		htData.put( nInGame, inGame );
		
		
		
		String cashInGame = this.getCashInGameBets();
		if( cashInGame == null ) cashInGame = "0";
		// String.format uses the default locale, so the decimal separator may be a comma.
		htData.put( nSumRatesInGame, String.format( "%.2f", Double.parseDouble( cashInGame ) ) );
		String sumRates = this.getSumRates();
		
		if( sumRates == null ) sumRates = "0";
		
		double dSumRates = Double.parseDouble( sumRates );

		htData.put( nSumRates, String.format( "%.2f", dSumRates ) );
		
		double  dProfit = Double.parseDouble( profitAll );
		htData.put( nProfit, String.format( "%.2f", dProfit ) );
		
		
		double dProcentProfit = 0;
		
		// Profit as a percentage of total stakes: a profit of 15 on stakes of 150 gives 10.00, and
		// zero stakes leave the value at 0.
		if( dSumRates > 0 ){
			dProcentProfit = ( dProfit / dSumRates ) * 100; 
		}				
		htData.put( nProcProfit, String.format( "%.2f", dProcentProfit ) + "&#37;" );
		
		

		
		
		PreFormatData pd = new PreFormatData();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder( this );
		dialog.setTitle( this.getString(R.string.about_statistics) );
  
        // The statistics table is HTML, so it is shown in a WebView set as the dialog's custom
        // view.
        WebView wv = new WebView( this.getApplicationContext() );
        wv.loadData( pd.getStatistics( htData ), "text/html; charset=UTF-8", null);
        dialog.setView(wv);
		dialog.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
		});
        dialog.show(); 		
		
	}
	
	
	public void resetData(){
		
		// Deletion runs only after the user confirms; choosing no does nothing.
		new AlertDialog.Builder(this)
		.setTitle( R.string.clear_title )
		.setMessage( R.string.clear_about )
		.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {			    		
		    	// A fresh adapter is opened, used for deleteAllBets and closed within this click,
		    	// so no connection outlives the dialog.
		    	BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( getApplicationContext() );
		    	betAdapter.open();
		    	betAdapter.deleteAllBets();
		    	betAdapter.close();		    	
		    	
		    	dialog.cancel();
		        		        	
            }})
        .setNegativeButton(R.string.no, null)
		.show();		
	}
	
	
	public void showHelp(){
			
		AlertDialog.Builder dialog = new AlertDialog.Builder( this );
		dialog.setTitle( this.getString(R.string.about_title) );
		
        WebView wv = new WebView( this.getApplicationContext() );
        wv.loadData( this.getString(R.string.about_text), "text/html; charset=UTF-8", null);
        dialog.setView(wv);
		dialog.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
		});
        dialog.show(); 		
	}
	

	/**
	 * Shown when a gated system button is pressed while verPro is false; the text is an HTML
	 * string resource rendered in a WebView.
	 */
	public void showPRO(){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder( this );
		dialog.setTitle( this.getString(R.string.pro_title) );
		
        WebView wv = new WebView( this.getApplicationContext() );
        wv.loadData( this.getString(R.string.pro_about), "text/html; charset=UTF-8", null);
        dialog.setView(wv);
		dialog.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
		});
        dialog.show(); 		

		
	}
	
	
	/**
	 * Each query helper below follows the same pattern: open an adapter, read column 0 of the
	 * first row, close the cursor and the adapter, and return "0" when the cursor is null or has
	 * no rows.
	 */
	public String getCountBets(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getBetCount();
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				// Cursor.getString returns null for a NULL column value, which is why callers
				// check for null before parsing.
				result = betCursor.getString(0);							
			}
		}
		// The cursor is closed before the adapter that produced it.
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}
	

	public String getCountWinBets(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getBetWin();
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				result = betCursor.getString(0);							
			}
		}
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}	

	
	/**
	 * Passes -1 to getSumBetWin; showStatistics parses this result as the total profit.
	 */
	public String getCountWinProfit(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getSumBetWin( -1 );
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				result = betCursor.getString(0);							
			}
		}
		
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}		
	
	
	/**
	 * Runs the same getSumBetWin(-1) query as getCountWinProfit and returns the same value.
	 */
	public String getSumBetWin(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getSumBetWin( -1 );
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				result = betCursor.getString(0);							
			}
		}
		
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}			
	

	
	/**
	 * Supplies the cash-in-open-bets row of the statistics dialog.
	 */
	public String getCashInGameBets(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getCashInGame();
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				result = betCursor.getString(0);							
			}
		}
		
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}

	

	/**
	 * Supplies total stakes for the statistics dialog and the denominator of the profit
	 * percentage.
	 */
	public String getSumRates(){
		
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter( this.getApplicationContext() );
		betAdapter.open();
		Cursor betCursor = betAdapter.getSumRates( -1 );
		String result = "0";
		
		if (betCursor != null) {
			if (betCursor.moveToFirst()) {		        	
				result = betCursor.getString(0);							
			}
		}
		
		if (betCursor != null) betCursor.close();
		betAdapter.close();
		return result;
	}	
}
