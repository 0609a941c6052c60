/*
 * Checks Pedometer's main screen. On every resume it downloads the school list, plan, fencing,
 * pass points, system info and modules into local tables. A recreated screen keeps the tab
 * fragments in step with the buttons. The back key first walks the web history, then needs two
 * presses close together to exit. rows flattens a query into a comma-joined string, while tap and
 * back idle the main looper after the input so posted work runs before anything is asserted.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.example.hongqingting.util.DatabaseHelper;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's downloads on each resume, and its back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The first column of every row, joined by ','. */
    private static String rows(DatabaseHelper db, String sql) {
        StringBuilder out = new StringBuilder();
        // Only column 0 is read; an empty result gives "".
        Cursor c = db.getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        return out.toString();
    }

    private static void assertStandInData(DatabaseHelper db) {
        // Each line pins the exact rows StandInServer serves; 'order by' keeps multi-row strings
        // stable, and pass points are two rows with the same event.
        assertEquals("10001,10002", rows(db, "select schoolno from schoollist order by schoolno"));
        assertEquals("E001,E002,E003", rows(db, "select eventno from plan order by eventno"));
        assertEquals("东区田径场@E002", rows(db, "select name || '@' || eventno from fencing"));
        assertEquals("E001,E001", rows(db, "select eventno from passpoint"));
        assertEquals("1", db.serachSysteminfo("ispermlogout"));
        assertEquals("1", db.serachSysteminfo("ispermstartoutarea"));
        assertEquals("考勤管理,成绩查询,签到统计", rows(db, "select modulename from moukuai order by id"));
    }

    @Test
    public void eachResumeFillsTheFiveTablesFromTheStandIn() throws Exception {
        DatabaseHelper db = TestSupport.bindStudent();
        ActivityController<Pedometer> main = Robolectric.buildActivity(Pedometer.class).setup();
        // Gives the background downloads time to finish before the tables are read.
        TestSupport.runFor(3000);
        assertStandInData(db);
        // Four tables are emptied and then refilled by pause and resume alone, proving the
        // downloads run on each resume, not only on create.
        db.deletePlan();
        db.deleteGround();
        db.deletePasspoint();
        db.deleteMokuai();
        main.pause().resume();
        TestSupport.runFor(3000);
        assertStandInData(db);
    }

    @Test
    public void recreatedScreenShowsTheFirstTabAndSwitchesTabs() throws Exception {
        TestSupport.bindStudent();
        ActivityController<Pedometer> controller = Robolectric.buildActivity(Pedometer.class).setup();
        tap(controller.get(), R.id.btn_main_fragment_me);
        // Even though Me was shown before, the restored screen shows fm_0, and a tap still
        // switches between the restored fragments.
        Pedometer main = controller.recreate().get(); // a rotation: the manager gives back fm_0 and fm_2
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("fm_0").isVisible() && !fm.findFragmentByTag("fm_2").isVisible());
        tap(main, R.id.btn_main_fragment_me);
        assertTrue(fm.findFragmentByTag("fm_2").isVisible() && !fm.findFragmentByTag("fm_0").isVisible());
    }

    /** Stands in for the process's end: System.exit throws instead. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Turns System.exit into an exception that carries the status, so the test survives
            // and can read it.
            throw new SecurityException("exit " + status);
        }
    }

    private static void tap(Pedometer main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Pedometer main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWalksWebHistoryThenExitsOnSecondPressWithin2s() throws Exception {
        TestSupport.bindStudent();
        Pedometer main = Robolectric.buildActivity(Pedometer.class).setup().get();
        // Leaving the discover tab and coming back still leaves its web view on a page under the
        // school address.
        tap(main, R.id.btn_main_fragment_discover);
        tap(main, R.id.btn_main_fragment_me);
        tap(main, R.id.btn_main_fragment_discover);
        com.tencent.smtt.sdk.WebView web = main.findViewById(R.id.chatWebView);
        android.webkit.WebView view = (android.webkit.WebView) web.getView();
        String first = shadowOf(view).getLastLoadedUrl();
        assertTrue(first, first.startsWith("http://school-a.example:8012/DragonFlyServ/h5/index.html?"));
        // the history a web view keeps: the tab's page, then a link followed in it
        shadowOf(view).pushEntryToHistory(first);
        shadowOf(view).pushEntryToHistory("http://school-a.example:8012/DragonFlyServ/h5/att/index.html");
        int toasts = ShadowToast.shownToastCount();
        // With history behind it, the first back calls goBack once, returns to the tab's page and
        // shows no toast.
        back(main);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(first, view.getOriginalUrl());
        assertEquals(toasts, ShadowToast.shownToastCount());
        back(main);
        // With no history left, back only asks for a second press.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the window has passed, so the next back toasts again instead of exiting:
        // two toasts in all.
        TestSupport.runFor(2100);
        back(main);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        System.setSecurityManager(new NoExit());
        try {
            // A press right after the toast exits with status 0; NoExit turns that into a
            // SecurityException reading "exit 0", and finally removes the manager.
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> back(main)).getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The screen is finished before the exit call.
        assertTrue(main.isFinishing());
    }
}
