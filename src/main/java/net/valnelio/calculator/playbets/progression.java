/*
 * Runs a betting-progression screen: the user starts a named series of bets, marks each bet as won
 * or lost, and adds the next bet at a stake that LogicProgression derives from the previous one.
 * Four RelativeLayout panels (main, load, edit, new) are swapped by toggling their visibility in
 * the button handlers. Each database step opens the shared BetTaskDbAdapter, reads or writes rows
 * under idSystemDB, and closes it again. refleshLoadedBet then reloads the chosen series, makes
 * its last bet current, sets which buttons are enabled, and renders the series table and the
 * current bet as HTML in two WebViews. The fields bet, round, autoicrement and newSystem carry
 * state between handlers, so Add, Win, Lost and both clears need a series to have been loaded or
 * saved first.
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
 * Activity holding all state for one screen; the handlers registered in onCreate share its fields
 * rather than passing values to each other.
 */
public class progression extends Activity {
	
	/**
	 * Rows of the most recently loaded series in cursor order; refleshLoadedBet treats the last
	 * element as the current bet.
	 */
	private List<BetTask> bets;
	/**
	 * Current bet, the last row of the loaded series; Win, Lost, Add, Clear and Clear bet all read
	 * its id, series name or values, so refleshLoadedBet must have set it before they run.
	 */
	private BetTask bet;
	/**
	 * Single cursor slot reused by every query in this class; each use closes it before the next
	 * query replaces it.
	 */
	private Cursor betCursor;
	IBinder myBinder;
	/**
	 * Created lazily by the first handler that touches the database, then opened and closed around
	 * each operation rather than held open.
	 */
	BetTaskDbAdapter betAdapter;
	Button button;
	CheckBox check;
	ListView betList;
	ArrayList<DataModel> dataModels;
	/**
	 * Static, so it is shared by every instance of this activity; updateBetList replaces it each
	 * time the load panel is filled.
	 */
	private static CustomAdapter adapter;
	/**
	 * True while Save is creating a new series, false once Add has prepared the next bet of an
	 * existing one; Save uses it to choose which name check applies.
	 */
	private boolean newSystem = true;
	/**
	 * Mirrors the auto-naming box: Save copies it from the box, and refleshLoadedBet resets it
	 * from the first row of the loaded series. While set, descriptions are generated as "Round N"
	 * instead of typed.
	 */
	private boolean autoicrement = false;
	/**
	 * Number for the next generated "Round N"; refleshLoadedBet leaves it at the bet count plus
	 * one, and New resets it to 1.
	 */
	private int round = 1;
	
	/**
	 * Passed to every query, insert, update, delete and summary call, so all rows this screen
	 * touches belong to this one system id.
	 */
	private int idSystemDB = 1;
	private boolean visReport = false;	// Czy wyœwietlaæ komunikaty o stanie wykonania operacji
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progression);

    	// The info HTML from resources fills the main WebView until a series is loaded, and is
    	// loaded again after a series is emptied or deleted.
    	String info = getResources().getString(R.string.progression_info);
		
        WebView dataI = (WebView) findViewById(R.id.webViewMain);
        dataI.getSettings().setJavaScriptEnabled(true);
        dataI.loadData(info, "text/html; charset=UTF-8", null);
        
		betList = (ListView) findViewById(R.id.systemList);
        
        // Keeps the soft keyboard hidden when the screen opens, although the panels contain edit
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);         
        
        // bet is still null when the activity is first created, so Edit starts disabled;
        // refleshLoadedBet enables it once a series is loaded.
        if (bet==null) {
		    button = (Button) findViewById(R.id.progression_btn_edit);
		    button.setEnabled(false);
		    button.setTextColor(Color.GRAY);		    	
        }

        // Opens the load panel: the main panel is hidden, the stored series summaries are listed
        // through updateBetList, and only then is the load panel shown.
        button = (Button) findViewById(R.id.progression_btn_toLoadPanel);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
        		layout.setVisibility(View.GONE);
        		
        		DataHelper dbh = new DataHelper();
        		betCursor = dbh.getAllEntriesFromDb(progression.this.getBaseContext(), betAdapter, idSystemDB, null, null);
        		if (betCursor != null) betCursor.close();
        		
        		updateBetList();
        		
        		layout = (RelativeLayout) findViewById(R.id.panelLoad);
                layout.setVisibility(View.VISIBLE);                  
            	// Invalidating the content view makes the swapped panels redraw; the same call
            	// ends every panel switch in this class.
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();        		
      
        	} 
        });         
                
        
        // Edit only switches panels; the edit panel shows whatever refleshLoadedBet last rendered
        // for the current bet.
        button = (Button) findViewById(R.id.progression_btn_edit);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);
        		layoutM.setVisibility(View.GONE);
        		RelativeLayout layoutE = (RelativeLayout) findViewById(R.id.panelEdit);
        		layoutE.setVisibility(View.VISIBLE);                  
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();        		
      
        	} 
        });          

                
        
        // New clears the form for a fresh series: the name is pre-filled with PlayBetsLogic's
        // default, description and stake are emptied, and all fields are made editable again after
        // Add may have locked them.
        button = (Button) findViewById(R.id.progression_btn_new);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);
        		layoutM.setVisibility(View.GONE);
        		RelativeLayout layoutN = (RelativeLayout) findViewById(R.id.panelNew);
        		layoutN.setVisibility(View.VISIBLE);
        		
        		EditText text = (EditText) findViewById(R.id.editName);
        		PlayBetsLogic pbl = new PlayBetsLogic();
        		text.setText(pbl.getDefaultName());	
        		text.setEnabled(true);
        		text = (EditText) findViewById(R.id.editDescription);
        		text.setText("");
        		text.setEnabled(true);
        		text = (EditText) findViewById(R.id.editText2);
        		text.setText("");
        		text.setEnabled(true);
        		
        		text = (EditText) findViewById(R.id.editText3);        		
        		// Odds default to 2.00; String.format uses the default locale, so the text may
        		// contain a decimal comma, which Save turns into a dot before parsing.
        		text.setText(String.format("%.2f",2.00));	
        		text.setEnabled(true);
        		
        		
        		// The auto-naming box is editable only when starting a series; Add disables it, so
        		// every bet of a series keeps the mode stored on its first row.
        		CheckBox check = (CheckBox) findViewById(R.id.progression_check);
        		check.setVisibility(View.VISIBLE);
        		check.setEnabled(true);
        		check.setChecked(false);
        		
        		progression.this.round = 1;
        		// This selects the stricter save check in Save, which also refuses an existing
        		// series name.
        		progression.this.newSystem = true;	// Ustalamy, ze tworzony system jest nowy
        		
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
      
        	} 
        });          
  
                
        
        // Leaves the load panel without loading anything; the current bet and its rendered views
        // stay as they were.
        button = (Button) findViewById(R.id.progression_btn_toMain);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layoutC = (RelativeLayout) findViewById(R.id.panelLoad);
        		layoutC.setVisibility(View.GONE);        		
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
        		layoutM.setVisibility(View.VISIBLE);                  
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();        		
      
        	} 
        });          

        // Loads the newest series straight from the load panel, without tapping a row, and returns
        // to the main panel.
        button = (Button) findViewById(R.id.progression_btn_load);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		// Without a tapped row, the newest series is loaded: the one that the system's last
        		// stored bet belongs to.
        		loadBets(null);
        		refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
        		
        		RelativeLayout layoutC = (RelativeLayout) findViewById(R.id.panelLoad);
        		layoutC.setVisibility(View.GONE);        		
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
        		layoutM.setVisibility(View.VISIBLE);                  
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();        		
      
        	} 
        });          
        
        // Returns from the edit panel to the main panel without saving or changing anything.
        button = (Button) findViewById(R.id.progression_btn_toMainE);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layoutE = (RelativeLayout) findViewById(R.id.panelEdit);
        		layoutE.setVisibility(View.GONE);        		
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
        		layoutM.setVisibility(View.VISIBLE);                  
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();        		
      
        	} 
        });  

        // Lost closes the current bet with a profit of 0 (0.0 times the stake) and keeps its other
        // stored values unchanged.
        button = (Button) findViewById(R.id.progression_btn_lost);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		// Ustawienie zakladu jako zamknietego (przegrana, zysk 0)
        		// Zapisanie danych zakladu w bazie
        		
        		if (betAdapter==null) betAdapter = new BetTaskDbAdapter(progression.this.getApplicationContext());
        		betAdapter.open();
        		
        		// updateBet is given every column again, so only the profit and the completed flag
        		// actually change for this row.
        		boolean boolUpdate = betAdapter.updateBet(bet.getId(), progression.this.idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), bet.getRate(), (0.0 * bet.getBet()), true, autoicrement);
        		if (betAdapter!=null) betAdapter.close(); 
        		
    	        if (boolUpdate) {
            		if (visReport) Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
            		
            		// Aktywujemy przycisk
            		button = (Button) findViewById(R.id.progression_btn_add);
            		button.setEnabled(true);
            		button.setTextColor(Color.WHITE);
            		
            		button = (Button) findViewById(R.id.progression_btn_win);
            		button.setEnabled(false);
            		button.setTextColor(Color.GRAY);

            		button = (Button) findViewById(R.id.progression_btn_lost);
            		button.setEnabled(false);
            		button.setTextColor(Color.GRAY);            		
            		
            		// refleshLoadedBet re-reads the stored row and sets the add, win and lost
            		// buttons again from it, so its settings are the ones that remain; after Lost
            		// the profit is 0, so Add ends up enabled for the next level.
            		refleshLoadedBet(bet.getSystem());            		
    	        }
    	        else {
            		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
    	        }                		
      
        	} 
        });         

        // Win closes the current bet and keeps the profit written at save time, stake times odds;
        // for a 2.00 stake at odds 2.00 the stored profit stays 4.00.
        button = (Button) findViewById(R.id.progression_btn_win);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		// Ustawienie zakladu jako zamknietego (wygrana)
        		// Zapisanie danych zakladu w bazie
        		
        		if (betAdapter==null) betAdapter = new BetTaskDbAdapter(progression.this.getApplicationContext());
        		betAdapter.open();
        		
        		boolean boolUpdate = betAdapter.updateBet(bet.getId(), progression.this.idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), bet.getRate(), bet.getProfit(), true, autoicrement);
        		if (betAdapter!=null) betAdapter.close(); 
        		
    	        if (boolUpdate) {
            		if (visReport) Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
            		
            		// Aktywujemy przycisk
            		button = (Button) findViewById(R.id.progression_btn_add);
            		button.setEnabled(true);
            		button.setTextColor(Color.WHITE);
            		
            		button = (Button) findViewById(R.id.progression_btn_win);
            		button.setEnabled(false);
            		button.setTextColor(Color.GRAY);

            		button = (Button) findViewById(R.id.progression_btn_lost);
            		button.setEnabled(false);
            		button.setTextColor(Color.GRAY);            		
            		
            		// With a positive stored profit, refleshLoadedBet leaves Add disabled, which
            		// closes the series to further bets.
            		refleshLoadedBet(bet.getSystem());            		
    	        }
    	        else {
            		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
    	        }                		
      
        	} 
        });         
        
        // Add prepares the next bet of the loaded series in the new panel, with the name locked to
        // the series so the row joins it.
        button = (Button) findViewById(R.id.progression_btn_add);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		// New resets the round and the auto-naming box for its own series, so the loaded series
        		// is read again before its next bet is offered.
        		refleshLoadedBet(bet.getSystem());
        		RelativeLayout layoutE = (RelativeLayout) findViewById(R.id.panelEdit);
        		layoutE.setVisibility(View.GONE);
        		RelativeLayout layoutN = (RelativeLayout) findViewById(R.id.panelNew);
        		layoutN.setVisibility(View.VISIBLE);
        		
        		EditText text = (EditText) findViewById(R.id.editName);
        		text.setText(bet.getSystem());
        		text.setEnabled(false);
        		
        		text = (EditText) findViewById(R.id.editDescription);
        		// In auto-naming mode the description is fixed to the round that refleshLoadedBet
        		// just computed; after three stored bets it reads "Round 4".
        		if (autoicrement) {
        			text.setText("Round " + round);
        			text.setEnabled(false);
        		}
        		else {
        			text.setText(bet.getName());
        			text.setEnabled(true);
        		}
        		
        		text = (EditText) findViewById(R.id.editText2);
        		LogicProgression lp = new LogicProgression();
        		
        		// The stake is derived by LogicProgression from the last bet's stake and locked,
        		// so the user only sets the odds, which start from the last bet's odds.
        		text.setText(String.format("%.2f", lp.getNextLevel(bet.getBet())));
        		text.setEnabled(false);
        		
        		text = (EditText) findViewById(R.id.editText3);        		
        		text.setText(String.format("%.2f", bet.getRate()));
        		
        		
        		// The box shows the series' stored naming mode but cannot be changed while adding
        		// to an existing series.
        		CheckBox check = (CheckBox) findViewById(R.id.progression_check);
        		check.setVisibility(View.VISIBLE);
        		
        		check.setEnabled(false);
        		
        		// This switches the save checks in Save to the add-to-series rule.
        		newSystem = false;	// Ustalamy, ze tworzony bêdzie drugi/nastêpny zak³ad do systemu
        		
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
      
        	} 
        }); 

        
        
        // Clear deletes the whole loaded series after a yes/no confirmation; No dismisses the
        // dialog and changes nothing.
        button = (Button) findViewById(R.id.progression_btn_clear);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) {
    	        AlertDialog.Builder alert = new AlertDialog.Builder(progression.this);
    	        alert.setTitle(R.string.clear_title_system)
    	               .setMessage(R.string.clear_system)
    	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int which) {    	                	 
    	            		if (betAdapter==null) betAdapter = new BetTaskDbAdapter(progression.this.getApplicationContext());
    	            		betAdapter.open();
    	            		
	                		// Unlike the single-bet delete of Clear bet, -1 is passed instead of a bet
	                		// id, together with the series name.
	                		boolean boolDelete = betAdapter.deleteBets(-1, progression.this.idSystemDB, bet.getSystem(), null);
	                		if (betAdapter!=null) betAdapter.close();

	                		// With the series gone there is no current bet, so every action on it
	                		// is disabled and the main panel shows the info page again.
	                		if (boolDelete) {
	                    		// Dezaktywujemy przycisk
	                    		button = (Button) findViewById(R.id.progression_btn_add);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);
	                    		button = (Button) findViewById(R.id.progression_btn_win);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);
	                    		button = (Button) findViewById(R.id.progression_btn_lost);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);
	                    		button = (Button) findViewById(R.id.progression_btn_edit);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);       
	                    		
	                    		WebView dataB = (WebView) findViewById(R.id.webViewMain);
		                        dataB.clearView();	

	                    		
	                    		if (visReport) Toast.makeText(progression.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();

	                    		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelEdit);
	                    		layoutM.setVisibility(View.GONE);        		
	    	            		layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
	    	            		layoutM.setVisibility(View.VISIBLE); 
		                        
	    	                	String info = getResources().getString(R.string.progression_info);
		                		
		                        WebView dataI = (WebView) findViewById(R.id.webViewMain);
		                        dataI.getSettings().setJavaScriptEnabled(true);
		                        dataI.loadData(info, "text/html; charset=UTF-8", null);	            	            		

		        	            getWindow().getDecorView().findViewById(android.R.id.content).invalidate();     
		        	            // onResume is called directly to refresh the summary counts, which
		        	            // now exclude the deleted series.
		        	            progression.this.onResume();

	                		}
	        	            else {
	                    		Toast.makeText(progression.this, 
	                    				       getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	        	            }	            	            			
    	                 	
        	                // Closes the confirmation dialog after either outcome of the delete.
        	                dialog.cancel();
    	                 }
    	               })
    	               .setNegativeButton(R.string.no, null)
    	               .show();        		       
      
        	} 
        }); 
        
        
        
        
        // Clear bet deletes only the current bet, by its id, after confirmation, and then checks
        // whether its series still has rows.
        button = (Button) findViewById(R.id.progression_btn_clearBet);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) {
    	        AlertDialog.Builder alert = new AlertDialog.Builder(progression.this);
    	        alert.setTitle(R.string.clear_title_bet)
    	               .setMessage(R.string.clear_bet)
    	               .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    	                 public void onClick(DialogInterface dialog, int which) {    	                	 
    	            		if (betAdapter==null) betAdapter = new BetTaskDbAdapter(progression.this.getApplicationContext());
    	            		betAdapter.open();
    	            		
	                		boolean boolDelete = betAdapter.deleteBets(bet.getId(), progression.this.idSystemDB, bet.getSystem(), null);
	                		if (betAdapter!=null) betAdapter.close();

	                		
	                		if (boolDelete) {
	                			// Odczyt liczby wpisow w bazie
	                			
	                			boolean isEmpty = true;
	            	    		DataHelper dbh = new DataHelper();
	            	    		// Queries by series name only; a single row is enough to tell that
	            	    		// the series is not empty.
	            	    		progression.this.betCursor = dbh.getAllEntriesFromDb(progression.this.getBaseContext(), progression.this.betAdapter, idSystemDB, bet.getSystem(), null);

	            	    		if (betCursor!=null && betCursor.moveToFirst()) { isEmpty = false; }	            	    		            	    		
	            	    		if (betCursor != null) betCursor.close();

	                    		button = (Button) findViewById(R.id.progression_btn_add);
	                    		// Add stays available while rows remain, so the series can
	                    		// continue from its new last bet.
	                    		if (isEmpty) {
		                    		button.setEnabled(false);
		                    		button.setTextColor(Color.GRAY);	                    			
	                    		}
	                    		else {
		                    		button.setEnabled(true);
		                    		button.setTextColor(Color.WHITE);	                    			                    			
	                    		}
	                    		
	                    		button = (Button) findViewById(R.id.progression_btn_win);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);
	                    		button = (Button) findViewById(R.id.progression_btn_lost);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);
	                    		button = (Button) findViewById(R.id.progression_btn_edit);
	                    		button.setEnabled(false);
	                    		button.setTextColor(Color.GRAY);       
	                    		
	                    		if (visReport) Toast.makeText(progression.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();

	                    		// An emptied series leaves no bet to show, so the screen returns
	                    		// to the main panel with the info page; otherwise the remaining
	                    		// last row becomes the current bet.
	                    		if (isEmpty) {	                    			
		                    		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelEdit);
		                    		layoutM.setVisibility(View.GONE);        		
		    	            		layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
		    	            		layoutM.setVisibility(View.VISIBLE); 
			                        
		    	                	String info = getResources().getString(R.string.progression_info);
			                		
			                        WebView dataI = (WebView) findViewById(R.id.webViewMain);
			                        dataI.clearView();
			                        
			                        dataI.getSettings().setJavaScriptEnabled(true);
			                        dataI.loadData(info, "text/html; charset=UTF-8", null);	            	            		

			        	            getWindow().getDecorView().findViewById(android.R.id.content).invalidate();     
			        	            progression.this.onResume();
	                    		}
	                    		else {
	                    			refleshLoadedBet(bet.getSystem());
	                    		}			                    		
	
		                }
	        	            else {
	                    		Toast.makeText(progression.this, 
	                    				       getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	        	            }	            	            			
    	                 	
        	                dialog.cancel();
    	                 }
    	               })
    	               .setNegativeButton(R.string.no, null)
    	               .show();        		       
      
        	} 
        }); 

        // Leaves the new panel without saving; the fields keep their text until New or Add fills
        // them again.
        button = (Button) findViewById(R.id.progression_btn_toMainEdit);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
        		RelativeLayout layoutN = (RelativeLayout) findViewById(R.id.panelNew);
        		layoutN.setVisibility(View.GONE);        		
        		RelativeLayout layoutM = (RelativeLayout) findViewById(R.id.panelMain);        		
        		layoutM.setVisibility(View.VISIBLE); 
            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
      
        	} 
        });

        
        // The listener is set on the box itself, so toggling it changes the description field at
        // once, before Save runs.
        check = (CheckBox) findViewById(R.id.progression_check);
        check.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
            	boolean selected = false;

            	selected = ((CheckBox) findViewById(R.id.progression_check)).isChecked();

            	EditText text = (EditText) findViewById(R.id.editDescription);
            	// When checked, the description is cleared and locked because Save builds "Round
            	// N" itself; unchecking re-enables the field but does not restore earlier text.
            	if (selected) text.setText("");
        		text.setEnabled(!selected);           		
      
        	} 
        });                          
        
        
        // Save validates the form, checks the name against stored rows, inserts one bet, and on
        // success loads its series and shows the edit panel.
        button = (Button) findViewById(R.id.progression_btn_save);
        button.setOnClickListener(new View.OnClickListener() {         
        	@Override 
        	public void onClick(View arg0) { 
                // 1. Sprawdzamy czy zostala wybrana opcja autoinkrementacja nazwy serii
                // 2. Czy nazwa juz istnieje ?
                // 3. Opis ?
                // 4. Typ AKO, Czy wpisana kwota ?
                // 5. Przygotowanie danych do zapisu
                // Zapisuje dane do bazy

            	
            	String nameBet = "";
            	String descriptionBet = "";
            	double rateBet = 0.00;
            	double akoBet = 0.00;
            	
            	// isValid gathers the result of every field check, so each failing field shows its
            	// own toast in one press instead of stopping at the first failure.
            	boolean isValid = true;
            	            	
        		CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                if (check.isChecked()) autoicrement = true;
                else autoicrement = false;
                
                // 0. Czy nazwa jest wpisana
                EditText text = (EditText) findViewById(R.id.editName);
                // The window token of the name field is kept in myBinder.
                myBinder = text.getWindowToken();
                if (text.getText()!=null && !text.getText().toString().equals("")) {
                	nameBet = text.getText().toString();
                }
                else {
                	isValid = false;
            		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT).show();                	
                }
                            	
                // With auto-naming the description is built from round and the description field
                // is not checked at all, so an empty field does not block the save.
                if (autoicrement) descriptionBet = "Round " + round;
                else {
                	// 1. Czy opis jest wpisana
                	
                	text = (EditText) findViewById(R.id.editDescription);
                    if (text.getText()!=null && !text.getText().toString().equals("")) {
                    	descriptionBet = text.getText().toString();
                    }
                    else {
                    	isValid = false;
                		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT).show();                	
                    }                    			
                }
            	
                // 2. Czy kwota jest wpisana
                
                text = (EditText) findViewById(R.id.editText2);
                // The stake must be non-empty and accepted by isDoubleNumber after the
                // comma-to-dot swap; otherwise rateBet stays 0.00 and the save is marked invalid.
                if (text.getText()!=null && !text.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text.getText().toString().replace(',', '.'))) {
                	// String.format in New and Add may write a decimal comma, depending on locale.
                	// The comma is turned into a dot before parsing, so "2,00" reads as 2.0.
                	rateBet = Double.parseDouble(text.getText().toString().replace(',', '.'));
                }
                else {
                	isValid = false;
            		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_RateEmpty), Toast.LENGTH_SHORT).show(); 
                }
                
                text = (EditText) findViewById(R.id.editText3);
                // Odds follow the same rule as the stake; a rejected value leaves akoBet at 0.00
                // and marks the save invalid.
                if (text.getText()!=null && !text.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text.getText().toString().replace(',', '.'))) {
                	akoBet = Double.parseDouble(text.getText().toString().replace(',', '.'));
                }
                else {
                	isValid = false;
            		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT).show();                	
                }
                
            	// The save time is stored as text in year-month-day hours:minutes:seconds form,
            	// using the device's default time zone.
            	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	Date date = new Date();
            	String d = formatter.format(date);
            	
            	
                // 3. Czy zakladamy nowa seria, czy jedynie dopisujemy kolejnego tiketa ?    
            	
            	
            	// 3-a. Czy nie istnieje juz seria o tej nazwie, przetwarzanej nazwie lub czy podana jest nazwa systemu
            			
        		// Test0: Systemy o tej nazwie nie istnieje (potrzebne jedynie przy tworzeniu nowego systemu)
        		// Test1: System o tej nazwie ale o innym opisie - dla nowego zakladu w systemie
        		// Test 1 jest potrzebny przy tworzeniu systemu jak i przy dopisaniu do niego zaklad
        		
        		// System o tej nazwie nie istnieje i nowy zaklad także nie
        		// Istniejacy system nie posiada tego zakladu i tym samym mozna go dopisac tylko w przypadku !newSystem
        		
        		boolean wolnaSystem = true;	// Systemów o wpisanej nazwie jeszcze nie ma w bazie
        		boolean wolnaName = true;   // Systemu o wpisanej nazwie oraz tym konkretnym zakladzie jeszcze nie ma w bazie.
        		boolean wolna = true;		// Pozytywny test
        		
        		// The adapter stays open across both lookups and the insert, and is closed after the insert.
        		if (betAdapter==null) betAdapter = new BetTaskDbAdapter(progression.this.getApplicationContext());
        		betAdapter.open();
        		
        		// 3-a1. Sprawdzamy czy system o wpisanej nazwie nie istnieje (dla nowego systemu)
        		
        		DataHelper dbh = new DataHelper();
        		// The first query matches on the name only and decides whether the series exists.
        		// The second also matches the description and decides whether this exact
        		// bet is already in the series.
        		progression.this.betCursor = dbh.getAllEntriesFromDb(progression.this.getBaseContext(), progression.this.betAdapter, progression.this.idSystemDB, nameBet, null);
        		
        		// One matching row is enough to show the series name is taken.
        		if (betCursor!=null && betCursor.moveToFirst()) {
        			wolnaSystem = false;	// Brak mozliwosci zapisu, bo istnieje system nazwie
        		}        		
        		if (betCursor != null) betCursor.close();
        		
        		// 3-a2. Sprawdzamy czy nie istnieje system o tej nazwie oraz przetwarzanej nazwie, czyli czy dany zaklad nie jest juz przypadkiem w systemie

            	dbh = new DataHelper();
        		progression.this.betCursor = dbh.getAllEntriesFromDb(progression.this.getBaseContext(), progression.this.betAdapter, progression.this.idSystemDB, nameBet, descriptionBet);
        		
        		if (betCursor!=null && betCursor.moveToFirst()) {
        			wolnaName = false;	// Brak mozliwosci zapisu, bo zaklad o tej nazwie juz jest w podanym systemie
        		}          		
        		if (betCursor != null) betCursor.close();
        		
        		// 3-a3. Sprawdzamy warunkowa opcje.
        		
        		
        		if (newSystem) {
        			// For a new series any existing row with the name refuses the save. With
        			// series "A" holding "Round 1", New with name "A" is refused, while Add with
        			// description "Round 2" passes, since Add only checks the name and description
        			// pair.
        			if (!wolnaSystem) wolna = false;	// Jak istnieje taki system to nowego juz nie mozna stworzyc
        			else {
        				if (!wolnaName) wolna = false;	// Systemu o tej nazwie nie ma, ale mimo to istnieje nowy zak³ad o tej nazwie to nie mozna go doda³
        			}
        		}
        		
        		// When adding to a series, only an identical name and description pair is refused,
        		// so each bet in a series needs a distinct description.
        		if (newSystem==false) {
        			if (!wolnaName) wolna = false;	// Systemu nie tworze (kontynuuje dodawanie zakladu do systemu), ale zaklad o tej nazwie juz istnieje							
        		}
        		
        		// 3-a4. Zapisana do bazy
        		
                if (wolna) {
                	// idInsert stays 0 when a field failed validation, so the generic save-failed
                	// toast then follows the field toasts.
                	long idInsert = 0;
                	// The profit column is written as stake times odds, e.g. 2.00 × 2.00 = 4.00;
                	// Win keeps that value and Lost overwrites it with 0.
                	if (isValid) {
                		// Zapis do bazy
                		idInsert = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, d, rateBet, akoBet, (rateBet * akoBet), autoicrement);
                	}
                	if (betAdapter!=null) betAdapter.close();                  
                	
                	// On success the saved series is reloaded by name, so the row just inserted
                	// becomes the current bet shown in the edit panel.
                	if (idInsert > 0) { 
                		if (visReport) Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
                		refleshLoadedBet(nameBet);
                		
                		RelativeLayout layoutN = (RelativeLayout) findViewById(R.id.panelNew);
                		layoutN.setVisibility(View.GONE);
                		RelativeLayout layoutE = (RelativeLayout) findViewById(R.id.panelEdit);
                		layoutE.setVisibility(View.VISIBLE);
                    	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();                        		
                		                		
                	}
                	else {
                		Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                	}
                }
                else {
                	// The adapter was opened before the lookups, so it is closed on this refused
                	// path as well.
                	betAdapter.close();
                	Toast.makeText(progression.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
                }        		
      	} 
        });     
	}
	
    /**
     * Refreshes six summary text views for idSystemDB through PreInfo; besides the lifecycle,
     * refleshLoadedBet and both clear handlers call it directly after data changes so the counts
     * follow the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        
		TextView txtInfo = (TextView) findViewById(R.id.textInfo);
		TextView txtCountFinish = (TextView) findViewById(R.id.textBetsFinishCount);
		TextView txtCountOpen = (TextView) findViewById(R.id.textBetsOpenCount);
		TextView txtCountSeriesFinish = (TextView) findViewById(R.id.textSeriesFinishCount);
		TextView txtCountSeriesOpen = (TextView) findViewById(R.id.textSeriesOpenCount);
		TextView txtCountSeriesProfil = (TextView) findViewById(R.id.textSeriesProfitSum);		
		
		PreInfo preInfo = new PreInfo();
		preInfo.setInfo(getBaseContext(), idSystemDB, txtInfo, txtCountFinish, txtCountOpen, txtCountSeriesFinish, txtCountSeriesOpen, txtCountSeriesProfil);		
    }	
	
    /**
     * Replaces bets with a fresh list built from every row the query returns for systemName under
     * idSystemDB, in cursor order; a null or empty cursor leaves the list empty.
     */
    private void loadBets(String systemName) {
        bets = new ArrayList<BetTask>();
		DataHelper dbh = new DataHelper();
		betCursor = dbh.getAllEntriesFromDb(progression.this.getBaseContext(), betAdapter, idSystemDB, systemName, null);

		if (betCursor!=null && betCursor.moveToFirst()) {
			do {	
				// Columns are read by fixed indexes from BetTaskDbAdapter, so these lines depend
				// on that column order.
				long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
				long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
				String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
				String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
				String dateString = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
				double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
				double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
				double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
				boolean completed;
				// Stored integers above 0 become true for both the completed and the auto-naming
				// flags.
				if (betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN)>0) completed = true;
				else completed = false;
				
				boolean autoicrement = betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN)>0;
				
				bets.add(new BetTask(id, id_system, system, name, dateString, bet, rate, profit, completed, autoicrement));
				
			} while (betCursor.moveToNext());
		}    	
		if (betCursor != null) betCursor.close();
    }    
    
    /**
     * Loads one series, makes its last row the current bet, sets button states, and renders both
     * WebViews; the series needs at least one row, because index size()-1 is read directly.
     */
    private void refleshLoadedBet(String systemName) {
    	int betWin = 0;
    	
   		loadBets(systemName);
    	int idPos = bets.size() - 1;
    	
    	// Wyswietlanie systemu i pobranego outputu  	
    	// Wyswietlic date, system, mecz, stawka, AKO, zarejestrowaæ wygran¹/przegrana
    	bet = bets.get(idPos);
    	
		if (visReport) Toast.makeText(progression.this, systemName, Toast.LENGTH_SHORT).show();
    	
		// Aktywacja przycisku edit
        button = (Button) findViewById(R.id.progression_btn_edit);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);        	    	
    	
		
    	// Win and Lost are enabled only while the last bet is still open. In both branches Add is
    	// enabled only when the last profit is not above 0, which holds after Lost (profit 0) but
    	// not after Win with a positive stake and odds.
    	if (bet.isCompleted()) {
    		// Przycisk add pozwalamy jedynie na aktywowanie w przypadku, gdy nie bylo wygranej
    		button = (Button) findViewById(R.id.progression_btn_add);
    		if (bet.getProfit()>0) {
    			button.setEnabled(false);
    			button.setTextColor(Color.GRAY);    			
    		}
    		else {
    			button.setEnabled(true);
    			button.setTextColor(Color.WHITE);    			
    		}    		    		   
    		
    		
    		button = (Button) findViewById(R.id.progression_btn_win);
    		button.setEnabled(false);
    		button.setTextColor(Color.GRAY);

    		button = (Button) findViewById(R.id.progression_btn_lost);
    		button.setEnabled(false);
    		button.setTextColor(Color.GRAY);    		
    	}
    	else {
    		// Przycisk add pozwalamy jedynie na aktywowanie w przypadku, gdy nie bylo wygranej
    		button = (Button) findViewById(R.id.progression_btn_add);
    		if (bet.getProfit()>0) {
    			button.setEnabled(false);
    			button.setTextColor(Color.GRAY);    			
    		}
    		else {
    			button.setEnabled(true);
    			button.setTextColor(Color.WHITE);    			
    		}    		    		
    		
    		button = (Button) findViewById(R.id.progression_btn_win);
    		button.setEnabled(true);
    		button.setTextColor(Color.WHITE);

    		button = (Button) findViewById(R.id.progression_btn_lost);
    		button.setEnabled(true);
    		button.setTextColor(Color.WHITE);    		
    	}

        String nRound = getResources().getString(R.string.progression_table_nameRound);
        String nDate = getResources().getString(R.string.progression_table_nameDate);
        String nSystem = getResources().getString(R.string.progression_table_nameSystem);
        String nMatch = getResources().getString(R.string.progression_table_nameMatch);
        String nRate = getResources().getString(R.string.progression_table_nameRate);
        String nAKO = getResources().getString(R.string.progression_table_nameAKO);
        String nProfit = getResources().getString(R.string.progression_table_nameProfit);    		
        String nNextLevel = getResources().getString(R.string.progression_table_nameNext);
        String nLevelComplete = getResources().getString(R.string.progression_table_nameLevelComplete);
        String nSystemComplete =  getResources().getString(R.string.progression_table_nameSystemComplete);
        String nWallet = getResources().getString(R.string.progression_table_wallet);
        
		// The loop builds one ordered map per bet, keyed by the localized column titles, plus a
		// running wallet sum; PreFormatData turns the outer map into the series table HTML.
		LogicProgression lp = new LogicProgression();
        double sumSystem = 0;
		LinkedHashMap htBets = new LinkedHashMap();
		LinkedHashMap htDataBet;
		// This loop reassigns bet on every pass, so afterwards it again holds the last row, the
		// same one picked above. The single-bet view below relies on that.
		for (int i=0; i<bets.size(); i++) {
			htDataBet = new LinkedHashMap();
			
			bet = bets.get(i);
			// The first row decides the auto-naming mode of the whole series, and the round
			// counter restarts at 1 for each load.
			if (i==0) {
				round = 1;
				CheckBox check = (CheckBox) findViewById(R.id.progression_check);
				if (bet.isAutoicrement()) {
					check.setChecked(true);
					autoicrement = true;		// Zmienna odnosi sie do wczesniejszej iloœci zak³adów w systemie.
				}
				else {
					check.setChecked(false);
					autoicrement = false;		// Zmienna odnosi sie do wczesniejszej iloœci zak³adów w systemie.					
				}
			}
			
			htDataBet.put(nRound, round);
			// round is incremented before the row is stored under it below, so the map keys run
			// one ahead of the shown round. With three bets the rows show rounds 1, 2, 3 under
			// keys 2, 3, 4. After the loop, round equals the bet count plus one, and the add
			// handler uses that value for the next "Round N" description.
			round++;
			
			htDataBet.put(nDate, bet.getDate());
			htDataBet.put(nSystem, bet.getSystem());
			htDataBet.put(nMatch, bet.getName());
			String sBet = String.format("%.2f", bet.getBet());
			htDataBet.put(nRate, sBet);
			String sAKO = String.format("%.3f", bet.getRate());
			htDataBet.put(nAKO, sAKO);
			String sProfit = String.format("%.2f", bet.getProfit());		
			htDataBet.put(nProfit, sProfit);
			String sBetNext = String.format("%.2f", lp.getNextLevel(bet.getBet()));		
			
			String resYes = getResources().getString(R.string.main_yes);
			String resNo = getResources().getString(R.string.main_no);
			
			// Wallet arithmetic: a won bet adds its profit minus its stake, a lost or open bet
			// subtracts its stake. A lost 2.00 then a won 4.00 at odds 2.00 (profit 8.00) gives
			// -2.00, then -2.00 + 8.00 - 4.00 = 2.00.
			if (bet.isCompleted()) {
				htDataBet.put(nLevelComplete, resYes);
				if (bet.getProfit()>0) { 
					htDataBet.put(nNextLevel, "-");
					htDataBet.put(nSystemComplete, resYes);
					betWin = 2;		// 0 = otwarty, 1 = przegrana, 2 = wygrana
					sumSystem = (sumSystem + bet.getProfit()) - bet.getBet();					
				}
				else {
					htDataBet.put(nNextLevel, sBetNext);
					htDataBet.put(nSystemComplete, resNo);
					betWin = 1;		// 0 = otwarty, 1 = przegrana, 2 = wygrana
					sumSystem = (sumSystem-bet.getBet());					
				}
			}
			else {
				htDataBet.put(nLevelComplete, resNo);
				htDataBet.put(nNextLevel, sBetNext);
				htDataBet.put(nSystemComplete, resNo);
				betWin = 0;		// 0 = otwarty, 1 = przegrana, 2 = wygrana
				sumSystem = (sumSystem-bet.getBet());
			}			
			
			String sWallet = String.format("%.2f", sumSystem);
			htDataBet.put(nWallet, sWallet);

			// betWin ends the loop at the status of the last row, which is the status passed to
			// formatBet for the current bet below.
			htDataBet.put("betWin", betWin);
			htBets.put(round, htDataBet);			
		}
				
		// The whole series table replaces whatever the main WebView showed, including the info
		// page.
		PreFormatData dataBets = new PreFormatData();
        WebView dataB = (WebView) findViewById(R.id.webViewMain);
        dataB.loadData(dataBets.formatBets(htBets), "text/html; charset=UTF-8", null);	        
		
        String date = getResources().getString(R.string.progression_table_nameDate);
        String name = getResources().getString(R.string.progression_table_nameSystem);
        String match = getResources().getString(R.string.progression_table_nameMatch);
        String rate = getResources().getString(R.string.progression_table_nameRate);
        String ako = getResources().getString(R.string.progression_table_nameAKO);
        String wallet = getResources().getString(R.string.progression_table_wallet);
        // The title of the single-bet view switches from the open title to the completed one only
        // when the current bet is completed.
        String title = getResources().getString(R.string.edit_titleNo);

        if (bet.isCompleted()) {
        	title = getResources().getString(R.string.edit_titleYes);
        }
        
        LinkedHashMap htData = new LinkedHashMap();
        htData.put(date, bet.getDate());
        htData.put(name, bet.getSystem());
        htData.put(match, bet.getName());
        
        String sData = String.format("%.2f", bet.getBet());
        htData.put(rate, sData);
        // The odds go in unformatted here, unlike the three decimals used in the series table.
        htData.put(ako, bet.getRate());
        String sWallet = String.format("%.2f", sumSystem);
		// The wallet shown with the current bet is the total over the whole series, not just this
		// bet.
		htData.put(wallet, sWallet);
		
        PreFormatData data = new PreFormatData();
        WebView dataV = (WebView) findViewById(R.id.webViewData);
        dataV.getSettings().setJavaScriptEnabled(true);
        dataV.loadData(data.formatBet(htData, title, betWin), "text/html; charset=UTF-8", null);  	
        
        // Refreshes the summary counts after every reload so they match the series just shown.
        onResume();
    }    
	
    /**
     * An empty summary empties the list and disables the load button.
     */
    private void updateBetList() {
		// Summaries come from DataHelper for all series under idSystemDB; one DataModel per listed
		// row.
		dataModels= new DataHelper().getBetsSummary(getBaseContext(), betAdapter, idSystemDB, null, null);

		if (!dataModels.isEmpty()) {
	        adapter= new CustomAdapter(dataModels, getApplicationContext());
	        betList.setAdapter(adapter);
	        
	        betList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	
	                // position indexes dataModels, the same list given to the adapter, so the
	                // tapped row maps directly to its series name.
	                DataModel dataModel= dataModels.get(position);

	                refleshLoadedBet(dataModel.getNameSystem());          
	                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelLoad);
	    			layout.setVisibility(View.GONE);
	    			layout = (RelativeLayout) findViewById(R.id.panelMain);
	    			layout.setVisibility(View.VISIBLE);
	            	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();	                   
	            }
	        });	        

	    	// Aktywacja przycisku load
	        button = (Button) findViewById(R.id.progression_btn_load);       
	        // The load button is enabled only here, when at least one summary exists.
	        button.setEnabled(true);
	        button.setTextColor(Color.WHITE);
	        
		}
		else {
			// Dezaktywacja przycisku load
			betList.setAdapter(null);
	        button = (Button) findViewById(R.id.progression_btn_load);		    
	        button.setEnabled(false);
	        button.setTextColor(Color.GRAY);
		}
        
	}	
    
}
