/*
 * Clicks every Me tab control of a launched student session and checks the results. The controls
 * cover profile fields, the height and weight dialogs, the location-notice setting, the term
 * summary, the editable server address, plan download and view, exit, quit, and rebinding through
 * the version label. openMeTab goes through MainActivity like a real start, so MainActivity.db is
 * set, waits for the downloads, then shows the tab. The dialog helpers use the latest AlertDialog
 * Robolectric tracks, so each must run right after the click that opens it.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Every action of the Me tab, clicked as the user does, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /** Launches the app as the bound student 2021001, lets the main screen's downloads end, shows the Me tab. */
    static Pedometer openMeTab() throws InterruptedException {
        TestSupport.bindStudent();
        // Cleared before the launcher runs, so MainActivity.db is set again for this test's data.
        MainActivity.db = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        Pedometer main = Robolectric.buildActivity(Pedometer.class, TestSupport.nextAppScreen()).setup().get();
        // Time for the main screen's downloads; the later 100 ms lets the tab switch run.
        TestSupport.runFor(2000);
        main.findViewById(R.id.btn_main_fragment_me).performClick();
        TestSupport.runFor(100);
        return main;
    }

    static View meView(Pedometer main) {
        // fm_2 is the Me fragment; its views are looked up inside its own view.
        return main.getSupportFragmentManager().findFragmentByTag("fm_2").getView();
    }

    private static String text(View me, int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a missing message into "null", so an assertion fails with a
        // readable value instead of a NullPointerException.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static void ok(AlertDialog d) throws InterruptedException {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.runFor(100);
    }

    /** Clicks the row, types into the dialog's field and confirms. */
    private static void enter(View me, int id, String value) throws InterruptedException {
        me.findViewById(id).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        ok(dialog());
    }

    @Test
    public void profileHeightWeightAndLocationNoticeAreStoredAndShown() throws Exception {
        View me = meView(openMeTab());
        assertEquals("张小红", text(me, R.id.rl_name));
        assertEquals("女", text(me, R.id.rl_sex));
        assertEquals("示范大学", text(me, R.id.rl_school));
        assertEquals("2021001", text(me, R.id.rl_studentno));
        enter(me, R.id.rl_hight, "165");
        enter(me, R.id.rl_weight, "52");
        assertEquals("165", text(me, R.id.rl_hight));
        me.findViewById(R.id.btn_me_setting).performClick();
        // Picks list item 1 and confirms, which stores 1 as the location-notice status.
        shadowOf(dialog()).clickOnItem(1);
        ok(dialog());
        assertEquals(1, MainActivity.db.serachLocNoteStatus());
        me.findViewById(R.id.btn_me_setting).performClick(); // opened again: the stored choice is checked
        // Opened again, the dialog checks the stored choice.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        // the app opened again reads height and weight back from the database
        Pedometer again = Robolectric.buildActivity(Pedometer.class).setup().get();
        TestSupport.runFor(1500);
        again.findViewById(R.id.btn_main_fragment_me).performClick();
        TestSupport.runFor(100);
        assertEquals("165", text(meView(again), R.id.rl_hight));
        assertEquals("52", text(meView(again), R.id.rl_weight));
    }

    @Test
    public void termSummaryThenEditedServerAddressIsUsedAndItsFailureToasted() throws Exception {
        View me = meView(openMeTab());
        me.findViewById(R.id.btn_me_recommend).performClick();
        TestSupport.runFor(1500);
        // Two counts of any digits, then a distance with exactly two decimals, such as 12.50.
        assertTrue(message(dialog()).matches("本学期已锻炼\\d+次,其中达标\\d+次,累计\\d+\\.\\d\\d公里"));
        // A long click on the name opens an editor filled with the stored school address.
        me.findViewById(R.id.rl_name).performLongClick();
        EditText address = (EditText) shadowOf(dialog()).getView();
        assertEquals(TestSupport.SCHOOL_ADDRESS, address.getText().toString());
        address.setText(" http://school-a.example:8013/DragonFlyServ/ "); // nothing listens on 8013
        ok(dialog());
        // The spaces around the typed address are trimmed before it is stored.
        assertEquals("http://school-a.example:8013/DragonFlyServ/", MainActivity.db.serachschooladdress());
        // The next summary request goes to the new address, fails, and is toasted.
        me.findViewById(R.id.btn_me_recommend).performClick();
        TestSupport.runFor(1500);
        assertTrue(ShadowToast.showedToast("查询失败，请确认连接到校园网内"));
    }

    @Test
    public void planDialogAsksForDownloadThenDownloadReplacesRowsAndFetchesGrounds() throws Exception {
        View me = meView(openMeTab());
        MainActivity.db.deletePlan();
        MainActivity.db.deleteGround();
        MainActivity.db.deletePasspoint();
        me.findViewById(R.id.btn_view_runpara).performClick();
        // With the plan table empty, viewing the plan asks for a download first.
        assertEquals("请先下载跑步计划", message(dialog()));
        // A row with event OLD that the download must replace, not keep.
        MainActivity.db.insertPlan("1-2", "1", "1-2", "1", "1", "OLD", "3", "旧", "2000-01-01", "2000-01-02",
                "00:00:00", "00:00:01", "0", "", "R9");
        me.findViewById(R.id.btn_me_class).performClick();
        TestSupport.runFor(2000);
        assertEquals("跑步计划已下载,您现在可以开始跑步啦", message(dialog()));
        List<String> plan = MainActivity.db.getrunplanall();
        // Three fresh rows with no OLD among them; the download also fetches the grounds and
        // R001's two pass points.
        assertEquals(3, plan.size());
        assertFalse(plan.toString().contains("OLD"));
        assertEquals("[东区田径场]", MainActivity.db.serachGroundName("").toString());
        assertEquals(2, MainActivity.db.serachPointsByEventno("R001").size());
        // the first plan row E001: 1200 m / 1.5-6 m/s for men, 1000 m / 1.2-5.5 m/s for women
        me.findViewById(R.id.btn_view_runpara).performClick();
        // Pace in minutes per kilometre is 1000 / (m/s × 60). For men, 6 m/s gives 2.78 and 1.5
        // gives 11.11; for women, 5.5 gives 3.03 and 1.2 gives 13.89. The faster speed sets the
        // lower bound.
        assertEquals("日期范围：2000-01-01至2099-12-31\n开放星期：0123456\n日内时间：00:00:00至23:59:59\n\n"
                + "男生：\n每1200米计为1次有效\n配速要求：2.78-11.11分钟/公里\n\n"
                + "女生：\n每1000米计为1次有效\n配速要求：3.03-13.89分钟/公里", message(dialog()));
    }

    @Test
    public void exitClearsTheTablesAndOpensTheLoginScreen() throws Exception {
        View me = meView(openMeTab());
        me.findViewById(R.id.btn_me_exit).performClick();
        // Exit warns first that all data will be cleared; confirming clears the binding status,
        // plans, grounds and modules, then opens the login screen.
        assertEquals("全部锻炼数据将会清空,请确保跑步记录已上传!", message(dialog()));
        ok(dialog());
        assertEquals(0, MainActivity.db.serachschoolstatus());
        assertTrue(MainActivity.db.getrunplanall().isEmpty());
        assertTrue(MainActivity.db.serachGroundName("").isEmpty());
        assertTrue(MainActivity.db.serachMokuai().isEmpty());
        assertEquals(SchoolActivity.class.getName(), TestSupport.nextAppScreen().getComponent().getClassName());
    }

    @Test
    public void quitClosesEveryScreenAndWithTheSchoolsSwitchLogsOut() throws Exception {
        Pedometer main = openMeTab();
        assertEquals("1", MainActivity.db.serachSysteminfo("ispermlogout")); // the stand-in's downloadType
        // Opening RunListActivity shows that quit finishes every screen, not only the main one.
        meView(main).findViewById(R.id.btn_runupdate).performClick();
        RunListActivity list = Robolectric.buildActivity(RunListActivity.class, TestSupport.nextAppScreen())
                .setup().get();
        meView(main).findViewById(R.id.btn_me_quit).performClick();
        // With ispermlogout at 1, quit finishes both screens and unbinds. It then restarts
        // MainActivity, which, now unbound, routes to the login screen.
        assertTrue(main.isFinishing() && list.isFinishing());
        assertEquals(0, MainActivity.db.serachschoolstatus());
        Intent next = TestSupport.nextAppScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(SchoolActivity.class.getName(), TestSupport.nextAppScreen().getComponent().getClassName());
    }

    @Test
    public void quitWithTheSwitchOffKeepsTheBinding() throws Exception {
        Pedometer main = openMeTab();
        // With the switch at 0, quit closes the screen but keeps status 1 and starts nothing.
        MainActivity.db.updateSysteminfo("ispermlogout", "0");
        meView(main).findViewById(R.id.btn_me_quit).performClick();
        assertTrue(main.isFinishing());
        assertEquals(1, MainActivity.db.serachschoolstatus());
        assertNull(TestSupport.nextAppScreen());
    }

    @Test
    public void tapOnTheVersionBindsAgainThroughTheCloud() throws Exception {
        View me = meView(openMeTab());
        String oldUid = MainActivity.db.serachuid();
        me.findViewById(R.id.curversion).performClick();
        TestSupport.runFor(1500);
        String uid = MainActivity.db.serachuid();
        // The version tap stores a new 32-hex uid with no device-id prefix, and StandInServer
        // records a binding for it to school 10001.
        assertTrue(uid.matches("[0-9a-f]{32}") && !uid.equals(oldUid));
        Map<String, Object> binding = StandInServer.bindings().get(uid);
        assertEquals("10001", binding.get("schoolno"));
        assertEquals(TestSupport.SCHOOL_ADDRESS, MainActivity.db.serachschooladdress());
        // One toast announces the rebinding and the last one reports its success; the school
        // address stays as it was.
        assertTrue(ShadowToast.showedToast("更新绑定信息"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新绑定信息成功"));
    }
}
