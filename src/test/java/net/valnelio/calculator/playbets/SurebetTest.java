/*
 * Robolectric tests of the surebet screen. twoLegs ticks two outcomes and fills in their odds and
 * one fixed stake. Check then fills in the other stake and the result label, or shows a toast
 * naming the first missing input. The save test stores a surebet as one row per leg under system
 * id 0, reloads it in a fresh activity, settles it with a win button and clears it.
 */
package net.valnelio.calculator.playbets;

import static net.valnelio.calculator.playbets.Screens.click;
import static net.valnelio.calculator.playbets.Screens.enabled;
import static net.valnelio.calculator.playbets.Screens.openDb;
import static net.valnelio.calculator.playbets.Screens.rows;
import static net.valnelio.calculator.playbets.Screens.shown;
import static net.valnelio.calculator.playbets.Screens.text;
import static net.valnelio.calculator.playbets.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurebetTest {

    /**
     * A stake of 100 at 2.0 returns 200, so outcome 2 needs 200 / 2.5 = 80.00; stakes total 180,
     * profit 200 - 180 = 20.00, and the margin is 1 - (1/2.0 + 1/2.5) = 10.0%.
     */
    @Test
    public void checkSplitsTheStakesAndShowsMarginAndProfit() {
        Activity screen = twoLegs();
        click(screen, R.id.surebet_btn_Check);

        assertEquals("80.00", text(screen, R.id.surebet_editTextRate_2));
        assertEquals("Surebet, margin 10.0% \nProfit 20.00", text(screen, R.id.surebet_lable_ResultValue));
    }

    @Test
    public void checkUsesTheOddsOfTheCheckedRadioAndSaysWhatIsMissing() {
        Activity screen = open();
        // With one outcome ticked, Check has nothing to balance and only shows a toast.
        click(screen, R.id.surebet_check1);
        type(screen, R.id.surebet_editText1_1, "2.0");
        click(screen, R.id.surebet_btn_Check);
        assertEquals("Tick at least two outcomes with odds.", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.surebet_check2);
        type(screen, R.id.surebet_editText1_2, "1.5");
        type(screen, R.id.surebet_editText3_2, "1.8");
        // Outcome 2 has odds in two fields; the third radio is checked, so 1.8, not 1.5, is used.
        click(screen, R.id.surebet_rbtn3_2);
        click(screen, R.id.surebet_btn_Check);
        assertEquals("Enter the stake of outcome 1.", ShadowToast.getTextOfLatestToast());
        // A lone "." is no number, so the odds of outcome 1 count as missing; further on, a "."
        // stake counts as a missing stake.
        type(screen, R.id.surebet_editText1_1, ".");
        click(screen, R.id.surebet_btn_Check);
        assertTrue(ShadowToast.showedToast("Enter the odds of outcome 1."));
        type(screen, R.id.surebet_editText1_1, "2.0");
        type(screen, R.id.surebet_editTextRate_1, ".");
        click(screen, R.id.surebet_btn_Check);
        assertEquals("Enter the stake of outcome 1.", ShadowToast.getTextOfLatestToast());

        // A stake of 90 at 2.0 returns 180, so outcome 2 needs 180 / 1.8 = 100.00; stakes total
        // 190, profit -10.00, and 1/2.0 + 1/1.8 ≈ 1.056 gives -5.6%, which the label calls no
        // surebet.
        type(screen, R.id.surebet_editTextRate_1, "90");
        click(screen, R.id.surebet_btn_Check);
        assertEquals("100.00", text(screen, R.id.surebet_editTextRate_2));
        assertEquals("No surebet, margin -5.6% \nProfit -10.00", text(screen, R.id.surebet_lable_ResultValue));
    }

    @Test
    public void saveLoadWinAndClearASurebet() {
        Activity screen = twoLegs();
        click(screen, R.id.surebet_btn_toLoadPanel);
        assertFalse("nothing stored to load", enabled(screen, R.id.surebet_btn_load));
        click(screen, R.id.surebet_btn_toMain);
        click(screen, R.id.surebet_btn_new);
        type(screen, R.id.editDescription, "Final");
        click(screen, R.id.surebet_btn_Save);
        // A description without a name stores nothing; once the name is typed, both legs are
        // stored as rows of system id 0.
        assertEquals("nothing stored without a name", 0, rows(0));
        type(screen, R.id.editName, "Derby");
        click(screen, R.id.surebet_btn_Save);
        assertEquals(2, rows(0));
        assertTrue(shown(screen, R.id.panelMain));
        assertEquals(14, ((TableLayout) screen.findViewById(R.id.tableSurebet)).getChildCount());

        // A fresh activity reads the saved surebet back from the database, and its load spinner
        // offers the saved name.
        Activity later = open();
        click(later, R.id.surebet_btn_toLoadPanel);
        assertEquals("Derby", ((Spinner) later.findViewById(R.id.spinner1)).getSelectedItem());
        click(later, R.id.surebet_btn_load);
        // The load panel left without loading, a Check over three legs and a refused save leave the
        // loaded surebet's two legs as they are.
        click(later, R.id.surebet_btn_toLoadPanel);
        click(later, R.id.surebet_btn_toMain);
        click(later, R.id.surebet_check1);
        click(later, R.id.surebet_check2);
        click(later, R.id.surebet_check3);
        type(later, R.id.surebet_editText1_1, "2.0");
        type(later, R.id.surebet_editText1_2, "3.0");
        type(later, R.id.surebet_editText1_3, "6.0");
        type(later, R.id.surebet_editTextRate_1, "100");
        click(later, R.id.surebet_btn_Check);
        click(later, R.id.surebet_btn_new);
        type(later, R.id.editName, "Derby");
        type(later, R.id.editDescription, "Replay");
        // The name is already used, so this save is refused and the count stays at two.
        click(later, R.id.surebet_btn_Save);
        assertEquals(2, rows(0));
        click(later, R.id.surebet_btn_toMainEdit);
        click(later, R.id.surebet_btn_edit);
        assertFalse("no third leg", enabled(later, R.id.surebet_btn_win3));
        // Winning leg 1 closes both rows: leg 1, named from the description plus " B1", gets 200 -
        // 180 = 20, and leg 2 gets 0.
        click(later, R.id.surebet_btn_win1);

        BetTaskDbAdapter db = openDb();
        Cursor legs = db.getAllBets(0);
        legs.moveToFirst();
        assertEquals("Final B1", legs.getString(BetTaskDbAdapter.NAME_COLUMN));
        assertEquals(20.0, legs.getDouble(BetTaskDbAdapter.PROFIT_COLUMN), 0.001);
        assertEquals(1, legs.getInt(BetTaskDbAdapter.COMPLETED_COLUMN));
        legs.moveToNext();
        assertEquals(0.0, legs.getDouble(BetTaskDbAdapter.PROFIT_COLUMN), 0.001);
        assertEquals(1, legs.getInt(BetTaskDbAdapter.COMPLETED_COLUMN));
        db.close();
        assertFalse(enabled(later, R.id.surebet_btn_win1));

        // Clear removes both rows without a dialog and returns to the main panel.
        click(later, R.id.surebet_btn_clear);
        assertEquals(0, rows(0));
        assertTrue(shown(later, R.id.panelMain));
    }

    private static Activity open() {
        return Robolectric.buildActivity(surebet.class).setup().get();
    }

    /** Outcome 1 at 2.0 with a fixed stake of 100, outcome 2 at 2.5. */
    private static Activity twoLegs() {
        Activity screen = open();
        click(screen, R.id.surebet_check1);
        click(screen, R.id.surebet_check2);
        type(screen, R.id.surebet_editText1_1, "2.0");
        type(screen, R.id.surebet_editText1_2, "2.5");
        type(screen, R.id.surebet_editTextRate_1, "100");
        return screen;
    }
}
