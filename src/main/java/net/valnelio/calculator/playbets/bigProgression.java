/*
 * Runs the screen for one betting series under a fixed system id. The user starts a named series,
 * records each bet's stake and odds, marks it won or lost and then adds the next stake, with every
 * row stored through BetTaskDbAdapter and DataHelper. Four panels (main, load, edit, new) share
 * one layout, and the button handlers switch between them by changing visibility. The fields bet,
 * bets, round, betStart and autoicrement describe the loaded series and are rebuilt from the
 * database by refleshLoadedBet; the buttons that read bet are enabled only once it has run. After
 * each change the series table and the current bet are rendered as HTML into two WebViews, and
 * onResume refreshes the summary counters.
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

public class bigProgression extends Activity
{

    /**
     * Per-series summaries behind the load list. updateBetList replaces this list, and the row
     * click reads it by position, so it must be the same list that was handed to the adapter.
     */
    ArrayList<DataModel> dataModels;
    ListView betList;
    /**
     * Static, so this adapter is shared across instances of the activity; updateBetList replaces
     * it whenever summaries exist.
     */
    private static CustomAdapter adapter;
    /**
     * Created lazily by the first handler that writes. Each write opens it and closes it again in
     * the same step; until then it may still be null when passed to DataHelper.
     */
    BetTaskDbAdapter betAdapter;
    /**
     * Scratch reference reused for whichever button a step is changing; its value carries no
     * meaning from one handler to the next.
     */
    Button button;
    /**
     * Window token of the name field, captured on each Save.
     */
    IBinder myBinder;
    /**
     * The round-naming checkbox. Its click listener reads this field, while other handlers look
     * the same view up again into local variables.
     */
    CheckBox check;

    // Definicja zakładu dla systemu
    private BetTask bet;
    /**
     * Rebuilt on every loadBets call; its last element becomes the current bet.
     */
    private List<BetTask> bets; // Lista Zakladow
    /**
     * Shared cursor slot. Each query result is closed in the same step that opened it.
     */
    private Cursor betCursor;

    /**
     * True while the New panel holds a fresh series, false after Add prefills the next bet. Save
     * uses it to choose which name clash blocks the insert.
     */
    private boolean newSystem = true;
    /**
     * Stake of the series' first bet, passed with each stake to getNextLevel. refleshLoadedBet
     * resets it from the first row.
     */
    private double betStart = 0.00;
    /**
     * Whether descriptions are generated as "Round n". Save takes it from the checkbox, a series
     * load takes it from the first row, and it is stored with each bet.
     */
    private boolean autoicrement = false;
    /**
     * After a series load it equals the row count plus one, which is the number of the next round;
     * New resets it to 1.
     */
    private int round = 1; //okragle /round/

    /**
     * Every query, insert, update and delete in this class passes this id, so only rows of this
     * system are seen or changed.
     */
    private int idSystemDB = 6;
    /**
     * Gates the success toasts and the toast showing the system name; failure toasts are shown
     * regardless.
     */
    private boolean visReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Shows the info page, disables Edit and wires every button. No series is loaded until the
        // user picks one or saves a new one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progression);
        //ustawienie info
        String info = getResources().getString(R.string.bigprogression_info);
        WebView dataI = (WebView) findViewById(R.id.webViewMain);
        dataI.getSettings().setJavaScriptEnabled(true);
        dataI.loadData(info, "text/html; charset=UTF-8", null);
        betList = (ListView) findViewById(R.id.systemList);
        // Keeps the soft keyboard hidden on entry, even though the panels contain text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // On a fresh instance bet is still null here, so Edit starts disabled until a series has
        // been loaded.
        if (bet == null)
        {
            button = (Button) findViewById(R.id.progression_btn_edit);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }

        button = (Button) findViewById(R.id.progression_btn_toLoadPanel);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.GONE);
                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, null, null);
                if (betCursor != null) betCursor.close();
                // Refills the load list from the database and enables or disables Load depending
                // on whether any summaries came back.
                updateBetList();
                RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
                layoutLoad.setVisibility(RelativeLayout.VISIBLE);
                // Asks the content view to redraw after the panel swap; every panel switch below
                // ends the same way.
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });


        button = (Button) findViewById(R.id.progression_btn_edit);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                layoutEdit.setVisibility(RelativeLayout.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        // New clears the form for a fresh series. round returns to 1 and newSystem to true, so
        // Save then rejects any name that already exists.
        button = (Button) findViewById(R.id.progression_btn_new);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
                layoutNew.setVisibility(RelativeLayout.VISIBLE);

                EditText text = (EditText) findViewById(R.id.editName);
                // The suggested name comes from PlayBetsLogic and stays editable.
                text.setText((new PlayBetsLogic().getDefaultName()));
                text.setEnabled(true);

                text = (EditText) findViewById(R.id.editDescription);
                text.setText("");
                text.setEnabled(true);

                text = (EditText) findViewById(R.id.editText2);
                text.setText("");
                text.setEnabled(true);

                text = (EditText) findViewById(R.id.editText3);
                // Default odds. String.format uses the default locale, so this can show "2,00";
                // Save turns the comma back into a dot before parsing.
                text.setText(String.format("%.2f", 2.00));
                text.setEnabled(true);
                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                check.setVisibility(View.VISIBLE);
                check.setEnabled(true);
                check.setChecked(false);
                round = 1;
                newSystem = true;
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        button = (Button) findViewById(R.id.progression_btn_toMain);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
                layoutLoad.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        button = (Button) findViewById(R.id.progression_btn_load);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Without a tapped row, the newest series is loaded: the one that the system's last
                // stored bet belongs to.
                loadBets(null);
                // At least one stored bet is needed here, because with an empty list bets.get(-1)
                // throws IndexOutOfBoundsException.
                refleshLoadedBet(bets.get(bets.size() - 1).getSystem());
                RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
                layoutLoad.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        button = (Button) findViewById(R.id.progression_btn_toMainE);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                layoutEdit.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        // Lost marks the current bet completed with zero profit, keeps its stake and odds, and
        // reloads the series.
        button = (Button) findViewById(R.id.progression_btn_lost);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (betAdapter == null)
                {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                betAdapter.open();
                // Multiplying by 0.00 stores a profit of 0 for any finite stake. refleshLoadedBet
                // then sees a profit of 0 and keeps Add enabled, so the next stake can be offered.
                // The round mode is written back from the field.
                boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), bet.getRate(), (bet.getBet() * 0.00), true, autoicrement);
                if (betAdapter != null)
                {
                    betAdapter.close();
                }

                // refleshLoadedBet sets these button states again from the stored row. For a lost
                // bet both agree: Add is on, and Win and Lost are off.
                if (boolUpdate)
                {
                    if (visReport)
                    {
                        Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
                    }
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
                }
                else
                {
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Win marks the current bet completed and keeps the profit stored at insert, which is
        // stake times odds.
        button = (Button) findViewById(R.id.progression_btn_win);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (betAdapter == null)
                {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                betAdapter.open();
                // With a positive stake and odds the profit stays above 0. refleshLoadedBet
                // therefore disables Add again right after it is enabled below, and it counts the
                // series as finished.
                boolean boolUpdate = betAdapter.updateBet(bet.getId(), idSystemDB, bet.getSystem(), bet.getName(), bet.getDate(), bet.getBet(), bet.getRate(), bet.getProfit(), true, autoicrement);
                if (betAdapter != null)
                {
                    betAdapter.close();
                }

                if (boolUpdate)
                {
                    if (visReport)
                    {
                        Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
                    }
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
                }
                else
                {
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                }
            }
        });

        button = (Button) findViewById(R.id.progression_btn_add);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // New resets the round and the round-naming box for its own series, so the loaded
                // series is read again before its next bet is offered.
                refleshLoadedBet(bet.getSystem());
                RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                layoutEdit.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
                layoutNew.setVisibility(RelativeLayout.VISIBLE);
                EditText text = (EditText) findViewById(R.id.editName);
                // The system name is fixed to the loaded series, so Save checks only the round
                // description for a clash.
                text.setText(bet.getSystem());
                text.setEnabled(false);
                text = (EditText) findViewById(R.id.editDescription);
                // With automatic rounds, round already holds the next number after the reload. For
                // example, three stored bets give "Round 4".
                if (autoicrement)
                {
                    text.setText("Round " + round);
                    text.setEnabled(false);
                }
                else
                {
                    // Otherwise the last bet's description is offered. Save refuses it unless it
                    // is changed, because that series and description pair already exists.
                    text.setText(bet.getName());
                    text.setEnabled(true);
                }
                text = (EditText) findViewById(R.id.editText2);
                // The next stake is computed from the last stake and the series' first stake and
                // then locked, so the user can change only the odds.
                text.setText(String.format("%.2f", new LogicBigProgression().getNextLevel(bet.getBet(), betStart)));
                text.setEnabled(false);
                text = (EditText) findViewById(R.id.editText3);
                // Prefilled with the last bet's odds, formatted to two decimals in the default
                // locale.
                text.setText(String.format("%.2f", bet.getRate()));
                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                check.setVisibility(View.VISIBLE);
                // Locked because the round mode belongs to the whole series; Save still reads its
                // checked state.
                check.setEnabled(false);
                // With newSystem false, Save accepts the existing series name and checks only the
                // description.
                newSystem = false;
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        // Asks for confirmation before anything is deleted; choosing No just closes the dialog.
        button = (Button) findViewById(R.id.progression_btn_clear);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //Komunikat potwierdzenia
                new AlertDialog.Builder(bigProgression.this).setTitle(R.string.clear_title_system).setMessage(R.string.clear_system).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //Akcja po acepcie potwierdzenia
                        if (betAdapter == null)
                        {
                            betAdapter = new BetTaskDbAdapter(getApplicationContext());
                        }
                        betAdapter.open();
                        // Deletes by system name within this system id. The clearBet dialog deletes
                        // the current bet alone.
                        boolean boolDelete = betAdapter.deleteBets(-1, idSystemDB, bet.getSystem(), null);
                        if (betAdapter != null)
                        {
                            betAdapter.close();
                        }
                        // After the delete no series is loaded, so every action button that reads
                        // bet is disabled and the main panel shows the info page again. The bet
                        // field still refers to the deleted row.
                        if (boolDelete)
                        {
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
                            // Blanks the WebView before the info page is loaded into it again.
                            dataB.clearView();
                            if (visReport)
                            {
                                Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
                            }
                            RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                            layoutEdit.setVisibility(RelativeLayout.GONE);
                            RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                            layoutMain.setVisibility(RelativeLayout.VISIBLE);
                            String info = getResources().getString(R.string.bigprogression_info);
                            WebView dataI = (WebView) findViewById(R.id.webViewMain);
                            dataI.getSettings().setJavaScriptEnabled(true);
                            dataI.loadData(info, "text/html; charset=UTF-8", null);
                            getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                            // Called directly to recount the summary figures after the delete;
                            // this also runs super.onResume.
                            onResume();
                        }
                        else
                        {
                            Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
                        }
                        // Closes the dialog after either outcome.
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
        });


        button = (Button) findViewById(R.id.progression_btn_clearBet);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //Komunikat potwierdzenia
                new AlertDialog.Builder(bigProgression.this).setTitle(R.string.clear_title_bet).setMessage(R.string.clear_bet).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        //Akcja po acepcie potwierdzenia
                        if (betAdapter == null)
                        {
                            betAdapter = new BetTaskDbAdapter(getApplicationContext());
                        }
                        betAdapter.open();
                        // Passing the bet's own id deletes only the current bet of the series.
                        boolean boolDelete = betAdapter.deleteBets(bet.getId(), idSystemDB, bet.getSystem(), null);
                        if (betAdapter != null)
                        {
                            betAdapter.close();
                        }
                        if (boolDelete)
                        {
                            // Queries the series by name again to see whether any bet is left. end
                            // is true when the cursor is null or empty.
                            betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, bet.getSystem(), null);

                            boolean end = betCursor == null || !betCursor.moveToFirst();
                            if (betCursor != null) betCursor.close();
                            button = (Button) findViewById(R.id.progression_btn_add);
                            // Add stays usable only while bets remain. When they do,
                            // refleshLoadedBet below sets it again from the new last row.
                            if (end)
                            {
                                button.setEnabled(false);
                                button.setTextColor(Color.GRAY);
                            }
                            else
                            {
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
                            {
                                Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();
                            }
                            // With no bets left the screen returns to the main panel, as after a
                            // full clear. Otherwise the previous bet becomes current: deleting
                            // round 3 of 3 reloads rounds 1 and 2, makes round 2 current and sets
                            // round back to 3.
                            if (end)
                            {
                                RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                                layoutEdit.setVisibility(RelativeLayout.GONE);
                                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                                layoutMain.setVisibility(RelativeLayout.VISIBLE);
                                String info = getResources().getString(R.string.bigprogression_info);
                                WebView dataI = (WebView) findViewById(R.id.webViewMain);
                                dataI.clearView();
                                dataI.getSettings().setJavaScriptEnabled(true);
                                dataI.loadData(info, "text/html; charset=UTF-8", null);
                                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                                onResume();
                            }
                            else
                            {
                                refleshLoadedBet(bet.getSystem());
                            }
                        }
                        else
                        {
                            Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.no, null).show();
            }
        });


        // Leaves the New panel without saving anything.
        button = (Button) findViewById(R.id.progression_btn_toMainEdit);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
                layoutNew.setVisibility(RelativeLayout.GONE);
                RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                layoutMain.setVisibility(RelativeLayout.VISIBLE);
                getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
            }
        });

        // Checking the box clears and locks the description, because Save will generate "Round n".
        // Unchecking unlocks the field but leaves it empty.
        check = (CheckBox) findViewById(R.id.progression_check);
        check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                boolean selected = check.isChecked();
                EditText text = (EditText) findViewById(R.id.editDescription);
                if (selected)
                {
                    text.setText("");
                }
                text.setEnabled(!selected);
            }
        });

        // Save checks all four fields and shows a toast for each invalid one, then looks for name
        // clashes and inserts the bet. On success it loads the series and opens the edit panel.
        button = (Button) findViewById(R.id.progression_btn_save);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String nameBet = "";
                String descriptionBet = "";
                double rateBet = 0.00;
                double akoBet = 0.00;
                boolean isValid = true;

                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                // Read even while the box is locked during Add, so a continued series keeps its
                // own round mode.
                if (check.isChecked())
                {
                    autoicrement = true;
                }
                else
                {
                    autoicrement = false;
                }
                EditText text = (EditText) findViewById(R.id.editName);
                myBinder = text.getWindowToken();
                // A missing or empty name marks the form invalid. Checking goes on so that every
                // problem gets its own toast.
                if (text.getText() != null && !text.getText().toString().equals(""))
                {
                    nameBet = text.getText().toString();
                }
                else
                {
                    isValid = false;
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_NameEmpty), Toast.LENGTH_SHORT).show();
                }
                // With automatic rounds the description field is ignored. round is 1 after New, or
                // the next number after the last series load.
                if (autoicrement)
                {
                    descriptionBet = "Round " + round;
                }
                else
                {
                    text = (EditText) findViewById(R.id.editDescription);
                    if (text.getText() != null && !text.getText().toString().equals(""))
                    {
                        descriptionBet = text.getText().toString();
                    }
                    else
                    {
                        isValid = false;
                        Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_DecriptionEmpty), Toast.LENGTH_SHORT).show();
                    }
                }
                // editText2 feeds rateBet, which is stored as the bet's stake (read back by
                // getBet). editText3 feeds akoBet, which is stored as its odds (read back by
                // getRate).
                text = (EditText) findViewById(R.id.editText2);
                if (text.getText() != null && !text.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text.getText().toString().replace(',', '.')))
                {
                    // Commas become dots so comma-formatted values parse, because
                    // Double.parseDouble accepts only a dot. Example: "12,50" parses as 12.5. Text
                    // that is not a number counts as an empty field.
                    rateBet = Double.parseDouble(text.getText().toString().replace(',', '.'));
                }
                else
                {
                    isValid = false;
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_RateEmpty), Toast.LENGTH_SHORT).show();
                }
                text = (EditText) findViewById(R.id.editText3);
                // The odds field follows the same rule as the stake: a comma is replaced by a dot,
                // and text that is not a number fails.
                if (text.getText() != null && !text.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text.getText().toString().replace(',', '.')))
                {
                    akoBet = Double.parseDouble(text.getText().toString().replace(',', '.'));
                }
                else
                {
                    isValid = false;
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_AKOEmpty), Toast.LENGTH_SHORT).show();
                }

                // Timestamp text in the device's time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String d = dateFormat.format(date);

                if (betAdapter == null)
                {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                // Opened before the clash queries. Every path below closes it: the insert branch
                // after inserting, the else branch before its toast.
                betAdapter.open();

                boolean wolnaSystem = true;
                // wolnaSystem stays true only when no row of this system id has this series name
                // yet.
                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, null);
                if (betCursor != null && betCursor.moveToFirst())
                {
                    wolnaSystem = false;
                }
                if (betCursor != null) betCursor.close();
                boolean wolnaName = true;
                // wolnaName stays true only when no row has this series name together with this
                // description.
                betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, nameBet, descriptionBet);
                if (betCursor != null && betCursor.moveToFirst())
                {
                    wolnaName = false;
                }
                if (betCursor != null) betCursor.close();

                boolean wolna = true;
                // A new series is blocked by any existing row with its name, so the same series
                // cannot be started twice. A continued series is blocked only by the exact name
                // and description pair. For example, adding "Round 3" to series "A" fails if "A"
                // with "Round 3" already exists.
                if (newSystem)
                {
                    if (!wolnaSystem)
                    {
                        wolna = false;
                    }
                    else if (!wolnaName)
                    {
                        wolna = false;
                    }
                }
                if (!newSystem && !wolnaName)
                {
                    wolna = false;
                }

                if (wolna)
                {
                    if (newSystem)
                    {
                        // Set for a new series, although the refleshLoadedBet call after a
                        // successful insert resets it from the first row anyway.
                        betStart = rateBet;
                    }
                    // Profit is stored up front as stake times odds, e.g. 10.00 at 2.50 gives
                    // 25.00. Lost later overwrites it with 0, while Win keeps it.
                    // Nothing is stored while a field is empty or no number; idInsert then stays 0.
                    long idInsert = 0;
                    if (isValid)
                    {
                        // insertBet returns the new row id; only a value above 0 counts as success
                        // below.
                        idInsert = betAdapter.insertBet(idSystemDB, nameBet, descriptionBet, d, rateBet, akoBet, (rateBet * akoBet), autoicrement);
                    }
                    if (betAdapter != null)
                    {
                        betAdapter.close();
                    }

                    if (idInsert > 0)
                    {
                        if (visReport)
                        {
                            Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();
                        }
                        // Reloading makes the new bet current and sets the buttons. An open bet
                        // enables Win and Lost, and its stored profit keeps Add off while it is
                        // positive.
                        refleshLoadedBet(nameBet);
                        RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
                        layoutNew.setVisibility(RelativeLayout.GONE);
                        RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelEdit);
                        layoutEdit.setVisibility(RelativeLayout.VISIBLE);
                        getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                    }
                    else
                    {
                        Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Closes the adapter opened above, because the insert path is skipped.
                    betAdapter.close();
                    Toast.makeText(bigProgression.this, getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        // Fills the info text and the counters for finished and open bets, finished and open
        // series and the summed profit, all through PreInfo for this system id. The class also
        // calls this method directly after each change.
        super.onResume();
        final TextView txtInfo = (TextView) findViewById(R.id.textInfo);
        final TextView txtCountFinish = (TextView) findViewById(R.id.textBetsFinishCount);
        final TextView txtCountOpen = (TextView) findViewById(R.id.textBetsOpenCount);
        final TextView txtCountSeriesFinish = (TextView) findViewById(R.id.textSeriesFinishCount);
        final TextView txtCountSeriesOpen = (TextView) findViewById(R.id.textSeriesOpenCount);
        final TextView txtCountSeriesProfil = (TextView) findViewById(R.id.textSeriesProfitSum);
        new PreInfo().setInfo(getBaseContext(), idSystemDB, txtInfo, txtCountFinish, txtCountOpen, txtCountSeriesFinish, txtCountSeriesOpen, txtCountSeriesProfil);
    }

    /**
     * Replaces bets with the rows of this system id: all of them when systemName is null,
     * otherwise only that series. Rows keep the cursor's order, and an empty or null cursor leaves
     * the list empty.
     */
    private void loadBets(String systemName)
    {
        // Get all of the bets from the database and create the item list
        bets = new ArrayList<BetTask>();
        betCursor = new DataHelper().getAllEntriesFromDb(getBaseContext(), betAdapter, idSystemDB, systemName, null);
        if (betCursor != null && betCursor.moveToFirst())
        {
            do
            {
                long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
                long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
                String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
                String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
                String dateString = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
                double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
                double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
                double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
                boolean completed;
                // The completed flag is stored as an integer; any value above 0 means true.
                if (betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN) > 0)
                {
                    completed = true;
                }
                else
                {
                    completed = false;
                }
                // This local variable hides the field of the same name, so loading rows does not
                // change the current round mode.
                boolean autoicrement = betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN) > 0;
                bets.add(new BetTask(id, id_system, system, name, dateString, bet, rate, profit, completed, autoicrement));
            }
            while (betCursor.moveToNext());
        }
        if (betCursor != null) betCursor.close();
    }

    /**
     * Loads one series, makes its last row the current bet, sets the action buttons from that row,
     * and renders the whole series together with the current bet. systemName must match at least
     * one row, or bets.get(-1) throws.
     */
    private void refleshLoadedBet(String systemName)
    {
        int betWin = 0;
        loadBets(systemName);
        // bet is also reassigned in the loop below and ends on the same last row.
        bet = bets.get(bets.size() - 1);
        if (visReport)
        {
            Toast.makeText(bigProgression.this, systemName, Toast.LENGTH_SHORT).show();
        }

        button = (Button) findViewById(R.id.progression_btn_edit);
        button.setEnabled(true);
        button.setTextColor(Color.WHITE);
        // Win and Lost are enabled only for an open bet. Add is on only when the last profit is 0
        // or less, which after Lost is exactly 0. An open bet still carries stake times odds from
        // insert, so with positive values Add stays off until a result is set.
        if (bet.isCompleted())
        {
            button = (Button) findViewById(R.id.progression_btn_add);
            if (bet.getProfit() > 0.00)
            {
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);
            }
            else
            {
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
        else
        {
            button = (Button) findViewById(R.id.progression_btn_add);
            if (bet.getProfit() > 0.00)
            {
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);
            }
            else
            {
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
        String nSystemComplete = getResources().getString(R.string.progression_table_nameSystemComplete);
        String nWallet = getResources().getString(R.string.progression_table_wallet);

        double sumSystem = 0.00;
        String sBet = "";
        String sBetNext = "";
        String sAKO = "";
        String sProfit = "";
        String sWallet = "";

        String resYes;
        String resNo;

        LinkedHashMap htBets = new LinkedHashMap();

        for (int i = 0; i < bets.size(); i++)
        {
            LinkedHashMap htDataBet = new LinkedHashMap();
            bet = bets.get(i);
            // The first row sets the state of the whole series: round restarts at 1, betStart
            // takes the first stake, and the checkbox and autoicrement follow the first row's
            // round mode.
            if (i == 0)
            {
                round = 1;
                betStart = bet.getBet();
                CheckBox check = (CheckBox) findViewById(R.id.progression_check);
                if (bet.isAutoicrement())
                {
                    check.setChecked(true);
                    autoicrement = true;
                }
                else
                {
                    check.setChecked(false);
                    autoicrement = false;
                }
            }
            //round
            htDataBet.put(nRound, round);
            // After the loop, round is the row count plus one, which Add and Save use as the next
            // round number.
            round++;
            //date
            htDataBet.put(nDate, bet.getDate());
            //system
            htDataBet.put(nSystem, bet.getSystem());
            //match
            htDataBet.put(nMatch, bet.getName());
            //rate
            sBet = String.format("%.2f", bet.getBet());
            htDataBet.put(nRate, sBet);
            //AKO
            sAKO = String.format("%.3f", bet.getRate());
            // Odds are shown with three decimals, amounts with two, both in the default locale.
            htDataBet.put(nAKO, sAKO);
            //profit
            sProfit = String.format("%.2f", bet.getProfit());
            htDataBet.put(nProfit, sProfit);
            //next
            sBetNext = String.format("%.2f", new LogicBigProgression().getNextLevel(bet.getBet(), betStart));
            resYes = getResources().getString(R.string.main_yes);
            resNo = getResources().getString(R.string.main_no);
            // betWin is 2 for a won row, 1 for a lost row and 0 for an open one. The value left
            // from the last row goes to the detail view.
            if (bet.isCompleted())
            {
                htDataBet.put(nLevelComplete, resYes);
                if (bet.getProfit() > 0)
                {
                    // A won row ends the series, so no next stake is shown for it.
                    htDataBet.put(nNextLevel, "-");
                    htDataBet.put(nSystemComplete, resYes);
                    betWin = 2;
                    sumSystem += bet.getProfit();
                    // The wallet is a running sum: a won row adds its profit minus its stake,
                    // while lost and open rows subtract their stake. Example: a lost 10.00 gives
                    // -10.00, then a won 20.00 at 2.00 (profit 40.00) gives -10.00 + 40.00 - 20.00
                    // = 10.00.
                    sumSystem = (sumSystem - bet.getBet());
                }
                else
                {
                    htDataBet.put(nNextLevel, sBetNext);
                    htDataBet.put(nSystemComplete, resNo);
                    betWin = 1;
                    sumSystem -= bet.getBet();
                }
            }
            else
            {
                htDataBet.put(nLevelComplete, resNo);
                htDataBet.put(nNextLevel, sBetNext);
                htDataBet.put(nSystemComplete, resNo);
                betWin = 0;
                sumSystem -= bet.getBet();
            }
            sWallet = String.format("%.2f", sumSystem);
            htDataBet.put(nWallet, sWallet);
            htDataBet.put("betWin", betWin);
            // Rows are keyed by the counter after its increment, so the first row, shown as round
            // 1, is stored under key 2. The LinkedHashMap keeps insertion order for formatBets.
            htBets.put(round, htDataBet);
        }

        PreFormatData dataBets = new PreFormatData();
        WebView dataB = (WebView) findViewById(R.id.webViewMain);
        dataB.getSettings().setJavaScriptEnabled(true);
        // Replaces the info page in the main WebView with the series table.
        dataB.loadData(dataBets.formatBets(htBets), "text/html; charset=UTF-8", null);

        String date = getResources().getString(R.string.progression_table_nameDate);
        String name = getResources().getString(R.string.progression_table_nameSystem);
        String match = getResources().getString(R.string.progression_table_nameMatch);
        String rate = getResources().getString(R.string.progression_table_nameRate);
        String ako = getResources().getString(R.string.progression_table_nameAKO);
        String wallet = getResources().getString(R.string.progression_table_wallet);

        String title = getResources().getString(R.string.edit_titleNo);
        // bet is the last row here, so the title and betWin describe the current bet.
        if (bet.isCompleted())
        {
            title = getResources().getString(R.string.edit_titleYes);
        }

        LinkedHashMap htData = new LinkedHashMap();
        htData.put(date, bet.getDate());
        htData.put(name, bet.getSystem());
        htData.put(match, bet.getName());
        htData.put(rate, bet.getBet());
        htData.put(ako, bet.getRate());
        // The wallet in the detail view is the total over all rows of the series.
        sWallet = String.format("%.2f", sumSystem);
        htData.put(wallet, sWallet);

        PreFormatData data = new PreFormatData();
        WebView dataV = (WebView) findViewById(R.id.webViewData);
        dataV.getSettings().setJavaScriptEnabled(true);
        dataV.loadData(data.formatBet(htData, title, betWin), "text/html; charset=UTF-8", null);

        // Refreshes the summary counters after every reload.
        onResume();
    }


    /**
     * Fills the load list from the per-system summaries. With no summaries, the list is emptied
     * and Load stays disabled.
     */
    private void updateBetList()
    {
        dataModels = new DataHelper().getBetsSummary(getBaseContext(), betAdapter, idSystemDB, null, null);
        if (!dataModels.isEmpty())
        {
            adapter = new CustomAdapter(dataModels, getApplicationContext());
            betList.setAdapter(adapter);
            betList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // position indexes the same dataModels list that was handed to the adapter
                    // above.
                    DataModel dataModel = dataModels.get(position);
                    //Zaladowanie danych zakladu
                    refleshLoadedBet(dataModel.getNameSystem());
                    RelativeLayout layoutLoad = (RelativeLayout) findViewById(R.id.panelLoad);
                    layoutLoad.setVisibility(RelativeLayout.GONE);
                    RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
                    layoutMain.setVisibility(RelativeLayout.VISIBLE);
                    getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
                }
            });
            // Load is enabled only when at least one series summary exists.
            button = (Button) findViewById(R.id.progression_btn_load);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE);
        }
        else
        {
            betList.setAdapter(null);
            button = (Button) findViewById(R.id.progression_btn_load);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }
    }
}
