/*
 * An Android screen that keeps one betting progression per series name, stored through
 * BetTaskDbAdapter under the fixed system id in idSystemDB. Button handlers switch between the
 * main, load, new and edit panels by changing their visibility, and they insert, settle or delete
 * rows in the database. After every change, refleshLoadedBet reads the series back and replays its
 * rows to rebuild the shared state: the current bet, the round counter, the win counter, the first
 * stake and the running wallet. It then draws HTML tables into the two WebViews and enables or
 * disables the action buttons. The Add, Win, Lost and clear handlers read bet, so they depend on a
 * series having been loaded first.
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
import android.view.View.OnClickListener;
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
 * Most state lives in fields shared by the anonymous click handlers; refleshLoadedBet is the only
 * method that recomputes round, roundWin, betStart, sumSystem and bet from stored rows.
 */
public class oscar extends Activity {
	/**
	 * Rows of the most recently loaded series, rebuilt from scratch by each loadBets call; the
	 * last element is treated as the current bet.
	 */
	private List<BetTask> bets;
	BetTaskDbAdapter betAdapter;
	/**
	 * Null until a series is loaded; afterwards refleshLoadedBet leaves it pointing at the last
	 * row of the series, which the Win, Lost, Add and clear handlers act on.
	 */
	private BetTask bet;
	/**
	 * Shared by several handlers; each one closes it right after reading, so no cursor stays open
	 * between clicks.
	 */
	private Cursor betCursor;
	IBinder myBinder;
	CheckBox check;
	Button button;
	ListView betList;
	private static CustomAdapter adapter;
	ArrayList<DataModel> dataModels;
	/**
	 * True after New and false after Add; Save uses it to choose the duplicate-name rule and to
	 * decide whether the entered stake becomes betStart.
	 */
	private boolean newSystem = true;
	/**
	 * Stake of the first row of the loaded series; it is passed to LogicOscar.getNextLevel
	 * together with roundWin and sumSystem.
	 */
	private double betStart = 0;
	/**
	 * When true, the description of each bet is generated as "Round N" instead of being typed; it
	 * is set from the checkbox on Save and from the first stored row on reload.
	 */
	private boolean autoicrement = false;
	/**
	 * After a reload it equals the row count plus one, e.g. 3 stored rows give 4, which is the
	 * number used for the next generated "Round N" description.
	 */
	private int round = 1;
	/**
	 * Replayed by refleshLoadedBet: it starts at 1, goes up by one for each settled winning row
	 * and drops to 0 on a settled losing row.
	 */
	private int roundWin = 1;
	/**
	 * Every database call and the PreInfo statistics in this class pass this id, so all series
	 * handled here share it.
	 */
	private int idSystemDB = 5;
	/**
	 * Gates only the success toasts and the series-name toast; failure toasts are shown regardless
	 * of it.
	 */
	private boolean visReport = false;
	
	/**
	 * Running wallet of the loaded series, recomputed from zero on each reload; a positive value
	 * marks the series as finished and disables Add.
	 */
	double sumSystem=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds the four panels that the handlers below toggle; only one of them is
		// made visible at a time.
		setContentView(R.layout.progression);
		// The main WebView starts with the info HTML resource; both clear handlers load the same
		// resource again when no series is left to show.
		String info = this.getResources().getString(R.string.oscar_info);
		WebView dataI = (WebView) findViewById(R.id.webViewMain);
		dataI.getSettings().setJavaScriptEnabled(true);
		dataI.loadData(info,"text/html; charset=UTF-8", null);
		betList = (ListView) findViewById(R.id.systemList);
		
		// Keeps the soft keyboard hidden when the screen opens, so the panels are not covered on
		// entry.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// No series is loaded yet, so Edit starts disabled; refleshLoadedBet enables it once a bet
		// exists.
		if (bet==null) {			
			button = (Button) findViewById(R.id.progression_btn_edit);
			button.setEnabled(false);
			button.setTextColor(Color.GRAY);
		}
		
		// Opens the load panel and fills its list with the series summaries.
		button = (Button) findViewById(R.id.progression_btn_toLoadPanel);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.GONE);
            	DataHelper dataHelper = new DataHelper();
        		// The cursor is closed without being read; the rows shown in the list come from
        		// updateBetList.
        		betCursor = dataHelper.getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, null,null);
        		if (betCursor!=null) betCursor.close();
        		updateBetList();
        		RelativeLayout panelLoad = (RelativeLayout) findViewById(R.id.panelLoad);
    			panelLoad.setVisibility(View.VISIBLE);
        		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		button = (Button) findViewById(R.id.progression_btn_edit);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.GONE);
    			RelativeLayout panelEdit = (RelativeLayout) findViewById(R.id.panelEdit);
    			panelEdit.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		// Prepares the New panel for a fresh series: a default name, empty description and stake,
		// and a fixed 2.00 odds value. The counters are reset and newSystem is set so that Save
		// checks the name against every existing series.
		button = (Button) findViewById(R.id.progression_btn_new);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
        		RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.GONE);
    			RelativeLayout panelNew = (RelativeLayout) findViewById(R.id.panelNew);
    			panelNew.setVisibility(View.VISIBLE);
    			EditText editName = (EditText) findViewById(R.id.editName);
    			editName.setText(new PlayBetsLogic().getDefaultName());
    			editName.setEnabled(true);
    			EditText editDesc = (EditText) findViewById(R.id.editDescription);
    			editDesc.setText("");
    			editDesc.setEnabled(true);
    			EditText editBet = (EditText) findViewById(R.id.editText2);
    			editBet.setText("");
    			editBet.setEnabled(true);
    			EditText editAKO = (EditText) findViewById(R.id.editText3);
    			// Odds are fixed at 2.00 and locked here and in Add, so every stored bet pays
    			// stake × 2.00.
    			editAKO.setText(String.format("%.2f", 2.00));
    			editAKO.setEnabled(false);
    			// The checkbox can only be changed when a series starts; Add locks it to the value
    			// stored with the first row.
    			CheckBox check = (CheckBox) findViewById(R.id.progression_check);
    			check.setVisibility(View.VISIBLE);
    			check.setEnabled(true);
    			check.setChecked(false);
    			round = 1;
    			newSystem = true;
    			roundWin = 1;
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		button = (Button) findViewById(R.id.progression_btn_toMain);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	RelativeLayout panelLoad = (RelativeLayout) findViewById(R.id.panelLoad);
    			panelLoad.setVisibility(View.GONE);
    			RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		// Loads the most recently stored series and returns to the main panel.
		button = (Button) findViewById(R.id.progression_btn_load);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	// Without a tapped row, the newest series is loaded: the one that the system's last
            	// stored bet belongs to.
            	loadBets(null);
            	// This relies on bets being non-empty; updateBetList disables this button when no
            	// summaries exist.
            	refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
            	RelativeLayout panelLoad = (RelativeLayout) findViewById(R.id.panelLoad);
    			panelLoad.setVisibility(View.GONE);
    			RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		button = (Button) findViewById(R.id.progression_btn_toMainE);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	RelativeLayout panelEdit = (RelativeLayout) findViewById(R.id.panelEdit);
    			panelEdit.setVisibility(View.GONE);
    			RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		// Settles the current bet as lost. Stake and odds are kept, the row is marked completed
		// and its profit is written as 0, which the replay reads as a loss.
		button = (Button) findViewById(R.id.progression_btn_lost);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	if (betAdapter == null) {
					betAdapter = new BetTaskDbAdapter(getApplicationContext());
				}
				betAdapter.open();
				// bet.getBet()*0.00 always yields 0, so a lost row stores zero profit no matter
				// what the stake is.
				boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), 
						bet.getRate(), bet.getBet()*0.00, true, autoicrement);
				
				if(betAdapter!=null) {betAdapter.close();}
				if (boolUpdate) {
					if (visReport)
						Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
					// The reload below replays all rows and recomputes roundWin anyway; the button
					// states set here are reapplied from the replayed wallet.
					roundWin = 1;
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
            		Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
            	}
            }
        });
		// Settles the current bet as won, keeping the profit stored at insert time (stake × odds).
		// This makes profit greater than 0, which the replay counts as a win.
		button = (Button) findViewById(R.id.progression_btn_win);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	if (betAdapter == null) {
					betAdapter = new BetTaskDbAdapter(getApplicationContext());
				}
				betAdapter.open();
				boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), 
						bet.getRate(), bet.getProfit(), true, autoicrement);
				
				if(betAdapter!=null) {betAdapter.close();}
				if (boolUpdate) {
					if (visReport)
						Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
					// Only Win and Lost are disabled here; the reload below decides whether Add
					// stays available, based on whether the wallet became positive.
					roundWin++;
					button = (Button) findViewById(R.id.progression_btn_add);
					button = (Button) findViewById(R.id.progression_btn_win);
					button.setEnabled(false);
					button.setTextColor(Color.GRAY);
					button = (Button) findViewById(R.id.progression_btn_lost);
					button.setEnabled(false);
					button.setTextColor(Color.GRAY);
					
					refleshLoadedBet(bet.getSystem());
            	} else {
            		Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
            	}
            }
		});
		
		// Opens the New panel to add the next bet to the loaded series. Name, description, stake
		// and odds are filled in from the replayed state and locked against edits.
		button = (Button) findViewById(R.id.progression_btn_add);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
        		// New resets the round, the wins and the round-naming box for its own series, so the
        		// loaded series is read again before its next bet is offered.
        		refleshLoadedBet(bet.getSystem());
        		RelativeLayout panelEdit = (RelativeLayout) findViewById(R.id.panelEdit);
    			panelEdit.setVisibility(View.GONE);
    			RelativeLayout panelNew = (RelativeLayout) findViewById(R.id.panelNew);
    			panelNew.setVisibility(View.VISIBLE);
    			EditText editName = (EditText) findViewById(R.id.editName);
    			// The series name is locked, so the new row joins the loaded series instead of
    			// starting another one.
    			editName.setText(bet.getSystem());
    			editName.setEnabled(false);
    			EditText editDesc = (EditText) findViewById(R.id.editDescription);
    			if (autoicrement) {
    				editDesc.setText("Round "+round);
    				editDesc.setEnabled(false);
    			} else {
    				editDesc.setText(bet.getName());
    				editDesc.setEnabled(true);
    			}
    			
    			EditText editBet = (EditText) findViewById(R.id.editText2);
    			// Uses roundWin, sumSystem and betStart exactly as the reload above left them, so
    			// the offered stake follows from every stored row.
    			editBet.setText(String.format("%.2f", new LogicOscar().getNextLevel(roundWin, sumSystem, betStart)));
    			editBet.setEnabled(false);
    			EditText editAKO = (EditText) findViewById(R.id.editText3);
    			editAKO.setText(String.format("%.2f", 2.00));
    			editAKO.setEnabled(false);
    			
    			CheckBox check = (CheckBox) findViewById(R.id.progression_check);
    			check.setVisibility(View.VISIBLE);
    			check.setEnabled(false);
    			// Switches Save to the in-series rule, under which only a duplicate description in
    			// this series blocks the insert.
    			newSystem = false;
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		// After confirmation, deletes the whole loaded series; -1 is passed in place of a row id
		// together with the series name.
		button = (Button) findViewById(R.id.progression_btn_clear);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	new AlertDialog.Builder(oscar.this)
            	.setTitle(R.string.clear_title_system)
            	.setMessage(R.string.clear_system)
            	.setPositiveButton(R.string.yes,
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
	            	if (betAdapter == null) {
	        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        		}
	        		betAdapter.open();
	        		boolean boolDelete = betAdapter.deleteBets(-1,idSystemDB,bet.getSystem(), null);
	        		if(betAdapter!=null) {betAdapter.close();}
	        		// On success every action button is disabled and the info HTML replaces the
	        		// table, because no series is loaded any more.
	        		if (boolDelete) {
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
	        			if (visReport)
	        				Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
	        			
	        			RelativeLayout panel = (RelativeLayout) findViewById(R.id.panelEdit);
		    			panel.setVisibility(View.GONE);
		    			panel = (RelativeLayout) findViewById(R.id.panelMain);
		    			panel.setVisibility(View.VISIBLE);
		    			
		    			String info = oscar.this.getResources().getString(R.string.oscar_info);
		    			WebView dataI = (WebView) findViewById(R.id.webViewMain);
		    			dataI.getSettings().setJavaScriptEnabled(true);
		    			dataI.loadData(info,"text/html; charset=UTF-8", null);
		    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
		    			// Called directly so that PreInfo recounts the statistics without the
		    			// deleted rows.
		    			onResume();

	        		}else {
	            		Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	            	}
            		dialog.cancel(); 
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
		});
		
		// After confirmation, deletes only the current bet and then checks whether its series
		// still has rows.
		button = (Button) findViewById(R.id.progression_btn_clearBet);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	new AlertDialog.Builder(oscar.this)
            	.setTitle(R.string.clear_title_bet)
            	.setMessage(R.string.clear_bet)
            	.setPositiveButton(R.string.yes,
            	new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
	            	if (betAdapter == null) {
	        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
	        		}
	        		betAdapter.open();
	        		// Deletes the current bet. The re-query below decides whether to
	        		// keep showing the series or return to the main panel.
	        		boolean boolDelete = betAdapter.deleteBets(bet.getId(),idSystemDB,bet.getSystem(), null);
	        		if(betAdapter!=null) {betAdapter.close();}
	        		boolean isEmpty = true;
	        		if (boolDelete) {
	        			betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, bet.getSystem(),null);
	        			// moveToFirst succeeds only if at least one row of the series remains.
	        			if (betCursor!=null && betCursor.moveToFirst()) isEmpty = false;
	        			if (betCursor!=null) betCursor.close();
	        			button = (Button) findViewById(R.id.progression_btn_add);
	        			// Add stays available only while some of the series is left to continue
	        			// from.
	        			if (isEmpty){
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

	        			if (visReport)
	        				Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
	        			
	        			// With no rows left, the screen returns to the info view as after a full
	        			// clear; otherwise the series is replayed and its new last row becomes the
	        			// current bet.
	        			if (isEmpty) {
	        				RelativeLayout panel = (RelativeLayout) findViewById(R.id.panelEdit);
	        				panel.setVisibility(View.GONE);
	        				panel = (RelativeLayout) findViewById(R.id.panelMain);
			    			panel.setVisibility(View.VISIBLE);
				    			
			    			String info = oscar.this.getResources().getString(R.string.oscar_info);
			    			WebView dataI = (WebView) findViewById(R.id.webViewMain);
			    			dataI.clearView();
			    			dataI.getSettings().setJavaScriptEnabled(true);
			    			dataI.loadData(info,"text/html; charset=UTF-8", null);
			    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
			    			onResume();
						}else {
							refleshLoadedBet(bet.getSystem());
	        			}
		    			
			    			
	        		}else {
	            		Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
	            	}
            		dialog.cancel(); 
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
		});
		
		// Leaves the New panel without saving; the counters changed by New or Add remain until the
		// next reload.
		button = (Button) findViewById(R.id.progression_btn_toMainEdit);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
            	RelativeLayout panelNew = (RelativeLayout) findViewById(R.id.panelNew);
    			panelNew.setVisibility(View.GONE);
    			RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
		
		// Checking the box clears and locks the description, because Save generates "Round N"
		// itself; unchecking it makes the field editable again.
		check = (CheckBox) findViewById(R.id.progression_check);
		check.setOnClickListener(new OnClickListener() {  
			@Override 
			public void onClick(View arg0) {  
				boolean selected = check.isChecked();  
				EditText editDesc = (EditText) findViewById(R.id.editDescription);
				if (selected) {
					editDesc.setText("");
				}
				editDesc.setEnabled(!selected);
			}  
		});
		
		// Validates the form, applies the duplicate rules and inserts one row. After a successful
		// insert it reloads the series and moves to the edit panel.
		button = (Button) findViewById(R.id.progression_btn_save);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
        		String nameBet = "";
        		String descriptionBet = "";
        		// Each failed field shows its own toast and clears isValid, so a single click can
        		// report several problems.
        		boolean isValid = true;
            		        		
        		double rateBet = 0.00;
        		double akoBet = 0.00;
        		
        		CheckBox check = (CheckBox) findViewById(R.id.progression_check);
    			if (check.isChecked()){
    				autoicrement = true;
    			}else {
    				autoicrement = false;
    			}
        		            		
    			EditText editText = (EditText) findViewById(R.id.editName);
        		myBinder = ((EditText) findViewById(R.id.editName)).getWindowToken();
        		if (editText.getText() != null && !editText.getText().toString().equals("")) {
        			nameBet = editText.getText().toString();
        		} else{
        			isValid = false;
        			Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT).show();
        		}
        		
        		// For a new series round is 1, giving "Round 1"; after Add it holds the row count
        		// plus one from the reload, e.g. "Round 4" after three rows.
        		if (autoicrement) {
        			descriptionBet = "Round "+round;
        		} else {
        			editText = (EditText) findViewById(R.id.editDescription);
            		if (editText.getText() != null && !editText.getText().toString().equals("")) {
            			descriptionBet = editText.getText().toString();
            		} else{
            			isValid = false;
            			Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT).show();
            		}
        		}
        		
        		editText = (EditText) findViewById(R.id.editText2);
        		// A comma is turned into a dot before the check and the parse, so an entry of
        		// "2,50" is read as 2.50.
        		if (editText.getText() != null && !editText.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(editText.getText().toString().replace(',', '.'))) {
        			rateBet = Double.parseDouble(editText.getText().toString().replace(',', '.'));
        		} else{
        			isValid = false;
        			Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_RateEmpty), Toast.LENGTH_SHORT).show();
        		}
        		editText = (EditText) findViewById(R.id.editText3);
        		if (editText.getText() != null && !editText.getText().toString().equals("")) {
        			// The odds field is filled by String.format, which can write "2,00" in some
        			// locales; the same comma replacement makes it parse.
        			akoBet = Double.parseDouble(editText.getText().toString().replace(',', '.'));
        		} else{
        			isValid = false;
        			Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT).show();
        		}
        		
        		// The timestamp text is stored as the bet date and shown in the tables as it is.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		Date d = new Date();
        		String datetime_now = sdf.format(d);
        		
        		long idInsert = 0;
        		if (betAdapter == null) {
        			betAdapter = new BetTaskDbAdapter(getApplicationContext());
        		}
        		betAdapter.open();
        		
        		boolean wolnaSystem = true;
        		// First lookup: whether any row already uses this series name.
        		betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet,null);
        		if (betCursor!=null && betCursor.moveToFirst()) wolnaSystem = false;
        		if (betCursor!=null) betCursor.close();
        		
	    		boolean wolnaName = true;
	    		// Second lookup: whether a row with this series name and this exact description
	    		// already exists.
	    		betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet,descriptionBet);
	    		if (betCursor!=null && betCursor.moveToFirst()) wolnaName = false;
	    		if (betCursor!=null) betCursor.close();
	    		
	    		// A new series needs a name that no row uses yet. A bet added to an existing
	    		// series needs a description that is new within it, e.g. a second "Round 3" in the
	    		// same series is rejected.
	    		boolean wolna = true;
        		if (newSystem){
        			if (wolnaSystem) {
        				if (!wolnaName) wolna = false;
        			} else wolna = false;
        		}
        		if (!newSystem) {
        			if (!wolnaName) wolna = false;
        		}
        		
        		
        		if (wolna) {
        			if (newSystem) {
        				// Only the first bet of a series sets betStart from the typed stake; for
        				// later bets it keeps the value replayed from the first row.
        				betStart = rateBet;
        			}
	        		if (isValid)
	    				idInsert = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, datetime_now, rateBet, akoBet, rateBet*akoBet, autoicrement);
	        		if(betAdapter!=null) {betAdapter.close();}
	        		if (idInsert>0) {
	        			if (visReport)
	        				Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
	        			
	        			// After the reload the new open row is the current bet: Win and Lost are
	        			// enabled, and Add is disabled while its stored profit is positive.
	        			refleshLoadedBet(nameBet);
	        			
	        			RelativeLayout panelNew = (RelativeLayout) findViewById(R.id.panelNew);
	        			panelNew.setVisibility(View.GONE);
	        			RelativeLayout panelEdit = (RelativeLayout) findViewById(R.id.panelEdit);
	        			panelEdit.setVisibility(View.VISIBLE);
	        			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
	        			

	            	} else {
	            		Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
	            	}
        		} else {
        			// The adapter is closed here too, so it is closed whichever branch runs.
        			if(betAdapter!=null) {betAdapter.close();}
        			Toast.makeText(oscar.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
        		}
        		
        		
            }
		});
	}
	
	/**
	 * Refreshes the finished, open and profit counters through PreInfo for this system id;
	 * refleshLoadedBet and both clear handlers also call it directly.
	 */
	@Override public void onResume() {
		super.onResume();
		TextView txtInfo = (TextView) findViewById (R.id.textInfo);
		TextView txtCountFinish = (TextView) findViewById (R.id.textBetsFinishCount);
		TextView txtCountOpen = (TextView) findViewById (R.id.textBetsOpenCount);
		
		TextView txtCountSeriesFinish = (TextView) findViewById (R.id.textSeriesFinishCount);
		TextView txtCountSeriesOpen = (TextView) findViewById (R.id.textSeriesOpenCount);
		TextView txtCountSeriesProfil = (TextView) findViewById (R.id.textSeriesProfitSum);
		
		new PreInfo().setInfo(getBaseContext(), idSystemDB, txtInfo, txtCountFinish, txtCountOpen, txtCountSeriesFinish, txtCountSeriesOpen, txtCountSeriesProfil);

	}
	
	/**
	 * Rebuilds bets from the matching rows, in the order the cursor returns them; a null name is
	 * what the load button passes. An empty result leaves an empty list.
	 */
	private void loadBets(String systemName) {
		bets = new ArrayList<BetTask>();
	
		betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, systemName,null);
		if (betCursor!=null && betCursor.moveToFirst()){
			do {
				long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
				long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
				String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
				String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
				String date = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
				double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
				double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
				double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
				// Completed and auto-numbering flags are stored as integers, and any value above 0
				// counts as true.
				boolean completed = false;
				if (betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN)>0)
					completed = true;
				// This local shadows the field of the same name, so loading rows never changes the
				// field.
				boolean autoicrement = false;
				if (betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN)>0)
					autoicrement = true;
				
				bets.add(new BetTask(id, id_system, system, name, date, bet, rate, profit, completed, autoicrement));
			}while (betCursor.moveToNext());
		}
		if (betCursor!=null) betCursor.close();
	}
	
	/**
	 * Replays the named series row by row to rebuild the wallet, counters and next stake, then
	 * renders both tables and sets the button states. Example with stake 10 and odds 2.00: a lost
	 * row gives wallet -10 and roundWin 0; a won row with profit 20 then gives -10 + 20 - 10 = 0;
	 * a second win gives 10 > 0, so the series is complete.
	 */
	private void refleshLoadedBet(String systemName){
		roundWin = 1;
		int betWin = 0;
		loadBets(systemName);
		// The loop below also leaves bet at the last row, which the button states and the detail
		// table at the end rely on.
		bet = bets.get(bets.size()-1);
		
		if (visReport) Toast.makeText(oscar.this, systemName, Toast.LENGTH_SHORT).show();

		String nRound = this.getResources().getString(R.string.progression_table_nameRound);
		String nDate = this.getResources().getString(R.string.progression_table_nameDate);
		String nSystem = this.getResources().getString(R.string.progression_table_nameSystem);
		String nMatch = this.getResources().getString(R.string.progression_table_nameMatch);
		String nRate = this.getResources().getString(R.string.progression_table_nameRate);
		String nAKO = this.getResources().getString(R.string.progression_table_nameAKO);
		String nProfit = this.getResources().getString(R.string.progression_table_nameProfit);
		
		String nNextLevel = this.getResources().getString(R.string.progression_table_nameNext);
		String nLevelComplete = this.getResources().getString(R.string.progression_table_nameLevelComplete);
		String nSystemComplete = this.getResources().getString(R.string.progression_table_nameSystemComplete);
		
		String nWallet = this.getResources().getString(R.string.progression_table_wallet);
		// Reset here so that repeated reloads do not add the same rows to the wallet twice.
		sumSystem = 0;
		
		// Keys are the round after its increment, so the first row is stored under 2;
		// LinkedHashMap keeps the rows in replay order for formatBets.
		LinkedHashMap ht = new LinkedHashMap();
		LinkedHashMap htDataBet;
		for (int i = 0; i < bets.size(); i++) {			
			htDataBet = new LinkedHashMap();
			bet = bets.get(i);
			
			// The first row fixes the series settings: the starting stake, and the auto-numbering
			// flag mirrored into the checkbox.
			if (i==0) {
				betStart = bet.getBet();
				round = 1;
				CheckBox check = (CheckBox) findViewById(R.id.progression_check);
				if (bet.isAutoicrement()){
					check.setChecked(true);
					autoicrement = true;
				}else{
					check.setChecked(false);
					autoicrement = false;
				}
			}
			
			htDataBet.put(nRound, round);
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
						
			// Computed before this row's outcome is applied, so it reflects only the rows before
			// it.
			String sBetNext = String.format("%.2f", new LogicOscar().getNextLevel(roundWin, sumSystem, betStart));
			
			String resYes = getResources().getString(R.string.main_yes);
			String resNo = getResources().getString(R.string.main_no);
			
			if (bet.isCompleted()){
				htDataBet.put(nLevelComplete, resYes);
				// A settled row with profit above 0 counts as a win, which is what the Win handler
				// leaves; Lost stores 0 and lands in the else branch.
				if (bet.getProfit()>0) {
					roundWin++;
					betWin = 2;
					sumSystem+=bet.getProfit()-bet.getBet();
				} else {
					roundWin = 0;
					betWin = 1;
					sumSystem-=bet.getBet();
				}
				
				if (sumSystem>0){
					htDataBet.put(nNextLevel, "-");
					htDataBet.put(nSystemComplete, resYes);
				} else {
					htDataBet.put(nNextLevel, sBetNext);
					htDataBet.put(nSystemComplete, resNo);
				}
				
			} else {
				htDataBet.put(nLevelComplete, resNo);
				htDataBet.put(nNextLevel, sBetNext);
				htDataBet.put(nSystemComplete, resNo);
				betWin = 0;
				
				// An open row's stake is already counted as spent, so the wallet shows the money
				// at risk.
				sumSystem-=bet.getBet();
			}
			
			String sWallet = String.format("%.2f", sumSystem);
			htDataBet.put(nWallet, sWallet);
			
			// 2 marks a win, 1 a loss and 0 an open bet; the value from the last row is also
			// passed to formatBet below.
			htDataBet.put("betWin", betWin);
			ht.put(round, htDataBet);
		}
		
		PreFormatData dataBets = new PreFormatData();
		WebView dataB = (WebView) findViewById(R.id.webViewMain);
		dataB.getSettings().setJavaScriptEnabled(true);
		dataB.loadData(dataBets.formatBets(ht),"text/html; charset=UTF-8", null);
		
		button = (Button) findViewById(R.id.progression_btn_edit);
		button.setEnabled(true);
		button.setTextColor(Color.WHITE);
		
		// The buttons follow the last row. If it is settled, Add is allowed only while the wallet
		// is not positive. If it is open, Win and Lost are enabled, and Add is disabled when the
		// row carries a positive profit.
		if (bet.isCompleted()) {
			button = (Button) findViewById(R.id.progression_btn_add);
			if (sumSystem>0){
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
		} else {
			button = (Button) findViewById(R.id.progression_btn_add);
			if (bet.getProfit()>0) {
				button.setEnabled(false);
				button.setTextColor(Color.GRAY);
    		} else {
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
		

		String date = this.getResources().getString(R.string.progression_table_nameDate);
		String name = this.getResources().getString(R.string.progression_table_nameSystem);
		String match = this.getResources().getString(R.string.progression_table_nameMatch);
		String rate = this.getResources().getString(R.string.progression_table_nameRate);
		String ako = this.getResources().getString(R.string.progression_table_nameAKO);
		String wallet = this.getResources().getString(R.string.progression_table_wallet);
		String title = getResources().getString(R.string.edit_titleNo);
		
		if (bet.isCompleted()){ 
			title = getResources().getString(R.string.edit_titleYes);
		}
		
		// A second map describes only the current bet for the webViewData panel, with a title
		// chosen by whether that bet is settled.
		ht = new LinkedHashMap();
		ht.put(date, bet.getDate());
		ht.put(name, bet.getSystem());
		ht.put(match, bet.getName());
		ht.put(rate, bet.getBet());
		ht.put(ako, bet.getRate());
		String sWallet = String.format("%.2f", sumSystem);
		ht.put(wallet, sWallet);
		
		PreFormatData data = new PreFormatData();
		WebView dataV = (WebView) findViewById(R.id.webViewData);
		dataV.getSettings().setJavaScriptEnabled(true);
		dataV.loadData(data.formatBet(ht,title,betWin),"text/html; charset=UTF-8", null);
		
		// Refreshes the statistics counters so they include the rows just replayed.
		onResume();
	}
	
	/**
	 * The load button is enabled only when at least one summary exists; without one the list is
	 * emptied. Tapping an item reloads that system by name and returns to the main panel.
	 */
	private void updateBetList() {	
		
		DataHelper dataHelper = new DataHelper();
		
		// Summaries are requested for this system id without name or description filters.
		dataModels = dataHelper.getBetsSummary(getBaseContext(), betAdapter, idSystemDB, null, null);
		
		
		if (!dataModels.isEmpty()) {
		
			adapter = new CustomAdapter(dataModels,getApplicationContext());
			
			betList.setAdapter(adapter);
			
			betList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				// The row index maps directly into dataModels, which is rebuilt together with the
				// adapter on each call.
				DataModel dataModel= dataModels.get(position);				
				refleshLoadedBet(dataModel.getNameSystem());
				RelativeLayout panelLoad = (RelativeLayout) findViewById(R.id.panelLoad);
    			panelLoad.setVisibility(View.GONE);
    			RelativeLayout panelMain = (RelativeLayout) findViewById(R.id.panelMain);
    			panelMain.setVisibility(View.VISIBLE);
    			getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
			  }
			});
			button = (Button) findViewById(R.id.progression_btn_load);
			button.setEnabled(true);
			button.setTextColor(Color.WHITE);
		} else {
			// Clearing the adapter removes stale rows from a previous call when the last series
			// has been deleted.
			betList.setAdapter(null);
			button = (Button) findViewById(R.id.progression_btn_load);
			button.setEnabled(false);
			button.setTextColor(Color.GRAY);
		}
	}
	
}
