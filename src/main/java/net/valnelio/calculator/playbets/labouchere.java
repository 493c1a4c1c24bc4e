/*
 * Runs the Labouchere betting screen: stacked panels (main, load, new, edit) whose visibility the
 * button handlers switch, backed by bet rows stored under one system id. A series is a run of rows
 * sharing a name, and each row's description holds "Round N:" followed by a dash-separated list.
 * refleshLoadedBet replays every row of a series in order to rebuild that list, the round counter
 * and a running wallet, then renders them into two WebViews and sets the buttons to match. Save
 * inserts a step, Win and Lost mark the current step settled, and the clear buttons delete rows;
 * after a successful write each handler calls refleshLoadedBet or onResume so tables and summary
 * counts come fresh from the database. The fields bet, lista and round are set by the replay and
 * read by Add, Save, Win, Lost and the clears, so a series must be loaded before those act.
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
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * State lives in the fields below between clicks; each handler looks its views up by id again
 * rather than keeping references, and the shared button field is reused for whichever button is
 * being changed.
 */
public class labouchere extends Activity {

    /**
     * Rows of the loaded series in cursor order, rebuilt from scratch by loadBets;
     * refleshLoadedBet treats the last element as the current step.
     */
    private List<BetTask> bets;
    /**
     * Current step: after refleshLoadedBet it is always the last row of the series. It is null
     * until a series is loaded. Win, Lost, Add and both clear handlers read its id and series
     * name.
     */
    private BetTask bet;
    BetTaskDbAdapter betAdapter;
    Button button;
    /**
     * Reused for every query; each use closes it before the next query starts, so this field never
     * holds two open cursors.
     */
    private Cursor betCursor;
    ArrayList<DataModel> dataModels;
    ListView betList;
    /**
     * Rebuilt by updateBetList each time the load panel opens; the list's tap handler indexes
     * dataModels by the tapped position, so adapter and dataModels must come from the same
     * summary.
     */
    private static CustomAdapter adapter;

    /**
     * Selects the duplicate rule in Save: New sets it true, Add sets it false.
     */
    private boolean newSystem = true;

    /**
     * Working Labouchere list as strings, parsed from the text after a description's colon and
     * split on dashes; the replay applies wins and losses to it, and Add reads it to fill the next
     * step's fields.
     */
    private ArrayList<String> lista;

    /**
     * System id passed to every query, insert, update, delete and summary call on this screen, so
     * all rows it reads or writes share it.
     */
    private int idSystemDB = 3;
    IBinder myBinder;
    //true - next description computed automatically, false - entered by hand
    private boolean autoicrement = true;
    /**
     * Round number for the next step to be saved. New resets it to 1; refleshLoadedBet leaves it
     * at the series row count plus one, e.g. 4 after three rows.
     */
    private int round = 1;

    /**
     * Set to the current stake on save and to the first row's stake during a replay.
     */
    private double sumProfit = 0;
    /**
     * Gates the success toasts and the series-name toast; it starts false and no code here changes
     * it, so only failure toasts appear.
     */
    private boolean visReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four panels live in this one layout; handlers show one and hide another instead of
        // starting new activities.
        setContentView(R.layout.progression);
        String info = getResources().getString(R.string.labouchere_info);

        //web view
        final WebView dataI = (WebView) findViewById(R.id.webViewMain);
        // The main web view opens on the info page from resources; both clear handlers reload this
        // same page when a series is gone.
        dataI.getSettings().setJavaScriptEnabled(true);
        dataI.loadData(info, "text/html; charset=UTF-8", null);

        //array with bets
        betList = (ListView) findViewById(R.id.systemList);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // bet is still null at this point, so Edit always starts disabled; refleshLoadedBet
        // enables it once a series is loaded.
        if ( bet == null ){
            button = (Button) findViewById(R.id.progression_btn_edit);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
        }
        //button load panel
        button = (Button) findViewById(R.id.progression_btn_toLoadPanel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
                layout.setVisibility(View.GONE);

                // This cursor is closed at once; the list shown on the load panel comes from the
                // summary query in updateBetList instead.
                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, null, null);
                if (betCursor != null) betCursor.close();
                updateBetList();

                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelLoad);
                layout2.setVisibility(View.VISIBLE);
                // Each panel switch ends by invalidating the content view so the newly shown panel
                // is redrawn.
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button edit panel
        button = (Button) findViewById(R.id.progression_btn_edit);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelEdit);
                layout2.setVisibility(View.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button new panel
        button = (Button) findViewById(R.id.progression_btn_new);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
                layout.setVisibility(View.GONE);

                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelNew);
                layout2.setVisibility(View.VISIBLE);

                EditText editName = (EditText) findViewById(R.id.editName);
                // The default series name comes from PlayBetsLogic; the field stays editable so
                // the user can rename it.
                PlayBetsLogic logic = new PlayBetsLogic();
                editName.setText(logic.getDefaultName());
                editName.setEnabled(true);

                EditText editDescription = (EditText) findViewById(R.id.editDescription);
                editDescription.setText("");
                editDescription.setEnabled(true);

                // The stake field is cleared and locked: Save never reads it and computes the
                // stake from the parsed list instead.
                EditText editRate = (EditText) findViewById(R.id.editText2);
                editRate.setText("");
                editRate.setEnabled(false);

                EditText editLevel = (EditText) findViewById(R.id.editText3);
                // Odds are fixed at 2.00 and locked, here and in Add; Save reads this field, so a
                // stake of 4 stores a profit of 4 × 2.00 = 8.
                editLevel.setText(String.format("%.2f", 2.00D));
                editLevel.setEnabled(false);

                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                check.setVisibility(View.GONE);
                check.setChecked(false);

                // Restart the round count and switch Save to the new-series duplicate rule.
                round = 1;
                newSystem = true;
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button main from load panel
        button = (Button) findViewById(R.id.progression_btn_toMain);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelLoad);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                layout2.setVisibility(View.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button load
        button = (Button) findViewById(R.id.progression_btn_load);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a tapped row, the newest series is loaded: the one that the system's last
                // stored bet belongs to.
                loadBets(null);
                refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelLoad);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                layout2.setVisibility(View.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button main from edit panel
        button = (Button) findViewById(R.id.progression_btn_toMainE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelEdit);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                layout2.setVisibility(View.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button lost edit panel
        button = (Button) findViewById(R.id.progression_btn_lost);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (betAdapter == null) {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                betAdapter.open();
                // Marks the current step completed with a profit of zero (stake × 0.00); the
                // replay reads a completed row whose profit is not above zero as a loss and
                // appends its stake to the list.
                boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(),
                        bet.getDate(), bet.getBet(), bet.getRate(), bet.getBet()*0.00D, true, autoicrement);

                if (betAdapter != null) {
                    betAdapter.close();
                }

				// On success both outcome buttons are greyed at once so the step cannot be settled
				// twice; the replay that follows keeps them greyed because the step is now
				// completed.
				if (boolUpdate) {
                    if (visReport ){
                        Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    button = (Button) findViewById(R.id.progression_btn_win);
                    button.setEnabled(false);
                    button.setTextColor(Color.GRAY); //text buttons
                    button = (Button) findViewById(R.id.progression_btn_lost);
                    button.setEnabled(false);
                    button.setTextColor(Color.GRAY); //text buttons
                    refleshLoadedBet(bet.getSystem());
				}else{
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //button win edit panel
        button = (Button) findViewById(R.id.progression_btn_win);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (betAdapter == null) {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                betAdapter.open();
                // Marks the step completed while keeping the profit stored at save, stake × odds;
                // for a positive stake that is above zero, so the replay counts a win and drops
                // the list's ends.
                boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(),
                        bet.getDate(), bet.getBet(), bet.getRate(), bet.getProfit(), true, autoicrement);

                if (betAdapter != null) {
                    betAdapter.close();
                }

				if (boolUpdate) {
                    if (visReport ){
                        Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    button = (Button) findViewById(R.id.progression_btn_win);
                    button.setEnabled(false);
                    button.setTextColor(Color.GRAY); //text buttons
                    button = (Button) findViewById(R.id.progression_btn_lost);
                    button.setEnabled(false);
                    button.setTextColor(Color.GRAY); //text buttons
                    refleshLoadedBet(bet.getSystem());

				}else{
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        //button add edit panel - next bet step Progression
        button = (Button) findViewById(R.id.progression_btn_add);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // New resets the round for its own series, so the loaded series is read again before
                // its next bet is offered.
                refleshLoadedBet(bet.getSystem());
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelEdit);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelNew);
                layout2.setVisibility(View.VISIBLE);

                EditText editName = (EditText) findViewById(R.id.editName);
                // The name is fixed to the loaded series so Save adds the step to it and uses the
                // added-step duplicate rule.
                editName.setText(bet.getSystem());
                editName.setEnabled(false);

                EditText editDescription = (EditText) findViewById(R.id.editDescription);

                // With autoicrement the description is derived from the replayed list and locked;
                // otherwise the previous step's stored description is offered for editing. Save
                // puts "Round N:" in front of whatever the field then holds.
                if (autoicrement) {
                    LogicLabouchere logic = new LogicLabouchere();
                    editDescription.setText(logic.getDescription(lista));
                    editDescription.setEnabled(false);
                } else {
                    editDescription.setText(bet.getName());
                    editDescription.setEnabled(true);
                }

                EditText editRate = (EditText) findViewById(R.id.editText2);
                LogicLabouchere logic = new LogicLabouchere();
                // Shows the next stake; Save recomputes the stake the same way from the
                // description it parses, so this field is for display only.
                editRate.setText(String.format("%.2f", logic.getActualLevel(lista)));
                editRate.setEnabled(false);

                EditText editLevel = (EditText) findViewById(R.id.editText3);
                editLevel.setText(String.format("%.2f", 2.00D));
                editLevel.setEnabled(false);

                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                check.setVisibility(View.GONE);

                // Switches Save to the added-step duplicate rule, which rejects only a repeated
                // name and description pair.
                newSystem = false;
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button clear all bets
        button = (Button) findViewById(R.id.progression_btn_clear);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The deletion runs only from the dialog's positive button; the negative button
                // just closes it.
                new AlertDialog.Builder(labouchere.this).setTitle(R.string.clear_title_system)
                        .setMessage(R.string.clear_system)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (betAdapter == null) {
                                            betAdapter = new BetTaskDbAdapter(getApplicationContext());
                                        }
                                        betAdapter.open();
                                        // Passes -1 in place of a row id together with the series
                                        // name, the form this handler uses to clear the whole
                                        // series.
                                        boolean boolDelete = betAdapter.deleteBets(-1l, idSystemDB, bet.getSystem(), null);

                                        if (betAdapter != null) {
                                            betAdapter.close();
                                        }

                                        // After the delete every series button is greyed, the main
                                        // panel and info page come back, and onResume is called
                                        // directly to recount the summary figures.
                                        if (boolDelete) {
                                            button = (Button) findViewById(R.id.progression_btn_add);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            button = (Button) findViewById(R.id.progression_btn_win);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            button = (Button) findViewById(R.id.progression_btn_lost);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            button = (Button) findViewById(R.id.progression_btn_edit);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            final WebView dataB = (WebView) findViewById(R.id.webViewMain);
                                            dataB.clearView();
                                            if (visReport) {
                                                Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT);
                                                toast.show();
                                            }
                                            RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelEdit);
                                            layout.setVisibility(View.GONE);
                                            RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                                            layout2.setVisibility(View.VISIBLE);

                                            //web view
                                            String info = getResources().getString(R.string.labouchere_info);
                                            final WebView dataI = (WebView) findViewById(R.id.webViewMain);
                                            dataI.getSettings().setJavaScriptEnabled(true);
                                            dataI.loadData(info, "text/html; charset=UTF-8", null);
                                            getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                                            onResume();
                                        } else {
                                            Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                        // Closes the dialog on success and on failure alike.
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.no, null).show();
            }
        });
        //button clear bet step
        button = (Button) findViewById(R.id.progression_btn_clearBet);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(labouchere.this).setTitle(R.string.clear_title_bet)
                        .setMessage(R.string.clear_bet)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (betAdapter == null) {
                                            betAdapter = new BetTaskDbAdapter(getApplicationContext());
                                        }
                                        betAdapter.open();
                                        // Deletes by the current step's id. Because bet is always
                                        // the last row after a replay, only the newest step can be
                                        // removed, and replaying the rest gives back the list as
                                        // it stood before that step.
                                        boolean boolDelete = betAdapter.deleteBets(bet.getId(), idSystemDB, bet.getSystem(), null);

                                        if (betAdapter != null) {
                                            betAdapter.close();
                                        }

                                        if (boolDelete) {
                                            // Only the current step is deleted. Afterwards the
                                            // series is queried again, and the view returns to the
                                            // main panel only if no row of it remains. Otherwise
                                            // the remaining rows are redisplayed.
                                            boolean empty = true;
                                            betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, bet.getSystem(), null);
                                            if (betCursor != null) {
                                                if ( betCursor.moveToFirst() ) {
                                                    empty = false;
                                                }
                                            }
                                            if (betCursor != null) betCursor.close();
                                            // Add is allowed again only while rows remain; the
                                            // replay in the else branch below may still grey it if
                                            // the new last step is open or the list is empty.
                                            button = (Button) findViewById(R.id.progression_btn_add);
                                            if (empty ) {
                                                button.setEnabled(false);
                                                button.setTextColor(Color.GRAY); //text buttons
                                            }else{
                                                button.setEnabled(true);
                                                button.setTextColor(Color.WHITE); //text buttons
                                            }
                                            // Win, Lost and Edit are greyed here; when rows
                                            // remain, refleshLoadedBet re-enables them to match
                                            // the new last step.
                                            button = (Button) findViewById(R.id.progression_btn_win);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            button = (Button) findViewById(R.id.progression_btn_lost);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons
                                            button = (Button) findViewById(R.id.progression_btn_edit);
                                            button.setEnabled(false);
                                            button.setTextColor(Color.GRAY); //text buttons

                                            if (visReport) {
                                                Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT);
                                                toast.show();
                                            }

                                            if (empty) {

                                                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelEdit);
                                                layout.setVisibility(View.GONE);
                                                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                                                layout2.setVisibility(View.VISIBLE);

                                                //web view
                                                String info = getResources().getString(R.string.labouchere_info);
                                                final WebView dataI = (WebView) findViewById(R.id.webViewMain);
                                                dataI.clearView();
                                                dataI.getSettings().setJavaScriptEnabled(true);
                                                dataI.loadData(info, "text/html; charset=UTF-8", null);
                                                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                                                // Called directly to recount the summary figures
                                                // after the series disappeared.
                                                onResume();
                                            }else{
                                                refleshLoadedBet(bet.getSystem());
                                            }
                                        } else {
                                            Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                        dialog.cancel();
                                    }
                                }).setNegativeButton(R.string.no, null).show();
            }
        });


        //button main from new panel
        button = (Button) findViewById(R.id.progression_btn_toMainEdit);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelNew);
                layout.setVisibility(View.GONE);
                RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                layout2.setVisibility(View.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });
        //button save from new panel
        button = (Button) findViewById(R.id.progression_btn_save);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each failing field shows its own toast and clears isValid, so one click can
                // raise several toasts, and the insert is skipped.
                String nameBet = "";
                String descriptionBet = "";
                double rateBet = 0.00D;
                double akoBet = 0.00D;
                boolean isValid = true;

                EditText editName = (EditText) findViewById(R.id.editName);
                myBinder = editName.getWindowToken();

                // An empty name fails validation.
                if (editName.getText() != null && !editName.getText().toString().equals("")) {
                    nameBet = editName.getText().toString();
                } else {
                    isValid = false;
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT);
                    toast.show();
                }
                EditText editDescription = (EditText) findViewById(R.id.editDescription);

                if (editDescription.getText() != null && !editDescription.getText().toString().equals("")) {
                    // Builds the stored description as "Round N:" plus the typed text with commas
                    // turned to dots, e.g. round 4 and "1,5-2-3" give "Round 4:1.5-2-3".
                    descriptionBet = "Round " + round + ":" + editDescription.getText().toString().replace(',', '.');
                } else {
                    isValid = false;
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT);
                    toast.show();
                }

                LogicLabouchere logic = new LogicLabouchere();
                boolean boolLab = false;
                // an empty description has no list part to parse
                if (!descriptionBet.equals("")) {
                    // Takes the text between the first and second colon and splits it on dashes:
                    // "Round 4:1.5-2-3" gives ["1.5", "2", "3"]. lista is replaced here before the
                    // duplicate check, so it holds the typed list even when the save then fails.
                    lista = new ArrayList<>(Arrays.asList(descriptionBet.split(":")[1].split("-")));
                    // checkList decides whether the parsed elements are accepted; a rejected list
                    // fails validation with its own toast.
                    boolLab = logic.checkList(lista);
                }

                if (!boolLab) {
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_elemListError), Toast.LENGTH_SHORT);
                    toast.show();
                    isValid = false;
                }else{
                    // The stake comes from the list, not from a field.
                    rateBet = logic.getActualLevel(lista);
                }

                EditText editLevel = (EditText) findViewById(R.id.editText3);
                if (editLevel.getText() != null && !editLevel.getText().toString().equals("")) {
                    // Odds accept a comma as the decimal separator by turning it into a dot before
                    // parsing.
                    akoBet = Double.parseDouble(editLevel.getText().toString().replace(',', '.'));
                } else {
                    isValid = false;
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Timestamp in local time as zero-padded year, month, day and 24-hour time down to
                // seconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date now = new Date();
                String date = dateFormat.format(now);

                if (betAdapter == null) {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                // Opened for both duplicate queries and the insert; each branch below closes it
                // again.
                betAdapter.open();

                // wolny stays true only if the name query finds no row; wolnyN stays true only if
                // the query on name and description finds none.
                boolean wolny = true;
                boolean wolnyN = true;
                boolean doubleEntries = false;
                long id = 0;

                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, null);
                if (betCursor != null) {
                    if ( betCursor.moveToFirst() ){
                        wolny = false;
                    }
                }
                if (betCursor != null) betCursor.close();

                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, descriptionBet );
                if (betCursor != null) {
                    if ( betCursor.moveToFirst() ){
                        wolnyN = false;
                    }
                }
                if (betCursor != null) betCursor.close();

                // A new series is a duplicate if its name is already used or, failing that, the
                // name and description pair exists; an added step is a duplicate only when that
                // exact pair exists. The description carries the round number, so saving the same
                // round twice is rejected.
                if ( newSystem ) {
                    if ( !wolny ){
                        doubleEntries = true;
                    }else{
                        if ( !wolnyN ){
                            doubleEntries = true;
                        }
                    }
                }else{
                    if ( !wolnyN ){
                        doubleEntries = true;
                    }
                }

                if (!doubleEntries) {
                    sumProfit = rateBet;
                    // An invalid form still gets this far; id then stays 0, and the generic
                    // save-failure toast follows the field toasts.
                    if (isValid) {
                        // Stores the stake, the odds and their product as the step's profit; Win
                        // keeps that profit and Lost overwrites it with zero.
                        id = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, date, rateBet, akoBet, rateBet * akoBet, autoicrement);
                    }
                    if (betAdapter != null) {
                        betAdapter.close();
                    }

                    if (id > 0) {
                        if ( visReport ) {
                            Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT);
                            toast.show();
                        }

                        // Replays the series so the new step becomes bet and the edit panel, shown
                        // next, describes it.
                        refleshLoadedBet(nameBet);

                        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelNew);
                        layout2.setVisibility(View.GONE);
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelEdit);
                        layout.setVisibility(View.VISIBLE);
                        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                    } else {
                        Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // The duplicate path closes the adapter here, since the branch above closes it
                    // only on its own path.
                    betAdapter.close();
                    Toast toast = Toast.makeText(labouchere.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //zczytanie informacji o systemach
        TextView txtInfo = (TextView) findViewById(R.id.textInfo);
        TextView txtCountFinish = (TextView) findViewById(R.id.textBetsFinishCount);
        TextView txtCountOpen = (TextView) findViewById(R.id.textBetsOpenCount);
        TextView txtCountSeriesFinish = (TextView) findViewById(R.id.textSeriesFinishCount);
        TextView txtCountSeriesOpen = (TextView) findViewById(R.id.textSeriesOpenCount);
        TextView txtCountSeriesProfil = (TextView) findViewById(R.id.textSeriesProfitSum);
        PreInfo preInfo = new PreInfo();
        // Fills the six summary text views for this system id through PreInfo; other methods call
        // onResume directly after database changes just to rerun this.
        preInfo.setInfo(getBaseContext(), idSystemDB, txtInfo, txtCountFinish, txtCountOpen, txtCountSeriesFinish, txtCountSeriesOpen, txtCountSeriesProfil);
    }

    /**
     * Rebuilds bets from the rows DataHelper's query returns for this system id and systemName,
     * one BetTask per row in cursor order.
     */
    private void loadBets(String systemName) {

        // Starting from an empty list means a null or empty cursor leaves bets empty.
        bets = new ArrayList<>();
        betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, systemName, null);
        if (betCursor != null) {
            if (betCursor.moveToFirst()) {
                do {
                    long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
                    long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
                    String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
                    String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
                    String date = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
                    double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
                    double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
                    double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
                    boolean completed = false;
                    // Flags are stored as integers; any value above zero counts as true.
                    if ((betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN)) > 0) {
                        completed = true;
                    }
                    // This local shadows the field, so loading rows never changes the screen's
                    // autoicrement setting.
                    boolean autoicrement = false;
                    if ((betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN)) > 0) {
                        autoicrement = true;
                    }
                    bets.add(new BetTask(id, id_system, system, name, date, bet, rate, profit, completed, autoicrement));
                } while (betCursor.moveToNext());
            }
        }
        if (betCursor != null) betCursor.close();
    }

    /**
     * Replays the named series from its first row to rebuild lista, round and the running wallet,
     * fills the series table and the current-step panel, sets the buttons from the last row, and
     * reruns onResume. The series must have at least one row, since bet is taken as the last one.
     */
    private void refleshLoadedBet(String systemName) {

        String betWinKey = "betWin";
        // Each table row gets its own outcome; after the loop betWin holds the last row's outcome,
        // which formatBet receives for the step panel.
        int betWin = 0; //0 - new, 1 - lost, 2-win

        loadBets(systemName);
        bet = bets.get(bets.size() - 1);

        if (visReport) {
            Toast toast = Toast.makeText(labouchere.this, systemName, Toast.LENGTH_SHORT);
            toast.show();
        }
        //reflesh dane betow
        //table
        String nRound = getResources().getString(R.string.progression_table_nameRound);
        String date = getResources().getString(R.string.progression_table_nameDate);
        String name = getResources().getString(R.string.progression_table_nameSystem);
        String match = getResources().getString(R.string.progression_table_nameMatch);
        String rate = getResources().getString(R.string.progression_table_nameRate);
        String ako = getResources().getString(R.string.progression_table_nameAKO);
        String profit = getResources().getString(R.string.progression_table_nameProfit);

        String next = getResources().getString(R.string.progression_table_nameNext);
        String lcompl = getResources().getString(R.string.progression_table_nameLevelComplete);
        String scompl = getResources().getString(R.string.progression_table_nameSystemComplete);
        String mswallet = getResources().getString(R.string.progression_table_wallet);

        double sumSystem = 0.00D;
        // Rows are added in replay order, which LinkedHashMap keeps when PreFormatData walks it.
        LinkedHashMap htBets = new LinkedHashMap<>();
        for (int i = 0; i < bets.size(); i++) {
            LinkedHashMap htDataBet = new LinkedHashMap<>();
            bet = bets.get(i);
            // Only the first row's description is parsed: it seeds the list and the starting
            // stake. Later rows change the list only through their outcomes, so their descriptions
            // are shown but not read.
            if (i == 0) { //new system
                lista = new ArrayList<>(Arrays.asList(bet.getName().split(":")[1].split("-")));
                round = 1;
                LogicLabouchere logic = new LogicLabouchere();
                sumProfit = logic.getActualLevel(lista);
            }
            // The row is shown with round before the increment but keyed below with round after
            // it, so the first row shows 1 and is keyed 2; keys stay distinct and ascending. After
            // the loop round equals the row count plus one, the number Save gives the next step.
            htDataBet.put(nRound, round);
            round++;
            htDataBet.put(date, bet.getDate());
            htDataBet.put(name, bet.getSystem());
            htDataBet.put(match, bet.getName());
            String sBet = String.format("%.2f", bet.getBet());
            htDataBet.put(rate, sBet);
            String sAKO = String.format("%.3f", bet.getRate());
            htDataBet.put(ako, sAKO);
            String sProfit;
            // A won row shows its stake in the profit column; other rows show the stored profit,
            // which is zero after Lost and stake × odds while still open.
            if (bet.getProfit() > 0.00D && bet.isCompleted()) {
                sProfit = String.format("%.2f", bet.getBet());
            } else {
                sProfit = String.format("%.2f", bet.getProfit());
            }
            htDataBet.put(profit, sProfit);
            String yes = getResources().getString(R.string.main_yes);
            String no = getResources().getString(R.string.main_no);

            LogicLabouchere logic = new LogicLabouchere();
            // The next stake is read before this row's outcome changes the list, so the column
            // shows getNextLevel of the list as it stood before the row was settled.
            Double nextStep = logic.getNextLevel(lista);
            if (bet.isCompleted()) {
                htDataBet.put(lcompl, yes);
                // Win: drop the last element, then the first if any remain, e.g. [1,2,3] becomes
                // [2] and [5] becomes []. The wallet gains profit minus stake, e.g. 8 − 4 = +4.
                if (bet.getProfit() > 0.00D) {
                    betWin = 2;
                    lista.remove(lista.size() - 1);
                    if (lista.size() > 0) {
                        lista.remove(0);
                    }
                    sumSystem = sumSystem + bet.getProfit() - bet.getBet();
                }else{
                    // Loss: the stake is appended to the list as a new element through setElement,
                    // so [1,2,3] with a stake of 4 grows to four elements, and the wallet loses
                    // the stake.
                    betWin = 1;
                    lista.add(new LogicLabouchere().setElement(bet.getBet()));
                    sumSystem = sumSystem - bet.getBet();
                }
                // An empty list marks the series finished: no next stake is shown and Add stays
                // disabled below.
                if ( lista.size() < 1 ){
                    htDataBet.put(next, "-");
                    htDataBet.put(scompl, yes);
                }else {
                    htDataBet.put(next, String.format("%.2f", nextStep));
                    htDataBet.put(scompl, no);
                }
            } else {
                // An open row counts its stake as spent, so the wallet shows minus the stake until
                // the row is settled; a later replay after Win counts profit minus stake instead.
                betWin = 0;
                htDataBet.put(lcompl, no);
                htDataBet.put(next, String.format("%.2f", nextStep));
                htDataBet.put(scompl, no);
                sumSystem = sumSystem - bet.getBet();
            }
            String sWallet = String.format("%.2f", sumSystem);
            htDataBet.put(mswallet, sWallet);
            htDataBet.put(betWinKey, betWin);
            htBets.put(round, htDataBet);
        }
        PreFormatData dataBets = new PreFormatData();
        WebView dataB = (WebView) findViewById(R.id.webViewMain);
        dataB.getSettings().setJavaScriptEnabled(true);
        // The whole series table goes to the main web view.
        dataB.loadData(dataBets.formatBets(htBets), "text/html; charset=UTF-8", null);
        //buttons
        button = (Button) findViewById(R.id.progression_btn_edit);
        // Edit is enabled as soon as any series has been replayed.
        button.setEnabled(true);
        button.setTextColor(Color.WHITE); //text buttons
        button = (Button) findViewById(R.id.progression_btn_add);
        // Add needs elements left in the list and, through the next branch, a settled current
        // step.
        if ( lista.size() < 1 ){
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
        } else{
            button.setEnabled(true);
            button.setTextColor(Color.WHITE); //text buttons
        }

        // An open current step enables Win and Lost and blocks Add until it is settled; a settled
        // step blocks Win and Lost.
        if (bet.isCompleted()) {
            button = (Button) findViewById(R.id.progression_btn_win);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
            button = (Button) findViewById(R.id.progression_btn_lost);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
        }else {
            button = (Button) findViewById(R.id.progression_btn_win);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE); //text buttons

            button = (Button) findViewById(R.id.progression_btn_lost);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE); //text buttons

            button = (Button) findViewById(R.id.progression_btn_add);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
        }

        // Column labels are read again for the step panel; they are the same resource strings used
        // for the table.
        date = getResources().getString(R.string.progression_table_nameDate);
        name = getResources().getString(R.string.progression_table_nameSystem);
        match = getResources().getString(R.string.progression_table_nameMatch);
        rate = getResources().getString(R.string.progression_table_nameRate);
        ako = getResources().getString(R.string.progression_table_nameAKO);
        lcompl = getResources().getString(R.string.progression_table_nameLevelComplete);
        mswallet = getResources().getString(R.string.progression_table_wallet);

        // The panel title tells whether the current step is settled.
        String title = getResources().getString(R.string.edit_titleNo);
        if (bet.isCompleted()) {
            title = getResources().getString(R.string.edit_titleYes);
        }
        // The step panel shows only the current step's fields and the wallet after all rows.
        LinkedHashMap htData = new LinkedHashMap<>();
        htData.put(date, bet.getDate());
        htData.put(name, bet.getSystem());
        htData.put(match, bet.getName());
        // Stake and odds go in as raw doubles here, unlike the formatted strings in the table.
        htData.put(rate, bet.getBet());
        htData.put(ako, bet.getRate());
        String sWallet = String.format("%.2f", sumSystem);
        htData.put(mswallet, sWallet);

        PreFormatData data = new PreFormatData();
        final WebView dataV = (WebView) findViewById(R.id.webViewData);
        dataV.getSettings().setJavaScriptEnabled(true);
        dataV.loadData(data.formatBet(htData, title, betWin ), "text/html; charset=UTF-8", null);
        // Reruns the summary counts so they match the replayed series.
        onResume();
    }

    /**
     * Fills the load panel's list from DataHelper's per-series summary for this system id; tapping
     * an entry loads that series and returns to the main panel.
     */
    private void updateBetList() {
        dataModels = new DataHelper().getBetsSummary(getBaseContext(), betAdapter, idSystemDB, null, null);

        // An empty summary empties the list and disables the load button.
        if (!dataModels.isEmpty()) {
            // A fresh adapter is built on every call; the tap handler reads dataModels by
            // position, which matches because both come from the same summary.
            adapter = new CustomAdapter(dataModels, getApplicationContext());
            betList.setAdapter(adapter);
            betList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    DataModel dataModel = dataModels.get(position);
                    refleshLoadedBet(dataModel.getNameSystem());
                    RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelLoad);
                    layout.setVisibility(View.GONE);
                    RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelMain);
                    layout2.setVisibility(View.VISIBLE);
                    getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                }
            });
            // Load stays enabled only while the summary has an entry, since its handler takes the
            // last element of the loaded bets.
            button = (Button) findViewById(R.id.progression_btn_load);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE); //text buttons
        } else {
            betList.setAdapter(null);
            button = (Button) findViewById(R.id.progression_btn_load);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY); //text buttons
        }
    }
}
