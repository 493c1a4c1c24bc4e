/*
 * Runs a screen that checks whether two or three odds leave an arbitrage margin, sizes the stakes
 * so each leg pays the same, stores the legs as rows grouped under a system name, and later marks
 * one leg as the winner. Buttons swap four panels (main, load, edit, new) by visibility. Check and
 * Save call checkData, which reads the form and leaves odds, stake shares, stakes and profit in
 * shared fields; Save then writes those fields through BetTaskDbAdapter. Loading goes through
 * getAllBets(0), which fills the spinner, and then refleshLoadedBet, which reloads one system into
 * bets, draws the table and sets isBet1..3 and idBet1..3. The win and clear handlers act on that
 * loaded state, so a system must be loaded before they can work, and since checkData also sets
 * isBet1..3, Check and Save restore them after validating.
 */
package net.valnelio.calculator.playbets;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class surebet extends Activity{
	
	/**
	 * checkData caches these when it reads the form. In radioA_B, B is the leg (1 to 3, matching
	 * checkbox B) and A picks which of that leg's three odds fields, surebet_editTextA_B, supplies
	 * its odds. radioCashN marks leg N's stake as the fixed one from which the other stakes are
	 * derived.
	 */
	RadioButton radio1_1, radio2_1, radio3_1,
				radio1_2, radio2_2, radio3_2,
				radio1_3, radio2_3, radio3_3,
				radioCash1, radioCash2, radioCash3;  
	Spinner betSpinner;
	Button button ;
	/**
	 * After checkData, textN refers to the odds field of the last checked radio for leg N, and
	 * textCashN to leg N's stake field; derived stakes are written back into the textCash fields.
	 */
	EditText text1, text2, text3, 
			textCash1, textCash2, textCash3; 
	CheckBox checkbox1, checkbox2, checkbox3;
	
	/**
	 * Replaced by each cursor lookup, which closes the previous adapter and opens a new one. The
	 * win, clear and save handlers reuse it and close it when they are done.
	 */
	BetTaskDbAdapter betAdapter;
	/**
	 * Result of the latest lookup, handed to startManagingCursor and left on its first row.
	 */
	private Cursor betCursor;
	/**
	 * Legs of the loaded system in cursor order; idBet1..3 are positions in this list.
	 */
	private List<BetTask> bets;
	/**
	 * Last row of the loaded system after refleshLoadedBet, and null until the first load. The
	 * clear handler takes the system name from it, and refleshLoadedBet reads its completed flag
	 * to decide the win buttons.
	 */
	private BetTask bet;
	
	/**
	 * Number of legs whose selected odds field held a valid number during the last checkData;
	 * fewer than two stops the calculation.
	 */
	int countChecked = 0;
	/**
	 * Set in two ways: refleshLoadedBet sets them from the loaded rows' name suffixes, and
	 * checkData sets them from the checked checkboxes. The win handlers update only legs whose
	 * flag is true.
	 */
	boolean isBet1 = false, isBet2 = false, isBet3 = false;
	/**
	 * Results of the last calculation, all reset to 0 before each one. oddsN is leg N's odds (0
	 * for an unused leg), procN is leg N's share of the total stake, surb is the sum of inverse
	 * odds, and cashN is leg N's stake.
	 */
	double odds1 = 0.0, odds2 = 0.0, odds3 = 0.0, proc1 =0.0, proc2 = 0.0, proc3 = 0.0, surb = 0.0,
			cash1 = 0.0, cash2 = 0.0, cash3 = 0.0;
	/**
	 * Positions in bets of the rows whose names end in B1, B2 and B3, filled by loadBets and reset
	 * to 0 by refleshLoadedBet.
	 */
	long idBet1 = 0, idBet2 = 0, idBet3 = 0;

	/**
	 * Payout of the fixed-stake leg minus all three stakes, computed by checkData and shown in the
	 * result text.
	 */
	double profit = 0.0;
	/**
	 * Private and never reassigned in this class, so each insert and update here passes false.
	 */
	private boolean autoicrement=false;
	
	IBinder myBinder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.surebet);
   	  // Hides the soft keyboard when the window takes focus, so the form opens without it.
   	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  
   	  // No system is loaded yet, so the edit button starts disabled; refleshLoadedBet enables it
   	  // once a system is shown.
   	  if(bet==null){
   		  button = (Button) findViewById(R.id.surebet_btn_edit);
   		  button.setEnabled(false);
                   button.setTextColor(Color.GRAY);
   	  }
	  
	  // The radios are made exclusive by hand, one enum per group. Each radio carries its enum
	  // constant as a tag, and a click checks only the radio whose constant matches by ordinal
	  // while unchecking the others of the same enum. Radios of different enums never affect one
	  // another, so each leg keeps its own choice of odds field. The null checks skip any radio
	  // the layout does not contain.
	  OnClickListener optionOnClickListener1 = new OnClickListener() {
          @Override public void onClick(View v) {
              Option1 option = (Option1) v.getTag();
              exclusivelySetOption(option);
          }
          private void exclusivelySetOption(Option1 selectedOption) {
              for (Option1 option1 : Option1.values()) {
                  RadioButton radio = (RadioButton) findViewById(option1.getIdInLayout());
                  if (radio != null) {
                      radio.setChecked(option1.ordinal() == selectedOption.ordinal());
                  }
              }
          }
      };
      // Each radio's tag must be its own constant, because onClick casts the tag back to Option1
      // to know which one was clicked.
      for (Option1 option1 : Option1.values()) {
          RadioButton radio = (RadioButton) findViewById(option1.getIdInLayout());
          if (radio != null) {
              radio.setOnClickListener(optionOnClickListener1);
              radio.setTag(option1);
          }
      }
      
      // Same scheme for leg 2's three odds-field radios.
      OnClickListener optionOnClickListener2 = new OnClickListener() {
          @Override public void onClick(View v) {
              Option2 option = (Option2) v.getTag();
              exclusivelySetOption(option);
          }
          private void exclusivelySetOption(Option2 selectedOption) {
              for (Option2 option2 : Option2.values()) {
                  RadioButton radio = (RadioButton) findViewById(option2.getIdInLayout());
                  if (radio != null) {
                      radio.setChecked(option2.ordinal() == selectedOption.ordinal());
                  }
              }
          }
      };
      for (Option2 option2 : Option2.values()) {
          RadioButton radio = (RadioButton) findViewById(option2.getIdInLayout());
          if (radio != null) {
              radio.setOnClickListener(optionOnClickListener2);
              radio.setTag(option2);
          }
      }
      
      // Same scheme for leg 3's three odds-field radios.
      OnClickListener optionOnClickListener3 = new OnClickListener() {
          @Override public void onClick(View v) {
              Option3 option = (Option3) v.getTag();
              exclusivelySetOption(option);
          }
          private void exclusivelySetOption(Option3 selectedOption) {
              for (Option3 option3 : Option3.values()) {
                  RadioButton radio = (RadioButton) findViewById(option3.getIdInLayout());
                  if (radio != null) {
                      radio.setChecked(option3.ordinal() == selectedOption.ordinal());
                  }
              }
          }
      };
      for (Option3 option3 : Option3.values()) {
          RadioButton radio = (RadioButton) findViewById(option3.getIdInLayout());
          if (radio != null) {
              radio.setOnClickListener(optionOnClickListener3);
              radio.setTag(option3);
          }
      }
      
      // Same scheme for the three stake radios, so only one stake is fixed at a time.
      OnClickListener optionOnClickListener4 = new OnClickListener() {
          @Override public void onClick(View v) {
              Option4 option = (Option4) v.getTag();
              exclusivelySetOption(option);
          }
          private void exclusivelySetOption(Option4 selectedOption) {
              for (Option4 option4 : Option4.values()) {
                  RadioButton radio = (RadioButton) findViewById(option4.getIdInLayout());
                  if (radio != null) {
                      radio.setChecked(option4.ordinal() == selectedOption.ordinal());
                  }
              }
          }
      };
      for (Option4 option4 : Option4.values()) {
          RadioButton radio = (RadioButton) findViewById(option4.getIdInLayout());
          if (radio != null) {
              radio.setOnClickListener(optionOnClickListener4);
              radio.setTag(option4);
          }
      }
	  // Runs after setContentView, because it looks each button up by id in the inflated layout.
	  addListenerOnButton();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter of the last lookup stays open while its rows are shown.
		if (betAdapter != null) {
			betAdapter.close();
		}
	}
	
	
	/**
	 * Links each of leg 1's odds-field radios to its view id; the constant is stored as that
	 * radio's tag.
	 */
	public enum Option1 {
        Bet1_1(R.id.surebet_rbtn1_1),
        Bet2_1(R.id.surebet_rbtn2_1),
        Bet3_1(R.id.surebet_rbtn3_1);
        
        int idInLayout;
        Option1(int idInLayout) {
            this.idInLayout = idInLayout;
        }
        public int getIdInLayout() {
            return idInLayout;
        }
    }
	/**
	 * Leg 2's odds-field radios.
	 */
	public enum Option2 {
        Bet1_2(R.id.surebet_rbtn1_2),
        Bet2_2(R.id.surebet_rbtn2_2),
        Bet3_2(R.id.surebet_rbtn3_2);
        
        int idInLayout;
        Option2(int idInLayout) {
            this.idInLayout = idInLayout;
        }
        public int getIdInLayout() {
            return idInLayout;
        }
    }
	/**
	 * Leg 3's odds-field radios.
	 */
	public enum Option3 {
        Bet1_3(R.id.surebet_rbtn1_3),
        Bet2_3(R.id.surebet_rbtn2_3),
        Bet3_3(R.id.surebet_rbtn3_3);
        
        int idInLayout;
        Option3(int idInLayout) {
            this.idInLayout = idInLayout;
        }
        public int getIdInLayout() {
            return idInLayout;
        }
    }
	/**
	 * The radios that choose which leg's stake is fixed.
	 */
	public enum Option4 {
        Rate1(R.id.surebet_rbtnRate_1),
        Rate2(R.id.surebet_rbtnRate_2),
        Rate3(R.id.surebet_rbtnRate_3);
        
        int idInLayout;
        Option4(int idInLayout) {
            this.idInLayout = idInLayout;
        }
        public int getIdInLayout() {
            return idInLayout;
        }
    }
	
	
	/**
	 * Attaches the click handlers. The navigation buttons hide one RelativeLayout and show
	 * another. The calculation, save, win and clear buttons read or change the shared fields and
	 * then rebuild the table or buttons to match.
	 */
	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.surebet_btn_toLoadPanel);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
		// Before the load panel opens, the rows are queried again with id 0 and the spinner is
		// rebuilt, so a system saved since the last visit is listed.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
		layout.setVisibility(View.GONE);
		
		  getAllBets(0);

        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelLoad);
		layout2.setVisibility(View.VISIBLE);
		}
		}); 
		
		// Only shows the edit panel; the button stays disabled until a system has been loaded.
		button = (Button) findViewById(R.id.surebet_btn_edit);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
		layout.setVisibility(View.GONE);

		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelEdit);
		layout2.setVisibility(View.VISIBLE);
		}
		});
		
		// Shows the panel that Save hides again after a successful save.
		button = (Button) findViewById(R.id.surebet_btn_new);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
		layout.setVisibility(View.GONE);

		RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
		layoutNew.setVisibility(View.VISIBLE);
		}
		});

		button = (Button) findViewById(R.id.surebet_btn_load);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Passing null makes refleshLoadedBet load the name currently selected in the spinner.
			refleshLoadedBet(null);
			  
	    	final RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelLoad);
	    	layout.setVisibility(View.GONE);
	    	final RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.panelMain);
	    	layoutMain.setVisibility(View.VISIBLE);

	    	// Requests a redraw of the content view after the panel swap and the rebuilt table.
	    	final View v = surebet.this.getWindow().getDecorView().findViewById(android.R.id.content);
	    	v.invalidate();
         }
		 });
		
		// Returns from the load panel without loading anything.
		button = (Button) findViewById(R.id.surebet_btn_toMain);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
		layout.setVisibility(View.VISIBLE);

		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelLoad);
		layout2.setVisibility(View.GONE);
		}
		});
		
		// Returns from the edit panel.
		button = (Button) findViewById(R.id.surebet_btn_toMainE);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
		layout.setVisibility(View.VISIBLE);

		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelEdit);
		layout2.setVisibility(View.GONE);
		}
		});
		
		// Leg 1 is the winner. Every loaded leg is rewritten as completed, but only leg 1 keeps
		// its stored profit; the other legs get 0.
		button = (Button) findViewById(R.id.surebet_btn_win1);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            // Reuses the adapter from the last lookup or creates one, and opens it in either case
            // before the updates.
            if (betAdapter == null) {
                betAdapter = new BetTaskDbAdapter(getApplicationContext());
            }
            betAdapter.open();

            String nameSys = null;
            boolean boolUpdate = false;
            // Only legs present in the loaded system are updated; bets.get uses the position
            // loadBets recorded for that leg's name suffix.
            if(isBet1) {
                BetTask betSave =bets.get((int)idBet1);
                // Arguments follow the order of the BetTask constructor call in loadBets: id,
                // system id written as 0, system name, name, date, stake, odds, profit, completed
                // set to true, and autoicrement.
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            betSave.getProfit(),
                                                            true,
                                                            autoicrement
                );
                // The system name comes from the winning leg; if leg 1 is not loaded it stays
                // null, and the reload falls back to the spinner selection.
                nameSys = betSave.getSystem();
                }

            if(isBet2) {
                BetTask betSave =bets.get((int)idBet2);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
            }
            if(isBet3) {
                BetTask betSave =bets.get((int)idBet3);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
            }

            if (betAdapter != null) {
                betAdapter.close();
            }

            // boolUpdate holds only the result of the last update made. On success all three win
            // buttons are disabled and the table is rebuilt from the updated rows.
            if (boolUpdate == true) {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

                button = (Button)findViewById(R.id.surebet_btn_win1);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win2);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win3);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                refleshLoadedBet(nameSys);

            } else {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
            }
        }
		});
		
		// Same as the leg 1 handler, with leg 2 as the winner: only leg 2 keeps its profit, and
		// only leg 2 supplies the system name for the reload.
		button = (Button) findViewById(R.id.surebet_btn_win2);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            if (betAdapter == null) {
                betAdapter = new BetTaskDbAdapter(getApplicationContext());
            }
            betAdapter.open();

            String nameSys = null;
            boolean boolUpdate = false;
            if(isBet1) {
                BetTask betSave =bets.get((int)idBet1);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
                }

            if(isBet2) {
                BetTask betSave =bets.get((int)idBet2);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            betSave.getProfit(),
                                                            true,
                                                            autoicrement
                );
                nameSys = betSave.getSystem();
            }
            if(isBet3) {
                BetTask betSave =bets.get((int)idBet3);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
            }

            if (betAdapter != null) {
                betAdapter.close();
            }

            if (boolUpdate == true) {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

                button = (Button)findViewById(R.id.surebet_btn_win1);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win2);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win3);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                refleshLoadedBet(nameSys);

            } else {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
            }
        }
		});
		
		// Same as the leg 1 handler, with leg 3 as the winner: only leg 3 keeps its profit, and
		// only leg 3 supplies the system name.
		button = (Button) findViewById(R.id.surebet_btn_win3);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            if (betAdapter == null) {
                betAdapter = new BetTaskDbAdapter(getApplicationContext());
            }
            betAdapter.open();

            String nameSys = null;
            boolean boolUpdate = false;
            if(isBet1) {
                BetTask betSave =bets.get((int)idBet1);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
            }
            if(isBet2) {
                BetTask betSave =bets.get((int)idBet2);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                                                            0,
                                                            betSave.getSystem(),
                                                            betSave.getName(),
                                                            betSave.getDate(),
                                                            betSave.getBet(),
                                                            betSave.getRate(),
                                                            0,
                                                            true,
                                                            autoicrement
                );
            }
            if (isBet3) {
                BetTask betSave = bets.get((int) idBet3);
                boolUpdate = betAdapter.updateBet(betSave.getId(),
                        0,
                        betSave.getSystem(),
                        betSave.getName(),
                        betSave.getDate(),
                        betSave.getBet(),
                        betSave.getRate(),
                        betSave.getProfit(),
                        true,
                        autoicrement
                );
                nameSys = betSave.getSystem();
            }
            if (betAdapter != null) {
                betAdapter.close();
            }

            if (boolUpdate == true) {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

                button = (Button)findViewById(R.id.surebet_btn_win1);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win2);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                button = (Button)findViewById(R.id.surebet_btn_win3);
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);

                refleshLoadedBet(nameSys);

            } else {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
            }
        }
		});
		
		button = (Button) findViewById(R.id.surebet_btn_clear);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            if (betAdapter == null) {
                betAdapter = new BetTaskDbAdapter(getApplicationContext());
            }
            betAdapter.open();

            // Deletes the rows stored under the loaded system's name, which is read from bet as
            // set by refleshLoadedBet.
            boolean boolDelete = betAdapter.deleteBets(-1, 0, bet.getSystem(), null);

            if (betAdapter != null) {
                betAdapter.close();
            }

            // On success the win and edit buttons are disabled and the table is emptied, because
            // the deleted system can no longer be shown, and the screen returns to the main panel.
            if (boolDelete == true ) {
                  button = (Button)findViewById(R.id.surebet_btn_win1);
                  button.setEnabled(false);
                  button.setTextColor(Color.GRAY);

                  button = (Button)findViewById(R.id.surebet_btn_win2);
                  button.setEnabled(false);
                  button.setTextColor(Color.GRAY);

                  button = (Button)findViewById(R.id.surebet_btn_win3);
                  button.setEnabled(false);
                  button.setTextColor(Color.GRAY);

                  button = (Button)findViewById(R.id.surebet_btn_edit);
                  button.setEnabled(false);
                  button.setTextColor(Color.GRAY);

                  TableLayout result = (TableLayout) findViewById(R.id.tableSurebet);
                  result.removeAllViews();
                  result.setStretchAllColumns(true);
                  result.setShrinkAllColumns(true);

                  Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_clearComplete), Toast.LENGTH_SHORT).show();

                  RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelMain);
                  layoutEdit.setVisibility(View.VISIBLE);
                  RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.panelEdit);
                  layout2.setVisibility(View.GONE);

            } else {
                Toast.makeText(surebet.this, getResources().getString(R.string.progression_error_clearUncomplete), Toast.LENGTH_SHORT).show();
            }
        }
		});
		
		button = (Button) findViewById(R.id.surebet_btn_Save);
		button.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
            // checkData only ever sets these flags to true, so they are cleared first. Otherwise
            // legs from a previously loaded system would be saved again. The win buttons act on
            // the loaded system's legs, so those come back once the form's legs are read.
            boolean loaded1 = isBet1, loaded2 = isBet2, loaded3 = isBet3;
            isBet1 = false; isBet2 = false; isBet3= false;
            boolean wynik = checkData();
            boolean leg1 = isBet1, leg2 = isBet2, leg3 = isBet3;
            isBet1 = loaded1; isBet2 = loaded2; isBet3 = loaded3;

            // Nothing is stored unless checkData passed; its toasts have already said why.
            if(wynik) {

                String nameSystem = "", descSystem = "";
                boolean isValid = true;
                EditText t = (EditText) findViewById(R.id.editName);
                // A missing name or description shows a message, and nothing is stored.
                if (t.getText() != null && !t.getText().toString().equals("")) {
                    nameSystem = t.getText().toString();
                } else {
                    isValid = false;
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_NameEmpty), Toast.LENGTH_SHORT).show();
                }
                EditText te = (EditText) findViewById(R.id.editDescription);
                if (te.getText() != null && !te.getText().toString().equals("")) {
                    descSystem = te.getText().toString();
                } else {
                    isValid = false;
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_DescritpionEmpty), Toast.LENGTH_SHORT).show();
                }

                // All legs of one save get the same timestamp string, formatted from the device
                // clock in the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String d = dateFormat.format(date);

                // The adapter opened here is replaced by the lookup below, which closes it and
                // opens a fresh one; the inserts use that fresh adapter.
                if (betAdapter == null) {
                    betAdapter = new BetTaskDbAdapter(getApplicationContext());
                }
                betAdapter.open();

                boolean wolnaSystem = true;
                // Looks for rows already stored under this system name. If any row is found,
                // wolnaSystem becomes false, nothing is inserted and the name-taken message is
                // shown.
                getAllBets(0, nameSystem, null);
                if (betCursor != null && betCursor.moveToFirst()) {
                    wolnaSystem = false;
                }

                if (wolnaSystem) {
                    long idInsert = 0;

                    // Stores one row per leg, with the description suffixed " B1", " B2" or " B3"
                    // so that loadBets can tell the legs apart. The stored profit is what that
                    // leg's win would leave. With odds 2.10 and 2.05 and 100 staked on leg 1, leg
                    // 2's stake is 102.44, so leg 1 stores 100 × 2.10 − 202.44 = 7.56 and leg 2
                    // stores 102.44 × 2.05 − 202.44 ≈ 7.56.
                    if (isValid && leg1) {
                        idInsert = betAdapter.insertBet(
                                0,
                                nameSystem,
                                descSystem + " B1",
                                d,
                                cash1,
                                odds1,
                                (cash1 * odds1 - cash1 - cash2 - cash3),
                                autoicrement
                        );
                    }
                    if (isValid && leg2) {
                        idInsert = betAdapter.insertBet(
                                0,
                                nameSystem,
                                descSystem + " B2",
                                d,
                                cash2,
                                odds2,
                                (cash2 * odds2 - cash1 - cash2 - cash3),
                                autoicrement
                        );
                    }
                    if (isValid && leg3) {
                        idInsert = betAdapter.insertBet(
                                0,
                                nameSystem,
                                descSystem + " B3",
                                d,
                                cash3,
                                odds3,
                                (cash3 * odds3 - cash1 - cash2 - cash3),
                                autoicrement
                        );
                    }
                    if (betAdapter != null) {
                        betAdapter.close();
                    }

                    // idInsert is the id of the last row inserted, or 0 when isValid stopped every
                    // insert. A positive id reloads the new system into the table and returns to
                    // the main panel.
                    if (idInsert > 0) {
                        Toast.makeText(surebet.this,
                                getResources().getString(R.string.progression_error_saveComplete), Toast.LENGTH_SHORT).show();

                        refleshLoadedBet(nameSystem);

                        RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
                        layoutNew.setVisibility(View.GONE);
                        RelativeLayout layoutEdit = (RelativeLayout) findViewById(R.id.panelMain);
                        layoutEdit.setVisibility(View.VISIBLE);

                    } else {
                        Toast.makeText(surebet.this,
                                getResources().getString(R.string.progression_error_saveUncomplete), Toast.LENGTH_SHORT).show();
                    }
                 }else{
                     Toast.makeText(surebet.this,
                             getResources().getString(R.string.progression_error_saveUncompleteName), Toast.LENGTH_SHORT).show();
                 }
            }
		}
		});
		
		button = (Button) findViewById(R.id.surebet_btn_Check);
		button.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View arg0) { 
			 // Check only shows the result; the win buttons keep the legs of the loaded system.
			 boolean loaded1 = isBet1, loaded2 = isBet2, loaded3 = isBet3;
			 checkData() ;
			 isBet1 = loaded1; isBet2 = loaded2; isBet3 = loaded3;
		  }
	    });
			
		button = (Button) findViewById(R.id.surebet_btn_toMainEdit);
		button.setOnClickListener(new OnClickListener() {
		  @Override
		  public void onClick(View arg0) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.panelMain);
			layout.setVisibility(View.VISIBLE);
				
			RelativeLayout layoutNew = (RelativeLayout) findViewById(R.id.panelNew);
			layoutNew.setVisibility(View.GONE);
		   }
	     });		
	}

    /**
     * Validates the form and computes the arbitrage, leaving the results in the shared fields and
     * writing derived stakes back into the stake fields. For each checked leg it sets isBetN,
     * checks the selected odds field and counts it. With at least two counted legs it computes
     * surb, the stake shares, the stakes derived from the one fixed stake and the profit, then
     * shows the margin. It returns false if any check failed, even though some fields may already
     * have been updated, and each failure shows a toast.
     */
    private boolean checkData() {

        boolean wynik = true;
        countChecked = 0;
        // "0" marks a leg whose odds were not read. The tests below compare against this literal
        // by reference, so a string read from a field never matches it.
        String textValue1 = "0", textValue2 = "0", textValue3= "0";

        checkbox1 =  (CheckBox) findViewById(R.id.surebet_check1);
        // The checkbox decides whether leg 1 takes part. isBet1 is set before the odds are
        // validated, so a checked leg with bad odds is still flagged.
        if(checkbox1.isChecked()){
            isBet1 = true;
            radio1_1 = (RadioButton) findViewById(R.id.surebet_rbtn1_1);
            if(radio1_1.isChecked()){
                text1 = (EditText) findViewById(R.id.surebet_editText1_1);
                if(text1.getText() != null && !text1.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text1.getText().toString()))
                    countChecked ++;
                    else{
                        Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetOneEmpty), Toast.LENGTH_SHORT).show();
                        wynik = false;
                    }
                }
                radio2_1 = (RadioButton) findViewById(R.id.surebet_rbtn2_1);
                if(radio2_1.isChecked()){
                    text1 = (EditText) findViewById(R.id.surebet_editText2_1);
                    if(text1.getText() != null && !text1.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text1.getText().toString()))
                        countChecked ++;
                    else{
                        Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetOneEmpty), Toast.LENGTH_SHORT).show();
                        wynik = false;
                    }
                }
                radio3_1 = (RadioButton) findViewById(R.id.surebet_rbtn3_1);
                if(radio3_1.isChecked()){
                    text1 = (EditText) findViewById(R.id.surebet_editText3_1);
                    if(text1.getText() != null && !text1.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text1.getText().toString()))
                        countChecked ++;
                    else{
                        Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetOneEmpty), Toast.LENGTH_SHORT).show();
                        wynik = false;
                    }
                }
                // text1 now refers to the field of the last checked radio, and that field alone
                // supplies leg 1's odds; an invalid value leaves textValue1 at "0".
                if(text1.getText() != null && !text1.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text1.getText().toString()))
                    textValue1 = text1.getText().toString();
            }

        checkbox2 =  (CheckBox) findViewById(R.id.surebet_check2);
        if(checkbox2.isChecked()){
            isBet2 = true;
            radio1_2 = (RadioButton) findViewById(R.id.surebet_rbtn1_2);
            if(radio1_2.isChecked()){
                text2 = (EditText) findViewById(R.id.surebet_editText1_2);
                if(text2.getText() != null && !text2.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text2.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetTwoEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radio2_2 = (RadioButton) findViewById(R.id.surebet_rbtn2_2);
            if(radio2_2.isChecked()){
                text2 = (EditText) findViewById(R.id.surebet_editText2_2);
                if(text2.getText() != null && !text2.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text2.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetTwoEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radio3_2 = (RadioButton) findViewById(R.id.surebet_rbtn3_2);
            if(radio3_2.isChecked()){
                text2 = (EditText) findViewById(R.id.surebet_editText3_2);
                if(text2.getText() != null && !text2.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text2.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetTwoEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            // As for leg 1, the last checked radio's field supplies leg 2's odds.
            if(text2.getText() != null && !text2.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text2.getText().toString()))
                textValue2 = text2.getText().toString();
        }

        checkbox3 =  (CheckBox) findViewById(R.id.surebet_check3);
        if(checkbox3.isChecked()){
            isBet3 = true;
            radio1_3 = (RadioButton) findViewById(R.id.surebet_rbtn1_3);
            if(radio1_3.isChecked()){
                text3 = (EditText) findViewById(R.id.surebet_editText1_3);
                if(text3.getText() != null && !text3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text3.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetThreeEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radio2_3 = (RadioButton) findViewById(R.id.surebet_rbtn2_3);
            if(radio2_3.isChecked()){
                text3 = (EditText) findViewById(R.id.surebet_editText2_3);
                if(text3.getText() != null && !text3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text3.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetThreeEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radio3_3 = (RadioButton) findViewById(R.id.surebet_rbtn3_3);
            if(radio3_3.isChecked()){
                text3 = (EditText) findViewById(R.id.surebet_editText3_3);
                if(text3.getText() != null && !text3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text3.getText().toString()))
                    countChecked ++;
                else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_BetThreeEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            // As for leg 1, the last checked radio's field supplies leg 3's odds.
            if(text3.getText() != null && !text3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(text3.getText().toString()))
                textValue3 = text3.getText().toString();
        }

        // Fewer than two valid legs cannot form a surebet, so the calculation is skipped and the
        // previous results stay in the fields.
        if(countChecked < 2){
            Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CheckLessThenTwo), Toast.LENGTH_SHORT).show();
            wynik = false;
        }else{
            // Reset so that a leg dropped since the last check contributes 0 odds, a 0 share and a
            // 0 stake.
            odds1 = 0.0;
            odds2 = 0.0;
            odds3 = 0.0;
            proc1 = 0.0;
            proc2 = 0.0;
            proc3 = 0.0;
            surb = 0.0;
            cash1 = 0.0;
            cash2 = 0.0;
            cash3 = 0.0;
            profit = 0.0;

            if(textValue1 != "0"){
                odds1 = Double.parseDouble(textValue1);
            }
            if(textValue2 != "0"){
                odds2 = Double.parseDouble(textValue2);
            }
            if(textValue3 != "0"){
                odds3 = Double.parseDouble(textValue3);
            }

            // With two legs, the pair with nonzero odds is used. The shares are the inverse odds
            // scaled by 1/surb, so they sum to 1. For example, odds 2.10 and 2.05 give surb =
            // 0.47619 + 0.48780 = 0.96399, proc1 = 1.03735 / 2.10 = 0.49398 and proc2 = 1.03735 /
            // 2.05 = 0.50603.
            if(countChecked == 2){
                if(odds1 != 0 && odds2 !=0){
                    surb = 1/odds1+1/odds2;
                    proc1 = (1/surb)/odds1;
                    proc2 = (1/surb)/odds2;
                }else if(odds1 != 0 && odds3 !=0){
                    surb = 1/odds1+1/odds3;
                    proc1 = (1/surb)/odds1;
                    proc3 = (1/surb)/odds3;
                }else if(odds2 != 0 && odds3 !=0){
                    surb = 1/odds2+1/odds3;
                    proc2 = (1/surb)/odds2;
                    proc3 = (1/surb)/odds3;
                }
            }else{
                // With three counted legs, all three odds enter the sum and each leg gets its
                // share.
                surb = 1/odds1+1/odds2+1/odds3;
                proc1 = (1/surb)/odds1;
                proc2 = (1/surb)/odds2;
                proc3 = (1/surb)/odds3;
            }

            // Only the stake whose radio is checked is read. Commas become dots first, so both
            // 12,5 and 12.5 parse as 12.5. The other stake fields are overwritten below.
            radioCash1 = (RadioButton) findViewById(R.id.surebet_rbtnRate_1);
            if(radioCash1.isChecked()){
                textCash1 = (EditText) findViewById(R.id.surebet_editTextRate_1);
                if(textCash1.getText() != null && !textCash1.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(textCash1.getText().toString().replace(',', '.')))
                {
                    cash1 = Double.parseDouble(textCash1.getText().toString().replace(',', '.'));
                } else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashOneEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radioCash2 = (RadioButton) findViewById(R.id.surebet_rbtnRate_2);
            if(radioCash2.isChecked()){
                textCash2 = (EditText) findViewById(R.id.surebet_editTextRate_2);
                if(textCash2.getText() != null && !textCash2.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(textCash2.getText().toString().replace(',', '.')))
                {
                    cash2 = Double.parseDouble((textCash2.getText().toString()).replace(',', '.'));
                } else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashTwoEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            radioCash3 = (RadioButton) findViewById(R.id.surebet_rbtnRate_3);
            if(radioCash3.isChecked()){
                textCash3 = (EditText) findViewById(R.id.surebet_editTextRate_3);
                if(textCash3.getText() != null && !textCash3.getText().toString().equals("") && new PlayBetsLogic().isDoubleNumber(textCash3.getText().toString().replace(',', '.')))
                {
                    cash3 = Double.parseDouble((textCash3.getText().toString()).replace(',', '.'));
                } else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashThreeEmpty), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }

            // Margin in percent. A surb of 0.96399 gives (1 − 0.96399) × 100 = 3.6 and counts as a
            // surebet; a sum of 1 or more gives a margin of zero or less.
            double surbProc = (1 - surb) * 100;

            // The other stakes are scaled by the ratio of shares, which equals the inverse ratio
            // of the odds, so each used leg pays out the same. With 100 fixed on leg 1, proc1
            // 0.49398 and proc2 0.50603, cash2 = 100 × 0.50603 / 0.49398 = 102.44, an unused leg 3
            // gets 0, and profit = 210 − 100 − 102.44 = 7.56. A fixed leg with a share of 0 is
            // rejected.
            if(radioCash1.isChecked()){
                if(proc1 > 0){
                    //Przeliczam pozostałe kwoty zakładów
                    cash2 = (cash1 * proc2) / proc1;
                    textCash2 = (EditText) findViewById(R.id.surebet_editTextRate_2);
                    // Written with two decimals in the default locale, which may use a comma; the
                    // comma replacement above lets the next check read the value back.
                    textCash2.setText(String.format("%1.2f",cash2));
                    cash3 = (cash1 * proc3) / proc1;
                    textCash3 = (EditText) findViewById(R.id.surebet_editTextRate_3);
                    textCash3.setText(String.format("%1.2f",cash3));

                    profit = (cash1*odds1)-cash1-cash2-cash3;

                }else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashProcZero), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            // Same derivation with leg 2's stake fixed.
            if(radioCash2.isChecked()){
                if(proc2 > 0){
                    cash1 = (cash2 * proc1) / proc2;
                    textCash1 = (EditText) findViewById(R.id.surebet_editTextRate_1);
                    textCash1.setText(String.format("%1.2f",cash1));
                    cash3 = (cash2 * proc3) / proc2;
                    textCash3 = (EditText) findViewById(R.id.surebet_editTextRate_3);
                    textCash3.setText(String.format("%1.2f",cash3));

                    profit = (cash2*odds2)-cash1-cash2-cash3;
                }else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashProcZero), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }
            // Same derivation with leg 3's stake fixed.
            if(radioCash3.isChecked()){
                if(proc3 > 0){
                    cash1 = (cash3 * proc1) / proc3;
                    textCash1 = (EditText) findViewById(R.id.surebet_editTextRate_1);
                    textCash1.setText(String.format("%1.2f",cash1));
                    cash2 = (cash3 * proc2) / proc3;
                    textCash2 = (EditText) findViewById(R.id.surebet_editTextRate_2);
                    textCash2.setText(String.format("%1.2f",cash2));

                    profit = (cash3*odds3)-cash1-cash2-cash3;
                }else{
                    Toast.makeText(surebet.this, getResources().getString(R.string.surebet_error_CashProcZero), Toast.LENGTH_SHORT).show();
                    wynik = false;
                }
            }

            // A positive margin uses the win style and any other margin the lost style. Both show
            // the margin with one decimal and the profit with two.
            if(surbProc > 0){
                String resText = getResources().getString(R.string.surebet__result_Yes)+" "+ String.format("%1.1f", surbProc)+"% \n"+
                        getResources().getString(R.string.surebet__result_Profil) + " " + String.format("%1.2f", profit);
                TextView resVal = (TextView) findViewById(R.id.surebet_lable_ResultValue);
                resVal.setTextAppearance(getApplicationContext(), R.style.TextViewBetWin);
                resVal.setText(resText);
            }else{
                String resText = getResources().getString(R.string.surebet__result_No)+" "+ String.format("%1.1f", surbProc)+"% \n"+
                        getResources().getString(R.string.surebet__result_Profil) + " " + String.format("%1.2f", profit);
                TextView resVal = (TextView) findViewById(R.id.surebet_lable_ResultValue);
                resVal.setTextAppearance(getApplicationContext(), R.style.TextViewBetLost);
                resVal.setText(resText);
            }
        }
        return wynik;
    }
	
	/**
	 * Queries with the given system id, keeps the cursor in betCursor and rebuilds the spinner
	 * from it; bets is only created here, not filled.
	 */
	private void getAllBets(long idSystem) {
        if (bets == null) bets = new ArrayList<BetTask>();

        betCursor = getAllEntriesFromDb(idSystem);
        updateBetList();
    }

    /**
     * Unlike the one-argument version, this leaves the spinner untouched. Neither changes the legs
     * in bets, which loadBets clears and fills from betCursor.
     */
    private void getAllBets(long idSystem, String System, String Name) {
        if (bets == null) bets = new ArrayList<BetTask>();
        betCursor = getAllEntriesFromDb(idSystem, System, Name);
    }

    /**
     * Closes the adapter of the previous lookup first, so that only the latest one stays open. The
     * new adapter is left open because the returned cursor reads through it, and onDestroy closes
     * it.
     */
    private Cursor getAllEntriesFromDb(long idSystem) {
        if (betAdapter != null) {
            betAdapter.close();
        }
        betAdapter = null;

        if (betAdapter == null) {
            betAdapter = new BetTaskDbAdapter(getApplicationContext());
            betAdapter.open();
            betCursor = betAdapter.getAllBets(idSystem);
        }

        if (betCursor != null) {
            // startManagingCursor ties the cursor to the activity's lifecycle. moveToFirst leaves
            // it on the first row, and callers that loop call moveToFirst again anyway.
            startManagingCursor(betCursor);
            betCursor.moveToFirst();
        }
        return betCursor;
    }

    /**
     * Same as the one-argument version, but the adapter also filters by system and name; Save and
     * loadBets pass a null name.
     */
    private Cursor getAllEntriesFromDb(long idSystem, String System, String Name) {
        if (betAdapter != null) {
            betAdapter.close();
        }
        betAdapter = null;

        if (betAdapter == null) {
            betAdapter = new BetTaskDbAdapter(getApplicationContext());
            betAdapter.open();
            betCursor = betAdapter.getAllBets(idSystem, System, Name);
        }

        if (betCursor != null) {
            startManagingCursor(betCursor);
            betCursor.moveToFirst();
        }
        return betCursor;

    }

    /**
     * Fills bets with the rows of one system in cursor order and records the position that holds
     * each leg.
     */
    private void loadBets(String systemName) {

        if (bets != null) {
            bets.clear();
        }

        // This lookup replaces betCursor and betAdapter, so an earlier cursor is not read here.
        getAllBets(0, systemName, null);

        // An empty result leaves bets empty and the idBet values unchanged.
        if (betCursor != null && betCursor.moveToFirst()) {
            int i=0;
            do {
                long id = betCursor.getLong(BetTaskDbAdapter.ID_COLUMN);
                long id_system = betCursor.getLong(BetTaskDbAdapter.ID_SYSTEM_COLUMN);
                String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
                String name = betCursor.getString(BetTaskDbAdapter.NAME_COLUMN);
                String dateString = betCursor.getString(BetTaskDbAdapter.DATE_COLUMN);
                double bet = betCursor.getDouble(BetTaskDbAdapter.BET_COLUMN);
                double rate = betCursor.getDouble(BetTaskDbAdapter.RATE_COLUMN);
                double profit = betCursor.getDouble(BetTaskDbAdapter.PROFIT_COLUMN);
                boolean completed;
                if(betCursor.getInt(BetTaskDbAdapter.COMPLETED_COLUMN)>0) {completed = true;}
                else{completed = false;}
                // bet, profit and autoicrement here are locals that shadow the fields, so reading
                // rows leaves the fields' values unchanged. A stored int above 0 reads as true.
                boolean autoicrement = betCursor.getInt(BetTaskDbAdapter.AUTOICREMENT_COLUMN)>0;

                bets.add(new BetTask(id, id_system, system, name, dateString, bet, rate, profit, completed, autoicrement));

                // The last two characters of the name identify the leg, matching the " B1" to "
                // B3" suffixes that Save appends; names must be at least two characters long, as
                // Save's are. If two rows end the same way, the later position is kept.
                if(name.substring(name.length()-2, name.length()).equals("B1")){ idBet1 = i;}
                if(name.substring(name.length()-2, name.length()).equals("B2")){ idBet2 = i;}
                if(name.substring(name.length()-2, name.length()).equals("B3")){ idBet3 = i;}
                // i counts rows in the same order as bets.add, so each idBetN is a valid position
                // in bets.
                i++;
            } while (betCursor.moveToNext());
        }
    }

    /**
     * Loads one system into bets and the on-screen table and enables the buttons that fit it; a
     * null name takes the spinner's selected item. Afterwards isBet1..3 and idBet1..3 describe the
     * loaded legs, and bet holds the system's last row.
     */
    private void refleshLoadedBet(String systemName){

        // Cleared first so that flags from a previously loaded system cannot survive; below they
        // are set again only for the legs that are found.
        idBet1 = 0; idBet2 = 0; idBet3 = 0;
        isBet1 = false; isBet2 = false; isBet3 = false;

        betSpinner = (Spinner) findViewById(R.id.spinner1);
        String text;
        if(systemName == null) {
            // The spinner's adapter is built from String arrays in updateBetList, so the selected
            // item casts to String.
            text = (String) betSpinner.getItemAtPosition(betSpinner.getSelectedItemPosition());
        }else{
            text = systemName;
        }

        loadBets(text);
        // Takes the last row; the loop below reassigns bet to each row in turn and ends on this
        // same row.
        bet = bets.get(bets.size()-1);

        Toast.makeText(surebet.this, text, Toast.LENGTH_SHORT).show();

        button = (Button) findViewById(R.id.surebet_btn_edit);
        button.setEnabled(true);
        button.setTextColor(Color.WHITE);

        // Each appended piece is label;value followed by "_". Splitting on "_" and then on ";"
        // turns each leg into seven two-column rows: date, system, match, stake, odds, profit and
        // completed.
        StringBuilder sb = new StringBuilder();
        String nDate = getResources().getString(R.string.progression_table_nameDate);
        String nSystem = getResources().getString(R.string.progression_table_nameSystem);
        String nMatch = getResources().getString(R.string.progression_table_nameMatch);
        String nRate = getResources().getString(R.string.progression_table_nameRate);
        String nAKO = getResources().getString(R.string.progression_table_nameAKO);
        String nProfit = getResources().getString(R.string.progression_table_nameProfit);
        String nSystemComplete = getResources().getString(R.string.progression_table_nameSystemComplete);

        for(int i = 0; i < bets.size(); i++) {
            bet = bets.get(i);
            sb.append(nDate+";"+ bet.getDate() +"_");
            sb.append(nSystem+";"+ bet.getSystem() +"_");
            sb.append(nMatch+";"+ bet.getName() +"_");
            // isBetN is set from the name's last two characters, the same test loadBets uses for
            // idBetN.
            if(bet.getName().substring(bet.getName().length()-2, bet.getName().length()).equals("B1")){ isBet1=true;}
            if(bet.getName().substring(bet.getName().length()-2, bet.getName().length()).equals("B2")){ isBet2=true;}
            if(bet.getName().substring(bet.getName().length()-2, bet.getName().length()).equals("B3")){ isBet3=true;}
            // Stake and profit are shown with two decimals and odds with three, in the default
            // locale.
            String sBet = String.format("%.2f", bet.getBet());
            sb.append(nRate+";"+ sBet +"_");
            String sAKO = String.format("%.3f", bet.getRate());
            sb.append(nAKO+";"+ sAKO +"_");
            String sProfit = String.format("%.2f", bet.getProfit());
            sb.append(nProfit+";"+ sProfit +"_");

            String resYes = getResources().getString(R.string.main_yes);
            String resNo = getResources().getString(R.string.main_no);
            if(bet.isCompleted())
                sb.append(nSystemComplete+";"+ resYes +"_");
            else
                sb.append(nSystemComplete+";"+ resNo +"_");
        }
        String s  = sb.toString();
        // split drops trailing empty strings, so the final "_" adds no empty row.
        String[] rows = s.split("_");

        TableLayout result = (TableLayout) findViewById(R.id.tableSurebet);
        // The old rows are removed so that a reload replaces the table rather than adding to it.
        result.removeAllViews();
        result.setStretchAllColumns(true);
        result.setShrinkAllColumns(true);

        for (int i = 0; i < rows.length; i++) {
            String row = rows[i];
            TableRow tableRow = new TableRow(getApplicationContext());
            tableRow.setGravity(Gravity.RIGHT);

            String[] cols = row.split(";");
            for (int j = 0; j < cols.length; j++) {
                String col = cols[j];

                TextView columsView = new TextView(getApplicationContext());
                // "%1s" only sets a minimum width of one character, so the text is shown unchanged
                // unless it is empty.
                columsView.setText(String.format("%1s", col));
                columsView.setPadding(0,0,0,0);
                tableRow.addView(columsView);
            }
            result.addView(tableRow);
        }

        // The last row's completed flag stands for the whole system, because the win handlers mark
        // the loaded legs completed together. A completed system keeps every win button disabled;
        // otherwise a win button is enabled only when its leg exists.
        if(bet.isCompleted()){
            button = (Button)findViewById(R.id.surebet_btn_win1);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);

            button = (Button)findViewById(R.id.surebet_btn_win2);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);

            button = (Button)findViewById(R.id.surebet_btn_win3);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }else {
            button = (Button) findViewById(R.id.surebet_btn_win1);
            if (isBet1) {
                button.setEnabled(true);
                button.setTextColor(Color.WHITE);
            } else {
                button.setEnabled(false);
                button.setTextColor(Color.GRAY);
            }
        button = (Button) findViewById(R.id.surebet_btn_win2);
        if (isBet2) {
            button.setEnabled(true);
            button.setTextColor(Color.WHITE);
        } else {
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }
        button = (Button) findViewById(R.id.surebet_btn_win3);
        if (isBet3) {
            button.setEnabled(true);
            button.setTextColor(Color.WHITE);
        } else {
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }
        }
    }

    /**
     * Builds the spinner from the distinct system names, in the order the cursor first returns
     * them. Only the system column is used here.
     */
    private void updateBetList() {

        ArrayList<String> listSpinner = new ArrayList<String>();

        if (betCursor != null && betCursor.moveToFirst()) {
            do {
                String system = betCursor.getString(BetTaskDbAdapter.SYSTEM_COLUMN);
                // Keeps the first occurrence of each system name, so the spinner lists each name
                // once.
                if(!listSpinner.contains(system)) {
                    listSpinner.add(system);
                }
            } while (betCursor.moveToNext());
        }

        if (!listSpinner.isEmpty()) {

            // Copied into an array for the ArrayAdapter. Load is enabled because the spinner now
            // holds stored system names.
            String[] dataSpinner = new String[listSpinner.size()];
            for(int i =0; i< listSpinner.size(); i++){
                dataSpinner[i] = listSpinner.get(i);
            }
            betSpinner = (Spinner) findViewById(R.id.spinner1);
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, dataSpinner);
            betSpinner.setAdapter(adapter);
            button = (Button) findViewById(R.id.surebet_btn_load);
            button.setEnabled(true);
            button.setTextColor(Color.WHITE);
        }else{
            // With no stored systems the spinner shows a single placeholder entry instead of being
            // empty, and Load is disabled, since the placeholder names no stored system.
            String[] dataSpinner = {"TEST"};
            betSpinner = (Spinner) findViewById(R.id.spinner1);
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, dataSpinner);
            betSpinner.setAdapter(adapter);
            button = (Button) findViewById(R.id.surebet_btn_load);
            button.setEnabled(false);
            button.setTextColor(Color.GRAY);
        }
     }
}
