/*
 * Robolectric tests of the launcher screen. Each test starts the screen from the package's launch
 * intent, then taps buttons and menu items and answers dialogs through the Screens helpers. Bets
 * are written straight into the database with store before a tap and counted afterwards with rows.
 * The statistics tests rely on each test starting with no stored bets.
 */
package net.valnelio.calculator.playbets;

import static net.valnelio.calculator.playbets.Screens.answerYes;
import static net.valnelio.calculator.playbets.Screens.click;
import static net.valnelio.calculator.playbets.Screens.dialogHtml;
import static net.valnelio.calculator.playbets.Screens.openDb;
import static net.valnelio.calculator.playbets.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private PlayBetsCalculatorActivity main;

    @Before
    public void startFromLauncher() {
        // Resolving the intent through the package manager fails every test early when the
        // manifest names no launcher activity, or names another class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.valnelio.calculator.playbets");
        assertNotNull("the manifest declares a launcher activity", launch);
        assertEquals(PlayBetsCalculatorActivity.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(PlayBetsCalculatorActivity.class, launch).setup().get();
    }

    @Test
    public void startShowsTheButtonsTheMenuAndTheBanner() {
        assertEquals("Progression", Screens.text(main, R.id.main_btn_Progression));
        assertEquals("1-3-2-6", Screens.text(main, R.id.main_btn_1326));
        assertTrue(Screens.shown(main, R.id.tappx_banner));
        Menu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        for (int item : new int[] {R.id.main_about, R.id.main_clear, R.id.main_exit, R.id.main_statistics}) {
            assertNotNull(menu.findItem(item));
        }
    }

    @Test
    public void freeButtonsStartTheirScreens() {
        assertStarts(R.id.main_btn_Progression, progression.class);
        assertStarts(R.id.main_btn_BigProgression, bigProgression.class);
        assertStarts(R.id.main_btn_SurebetCalculator, surebet.class);
    }

    @Test
    public void proButtonsShowTheProDialogAndStartNothing() {
        // Each PRO button must open a dialog titled PRO version and start no activity; the dialog
        // shadow is reset per button so an older dialog cannot pass the check.
        for (int button : new int[] {R.id.main_btn_Fibonacci, R.id.main_btn_Labouchere, R.id.main_btn_1326, R.id.main_btn_Oscar}) {
            ShadowAlertDialog.reset();
            click(main, button);
            assertEquals("PRO version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertTrue(dialogHtml().contains("PRO version"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void statisticsCountAndSumAllStoredBets() {
        BetTaskDbAdapter db = openDb();
        // The expected figures follow from these rows: four bets; two closed with a profit above
        // zero, so a win rate of 2/4 = 50%; one open bet holding 25; stakes 10+10+10+25 = 55;
        // winnings 20+0+20 = 40 from closed rows only, leaving out the open row's 50; and 40/55 =
        // 72.73% per stake.
        store(db, 1, 10, 20, true);
        store(db, 1, 10, 0, true);
        store(db, 6, 10, 20, true);
        store(db, 0, 25, 50, false);
        db.close();

        click(main, R.id.main_btn_Statistics);

        String html = dialogHtml();
        assertRow(html, "Bets", "4");
        assertRow(html, "Bets won", "2");
        assertRow(html, "Win rate", "50.00&#37;");
        assertRow(html, "Bets in game", "1");
        assertRow(html, "Cash in game", "25.00");
        assertRow(html, "Stakes total", "55.00");
        assertRow(html, "Winnings", "40.00");
        assertRow(html, "Winnings per stake", "72.73&#37;");
    }

    @Test
    public void statisticsOfAnEmptyDatabaseShowZeros() {
        // With no rows every count and sum is zero, and both percentages, whose divisors are then
        // zero, must still show 0.00%.
        shadowOf(main).clickMenuItem(R.id.main_statistics);

        String html = dialogHtml();
        assertRow(html, "Bets", "0");
        assertRow(html, "Win rate", "0.00&#37;");
        assertRow(html, "Cash in game", "0.00");
        assertRow(html, "Winnings per stake", "0.00&#37;");
    }

    @Test
    public void aboutShowsWhatTheAppDoes() {
        shadowOf(main).clickMenuItem(R.id.main_about);

        assertTrue(dialogHtml().contains("six staking systems"));
    }

    @Test
    public void clearAnsweredYesDeletesEveryBet() {
        BetTaskDbAdapter db = openDb();
        store(db, 1, 10, 20, false);
        store(db, 0, 10, 20, true);
        db.close();

        shadowOf(main).clickMenuItem(R.id.main_clear);
        // Two rows are still stored while the dialog is open, so clearing waits for the Yes
        // answer.
        assertEquals(2, rows(-1));
        answerYes();

        assertEquals(0, rows(-1));
    }

    @Test
    public void backAsksToExitAndExitAnsweredYesCloses() {
        // Back only asks: a dialog shows, and the activity keeps running until Exit is answered
        // with Yes.
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.main_exit);
        answerYes();

        assertTrue(main.isFinishing());
    }

    /**
     * Builds the target activity from the intent the tap started, so the started screen must also
     * get through setup.
     */
    private void assertStarts(int button, Class<?> screen) {
        click(main, button);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), started).setup().get());
    }

    /**
     * insertBet always stores the bet as not closed; updateBet with the same values then sets the
     * closed flag. The name is "S" plus the system id.
     */
    private static void store(BetTaskDbAdapter db, long idSystem, double stake, double profit, boolean closed) {
        long id = db.insertBet(idSystem, "S" + idSystem, "bet", "2026-12-01 10:00:00", stake, 2.0, profit, false);
        db.updateBet(id, idSystem, "S" + idSystem, "bet", "2026-12-01 10:00:00", stake, 2.0, profit, closed, false);
    }

    private static void assertRow(String html, String label, String value) {
        // Label and value must sit in adjacent cells of one row; the failure message carries the
        // whole HTML.
        assertTrue(label + " = " + value + " in " + html,
                html.contains("<td><b>" + label + "</b></td><td>" + value + "</td>"));
    }
}
