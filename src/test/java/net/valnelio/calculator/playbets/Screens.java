/*
 * Helpers that drive a screen as a user would and read back what it shows or stores. Each tap and
 * each dialog answer runs the main looper until idle, so work the tap posts has finished before
 * the test checks it. Typing sets the text without idling. The database helpers open their own
 * adapter.
 */
package net.valnelio.calculator.playbets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** What a user does on a screen: taps what is shown and enabled, types, answers dialogs. */
final class Screens {

    private Screens() {
    }

    /**
     * A hidden or disabled view fails the test here, so no test passes by tapping what a user
     * could not reach.
     */
    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("shown and enabled: " + screen.getResources().getResourceEntryName(id),
                view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    static boolean enabled(Activity screen, int id) {
        return screen.findViewById(id).isEnabled();
    }

    static String webData(Activity screen, int id) {
        return shadowOf((WebView) screen.findViewById(id)).getLastLoadData().data;
    }

    /** Answers the latest dialog with its positive button. */
    static void answerYes() {
        // The latest dialog must still be showing before its positive button is tapped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HTML that the latest dialog shows in its WebView. */
    static String dialogHtml() {
        // The dialog's custom view must be a WebView; the HTML is whatever was last passed to its
        // loadData.
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return shadowOf((WebView) view).getLastLoadData().data;
    }

    static BetTaskDbAdapter openDb() {
        return new BetTaskDbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /** Databases that were opened and are not closed yet. */
    static int openDatabases() {
        // sActiveDatabases is a static field of SQLiteDatabase read by reflection; entries that
        // report isOpen false are not counted.
        Map<?, ?> active = ReflectionHelpers.getStaticField(SQLiteDatabase.class, "sActiveDatabases");
        int open = 0;
        for (Object db : active.keySet()) {
            if (((SQLiteDatabase) db).isOpen()) {
                open++;
            }
        }
        return open;
    }

    /** Stored rows of one system, or of all systems for -1. */
    static int rows(long idSystem) {
        // Each call opens and closes its own adapter, so it leaves nothing open for openDatabases
        // to count.
        BetTaskDbAdapter db = openDb();
        int count = db.getAllBets(idSystem).getCount();
        db.close();
        return count;
    }
}
