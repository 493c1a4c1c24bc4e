/*
 * Runs a progression betting series screen: the user starts a named series, records each bet as
 * won or lost, and adds the next bet with a stake taken from LogicFibonacci.getNextLevel(indexF,
 * betStart). Bets are stored through BetTaskDbAdapter and read back through DataHelper, always
 * under the system id held in idSystemDB. refleshLoadedBet is the hub: it reloads one series,
 * replays its rows to rebuild indexF, round, betStart, the wallet and autoicrement, draws both
 * WebViews, sets which buttons are enabled, then refreshes the counters. The click handlers read
 * the current bet it leaves behind, so Win, Lost, Add and the delete actions expect a series to
 * have been loaded or saved first.
 */
package net.valnelio.calculator.playbets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Four RelativeLayout panels (main, load, edit, new) share one layout, and each handler hides one
 * panel and shows another instead of starting a new activity.
 */
public class fibonacci extends Activity{

    // DB
	BetTaskDbAdapter betAdapter;
	/**
	 * One cursor field is reused by every query in the class, and each caller closes it right
	 * after reading so no two are open through this field at once.
	 */
	private Cursor betCursor;	
	// bety
	private List<BetTask> bets;
	/**
	 * Last bet of the loaded series, left by the loop in refleshLoadedBet; it is null on a fresh
	 * activity until a series is loaded or saved.
	 */
	private BetTask bet;
	// zdefiniowanie listy
	ListView betList;
	/**
	 * Static, so the list adapter is shared across instances of this activity and replaced on each
	 * call to updateBetList.
	 */
	private static CustomAdapter adapter;
	ArrayList<DataModel> dataModels;
	/**
	 * Gets the window token of the name box, captured on each Save.
	 */
	IBinder myBinder;
	/**
	 * Shared scratch reference that almost every step reassigns to the button it is about to
	 * change, so its value means nothing between steps.
	 */
	Button button;
	/**
	 * The auto-round checkbox found in onCreate, read by its own click listener; the New, Add and
	 * Save handlers look up the same view into local variables.
	 */
	CheckBox check;
	
	// czy zapisywany jest nowy system
	private boolean newSystem = true;
	/**
	 * Level index rebuilt by refleshLoadedBet from the series history: it starts at 0, each loss
	 * or open bet adds 1, and a win subtracts 2, or 1 when it is not above 1. A value below 0
	 * marks the series as finished.
	 */
	private int indexF = -1;
	/**
	 * Stake of the first bet in the series; every later stake is derived from it through
	 * getNextLevel.
	 */
	private double betStart = 0;
	/**
	 * When true, bet descriptions are generated as "Round N" instead of typed; it is taken from
	 * the first bet when a series is loaded and from the checkbox on Save.
	 */
	private boolean autoicrement = false;
	/**
	 * After a refresh this equals the number of bets plus one, so it is the round number the next
	 * added bet gets.
	 */
	private int round = 1;
	/**
	 * System id passed to every database read, insert, update, delete and to the statistics panel,
	 * keeping this screen's rows apart from other systems.
	 */
	private int idSystemDB = 2;
	/**
	 * Guards the success toasts and the system-name toast; failure toasts show regardless of it.
	 */
	private boolean visReport = false;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires all panel buttons once; none of the handlers run until a click, so the order of
        // the setOnClickListener blocks does not matter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progression);
        
        // The main WebView first shows the static info text from resources; refleshLoadedBet later
        // replaces it with the bets table.
        String info = getResources().getString(R.string.fibonacci_info);
        WebView dataI = (WebView) findViewById(R.id.webViewMain);
        // JavaScript is enabled on every WebView before loading HTML, as each later loadData call
        // also does.
        dataI.getSettings().setJavaScriptEnabled(true);
        dataI.loadData(info, "text/html; charset=UTF-8", null);
        
        // definicja listy na istniejace systemy
		betList = (ListView) findViewById(R.id.systemList);
        
		// ukrycie klawiatury przy wejsciu do activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On a fresh activity bet is still null, so Edit starts disabled until refleshLoadedBet
        // enables it.
        if(bet == null) {
	        button = (Button)findViewById(R.id.progression_btn_edit);
	        button.setEnabled(false);
	        button.setTextColor(Color.GRAY);
        }
        
        // Opens the load panel with the list of saved series for this system.
        button = (Button)findViewById(R.id.progression_btn_toLoadPanel);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.GONE);
        		
        		// The cursor from this query is closed at once; the list itself is built by
        		// updateBetList from getBetsSummary.
        		betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter,
        				idSystemDB, null, null);
        		if(betCursor != null) { betCursor.close(); }
        		// Fills the list and enables or disables the Load button depending on whether any
        		// series exist.
        		updateBetList();

        		((RelativeLayout)findViewById(R.id.panelLoad)).setVisibility(View.VISIBLE);
        		
        		// Asks the content view to redraw after the panel visibility change; the same call
        		// follows most panel switches.
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });
        
        // Edit only switches panels; the edit panel content was already drawn by the last
        // refleshLoadedBet.
        button = (Button)findViewById(R.id.progression_btn_edit);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelEdit)).setVisibility(View.VISIBLE);
        		
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });

        // Prepares the new panel for a brand-new series: name filled with a default and editable,
        // description and stake blank, odds locked at 2.00.
        button = (Button)findViewById(R.id.progression_btn_new);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.GONE);
        		
        		RelativeLayout layoutNew = (RelativeLayout)findViewById(R.id.panelNew);
        		layoutNew.setVisibility(View.VISIBLE);
        		
        		EditText text1 = (EditText)findViewById(R.id.editName);
        		// Default series name comes from PlayBetsLogic; Save rejects it if a series with
        		// that name already exists.
        		text1.setText(new PlayBetsLogic().getDefaultName());
       			text1.setEnabled(true);

        		EditText text2 = (EditText)findViewById(R.id.editDescription);
        		text2.setText("");
       			text2.setEnabled(true);

        		// For a new series the stake is typed by the user and becomes betStart when Save
        		// succeeds.
        		EditText text3 = (EditText)findViewById(R.id.editText2);
       			text3.setText("");
       			text3.setEnabled(true);
       			
        		EditText text4 = (EditText)findViewById(R.id.editText3);
       			// Odds are preset to 2.00 and locked here and in the Add panel, so bets saved from
       			// this screen carry odds of 2.0.
       			text4.setText(String.format("%.2f", 2.0));
       			text4.setEnabled(false);  
       			
				// A new series may choose auto-round naming, so the box is shown, enabled and
				// unticked.
				CheckBox check = (CheckBox)findViewById(R.id.progression_check);
				check.setVisibility(View.VISIBLE);
				check.setEnabled(true);
				check.setChecked(false);
				
				// Round numbering restarts at 1 for a new series, so an auto description on Save
				// is "Round 1".
				round = 1;
				
				// Tells Save to apply the new-series name check and to record betStart.
				newSystem = true;
       			
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });
                
        // Leaves the load panel without loading anything, keeping whatever series was loaded
        // before.
        button = (Button)findViewById(R.id.progression_btn_toMain);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelLoad)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
        		
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });

        // Loads a series without a row tap, then returns to the main panel.
        button = (Button)findViewById(R.id.progression_btn_load);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {      
        		// Without a tapped row, the newest series is loaded: the one that the system's last
        		// stored bet belongs to.
        		loadBets(null);
        		refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
        		
        		((RelativeLayout)findViewById(R.id.panelLoad)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
        		
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });

        // Leaves the edit panel; state stays as refleshLoadedBet left it.
        button = (Button)findViewById(R.id.progression_btn_toMainE);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelEdit)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
        		
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });
                
        // zapis przegranej aktualnego betu
        button = (Button)findViewById(R.id.progression_btn_lost);
        // Records the current bet as lost by updating its row with a profit of 0 and completed set
        // to true.
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {    
        		
   	        	// przegrana 
        		if(betAdapter == null){
        			// The adapter is created lazily on first use and reused, then opened and
        			// closed around each database call.
        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
        		}

        		betAdapter.open();
        		
        		// Stake times 0.0 stores a profit of 0; refleshLoadedBet treats a completed bet
        		// with profit not above 0 as a loss.
        		boolean boolUpdate = betAdapter.updateBet(bet.getId(),idSystemDB, bet.getSystem(), 
        				bet.getName(), bet.getDate(), 
        				bet.getBet(), bet.getRate(), bet.getBet() * 0.0, true, autoicrement);
        		
				// The adapter is closed before any UI work so the connection is not held while the
				// series is redrawn.
				if(betAdapter != null){ betAdapter.close(); }
				

        		// On success Win and Lost are locked so the same bet cannot be settled twice, and
        		// Add is opened for the next bet.
        		if(boolUpdate){
        			if(visReport) Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
        			
        			// zaciemnienie przycisków i włączenie inputów
			        button = (Button)findViewById(R.id.progression_btn_win);
			        button.setEnabled(false);
			        button.setTextColor(Color.GRAY);

			        button = (Button)findViewById(R.id.progression_btn_lost);
			        button.setEnabled(false);
			        button.setTextColor(Color.GRAY);

			        // refleshLoadedBet runs next and may disable Add again if the series is now
			        // finished (indexF below 0).
			        button = (Button)findViewById(R.id.progression_btn_add);
			        button.setEnabled(true);
			        button.setTextColor(Color.WHITE);

			        // Redraws the table so the settled row, wallet and next level include this
			        // result.
			        refleshLoadedBet(bet.getSystem());
        		} else {
        			// On failure buttons and screen stay as they were so the user can retry.
        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
        		}

        	}    
        });

        // zapis wygranej aktualnego betu
        button = (Button)findViewById(R.id.progression_btn_win);
        // Records the current bet as won, keeping the profit stored when it was inserted (stake
        // times odds).
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {    

        		// wygrana   
        		if(betAdapter == null){
        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
        		}
				
				betAdapter.open();

        		// Unlike Lost, the stored profit is written back unchanged; with stake 10 and odds
        		// 2.0 it is 20, which counts as a win because it is above 0.
        		boolean boolUpdate = betAdapter.updateBet(bet.getId(),idSystemDB, bet.getSystem(), 
        				bet.getName(), bet.getDate(), 
        				bet.getBet(), bet.getRate(), bet.getProfit(), true, autoicrement);

				if(betAdapter != null){ betAdapter.close(); }
				

        		if(boolUpdate){
        			if(visReport) Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
        			
        			// zaciemnienie przycisków i włączenie inputów
			        button = (Button)findViewById(R.id.progression_btn_win);
			        button.setEnabled(false);
			        button.setTextColor(Color.GRAY);

			        button = (Button)findViewById(R.id.progression_btn_lost);
			        button.setEnabled(false);
			        button.setTextColor(Color.GRAY);

			        button = (Button)findViewById(R.id.progression_btn_add);
			        button.setEnabled(true);
			        button.setTextColor(Color.WHITE);

			        refleshLoadedBet(bet.getSystem());
        		} else {
        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
        		}
        		        		
        	}    
        });

        // przygotowanie panelu dodawania kolejnego betu w systemie
        button = (Button)findViewById(R.id.progression_btn_add);
        // Opens the new panel prefilled for the next bet of the loaded series; it depends on bet
        // having been set by an earlier load or save.
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {    
        		
        		// New resets the round and the round-naming box for its own series, so the loaded
        		// series is read again before its next bet is offered.
        		refleshLoadedBet(bet.getSystem());
				((RelativeLayout)findViewById(R.id.panelEdit)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelNew)).setVisibility(View.VISIBLE);

        		EditText text1 = (EditText)findViewById(R.id.editName);
        		// The series name is locked to the loaded series, so Save inserts into it.
        		text1.setText(bet.getSystem());
       			text1.setEnabled(false);

        		EditText text2 = (EditText)findViewById(R.id.editDescription);
        		// In auto mode the description is "Round " plus round, which after the refresh
        		// above is the bet count plus one; with three bets it is "Round 4".
        		if(autoicrement) {
           			text2.setText("Round " + round);
           			text2.setEnabled(false);
        		} else {
	        		text2.setText(bet.getName());
	       			text2.setEnabled(true);
        		}
        		
        		EditText text3 = (EditText)findViewById(R.id.editText2);
       			// The next stake is computed, not typed: getNextLevel with the current indexF and
       			// the first stake, formatted to two decimals and locked.
       			text3.setText(String.format("%.2f",
       				new LogicFibonacci().getNextLevel(indexF, betStart)));
       			text3.setEnabled(false);
       			
        		EditText text4 = (EditText)findViewById(R.id.editText3);
       			text4.setText(String.format("%.2f", 2.0));
       			text4.setEnabled(false);
       			
				CheckBox check = (CheckBox)findViewById(R.id.progression_check);
				check.setVisibility(View.VISIBLE);
				// The box is shown but locked, since the naming mode is fixed by the first bet of
				// the series.
				check.setEnabled(false);
				
				// Save will check only that the description is unused within this series, not the
				// series name.
				newSystem = false;
				
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });
        
        // usuniecie calego systemu
        button = (Button)findViewById(R.id.progression_btn_clear);
        // Deletes the whole loaded series after a yes/no dialog; No closes the dialog with no
        // action.
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {    
        		
				// kasowanie (czyszczenie) systemu
				// pytania czy napewno usunac
        		new AlertDialog.Builder(fibonacci.this)
        			.setTitle(R.string.clear_title_system)
        			.setMessage(R.string.clear_system)
        			.setPositiveButton(R.string.yes ,new DialogInterface.OnClickListener() {
                 		public void onClick(DialogInterface dialog, int which){
	        				
					        // usuń wszystkie beety z systemu
                    		if(betAdapter == null){
                    			betAdapter = new BetTaskDbAdapter(getApplicationContext());
                    		}
                    		
                			betAdapter.open();

	        				// Passes -1 as the bet id together with the series name, so the delete
	        				// applies to the series rather than one row.
	        				boolean boolDelete = betAdapter.deleteBets(-1, idSystemDB, bet.getSystem(), null);

                			if(betAdapter != null){ betAdapter.close(); }

                			if(boolDelete){                				
                				// zaciemnienie przycisków i włączenie inputów
            			        button = (Button)findViewById(R.id.progression_btn_add);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);
            			        
            			        button = (Button)findViewById(R.id.progression_btn_win);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);

            			        button = (Button)findViewById(R.id.progression_btn_lost);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);            

            			        // With the series gone every action button is locked, including
            			        // Edit, until another series is loaded.
            			        button = (Button)findViewById(R.id.progression_btn_edit);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);   
            			        
            			        WebView dataB = (WebView) findViewById(R.id.webViewMain);
            			        // Clears the bets table before the info text is loaded back into
            			        // the same WebView.
            			        dataB.clearView();
                				
                				if(visReport) Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
                			            				
	            				((RelativeLayout)findViewById(R.id.panelEdit)).setVisibility(View.GONE);
	            				((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
	            				
        				        // Restores the start-up info text in the main WebView, as onCreate
        				        // does.
        				        String info = getResources().getString(R.string.fibonacci_info);
        				        WebView dataI = (WebView) findViewById(R.id.webViewMain);
        				        dataI.getSettings().setJavaScriptEnabled(true);
        				        dataI.loadData(info, "text/html; charset=UTF-8", null); 
        				        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();	
        				        
        				        // Called directly to rerun the statistics refresh so the counters
        				        // no longer include the deleted series.
        				        onResume();
                   			
                			} else {
                				Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
                			}
                			// Closes the dialog on both success and failure.
                			dialog.cancel();
                		}
               		})
                	.setNegativeButton(R.string.no, null)
                	.show();              		        		
        	}    
        });
        
        // usuniecie betow systemu z panelu edycji
        button = (Button)findViewById(R.id.progression_btn_clearBet);
        // Deletes only the current bet of the series after a yes/no dialog, then either reloads
        // the series or returns to the start view when nothing is left.
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) {    
        				
				// kasowanie (czyszczenie) systemu
				// pytania czy napewno usunac
        		new AlertDialog.Builder(fibonacci.this)
        			.setTitle(R.string.clear_title_bet)
        			.setMessage(R.string.clear_bet)
        			.setPositiveButton(R.string.yes ,new DialogInterface.OnClickListener() {
                 		public void onClick(DialogInterface dialog, int which){
	        				
					        // usuń aktualny bet
                    		if(betAdapter == null){
                    			betAdapter = new BetTaskDbAdapter(getApplicationContext());
                    		}
                    		
                			betAdapter.open();

	        				// Uses the current bet's id with its series name, so only the last row
	        				// of the series is removed.
	        				boolean boolDelete = betAdapter.deleteBets(bet.getId(), idSystemDB, bet.getSystem(), null);

                			if(betAdapter != null){ betAdapter.close(); }

                			if(boolDelete){
                				// sprawdź czy istnieja nastepne bety
                    			betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter,
                        				idSystemDB, bet.getSystem(), null);
                    						
                    			// After the delete the series is queried again; a cursor with a
                    			// first row means older bets remain.
                    			boolean isEmptyCursor = true;
                    			if(betCursor != null && betCursor.moveToFirst()) { isEmptyCursor = false; }
                    			if(betCursor != null) { betCursor.close(); }
                    			
                				// zaciemnienie przycisków i włączenie inputów
            			        button = (Button)findViewById(R.id.progression_btn_add);
            			        // Add is offered only when rows remain; the refleshLoadedBet call
            			        // below may still change it from the remaining history.
            			        if(isEmptyCursor) {
            			        	button.setEnabled(false);
            			        	button.setTextColor(Color.GRAY);
            			        } else {
            			        	button.setEnabled(true);
            			        	button.setTextColor(Color.WHITE);
            			        }

            			        button = (Button)findViewById(R.id.progression_btn_win);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);

            			        button = (Button)findViewById(R.id.progression_btn_lost);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);            

            			        button = (Button)findViewById(R.id.progression_btn_edit);
            			        button.setEnabled(false);
            			        button.setTextColor(Color.GRAY);   
                				
                				if(visReport) Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
                			   
                				// caly system pusty, rysowanie startowe
                				if(isEmptyCursor) {
		            				((RelativeLayout)findViewById(R.id.panelEdit)).setVisibility(View.GONE);
		            				((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
		            				
        	        				// Same start-up info view as onCreate when the series has no
        	        				// rows left.
        	        				String info = getResources().getString(R.string.fibonacci_info);
        	        				WebView dataI = (WebView) findViewById(R.id.webViewMain);
        	        				dataI.clearView();
        	        				dataI.getSettings().setJavaScriptEnabled(true);
        	        				dataI.loadData(info, "text/html; charset=UTF-8", null); 
        	        				getWindow().getDecorView().findViewById(android.R.id.content).invalidate();	
        	        				
        	        				// Reruns the statistics refresh after the last bet of the
        	        				// series is gone.
        	        				onResume();
                				} else {	                			
		                			// wczytaj ponownie system
		                			refleshLoadedBet(bet.getSystem());
                				}                				    			                				
                			} else {
                				Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
                			}
                			dialog.cancel();
                		}
               		})
                	.setNegativeButton(R.string.no, null)
                	.show();              		        		
        	}    
        });

        // Leaves the new panel without saving; typed values are discarded and reset on the next
        // New or Add.
        button = (Button)findViewById(R.id.progression_btn_toMainEdit);
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		((RelativeLayout)findViewById(R.id.panelNew)).setVisibility(View.GONE);
        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
        		
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
        	}    
        });
        
        // Ticking the box clears and locks the description because Save will generate it as "Round
        // N"; unticking unlocks it.
        check = (CheckBox)findViewById(R.id.progression_check);
        check.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
				boolean selected = check.isChecked();
				
       			EditText text2 = (EditText)findViewById(R.id.editDescription);
				if(selected) {
					text2.setText("");
				} 
				text2.setEnabled(!selected);
        	}    
        });
        
        // zapis nowego betu
        button = (Button)findViewById(R.id.progression_btn_save);
        // Validates the new panel, checks for duplicates, inserts one bet row and on success shows
        // the edit panel for that bet.
        button.setOnClickListener(new View.OnClickListener() 
        {
        	public void onClick(View arg0) { 
        		// edycja nowego systemu
        		
        		boolean isValid = true;
        		String nameBet = "";
        		String descriptionBet = "";
        		double rateBet = 0.0;
        		double akoBet = 0.0;
        		
        		CheckBox check = (CheckBox)findViewById(R.id.progression_check);
        		// The flag follows the checkbox, which for an added bet is locked to the state set
        		// when the series was loaded.
        		if(check.isChecked()){ autoicrement = true; } else { autoicrement = false; } 
        		
        		EditText text1 = (EditText)findViewById(R.id.editName);
        		// Captured from the name box on each Save.
        		myBinder = text1.getWindowToken();
        		
        		// Each check below only clears isValid and shows its own toast, so several error
        		// toasts can appear from one click.
        		if(text1.getText() != null && !text1.getText().toString().equals("")){
        			nameBet = text1.getText().toString();
        		} else {
        			isValid = false;
        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT).show();
        		}

        		// Auto mode skips the description box and uses the round counter, so the typed
        		// text is ignored.
        		if(autoicrement) {
        			descriptionBet = "Round " + round;
        		} else {
	        		EditText text2 = (EditText)findViewById(R.id.editDescription);
	        		if(text2.getText() != null && !text2.getText().toString().equals("")){
	        			descriptionBet = text2.getText().toString();
	        		} else {
	        			isValid = false;
	        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT).show();
	        		}
        		}
        		
        		EditText text3 = (EditText)findViewById(R.id.editText2);
        		// The stake must parse as a number under PlayBetsLogic.isDoubleNumber; the locked
        		// "%.2f" text from Add passes once its comma is swapped for a dot.
        		if(text3.getText() != null && !text3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text3.getText().toString().replace(',', '.'))){
        			// String.format can write a decimal comma in some locales, so ',' is turned
        			// into '.' before parsing. Other non-numeric text counts as an empty field.
        			rateBet = Double.parseDouble(text3.getText().toString().replace(',', '.'));
        		} else {
        			isValid = false;
        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_RateEmpty), Toast.LENGTH_SHORT).show();
        		}
        		
        		EditText text4 = (EditText)findViewById(R.id.editText3);
        		// Odds only need to be non-empty here; the locked field always holds the formatted
        		// 2.00.
        		if(text4.getText() != null && !text4.getText().toString().equals("")){
        			akoBet = Double.parseDouble(text4.getText().toString().replace(',', '.'));
        		} else {
        			isValid = false;
        			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT).show();
        		}
                
                // The bet is stamped with the local time when Save is pressed, as text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();  
                String d = dateFormat.format(date);
                
        		if(betAdapter == null){
        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
        		}
        		
				betAdapter.open();
				
				// True when no row exists yet under this series name.
				boolean wolnaSystem = true;
				betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter,
    					idSystemDB, nameBet, null);
				if(betCursor != null && betCursor.moveToFirst()) { wolnaSystem = false; }
				if(betCursor != null) { betCursor.close(); }

				// True when no row in this series already has this description.
				boolean wolnaName = true;
				betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter,
    					idSystemDB, nameBet, descriptionBet);
				if(betCursor != null && betCursor.moveToFirst()) { wolnaName = false; }
				if(betCursor != null) { betCursor.close(); }
				
				// A new series needs an unused name and description; an added bet needs only an
				// unused description within its series. Example: adding "Round 4" to a series that
				// already has "Round 4" is refused with the name toast.
				boolean wolna = true;
				if(newSystem){
					if(!wolnaSystem){ 
						wolna = false;
					} else {					
						if(!wolnaName){ 
							wolna = false;
						}
					}
				} else {
					if(!wolnaName){ 
						wolna = false;
					}
				}

				// newSystem = true - nowy system, dodaj do bazy
				if(wolna){
				
					// Only the first bet of a new series sets betStart; added bets keep the base
					// loaded with the series.
					if(newSystem) {
						// zapisz wartosc wejściową systemu
						betStart = rateBet;
					}
				
					long idInsert = 0;
					// When any check failed, idInsert stays 0, nothing is inserted, and the save-failed
					// toast follows.
					if(isValid){
						// Stored profit is stake times odds, so stake 5.00 at odds 2.0 stores
						// 10.0, later read back by Win.
						idInsert = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, d, 
							rateBet, akoBet, rateBet * akoBet, autoicrement);
					}
					
					if(betAdapter != null){ betAdapter.close(); }
				
	        		// insertBet's result must be above 0 for success; a refused validation leaves
	        		// it at 0 and lands in the failure toast.
	        		if(idInsert > 0){
	        			if(visReport) Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
			
	        			// rysuj nowy beet (aktualizacja listy wczytanego systemu)	
	        			refleshLoadedBet(nameBet);
	        			    			
	        			// otworz okienko i zamknij dodawanie
	            		RelativeLayout layoutNew = (RelativeLayout)findViewById(R.id.panelNew);
	            		// After saving, the new bet is the open last row, so the edit panel shows
	            		// it with Win and Lost unlocked and Add locked.
	            		layoutNew.setVisibility(View.GONE);
	            		
	            		RelativeLayout layoutEdit = (RelativeLayout)findViewById(R.id.panelEdit);
	            		layoutEdit.setVisibility(View.VISIBLE);
	
	            		// zaciemnienie przycisków i włączenie inputów
		        		button = (Button)findViewById(R.id.progression_btn_add);
		        		button.setEnabled(false);
		        		button.setTextColor(Color.GRAY);

		        		button = (Button)findViewById(R.id.progression_btn_win);
		        		button.setEnabled(true);
		        		button.setTextColor(Color.WHITE);

		        		button = (Button)findViewById(R.id.progression_btn_lost);
		        		button.setEnabled(true);
		        		button.setTextColor(Color.WHITE);

	            		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	            		
		        	} else {
		    			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
		    		}
				
				} else {
	    			// Duplicate name or description: the adapter is closed and nothing is
	    			// inserted.
	    			if(betAdapter != null){ betAdapter.close(); }
	    			Toast.makeText(fibonacci.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
				}
        	}    
        });
        
    }      
     
    // odswiezenie informacji o systemie
    @Override  
    public void onResume() {  
    	// Refreshes the statistics block; besides the lifecycle call it is invoked directly after
    	// loads and deletes so the counters follow database changes.
    	super.onResume();
        TextView txtInfo = (TextView)findViewById(R.id.textInfo);
        TextView txtCountFinish = (TextView)findViewById(R.id.textBetsFinishCount);
        TextView txtCountOpen = (TextView)findViewById(R.id.textBetsOpenCount);
        TextView txtCountSeriesFinish = (TextView)findViewById(R.id.textSeriesFinishCount);
        TextView txtCountSeriesOpen = (TextView)findViewById(R.id.textSeriesOpenCount);
        TextView txtCountSeriesProfil = (TextView)findViewById(R.id.textSeriesProfitSum);
        	
    	// PreInfo fills the six text views for idSystemDB only, so figures from other systems are
    	// not mixed in.
    	new PreInfo().setInfo(getBaseContext(), idSystemDB, 
    		txtInfo,txtCountFinish,txtCountOpen,
    		txtCountSeriesFinish,txtCountSeriesOpen,txtCountSeriesProfil);    	
        
    }  	
    
    // procedura wczytywania beta 
	private void loadBets(String systemName) {
		
        // wczytanie listy beta
        bets = new ArrayList<BetTask>();
        // A null systemName is passed through to DataHelper unchanged; with a name, only that
        // series is read.
        betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter,
				idSystemDB, systemName, null);
		
		// wypelnienie listy wszystkimi beami
		if(betCursor != null && betCursor.moveToFirst()) {
			// One BetTask per row in cursor order, so the last element is the bet refleshLoadedBet
			// treats as current.
			do { 
				// pobierz bet i dodaj do listy                    			
				long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
				long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
				String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
				String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
				String dateString = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
				double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
				double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
				double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);				
				// Flags are stored as integers and read as true when above 0.
				boolean completed = betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN) > 0;
				boolean autoicrement = betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN) > 0;
				
				// The local bet and autoicrement here shadow the fields, so loading never changes
				// the current bet or the activity flag.
				bets.add(new BetTask(id, id_system, system, name, dateString, bet, rate, profit, completed, autoicrement));
			} while (betCursor.moveToNext()) ;
		}
		if(betCursor != null) { betCursor.close(); }
	}
	
	// wczytanie systemu i wyswietlenie jego betow
	private void refleshLoadedBet(String systemName) {
		
        // wczytanie listy beta
        loadBets(systemName);
		
		// The loop below walks every row and also leaves bet at the last row, so the current bet
		// is the latest one either way.
		bet = bets.get(bets.size() - 1); // ostatnia kolejka
		// indexF is replayed from 0 on every refresh, so it always reflects the full stored
		// history and not earlier clicks.
		indexF = 0;
			
		if(visReport) Toast.makeText(fibonacci.this, systemName, Toast.LENGTH_SHORT).show();
		
		// przygotowanie tabeli wyswietlanych
		
		String nRound = getResources().getString(R.string.progression_table_nameRound);
		String nDate = getResources().getString(R.string.progression_table_nameDate);
		String nSystem = getResources().getString(R.string.progression_table_nameSystem);
		String nMatch = getResources().getString(R.string.progression_table_nameMatch);
		String nRate = getResources().getString(R.string.progression_table_nameRate);
		String nAKO = getResources().getString(R.string.progression_table_nameAKO);
		String nProfit = getResources().getString(R.string.progression_table_nameProfit);
		String nNextLevel = getResources().getString(R.string.progression_table_nameNext);
		String nLevelComplete = getResources().getString(R.string.progression_table_nameLevelComplete);
		String nSystemComplete = getResources().getString(R.string.progression_table_nameSystemComplete);
		String nWallet = getResources().getString(R.string.progression_table_wallet);

		double sumSystem = 0.0;
		int betWin = 0;
		// Rows of the bets table in insertion order, handed to PreFormatData to build the HTML.
		LinkedHashMap htBets = new LinkedHashMap();
	
		// Example with stakes 10, 10, 20: loss, loss, win gives indexF 1, 2, then 0, and the
		// wallet -10, -20, then 0 when the win pays 40.
		for(int i = 0; i < bets.size(); i++) {

			LinkedHashMap htD = new LinkedHashMap();
			
			bet = bets.get(i);
			// The first row sets the base stake, restarts numbering and restores the naming mode
			// and checkbox for the whole series.
			if(i == 0){
				betStart = bet.getBet();
				round = 1;
				
				CheckBox check = (CheckBox)findViewById(R.id.progression_check);
				if(bet.isAutoicrement()) {
					check.setChecked(true);
					autoicrement = true;
				} else {
					check.setChecked(false);
					autoicrement = false;
				} 
			}
			
			// The row shows its round before the counter moves on, so rows read 1, 2, 3 and round
			// ends as the bet count plus one.
			htD.put(nRound, round);
			round = round + 1;
			htD.put(nDate, bet.getDate());
			htD.put(nSystem, bet.getSystem());
			htD.put(nMatch, bet.getName());
			String sBet = String.format("%.2f", bet.getBet());
			htD.put(nRate, sBet);
			String sAKO = String.format("%.3f", bet.getRate());
			htD.put(nAKO, sAKO);
			
			String sProfit;
			// A settled win shows the stake as profit, the net gain at odds 2.0; a loss shows the
			// stored 0 and an open bet shows its potential return.
			if(bet.getProfit() > 0 && bet.isCompleted()){
				sProfit = String.format("%.2f",bet.getBet());
			} else {
				sProfit = String.format("%.2f",bet.getProfit());
			}
			htD.put(nProfit, sProfit);

			String resYes = getResources().getString(R.string.main_yes);
			String resNo = getResources().getString(R.string.main_no);
						
			if(bet.isCompleted()) {
				htD.put(nLevelComplete, resYes);
				
				// A win steps back two levels, or one when indexF is 0 or 1; a win on the first
				// bet takes indexF from 0 to -1 and ends the series.
				if(bet.getProfit() > 0){
					// wygrana cofa o dwa poziomy (lub jeden, gdy indeks nie wiekszy niz 1)
					if(indexF > 1){		
						indexF = indexF - 1;
						indexF = indexF - 1;
					} else {
						indexF = indexF - 1;
					}
					betWin = 2;
					sumSystem = sumSystem + bet.getProfit() - bet.getBet();							
				} else {
					// A loss moves one level up and removes the stake from the wallet.
					betWin = 1;
					indexF = indexF + 1;
					sumSystem = sumSystem - bet.getBet();											
				}			
				// A negative index means the series is done, so no next stake is shown.
				if(indexF < 0){
					htD.put(nNextLevel, "-");
					htD.put(nSystemComplete, resYes);	
				} else {
					htD.put(nNextLevel, String.format("%.2f", 
							new LogicFibonacci().getNextLevel(indexF, betStart)));
					htD.put(nSystemComplete, resNo);							
				}

			} else {
				// bet niezakonczony
				indexF = indexF + 1; 
				// An open bet moves the index up like a loss, so its next-level cell shows the
				// stake that would follow if it loses.
				htD.put(nLevelComplete, resNo);
				htD.put(nNextLevel, String.format("%.2f", 
						new LogicFibonacci().getNextLevel(indexF, betStart)));
				htD.put(nSystemComplete, resNo);								
				betWin = 0;
				// The stake of an open bet is already taken out of the wallet.
				sumSystem = sumSystem  - bet.getBet();
			}	

			// Running wallet after this row, formatted to two decimals; its last value is reused
			// for the edit panel.
			String sWallet = String.format("%.2f", sumSystem);
			htD.put(nWallet, sWallet);
			htD.put("betWin", betWin);
			// Keyed by round after the increment, so keys start at 2 and stay unique because round
			// only grows.
			htBets.put(round, htD);
		} //for
		
		// Redraws the main WebView with the whole series table, replacing the info text.
		PreFormatData dataBets = new PreFormatData();
		WebView dataB = (WebView) findViewById(R.id.webViewMain);
		dataB.getSettings().setJavaScriptEnabled(true);
		// The "betWin" entry of each row is 0 for open, 1 for lost and 2 for won.
		dataB.loadData(dataBets.formatBets(htBets), "text/html; charset=UTF-8", null);
		
        // button okna edycji
		button = (Button)findViewById(R.id.progression_btn_edit);
		// A series is now loaded, so Edit is always enabled from here.
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);

        button = (Button)findViewById(R.id.progression_btn_add);
        // Add is offered only while the series is unfinished and its last bet has been settled.
        if(indexF < 0) {
        	button.setEnabled(false);
        	button.setTextColor(Color.GRAY);
        } else {
        	if(bet.isCompleted()){
        		button.setEnabled(true);
        		button.setTextColor(Color.WHITE);
        	} else {
        		button.setEnabled(false);
        		button.setTextColor(Color.GRAY);
        	}
        }
        
        // button zakonczenia zdarzen
		if(bet.isCompleted()) {
	        // A settled last bet locks Win and Lost; an open one unlocks both.
	        button = (Button)findViewById(R.id.progression_btn_win);
	        button.setEnabled(false);
	        button.setTextColor(Color.GRAY);

	        button = (Button)findViewById(R.id.progression_btn_lost);
	        button.setEnabled(false);
	        button.setTextColor(Color.GRAY);
		} else {
	        button = (Button)findViewById(R.id.progression_btn_win);
	        button.setEnabled(true);
	        button.setTextColor(Color.WHITE);

	        button = (Button)findViewById(R.id.progression_btn_lost);
	        button.setEnabled(true);
	        button.setTextColor(Color.WHITE);
		}
		
		// dane ostatniego betu
		String date = getResources().getString(R.string.progression_table_nameDate);
		String name = getResources().getString(R.string.progression_table_nameSystem);
		String match = getResources().getString(R.string.progression_table_nameMatch);
		String rate = getResources().getString(R.string.progression_table_nameRate);
		String ako = getResources().getString(R.string.progression_table_nameAKO);
		String wallet = getResources().getString(R.string.progression_table_wallet);
		
		// Edit panel title depends only on whether the last bet is settled.
		String title;
		title = getResources().getString(R.string.edit_titleNo);
		if(bet.isCompleted()){
			title = getResources().getString(R.string.edit_titleYes);			
		}
		
		// Summary of the last bet for the edit panel, with the wallet of the whole series.
		LinkedHashMap htData = new LinkedHashMap();
		htData.put(date, bet.getDate());
		htData.put(name, bet.getSystem());
		htData.put(match, bet.getName());
		// Stake and odds are passed as raw doubles here, while the table above used formatted
		// strings.
		htData.put(rate, bet.getBet());
		htData.put(ako, bet.getRate());
		
		String sWallet = String.format("%.2f", sumSystem);
		htData.put(wallet, sWallet);
        
		PreFormatData data = new PreFormatData();
        WebView dataV = (WebView) findViewById(R.id.webViewData);
		dataV.getSettings().setJavaScriptEnabled(true);
        // betWin still holds the state of the last row, so the edit view is marked open, lost or
        // won to match it.
        dataV.loadData(data.formatBet(htData, title, betWin), "text/html; charset=UTF-8", null); 
        
        // Reruns the statistics refresh so the counters match the series just drawn.
        onResume();      
		
	}    
    
	/**
	 * Rebuilds the load list from a per-series summary of this system and sets whether Load can be
	 * pressed.
	 */
	private void updateBetList() {
		
	    // tworzenie kolekcji danych do wyswietlenia
		dataModels = new DataHelper().getBetsSummary(getBaseContext(), betAdapter,
				idSystemDB, null, null);
		
		
		// With no saved systems the list is emptied and the load button is disabled.
		if(!dataModels.isEmpty()) {
			// utworz nowy adapter do wyswietlania
			adapter = new CustomAdapter(dataModels, getApplicationContext());
			
			// A new adapter replaces the old one each time, so the list always matches the latest
			// query.
			betList.setAdapter(adapter);
			
			// Tapping a row loads that series by name and returns to the main panel.
			betList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			        // argument position gives the index of item which is clicked
			        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			        {
			            // position indexes dataModels, the same list the adapter was built from.
			            DataModel dataModel = dataModels.get(position);
			            // dostaje nazwe beta
			            // wczytaj beta
			            refleshLoadedBet(dataModel.getNameSystem());      
			            ((RelativeLayout)findViewById(R.id.panelLoad)).setVisibility(View.GONE);
		        		((RelativeLayout)findViewById(R.id.panelMain)).setVisibility(View.VISIBLE);
		        		
		        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();		        	
		            
			        }
			    });
            // Load is enabled only when at least one series exists.
            button = (Button)findViewById(R.id.progression_btn_load);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE);

		} else {
			// An empty summary clears the list and locks Load.
			betList.setAdapter(null);
            button = (Button)findViewById(R.id.progression_btn_load);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
		}			
	}

}
