/*
 * Runs a staged betting progression on one screen. The screen has four panels that are swapped by
 * visibility: a main panel with an info page or the loaded series, a load panel listing stored
 * series, an edit panel with Add, Win, Lost and clear buttons, and a new-bet form. Bets are
 * database rows stored under the system id idSystemDB. Save inserts a row, Win or Lost closes the
 * current row, and the two clear buttons delete either one row or a whole series. After each
 * change, refleshLoadedBet re-reads the series through loadBets and recomputes round, betStart,
 * systemLost and the wallet sum in shared fields. It then renders HTML into the two WebViews and
 * sets the buttons to match, and onResume refreshes the summary counters.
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
 * All click handlers are anonymous classes that share this instance's fields. A handler sees
 * whatever the last reload or save left in bet, round, betStart and autoicrement.
 */
public class jtds extends Activity {
	/**
	 * newSystem picks which duplicate check Save applies. systemLost is set by refleshLoadedBet
	 * when the newest row is closed with no profit. autoicrement mirrors the checkbox that makes
	 * Save generate round names. visReport gates the success toasts and starts false.
	 */
	private boolean 				newSystem = true, systemLost = false, autoicrement = false, visReport = false;
	/**
	 * Static, so the adapter is held by the class rather than the instance; it is replaced each
	 * time the load panel opens with at least one entry.
	 */
	private static CustomAdapter 	adapter;
	/**
	 * Rows from the most recent loadBets call, in cursor order. refleshLoadedBet treats the last
	 * element as the newest row of the series.
	 */
	private List<BetTask> 			bets;
	/**
	 * Reused for every query; each use closes it before the handler returns.
	 */
	private Cursor					betCursor;
	/**
	 * Current row, set by refleshLoadedBet to the last row of the loaded series. Add, Win, Lost
	 * and both clear handlers read its id and series name, so a series must be loaded or saved
	 * first.
	 */
	private BetTask 				bet;
	/**
	 * Stake of the first row in the series; LogicJtds.getNextLevel uses it as the base for every
	 * later stake.
	 */
	private double 					betStart = 0;
	/**
	 * round is 1 for a new series; after n rows are loaded it is n+1, the number of the next row.
	 * idSystemDB is passed to every database and statistics call so only this system's rows are
	 * read or written.
	 */
	private int 					round = 1, idSystemDB = 4;
	/**
	 * Created lazily by whichever handler needs it first, then opened and closed around each
	 * write.
	 */
	BetTaskDbAdapter	 			betAdapter;
	ArrayList<DataModel> 			dataModels;
	ListView 						betList;
	IBinder							myBinder;
	/**
	 * Scratch reference reassigned by onCreate and by the handlers to whichever button they are
	 * changing, so it points at no particular button between events.
	 */
	Button 							button;
	CheckBox 						check;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.progression);
	    
	    
	    // The same info HTML is loaded again after a series is cleared, replacing the rendered
	    // table.
	    String info = getResources().getString(R.string.jtds_info);
		WebView dataI = (WebView) findViewById(R.id.webViewMain);
		dataI.getSettings().setJavaScriptEnabled(true);
		dataI.loadData(info, "text/html; charset=UTF-8", null);				
		
		betList=(ListView)findViewById(R.id.systemList);
		// Keeps the soft keyboard closed when the screen opens, until an input is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// bet is null on a fresh instance, so Edit starts disabled; refleshLoadedBet enables it
		// once a series is loaded.
		if(bet == null)
		{
			button = (Button) findViewById(R.id.progression_btn_edit);
    		button.setEnabled(false);
    		button.setTextColor(Color.GRAY);
			
		}
	        
	    // button click for load panel
		button=(Button)findViewById(R.id.progression_btn_toLoadPanel);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
	        	layoutMain.setVisibility(View.GONE);
	        	
	        	// Only the cursor's retrieval happens here and it is closed at once; the list
	        	// itself is built from getBetsSummary in updateBetList.
	        	betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, null, null);
	        	if(betCursor != null) betCursor.close();

	        	// Fills the series list and, depending on whether it is empty, enables or disables
	        	// the Load button.
	        	updateBetList();
	        	
	    		RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
	    		layoutLoad.setVisibility(View.VISIBLE);
	    		// Forces a redraw of the content view after panels are swapped; the other panel
	    		// handlers end the same way.
	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
	    	
	    // button click for edit panel
		button=(Button)findViewById(R.id.progression_btn_edit);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
	    		layoutMain.setVisibility(View.GONE);
	    		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
	    		layoutEdit.setVisibility(View.VISIBLE);
	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for new system
		button=(Button)findViewById(R.id.progression_btn_new);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
	    		layoutMain.setVisibility(View.GONE);
	    		RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
	    		layoutNew.setVisibility(View.VISIBLE);
	    		
	        	// New-series form: the series name gets an editable default, while round name and
	        	// stake start empty and editable.
	        	EditText text1 = (EditText) findViewById(R.id.editName);
	        	text1.setText(new PlayBetsLogic().getDefaultName());
	        	text1.setEnabled(true);
	        	EditText text2 = (EditText) findViewById(R.id.editDescription);
	        	text2.setText("");
	        	text2.setEnabled(true);
	        	EditText text3 = (EditText) findViewById(R.id.editText2);
	        	text3.setText("");
	        	text3.setEnabled(true);
	        	EditText text4 = (EditText) findViewById(R.id.editText3);
	        	// Odds are fixed at 2.00 and locked. String.format uses the default locale, which
	        	// can write "2,00"; Save replaces the comma before parsing.
	        	text4.setText(String.format("%.2f", 2.0) );
	        	text4.setEnabled(false);
	        	
	        	CheckBox check = (CheckBox) findViewById(R.id.progression_check);
	        	check.setVisibility(View.VISIBLE);
				check.setEnabled(true);
	        	check.setChecked(false);
	        	// round = 1 makes an auto-named first row "Round 1". newSystem = true makes Save
	        	// reject a series name that already has rows.
	        	round = 1;
	        	newSystem = true;
	        	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for back to main panel from load panel
		button=(Button)findViewById(R.id.progression_btn_toMain);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
	        	layoutLoad.setVisibility(View.GONE);
	        	
	    		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);

	    		layoutMain.setVisibility(View.VISIBLE);
	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for load system
		button=(Button)findViewById(R.id.progression_btn_load);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// Without a tapped row, the newest series is loaded: the one that the system's last
	        	// stored bet belongs to.
	        	loadBets(null);
	        	// bets.size() - 1 is -1 on an empty list, but updateBetList only enables this
	        	// button after finding at least one entry.
	        	refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
	        	RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
	        	layoutLoad.setVisibility(View.GONE);
	        	
	    		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);

	    		layoutMain.setVisibility(View.VISIBLE);
	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for back to main panel from edit panel
		button=(Button)findViewById(R.id.progression_btn_toMainE);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	    		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
	    		layoutEdit.setVisibility(View.GONE);
	    		
	    		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);

	    		layoutMain.setVisibility(View.VISIBLE);
	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for Lost system
		button=(Button)findViewById(R.id.progression_btn_lost);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	if(betAdapter == null)
	        		betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        	
	        	betAdapter.open();
	        	
	        	// Lost rewrites the current row with profit bet * 0 = 0 and completed true. A zero
	        	// profit on the newest completed row is what refleshLoadedBet reads as a lost
	        	// series.
	        	boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), 
        					bet.getDate(), bet.getBet(), bet.getRate(), bet.getBet() * 0, true, autoicrement);
	    		
                if (betAdapter != null)
                	betAdapter.close();
	        	
                if (boolUpdate) {
                	if(visReport)
                		Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
                	
                	// Add, Win and Lost are all locked here; refleshLoadedBet then re-derives
                	// them, and Add stays off because systemLost becomes true.
                	button = (Button) findViewById(R.id.progression_btn_add);
                	button.setEnabled(false);
                	button.setTextColor(Color.GRAY);
                	
                	button = (Button) findViewById(R.id.progression_btn_win);
                	button.setEnabled(false);
                	button.setTextColor(Color.GRAY);
                	
                	button = (Button) findViewById(R.id.progression_btn_lost);
                	button.setEnabled(false);
                	button.setTextColor(Color.GRAY);
                	
                	refleshLoadedBet(bet.getSystem());
                    
                } else {
                	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                }
                

	        }
	    });
		
		// button click for win system
				button=(Button)findViewById(R.id.progression_btn_win);
				button.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View arg0) {
			        	if(betAdapter == null)
			        		betAdapter = new BetTaskDbAdapter(getApplicationContext());
			        	
			        	betAdapter.open();
			        	
			        	// Win keeps the profit stored at insert, stake times odds (e.g. 10 × 2.00
			        	// = 20.00), and only marks the row completed.
			        	boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), 
		        					bet.getDate(), bet.getBet(), bet.getRate(), bet.getProfit(), true, autoicrement);
			    		
		                if (betAdapter != null)
		                	betAdapter.close();
			                
		                if (boolUpdate) {
		                	if(visReport)
		                		Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

		                	// Add is re-enabled for the next level, but the reload below turns it
		                	// off again if the series now holds 4 rows.
		                	button = (Button) findViewById(R.id.progression_btn_add);
		                	button.setEnabled(true);
		                	button.setTextColor(Color.WHITE);
		                	
		                	button = (Button) findViewById(R.id.progression_btn_win);
		                	button.setEnabled(false);
		                	button.setTextColor(Color.GRAY);
		                	
		                	button = (Button) findViewById(R.id.progression_btn_lost);
		                	button.setEnabled(false);
		                	button.setTextColor(Color.GRAY);
		                	
		                	refleshLoadedBet(bet.getSystem());
		                    
		                } else {
		                	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
		                }


			        }
			    });
		
		// button click for add bet
		button=(Button)findViewById(R.id.progression_btn_add);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	    		// New resets the round and the round-naming box for its own series, so the loaded series
	    		// is read again before its next bet and its stake are offered.
	    		refleshLoadedBet(bet.getSystem());
	    		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
	    		layoutEdit.setVisibility(View.GONE);
	    		
	    		RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
	    		layoutNew.setVisibility(View.VISIBLE);
	    		
	    		EditText text1 = (EditText) findViewById(R.id.editName);
	        	// The series name is taken from the loaded series and locked, so the new row joins
	        	// it instead of starting another.
	        	text1.setText(bet.getSystem());
	        	text1.setEnabled(false);
	        	
	        	EditText text2 = (EditText) findViewById(R.id.editDescription);
	        	// With auto naming, the description is "Round n", where round is already rows+1;
	        	// after two rows it reads "Round 3". Otherwise the previous row's name is offered
	        	// for editing.
	        	if (autoicrement) {
	        		text2.setText("Round " + round);
	        		text2.setEnabled(false);
    			} else {
	        		text2.setText(bet.getName());
	        		text2.setEnabled(true);
    			}
	        	
	        	EditText text3 = (EditText) findViewById(R.id.editText2);
	        	// The stake is not typed; it comes from getNextLevel(round, betStart), with round
	        	// already set to the next row's number, and is locked.
	        	text3.setText(String.format("%.2f", new LogicJtds().getNextLevel(round, betStart)) );
	        	text3.setEnabled(false);
	        	
	        	EditText text4 = (EditText) findViewById(R.id.editText3);
	        	text4.setText(String.format("%.2f", 2.0) );
	        	text4.setEnabled(false);
	        	
	        	CheckBox check = (CheckBox) findViewById(R.id.progression_check);
	        	check.setVisibility(View.VISIBLE);
				// The checkbox is shown but locked, so a series keeps the naming mode taken from
				// its first row.
				check.setEnabled(false);
	        	
	        	// newSystem = false makes Save check only that the round name is unused within
	        	// this series.
	        	newSystem = false;
	        	
	        	getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });
		
		// button click for clear Database
		button=(Button)findViewById(R.id.progression_btn_clear);
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	new AlertDialog.Builder(jtds.this)
	            .setTitle(R.string.clear_title_system)
	            .setMessage(R.string.clear_system)
	            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(betAdapter == null)
	                		betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        	        	
	        			betAdapter.open();
	        			
	        	    	// The series goes whole here; the clear-bet handler deletes the current bet
	        	    	// alone.
	        	    	boolean boolDelete = betAdapter.deleteBets(-1, idSystemDB, bet.getSystem(), null);
	        	    	
	        	    	if (betAdapter != null)
	        	    		betAdapter.close();
	        	    	
	        	    	// After the series is gone nothing is loaded, so every action including
	        	    	// Edit is locked until a series is loaded or saved again.
	        	    	if(boolDelete) {
	        	    		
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
		                    // Blanks the old table before the info page is reloaded into the same
		                    // view.
		                    dataB.clearView();
	        	    		
	        	    		if(visReport)
	        	    			Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
		        			
		    	    		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
			        		layoutEdit.setVisibility(View.GONE);
			        		
			        		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
			        		layoutMain.setVisibility(View.VISIBLE);
			        	    
			        	    String info = getResources().getString(R.string.jtds_info);
			        	    
			        		WebView dataI = (WebView) findViewById(R.id.webViewMain);
			        		dataI.getSettings().setJavaScriptEnabled(true);
			        		dataI.loadData(info, "text/html; charset=UTF-8", null);
			        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
			        		
			        		// Called directly to refresh the statistics counters, which now
			        		// exclude the deleted series.
			        		onResume();
			        		
	        	    	} else
	                    	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	        	    	
	        	    	// Closes the dialog on both the success and the failure path.
	        	    	dialog.cancel();
	                }
	            })
	            .setNegativeButton(R.string.no, null)
	            .show();

	        }
	    });
	    
	    // button click for clear all Bet
		button=(Button)findViewById(R.id.progression_btn_clearBet);
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	new AlertDialog.Builder(jtds.this)
	            .setTitle(R.string.clear_title_bet)
	            .setMessage(R.string.clear_bet)
	            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(betAdapter == null)
	                		betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        	        	
	        			betAdapter.open();
	        			
	        	    	// Deletes only the row whose id matches the current bet; the rest of the
	        	    	// series stays.
	        	    	boolean boolDelete = betAdapter.deleteBets(bet.getId(), idSystemDB, bet.getSystem(), null);
	        	    	
	        	    	if (betAdapter != null)
	        	    		betAdapter.close();
	        	    	
	        	    	if(boolDelete) {
	        	    		// boolDB ends up true when no row of this series remains after the
	        	    		// delete, and decides between returning to the info page and reloading
	        	    		// the series.
	        	    		boolean boolDB = false;
	        	    		betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, bet.getSystem(), null);	        	    		        			
	        	    		if(betCursor != null && betCursor.moveToFirst())
	        	    			boolDB = false;
	        	    		else
	        	    			boolDB = true;
	        	    		if(betCursor != null) betCursor.close();
	    	        	    	
		    				button = (Button) findViewById(R.id.progression_btn_add);
		    				// Add is enabled only if rows remain. In that case refleshLoadedBet
		    				// below sets it again from the new last row, as it does for Win, Lost
		    				// and Edit.
		    				if(boolDB) {
		    					button.setEnabled(false);
		    					button.setTextColor(Color.GRAY);
		    				} else {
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
		                    
		                    
	        	    		
	        	    		if(visReport)
	        	    			Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
		        			// Empty series: back to the main panel with the info page and
		        			// refreshed counters. Otherwise the shorter series is reloaded and its
		        			// last row becomes the current bet.
		        			if(boolDB) {
			    	    		RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
				        		layoutEdit.setVisibility(View.GONE);
				        		
				        		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
				        		layoutMain.setVisibility(View.VISIBLE);
				        	    
				        	    String info = getResources().getString(R.string.jtds_info);
				        	    
				                WebView dataB = (WebView) findViewById(R.id.webViewMain);
				                dataB.clearView();
				                
				                dataB = (WebView) findViewById(R.id.webViewMain);
			        		
				        		dataB.getSettings().setJavaScriptEnabled(true);
				        		dataB.loadData(info, "text/html; charset=UTF-8", null);
				        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
				        		onResume();
		        			} else {
				        		refleshLoadedBet(bet.getSystem());
		        			}
	        	    	} else
	                    	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	        	    	
	        	    	dialog.cancel();
	                }
	            })
	            .setNegativeButton(R.string.no, null)
	            .show();

	        }
	    });
	    
		// button click for back to main panel from new bet panel
		button=(Button)findViewById(R.id.progression_btn_toMainEdit);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	    		RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
	    		layoutNew.setVisibility(View.GONE);
	    		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
	    		layoutMain.setVisibility(View.VISIBLE);

	    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        }
	    });

		check = (CheckBox) findViewById(R.id.progression_check);
		check.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// When auto naming is ticked, the description is cleared and locked because Save
	        	// fills in "Round n" itself.
	        	boolean selected = check.isChecked();
	        	EditText text2 = (EditText) findViewById(R.id.editDescription);
	        	if (selected)
	        		text2.setText("");
	        	text2.setEnabled(!selected);
	        }
	    });
		
		// button click for save bet
		button=(Button)findViewById(R.id.progression_btn_save);
		button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// go collects the validation result. Every field is still checked, so each empty
	        	// field shows its own toast in one tap.
	        	boolean go = true;
	        	String nameBet = "";
				String descriptionBet = "";
				double rateBet = 0, akoBet = 0;
				
	        	
	        	CheckBox check = (CheckBox) findViewById(R.id.progression_check);
	        	// autoicrement follows the checkbox at save time; refleshLoadedBet later resets it
	        	// from the series' first row.
	        	if (check.isChecked()) {
	        		autoicrement = true;
    			} else {
    				autoicrement = false;
    			}
	        	
	        	EditText text1 = (EditText) findViewById(R.id.editName);
	        	myBinder = text1.getWindowToken();
	        	
	        	// An empty series name stops the insert; the name is also the key for both
	        	// duplicate lookups below.
	        	if (text1.getText() == null || text1.getText().toString().equals("")) {
	        		go = false;
					Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT).show();
				} else {
					nameBet = text1.getText().toString();
				} 
	        	
	        	// The generated name uses the current round. For a new series, round is 1 and the
	        	// row becomes "Round 1".
	        	if (autoicrement) {
	        		descriptionBet = "Round " + round;
    			} else {
    				EditText text2 = (EditText) findViewById(R.id.editDescription);
    				if (text2.getText() == null || text2.getText().toString().equals("")) {
    	        		go = false;
	    				Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT).show();
	    			} else {
	    				descriptionBet = text2.getText().toString();
	    			}
    			}
	        	
				EditText text3 = (EditText) findViewById(R.id.editText2);
				// The stake must parse as a number after commas become dots, since
				// locale-formatted fields can hold "12,50"; that input is parsed as 12.5.
				if (text3.getText() == null || text3.getText().toString().equals("") || !new PlayBetsLogic().isDoubleNumber(text3.getText().toString().replace(',', '.'))) {
	        		go = false;
					Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_RateEmpty), Toast.LENGTH_SHORT).show();
				} else {
					rateBet = Double.parseDouble(text3.getText().toString().replace(',', '.'));
				}
				
				EditText text4 = (EditText) findViewById(R.id.editText3);
				if (text4.getText() == null || text4.getText().toString().equals("")) {
	        		go = false;
					Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT).show();
				} else {
					// Parsed with the same comma replacement, since the odds field is filled with
					// a locale-formatted 2.00.
					akoBet = Double.parseDouble(text4.getText().toString().replace(',', '.'));
				}
				
				// The timestamp of this save, in year-month-day hour:minute:second form, is stored
				// with the row.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					String d = dateFormat.format(date);
				boolean wolnaSystem = true;
				boolean wolnaName = true;

				if(betAdapter == null)
	                betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        	        	
	        	betAdapter.open();

	        	// wolnaSystem turns false when any row already carries this series name.
	        	betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, null);        	
	        	if(betCursor != null && betCursor.moveToFirst())
	        		wolnaSystem = false;
	        	if(betCursor != null) betCursor.close();
	        		
	        	// wolnaName turns false when this series already has a row with the same round
	        	// name.
	        	betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, descriptionBet);        	
	        	if(betCursor != null && betCursor.moveToFirst())
	        		wolnaName = false;
	        	if(betCursor != null) betCursor.close();

        		boolean wolna = true;
        		// A new series needs its name unused; a continued series only needs an unused
        		// round name. For example, a new series "A" is rejected when "A" exists, and
        		// adding "Round 3" to "A" is rejected when "A" already has a Round 3.
        		if(newSystem) {
        			if(wolnaSystem == false)
        				wolna = false;
        			else
        				if(wolnaName == false)
            				wolna = false;
        				
				} else {
					if(wolnaName == false)
        				wolna = false;
				}
        			
	        	
	        	if(wolna) {
	        		// A new series takes its base stake from the typed stake; the reload after
	        		// insert sets betStart again from the first row.
	        		if(newSystem)
	        			betStart = rateBet;
					long idInsert = 0;
					// The insert runs only when validation passed; otherwise idInsert stays 0 and
					// the failure toast shows.
					if (go)
						idInsert = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, d, rateBet, akoBet, rateBet * akoBet, autoicrement);
	                
	                if (betAdapter != null)
	                	betAdapter.close();
	                
	                if (idInsert > 0) {
	                    if(visReport)
	                    	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

	                    // Reloading makes the new row the current bet and sets Win and Lost for it
	                    // before the edit panel is shown.
	                    refleshLoadedBet(nameBet);
	                    
	                    RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
	        	        layoutNew.setVisibility(View.GONE);
	        	        RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
	        	        layoutEdit.setVisibility(View.VISIBLE);
	                    getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	                    
	                } else {
	                	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
	                }
	        	} else {
                	// The adapter was opened for the duplicate lookups, so it is closed on the
                	// rejection path too.
                	betAdapter.close();
                	Toast.makeText(jtds.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
	        	}
	        }
	    });

	    
	}// onCreate
		
	@Override
	public void onResume() {
	    super.onResume();
		// Six counters are filled by PreInfo for this system id. The method is also called
		// directly after clears and at the end of each reload to refresh them.
		TextView txtInfo = (TextView) findViewById(R.id.textInfo);
		TextView txtCountFinish = (TextView) findViewById(R.id.textBetsFinishCount);
		TextView txtCountOpen = (TextView) findViewById(R.id.textBetsOpenCount);
		TextView txtCountSeriesFinish = (TextView) findViewById(R.id.textSeriesFinishCount);
		TextView txtCountSeriesOpen = (TextView) findViewById(R.id.textSeriesOpenCount);
		TextView txtCountSeriesProfil = (TextView) findViewById(R.id.textSeriesProfitSum);
		new PreInfo().setInfo(getBaseContext(), idSystemDB, txtInfo,
			txtCountFinish, txtCountOpen, txtCountSeriesFinish, txtCountSeriesOpen, txtCountSeriesProfil);
	}

	private void loadBets(String systemName) {
		// Each call replaces the list, so an empty or null cursor leaves bets empty.
		bets = new ArrayList<BetTask>();
       	// A null systemName is how the Load button reads rows across every series of this system.
       	betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, systemName, null);        	
    	if(betCursor != null && betCursor.moveToFirst()){
	    	do{   
	            long id               = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
	            long id_system        = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
	            String system         = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
	            String name           = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
	            String dateString     = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);

	            double rateBet        = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
	            double ako        	  = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
	            double profit          = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
	            boolean bitCompleted, autoincrement;
	            // Both flags are stored as integers; any value above 0 counts as true.
	            if(betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN)>0)
	            	bitCompleted = true;
	            else
	            	bitCompleted = false;

	            if(betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN)>0)
	            	autoincrement = true;
	            else
	            	autoincrement = false;
	            
	            bets.add(new BetTask(id, id_system, system, name, dateString, rateBet, ako, profit, bitCompleted, autoincrement));
	        } while(betCursor.moveToNext());
	    }
		if(betCursor != null) betCursor.close();
	}
	
	/**
	 * Reloads one series and rebuilds all derived state: betStart, round, systemLost,
	 * autoicrement, the wallet sum and the current bet. It renders the series table into
	 * webViewMain and the current-bet card into webViewData, sets Add, Win, Lost and Edit, and
	 * refreshes the counters. The series must have at least one row, or the last-row lookup fails.
	 */
	private void refleshLoadedBet(String systemName) {
		String date, name, match, rate, ako, wallet, title;
		String rateBet = "", akoBet = "", profitBet = "", walletBet;
    	// LinkedHashMap keeps insertion order, so the formatter receives columns and rows in the
    	// order they are put.
    	LinkedHashMap htData = new LinkedHashMap();
    	LinkedHashMap htBets = new LinkedHashMap();
    	loadBets(systemName);
		double sumSystem = 0, betRateNext = 0;

		int betWin = 0;

		// Set here so the current bet is the newest row; the loop below reassigns it and ends on
		// the same row.
		bet = bets.get(bets.size() - 1);

		if(visReport)
			Toast.makeText(jtds.this, systemName, Toast.LENGTH_SHORT).show();
    	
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
    	
		for (int i = 0; i < bets.size(); i++) {
			htData = new LinkedHashMap();
            bet = bets.get(i);
            // The first row defines the whole series: its stake is the progression base, counting
            // restarts at round 1, and its flag sets the naming checkbox.
            if (i == 0) { 		// Nowy zaklad, wiec ustawmy kilka elementow
        		betStart = bet.getBet();
        		round = 1;
        		systemLost = false;
        		
            	CheckBox check = (CheckBox) findViewById(R.id.progression_check);
        		if (bet.isAutoicrement()) {
        			check.setChecked(true);
        			autoicrement = true;
        		} else {
        			check.setChecked(false);
        			autoicrement = false;
        		}
        	}
	        // Post-increment: the row shows its own round, then round moves to the next row's
	        // number. After the loop, round = rows + 1, which Add and Save use.
	        htData.put(nRound, round++);
        	htData.put(nDate, bet.getDate());
        	htData.put(nSystem, bet.getSystem());
        	htData.put(nMatch, bet.getName());
        	rateBet = String.format("%.2f", bet.getBet());
        	htData.put(nRate, rateBet);
        	akoBet = String.format("%.3f", bet.getRate());
        	htData.put(nAKO, akoBet);
			profitBet = String.format("%.2f", bet.getProfit());
			htData.put(nProfit, profitBet);
			
			// Because round was already incremented, this is the stake for the row after this one.
			betRateNext = new LogicJtds().getNextLevel(round, betStart);
			
			String sBet = String.format("%.2f", betRateNext);
	    	String resYes = getResources().getString(R.string.main_yes);
	    	String resNo = getResources().getString(R.string.main_no);

			if (bet.isCompleted()) {
				htData.put(nLevelComplete, resYes);
				// The lost state is decided only by the newest row: a closed row with profit 0,
				// as Lost stores it, ends the series. An earlier lost row does not.
				if ((i == bets.size() - 1) && bet.getProfit() <= 0) systemLost = true;
				
		        // A series ends when its last completed row is lost or when it holds
		        // 4 rows. Only the final row then shows "-" for the next level and "yes" for
		        // system complete.
		        if(systemLost || bets.size() == 4) {
		        	// Only the final row of an ended series gets "-" as next level. A lost end
		        	// subtracts its stake; a won end adds profit minus stake, e.g. 20 − 10 = +10.
		        	if (i == bets.size() - 1) {
		        		htData.put(nNextLevel, "-");
		        		htData.put(nSystemComplete, resYes);
		        		
		        		if (systemLost) {
		        			betWin = 1;
		        			sumSystem = sumSystem - bet.getBet();
		        		} else {
		        			betWin = 2;
		        			sumSystem = sumSystem + bet.getProfit() - bet.getBet();
		        		}
		        	} else {
		        		// Earlier rows of an ended series count as profit minus stake; a row that
		        		// Lost closed has profit 0, so it subtracts its stake.
		        		htData.put(nNextLevel, sBet);
		        		htData.put(nSystemComplete, resNo);
		        		betWin = 2;
		        		sumSystem = sumSystem + bet.getProfit() - bet.getBet();
		        	}
		        } else {
		        	// The series is still running, so this completed row offers the next stake and
		        	// adds profit minus stake.
		        	htData.put(nNextLevel, sBet);
		        	htData.put(nSystemComplete, resNo);
		        	betWin = 2;
		        	sumSystem = sumSystem + bet.getProfit() - bet.getBet();
	        	}
		        
			} else {
				// An open row's stake is counted as spent. Example: a won row with stake 10 and
				// profit 20 gives +10, then an open row with stake 20 leaves the wallet at -10.
				htData.put(nLevelComplete, resNo);
				htData.put(nNextLevel, sBet);
				htData.put(nSystemComplete, resNo);
				betWin = 0;
	            sumSystem = sumSystem - bet.getBet();
			}

        	// The running wallet after this row, shown in each row of the table.
        	walletBet = String.format("%.2f", sumSystem);
        	htData.put(nWallet, walletBet);
        	htData.put("betWin", betWin);
            
 			// Keyed by the already incremented round, so the first row sits under key 2; insertion
 			// order keeps rows in load order.
 			htBets.put(round, htData);
		}
		
		PreFormatData dataBets = new PreFormatData();
        WebView dataB = (WebView) findViewById(R.id.webViewMain);
        dataB.getSettings().setJavaScriptEnabled(true);
        // The series table replaces the info page in the main view.
        dataB.loadData(dataBets.formatBets(htBets), "text/html; charset=UTF-8", null);
        //Odblokuj przycisk edycji
    	button = (Button) findViewById(R.id.progression_btn_edit);
    	// Edit becomes usable once any series has been loaded.
    	button.setEnabled(true);
    	button.setTextColor(Color.WHITE);
    	
    	// Wygrano, czy przegrano ostatnie losowanie?
    	double betValues = bet.getProfit();
		
        
		// Newest row closed: Add is allowed unless the series ended by a loss or by reaching 4
		// rows, and Win and Lost are locked.
		if (bet.isCompleted()) {
			// Dodaj nowy zaklad
        	button = (Button) findViewById(R.id.progression_btn_add);
        	if(systemLost || bets.size() == 4) {
            	button.setEnabled(false);
            	button.setTextColor(Color.GRAY);
        	} else {
            	button.setEnabled(true);
            	button.setTextColor(Color.WHITE);
        	}
	    	// Wygrana	
	    	button=(Button)findViewById(R.id.progression_btn_win);
	    	button.setEnabled(false);
	    	button.setTextColor(Color.GRAY);
	    	
	    	// Przegrana
	    	button=(Button)findViewById(R.id.progression_btn_lost);
	    	button.setEnabled(false);
	    	button.setTextColor(Color.GRAY);
		} else {
			// Dodaj nowy zaklad
        	button = (Button) findViewById(R.id.progression_btn_add);
        	// Newest row open: Add is locked while its stored profit is positive, as insert stores
        	// stake times odds, and Win and Lost are enabled to close it.
        	if (betValues>0) {
        		button.setEnabled(false);
            	button.setTextColor(Color.GRAY);
        	} else {
        		button.setEnabled(true);
            	button.setTextColor(Color.WHITE);
        	}
	    	// Wygrana	
	    	button = (Button) findViewById(R.id.progression_btn_win);
	    	button.setEnabled(true);
	    	button.setTextColor(Color.WHITE);
	    	
	    	// Przegrana
	    	button = (Button) findViewById(R.id.progression_btn_lost);
	    	button.setEnabled(true);
	    	button.setTextColor(Color.WHITE);
		}

		date = getResources().getString(R.string.progression_table_nameDate);	// Date
        name = getResources().getString(R.string.progression_table_nameSystem);// Name
        match = getResources().getString(R.string.progression_table_nameMatch);// Match
        rate = getResources().getString(R.string.progression_table_nameRate);	// Stake
        ako  = getResources().getString(R.string.progression_table_nameAKO);	// AKO
        wallet   = getResources().getString(R.string.progression_table_wallet);	// Wallet
        title = getResources().getString(R.string.edit_titleNo);	// Title
    	// The title follows whether the current bet is completed.
    	if (bet.isCompleted()) {
    		title = getResources().getString(R.string.edit_titleYes);	// Title
    	}

    	// A second map feeds the current-bet card. The betWin passed with it is the value left by
    	// the last loop pass, which is the newest row's code.
    	htData = new LinkedHashMap();
        htData.put(date, bet.getDate());
    	htData.put(name, bet.getSystem());
    	htData.put(match, bet.getName());
    	// Stake and odds go in as raw doubles, not formatted as in the table.
    	htData.put(rate, bet.getBet());
    	htData.put(ako, bet.getRate());
    	walletBet = String.format("%.2f", sumSystem);
    	htData.put(wallet, walletBet);
    	
    	PreFormatData data = new PreFormatData();
        WebView dataV = (WebView)findViewById(R.id.webViewData);
        dataV.getSettings().setJavaScriptEnabled(true);
        dataV.loadData(data.formatBet(htData, title, betWin), "text/html; charset=UTF-8", null);


		// Refreshes the counters so they include the change that led to this reload.
		onResume();

	}
	
	private void updateBetList() {
		// One summary entry per stored series of this system, used as the rows of the load list.
		dataModels= new DataHelper().getBetsSummary(getBaseContext(), betAdapter, idSystemDB, null, null);
		if(!dataModels.isEmpty()){
	        adapter= new CustomAdapter(dataModels,getApplicationContext());
	        
			betList.setAdapter(adapter);
			// Tapping an entry loads that series by name and returns to the main panel.
			betList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    DataModel dataModel= dataModels.get(position);

				    refleshLoadedBet(dataModel.getNameSystem());

		        	RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
		    		layoutLoad.setVisibility(View.GONE);
		    		
		    		RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
		    		layoutMain.setVisibility(View.VISIBLE);
		    		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
				   }
				});
	    	// Load is enabled only when entries exist, which keeps the Load handler's last-row
	    	// lookup from running on an empty list.
	    	button = (Button) findViewById(R.id.progression_btn_load);
	    	button.setEnabled(true);
	    	button.setTextColor(Color.WHITE);
		} else {
	    	// With no entries, the old adapter is dropped and Load is locked.
	    	betList.setAdapter(null);
	    	button = (Button) findViewById(R.id.progression_btn_load);
	    	button.setEnabled(false);
	    	button.setTextColor(Color.GRAY);
	    }
	}
}// class
