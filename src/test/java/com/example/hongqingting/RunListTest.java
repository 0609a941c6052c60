package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hongqingting.bean.RunPointData;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.TeaUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The run list, its upload of runs and photos, and a tap that opens the replay. */
@RunWith(RobolectricTestRunner.class)
public class RunListTest {
    /**
     * Indexed by the status value a row holds, 0 to 4. COLOURS gives the status text colour for
     * the same index, so a row with status 3 shows WORDS[3] in grey and a row with status 1 shows
     * WORDS[1] in green.
     */
    static final String[] WORDS = {"未上传", "已上传", "已上传:\n路程未达标", "已上传:\n速度过快",
        "已上传:\n速度过慢"};
    static final int[] COLOURS = {Color.RED, Color.GREEN, Color.GRAY, Color.GRAY, Color.GRAY};
    /** Four fixes along the east side of the stand-in's track, in the app's track form. */
    static final String TRACK = track(new double[][]{{30.5190, 117.0478}, {30.5196, 117.0479}, {30.5203, 117.0477},
        {30.5208, 117.0478}});

    /**
     * Joins the fixes with "@" between points, each rendered by RunPointData.getRunPointStr, with
     * timestamps 5 s apart. For four fixes the stamps are the base, +5, +10 and +15.
     */
    static String track(double[][] fixes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < fixes.length; i++) {
            RunPointData p = new RunPointData();
            p.setLatitude(String.valueOf(fixes[i][0]));
            p.setLongitude(String.valueOf(fixes[i][1]));
            p.setTimestamp(String.valueOf(1767225600 + 5 * i));
            s.append(i > 0 ? "@" : "").append(p.getRunPointStr());
        }
        return s.toString();
    }

    /** Stores a finished free run (rule R003) as SportFragmentGD.saveRundata does: row, then encrypted track. */
    static void storeRun(long begin, String km, int seconds, String track) {
        // The end is begin plus the duration, so a 400-second run beginning at b ends at b + 400.
        // The same (begin, end) pair later finds the row in updateRundataRunway1,
        // updateRundataStatus and the replay's extras.
        String b = String.valueOf(begin);
        String e = String.valueOf(begin + seconds);
        MainActivity.db.insertrundata(b, e, km, String.valueOf(seconds), "R003", "0", "1");
        // A null track leaves the row with no stored track, which the replay test relies on for
        // its missing-track case.
        if (track != null) {
            MainActivity.db.updateRundataRunway1(b, e, TeaUtils.encryptByTea(track));
        }
    }

    private static RunListActivity openRunList(Pedometer main) {
        // The click starts the list screen, and nextAppScreen hands back that intent, so the
        // activity built from it gets the same extras. Idling the main looper lets work posted
        // during setup run before the caller reads rows.
        MeTabTest.meView(main).findViewById(R.id.btn_runupdate).performClick();
        RunListActivity list = Robolectric.buildActivity(RunListActivity.class, TestSupport.nextAppScreen())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static View row(RunListActivity list, int position) {
        // findViewHolderForAdapterPosition finds only holders that are already laid out, so this
        // depends on openRunList having idled the looper first.
        return ((RecyclerView) list.findViewById(R.id.ListView)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView cell(RunListActivity list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    /** The photo folder holding only one new photo. */
    private static File onePhoto(String name) throws Exception {
        // With the folder emptied first, the upload can find no photo but this one, so photosNamed
        // counts exactly what was sent.
        File dir = new File(CONSTANT.IMAGPATH);
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        File photo = new File(dir, name);
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        return photo;
    }

    private static int photosNamed(String name) {
        int n = 0;
        for (Map<String, Object> p : StandInServer.photos()) {
            n += name.equals(p.get("name")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listShowsRunsNewestFirstWithStatusAndATapOpensTheReplay() throws Exception {
        Pedometer main = MeTabTest.openMeTab();
        // Five runs an hour apart, each with its own status, so in the newest-first list position
        // p holds status 4 - p. The duration of 400 s shows as 00:06:40.
        long t0 = 1767225600L;
        for (int status = 0; status < 5; status++) {
            long begin = t0 + status * 3600;
            storeRun(begin, "1.2" + status, 400, null);
            MainActivity.db.updateRundataStatus(String.valueOf(begin), String.valueOf(begin + 400), status);
        }
        RunListActivity list = openRunList(main);
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.ListView)).getAdapter().getItemCount());
        // Begin times are in seconds, so they are multiplied by 1000 for Date and formatted in the
        // JVM's default time zone.
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int position = 0; position < 5; position++) {
            int status = 4 - position;
            String begun = shown.format(new Date((t0 + status * 3600) * 1000));
            assertEquals(begun, cell(list, position, R.id.time).getText().toString());
            assertEquals("1.2" + status, cell(list, position, R.id.distance).getText().toString());
            assertEquals("00:06:40", cell(list, position, R.id.total_time).getText().toString());
            assertEquals(WORDS[status], cell(list, position, R.id.status).getText().toString());
            assertEquals(COLOURS[status], cell(list, position, R.id.status).getCurrentTextColor());
        }
        // Position 1 holds the status-3 run, so the replay must receive that run's begin and end:
        // t0 + 10800 and t0 + 11200.
        row(list, 1).performClick();
        Intent replay = TestSupport.nextAppScreen();
        assertEquals(RunNoteActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(String.valueOf(t0 + 3 * 3600), replay.getStringExtra("begintime"));
        assertEquals(String.valueOf(t0 + 3 * 3600 + 400), replay.getStringExtra("endtime"));
    }

    @Test
    public void uploadSendsEachPendingRunGradesItReloadsOnConfirmAndPostsThePhotos() throws Exception {
        Pedometer main = MeTabTest.openMeTab();
        File photo = onePhoto("2021001-upload.jpg");
        // Counted before the upload, so only the runs this test sends are checked below.
        int sent = StandInServer.runs().size();
        // her plan (E003): 1000 m at 1.2-5.5 m/s; the distance is checked before the speed
        long t0 = 1767312000L;
        storeRun(t0, "1.25", 400, TRACK);          // 3.1 m/s: passed (1)
        storeRun(t0 + 3600, "0.80", 100, TRACK);   // 800 m, also too fast: too short (2)
        storeRun(t0 + 7200, "1.50", 200, TRACK);   // 7.5 m/s: too fast (3)
        storeRun(t0 + 10800, "1.10", 1000, TRACK); // 1.1 m/s: too slow (4)
        RunListActivity list = openRunList(main);
        // runFor lets the uploads finish. Until the dialog's positive button is pressed, the first
        // row still shows the not-uploaded word; the press reloads the rows.
        list.findViewById(R.id.textupload).performClick();
        TestSupport.runFor(3000);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打卡成功,请稍后查询有效次数,您有不达标的记录哦",
                String.valueOf(shadowOf(answer).getMessage()));
        assertEquals(WORDS[0], cell(list, 0, R.id.status).getText().toString());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Newest first, so position 0 is the too-slow run (4) and position 3 the passing run (1).
        for (int position = 0; position < 4; position++) {
            assertEquals(WORDS[4 - position], cell(list, position, R.id.status).getText().toString());
        }
        List<Map<String, Object>> runs = StandInServer.runs().subList(sent, StandInServer.runs().size());
        assertEquals(4, runs.size());
        // The server receives the runs oldest first, each with its track decrypted back to TRACK,
        // and grade i + 1 follows the order the runs were stored in.
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(t0 + 3600 * i), runs.get(i).get("begintime"));
            assertEquals(TRACK, runs.get(i).get("location"));
            assertEquals(i + 1, runs.get(i).get("grade"));
        }
        assertEquals(1, photosNamed(photo.getName()));
    }

    @Test
    public void uploadReportsANetworkFailureAndTriesTheNextRun() throws Exception {
        Pedometer main = MeTabTest.openMeTab();
        // A port with no server behind it makes every request fail.
        MainActivity.db.updateSchoolAddress("http://school-a.example:8013/DragonFlyServ/"); // nothing listens there
        int sent = StandInServer.runs().size();
        storeRun(1767398400L, "1.25", 400, TRACK);
        storeRun(1767402000L, "1.25", 400, TRACK);
        RunListActivity list = openRunList(main);
        list.findViewById(R.id.textupload).performClick();
        TestSupport.runFor(3000);
        // The dialog text splits on "@" into a leading part and one message per run. Both messages
        // name the port, which shows the second run was still tried after the first failed.
        String[] reported = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).split("@");
        assertEquals(3, reported.length);
        assertTrue(reported[1].contains("8013") && reported[2].contains("8013"));
        // No run reached the server, and the database still counts both runs, as it did before the
        // upload.
        assertEquals(sent, StandInServer.runs().size());
        assertEquals(2, MainActivity.db.serachRundatatimes());
    }

    @Test
    public void uploadSkipsARunWithoutRuleAndSendsTheNext() throws Exception {
        Pedometer main = MeTabTest.openMeTab();
        int sent = StandInServer.runs().size();
        // With an empty rule id the row is passed over. One run reaches the server, and the
        // rule-less row is the one still counted.
        MainActivity.db.insertrundata("1767441600", "1767442000", "1.25", "400", "", "0", "1"); // no rule id
        storeRun(1767445200L, "1.25", 400, TRACK);
        openRunList(main).findViewById(R.id.textupload).performClick();
        TestSupport.runFor(3000);
        assertEquals(sent + 1, StandInServer.runs().size());
        assertEquals(1, MainActivity.db.serachRundatatimes());
    }

    @Test
    public void uploadButtonIsGreyAndInertWithNothingPending() throws Exception {
        Pedometer main = MeTabTest.openMeTab();
        File photo = onePhoto("2021001-inert.jpg");
        storeRun(1767484800L, "1.25", 400, TRACK);
        // Status 1 marks the only run as uploaded, so nothing is pending and the button is drawn
        // grey.
        MainActivity.db.updateRundataStatus("1767484800", "1767485200", 1);
        RunListActivity list = openRunList(main);
        Button upload = list.findViewById(R.id.textupload);
        assertEquals(Color.GRAY, upload.getCurrentTextColor());
        long t = SystemClock.uptimeMillis();
        // Touch events, unlike performClick, go through the view's enabled check, so the tap
        // arrives the way a finger would deliver it.
        upload.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        upload.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.runFor(1500);
        // Neither the nothing-to-upload toast nor a photo upload follows, so the tap does nothing
        // at all.
        assertFalse(ShadowToast.showedToast("您没有需要上传的数据,请完成跑步之后再来"));
        assertEquals(0, photosNamed(photo.getName()));
    }

    @Test
    public void teaWithAKeyWhoseLengthIsNoMultipleOfFourRoundTrips() {
        // The key is 18 characters long, 2 more than a multiple of four, and the round trip must
        // still give back TRACK.
        byte[] sealed = TeaUtils.encryptByTea("0123456789abcdefgh", TRACK);
        assertEquals(TRACK, TeaUtils.decryptByTea("0123456789abcdefgh", sealed));
    }
}
