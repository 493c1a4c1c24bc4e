/*
 * Robolectric tests of the six staking-system screens, each built directly. The screens share
 * button and field ids, so newSeries, series and addNext can drive any of them. New then Save
 * opens a series with its first bet, Lost or Win settles the current bet, and Add then Save stakes
 * the next bet with the stake the screen offers. Stored rows are counted per system id, which is
 * the screen's index in SYSTEMS plus one. assertCounters reads the summary fields.
 */
package net.valnelio.calculator.playbets;

import static net.valnelio.calculator.playbets.Screens.answerYes;
import static net.valnelio.calculator.playbets.Screens.click;
import static net.valnelio.calculator.playbets.Screens.enabled;
import static net.valnelio.calculator.playbets.Screens.openDatabases;
import static net.valnelio.calculator.playbets.Screens.rows;
import static net.valnelio.calculator.playbets.Screens.shown;
import static net.valnelio.calculator.playbets.Screens.text;
import static net.valnelio.calculator.playbets.Screens.type;
import static net.valnelio.calculator.playbets.Screens.webData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The six system screens, each started directly (four of them sit behind the PRO gate), run a
 * series through their buttons as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemScreensTest {

    /** The six screens, each at the place of its system id less one. */
    private static final Class<?>[] SYSTEMS = {progression.class, fibonacci.class, labouchere.class,
            jtds.class, oscar.class, bigProgression.class};

    @Test
    public void progressionDoublesTheStakeAfterALossAndEndsOnAWin() {
        // A lost stake of 10 doubles to 20, and the win ends the series; a profit of 10.00 fits
        // -10 plus a gain of 20 on the stake of 20.
        Activity screen = open(progression.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_lost);
        assertEquals("20.00", addNext(screen, "Match 2"));
        click(screen, R.id.progression_btn_win);

        assertFalse(enabled(screen, R.id.progression_btn_add));
        assertCounters(screen, "Progression", "0", "2", "0", "1", "10.00");
        assertEquals(2, rows(1));
    }

    @Test
    public void bigProgressionAddsTheFirstStakeToTwiceTheLast() {
        Activity screen = open(bigProgression.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_lost);
        assertEquals("30.00", addNext(screen, "Match 2"));
        click(screen, R.id.progression_btn_lost);
        assertEquals("70.00", addNext(screen, "Match 3"));

        // Match 3 is still open, so one bet and one series count as open, and -110.00 = -10 - 30 -
        // 70 counts the open stake of 70 too.
        assertCounters(screen, "Big Progression", "1", "2", "1", "0", "-110.00");
        assertEquals(3, rows(6));
    }

    @Test
    public void fibonacciStepsForwardOnLossesAndTwoBackOnAWin() {
        // Losses step the stakes forward 10, 10, 20, and the win steps two back to 10; -10 - 10 +
        // 20 + 10 = 10.00 fits each win gaining its stake.
        Activity screen = open(fibonacci.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_lost);
        assertEquals("10.00", addNext(screen, "Match 2"));
        click(screen, R.id.progression_btn_lost);
        assertEquals("20.00", addNext(screen, "Match 3"));
        click(screen, R.id.progression_btn_win);
        assertEquals("10.00", addNext(screen, "Match 4"));
        click(screen, R.id.progression_btn_win);

        assertFalse("stepping back before the start ends the series", enabled(screen, R.id.progression_btn_add));
        assertCounters(screen, "Fibonacci", "0", "4", "0", "1", "10.00");
    }

    @Test
    public void labouchereStakesFirstPlusLastAndRewritesTheList() {
        Activity screen = open(labouchere.class);
        // The description is the list 1-2-3 and no stake is typed; the screen stakes first plus
        // last, 1 + 3 = 4.
        newSeries(screen, "1-2-3", null);
        assertTrue(webData(screen, R.id.webViewMain).contains("<td>4.00</td>"));
        click(screen, R.id.progression_btn_lost);
        // After the loss of 4, Add appends it, giving 1-2-3-4, and stakes 1 + 4 = 5.
        click(screen, R.id.progression_btn_add);
        assertEquals("1-2-3-4", text(screen, R.id.editDescription));
        assertEquals("5.00", text(screen, R.id.editText2));
        click(screen, R.id.progression_btn_save);
        click(screen, R.id.progression_btn_win);
        // After the win, Add drops the first and last numbers, leaving 2-3 and a stake of 2 + 3 =
        // 5; this bet is not saved, so only two rows are stored.
        click(screen, R.id.progression_btn_add);

        assertEquals("2-3", text(screen, R.id.editDescription));
        assertEquals("5.00", text(screen, R.id.editText2));
        assertEquals(2, rows(3));
    }

    @Test
    public void jtdsStakesOneThreeTwoSixUnitsOnWins() {
        // On wins the stake follows 1, 3, 2 and 6 units of 10; 10 + 30 + 20 + 60 = 120.00 fits
        // each win gaining its stake.
        Activity screen = open(jtds.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_win);
        assertEquals("30.00", addNext(screen, "Match 2"));
        click(screen, R.id.progression_btn_win);
        assertEquals("20.00", addNext(screen, "Match 3"));
        click(screen, R.id.progression_btn_win);
        assertEquals("60.00", addNext(screen, "Match 4"));
        click(screen, R.id.progression_btn_win);

        assertFalse("the fourth bet ends the series", enabled(screen, R.id.progression_btn_add));
        assertCounters(screen, "1-3-2-6", "0", "4", "0", "1", "120.00");
    }

    @Test
    public void jtdsLossEndsTheSeries() {
        // A loss on the second bet ends the series; 10 won and 30 lost give -20.00.
        Activity screen = open(jtds.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_win);
        addNext(screen, "Match 2");
        click(screen, R.id.progression_btn_lost);

        assertFalse(enabled(screen, R.id.progression_btn_add));
        assertTrue(webData(screen, R.id.webViewMain).contains("<b>Series finished</b></td><td>yes</td>"));
        assertCounters(screen, "1-3-2-6", "0", "2", "0", "1", "-20.00");
    }

    @Test
    public void oscarKeepsTheStakeAfterALossAndRaisesItAfterAWin() {
        // Losses keep the stake at 10 and a win raises it by one unit to 20; -10 - 10 + 10 + 20 =
        // 10.00.
        Activity screen = open(oscar.class);
        newSeries(screen, "Match 1", "10");
        click(screen, R.id.progression_btn_lost);
        assertEquals("10.00", addNext(screen, "Match 2"));
        click(screen, R.id.progression_btn_lost);
        assertEquals("10.00", addNext(screen, "Match 3"));
        click(screen, R.id.progression_btn_win);
        assertEquals("20.00", addNext(screen, "Match 4"));
        click(screen, R.id.progression_btn_win);

        assertFalse("a wallet above zero ends the series", enabled(screen, R.id.progression_btn_add));
        assertCounters(screen, "Oscar", "0", "4", "0", "1", "10.00");
    }

    @Test
    public void saveRefusesEmptyFieldsAndUsedNames() {
        Activity screen = open(progression.class);
        click(screen, R.id.progression_btn_new);
        // Each refused save stores nothing and leaves the New panel showing; a toast names the
        // empty field.
        type(screen, R.id.editText2, "10");
        click(screen, R.id.progression_btn_save);
        assertTrue(ShadowToast.showedToast("Enter a bet description."));

        type(screen, R.id.editDescription, "Match 1");
        type(screen, R.id.editText2, "");
        click(screen, R.id.progression_btn_save);
        assertTrue(ShadowToast.showedToast("Enter a stake."));
        assertEquals(0, rows(1));
        assertTrue(shown(screen, R.id.panelNew));

        type(screen, R.id.editText2, "10");
        click(screen, R.id.progression_btn_save);
        assertEquals(1, rows(1));

        click(screen, R.id.progression_btn_toMainE);
        // No name is typed for either series, so both get the same default name and the second
        // save is refused.
        newSeries(screen, "Match 2", "10");
        assertEquals("Not saved: this name or description is already used.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(1));
    }

    @Test
    public void loadPanelListsTheSavedSeriesAndLoadsTheTappedOne() {
        // Two Oscar series are saved in one activity; the second, staking 5, is then lost.
        Activity first = open(oscar.class);
        newSeries(first, "Match 1", "10");
        click(first, R.id.progression_btn_toMainE);
        click(first, R.id.progression_btn_new);
        type(first, R.id.editName, "Second series");
        type(first, R.id.editDescription, "Match 1");
        type(first, R.id.editText2, "5");
        click(first, R.id.progression_btn_save);
        click(first, R.id.progression_btn_lost);

        // A second activity lists both series from the database through CustomAdapter.
        Activity screen = open(oscar.class);
        click(screen, R.id.progression_btn_toLoadPanel);
        ListView list = screen.findViewById(R.id.systemList);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter instanceof CustomAdapter);
        assertEquals(2, adapter.getCount());
        // Rows are found by their name field, so the test does not depend on the list order.
        int second = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.nameSystem);
            if (name.getText().toString().equals("Second series")) {
                second = i;
            }
        }
        // The lost series shows the flag Close and a sum of -5.00, the stake it lost.
        assertEquals("Close", ((DataModel) adapter.getItem(second)).getFlagClosedSystem());
        assertEquals("-5.00", ((DataModel) adapter.getItem(second)).getSumBet());
        // Tapping the row loads that series into the main panel.
        assertTrue(list.performItemClick(adapter.getView(second, null, list), second, second));

        assertTrue(shown(screen, R.id.panelMain));
        assertTrue(webData(screen, R.id.webViewMain).contains("Second series"));
        assertTrue(enabled(screen, R.id.progression_btn_edit));
        click(screen, R.id.progression_btn_edit);
        assertTrue("the loaded series is lost and goes on", enabled(screen, R.id.progression_btn_add));

        click(screen, R.id.progression_btn_toMainE);
        click(screen, R.id.progression_btn_toLoadPanel);
        click(screen, R.id.progression_btn_load);
        assertTrue(shown(screen, R.id.panelMain));
        assertTrue(enabled(screen, R.id.progression_btn_edit));
    }

    @Test
    public void clearBetAndClearSeriesDeleteAfterYes() {
        for (int i = 0; i < SYSTEMS.length; i++) {
            Activity screen = open(SYSTEMS[i]);
            // Labouchere takes its number list as the description, so Add needs no new description
            // for it.
            boolean list = screen instanceof labouchere;
            series(screen, "Series");
            // 1-3-2-6 goes on after a win and ends on a loss, so it is given a win here; every
            // other screen goes on after a loss.
            click(screen, screen instanceof jtds ? R.id.progression_btn_win : R.id.progression_btn_lost);
            click(screen, R.id.progression_btn_add);
            if (!list) {
                type(screen, R.id.editDescription, "Match 2");
            }
            click(screen, R.id.progression_btn_save);

            // After Yes one row is left, and the data view shows the first bet again: Round 1 of
            // the list for Labouchere, Match 1 for the others.
            click(screen, R.id.progression_btn_clearBet);
            answerYes();
            assertEquals(screen.getLocalClassName(), 1, rows(i + 1));
            assertTrue(webData(screen, R.id.webViewData).contains(list ? "Round 1:1-2-3</td>" : "Match 1</td>"));

            // Leaving edit and passing through the load panel and the main panel reaches edit
            // again.
            click(screen, R.id.progression_btn_toMainE);
            click(screen, R.id.progression_btn_toLoadPanel);
            click(screen, R.id.progression_btn_toMain);
            click(screen, R.id.progression_btn_edit);
            // After Yes the series' last row is gone, the main panel shows with edit disabled, and
            // the load list is empty.
            click(screen, R.id.progression_btn_clear);
            answerYes();
            assertEquals(0, rows(i + 1));
            assertTrue(shown(screen, R.id.panelMain));
            assertFalse(enabled(screen, R.id.progression_btn_edit));
            click(screen, R.id.progression_btn_toLoadPanel);
            assertEquals("no row of the cleared series is left to tap", 0,
                    ((ListView) screen.findViewById(R.id.systemList)).getCount());
        }
    }

    @Test
    public void loadButtonLoadsTheNewestSeriesAlone() {
        // Two series are saved one after the other; Load must show only the second.
        for (Class<?> system : SYSTEMS) {
            Activity screen = open(system);
            series(screen, "First series");
            click(screen, R.id.progression_btn_toMainE);
            series(screen, "Second series");
            click(screen, R.id.progression_btn_toMainE);
            click(screen, R.id.progression_btn_toLoadPanel);
            click(screen, R.id.progression_btn_load);

            String table = webData(screen, R.id.webViewMain);
            assertTrue(table, table.contains("Second series") && !table.contains("First series"));
        }
    }

    @Test
    public void saveRefusesAStakeThatIsNoNumberAndAnEmptyDescription() {
        for (int i = 0; i < SYSTEMS.length; i++) {
            Activity screen = open(SYSTEMS[i]);
            if (screen instanceof labouchere) {
                continue; // its stake comes from the list
            }
            click(screen, R.id.progression_btn_new);
            type(screen, R.id.editDescription, "Match 1");
            // On each screen but Labouchere, a stake of "." is refused as missing, then an empty
            // description is refused with the New panel still showing.
            type(screen, R.id.editText2, ".");
            click(screen, R.id.progression_btn_save);
            assertTrue(ShadowToast.showedToast("Enter a stake."));
            assertEquals(screen.getLocalClassName(), 0, rows(i + 1));

            type(screen, R.id.editDescription, "");
            type(screen, R.id.editText2, "10");
            click(screen, R.id.progression_btn_save);
            assertEquals(screen.getLocalClassName(), 0, rows(i + 1));
            assertTrue(shown(screen, R.id.panelNew));
        }
    }

    @Test
    public void countersAndTheLoadListCloseTheDatabaseAgain() {
        Activity screen = open(progression.class);
        // No database is open after setup, and one getBetsSummary call, with null for its other
        // arguments, leaves none open.
        assertEquals(0, openDatabases());
        new DataHelper().getBetsSummary(screen, null, 1, null, null);
        assertEquals(0, openDatabases());
    }

    private static Activity open(Class<?> screen) {
        return Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
    }

    /** New, then Save of a first bet under the given series name, as each system asks for it. */
    private static void series(Activity screen, String name) {
        // Labouchere's description is the number list and its stake comes from it, so no stake is
        // typed.
        boolean list = screen instanceof labouchere;
        click(screen, R.id.progression_btn_new);
        type(screen, R.id.editName, name);
        type(screen, R.id.editDescription, list ? "1-2-3" : "Match 1");
        if (!list) {
            type(screen, R.id.editText2, "10");
        }
        click(screen, R.id.progression_btn_save);
    }

    /** New, then Save with today's date as the series name; a null stake is left to the screen. */
    private static void newSeries(Activity screen, String description, String stake) {
        click(screen, R.id.progression_btn_new);
        type(screen, R.id.editDescription, description);
        if (stake != null) {
            type(screen, R.id.editText2, stake);
        }
        click(screen, R.id.progression_btn_save);
    }

    /** Add, then Save under a new description; returns the stake that Add offered. */
    private static String addNext(Activity screen, String description) {
        click(screen, R.id.progression_btn_add);
        // The stake is read before the description is typed and saved, so it is the value Add
        // offered.
        String stake = text(screen, R.id.editText2);
        type(screen, R.id.editDescription, description);
        click(screen, R.id.progression_btn_save);
        return stake;
    }

    private static void assertCounters(Activity screen, String system, String betsOpen, String betsFinished,
            String seriesOpen, String seriesFinished, String profit) {
        // Checked in order: system name, open and finished bets, open and finished series, then
        // series profit.
        assertEquals(system, text(screen, R.id.textInfo));
        assertEquals(betsOpen, text(screen, R.id.textBetsOpenCount));
        assertEquals(betsFinished, text(screen, R.id.textBetsFinishCount));
        assertEquals(seriesOpen, text(screen, R.id.textSeriesOpenCount));
        assertEquals(seriesFinished, text(screen, R.id.textSeriesFinishCount));
        assertEquals(profit, text(screen, R.id.textSeriesProfitSum));
    }
}
