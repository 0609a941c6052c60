/*
 * Calls app classes that no screen triggers and checks their visible effects. These are the HTTP
 * AsyncTasks for login check, on-campus check and run upload, plus notifications, the device id,
 * camera intents, the loading status view and the weather. mainScreen waits with UpdateTest.await
 * until the resume download has filled the run plan, then resets toasts so each test sees only its
 * own. Some tests store a uid whose key StandInServer has no binding for, to reach the server's
 * refusal answers.
 */
package com.example.hongqingting;

import static com.example.hongqingting.UpdateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hongqingting.Gloading.view.GlobalLoadingStatusView;
import com.example.hongqingting.bean.RunDataItem;
import com.example.hongqingting.util.Cemera;
import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.HttpCheckInSchool;
import com.example.hongqingting.util.HttpCheckLogin;
import com.example.hongqingting.util.HttpCheckWeather;
import com.example.hongqingting.util.HttpUpdateRunData;
import com.example.hongqingting.util.ShowNotifictionIcon;
import com.example.hongqingting.util.SystemUtil;
import com.example.hongqingting.util.TeaUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The public calls that no screen of the app makes, each run as a caller on the main screen would run it. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /** The bound student's app launched, its main screen after the resume downloads (plan, areas...) are done. */
    private static Pedometer mainScreen() throws InterruptedException {
        DatabaseHelper db = TestSupport.bindStudent();
        Robolectric.buildActivity(MainActivity.class).setup();
        Pedometer main = Robolectric.buildActivity(Pedometer.class, TestSupport.nextAppScreen()).setup().get();
        // await is given null while the run plan is still empty and true once rows exist, so it
        // waits for the plan download.
        await(() -> db.serachrunplan2().isEmpty() ? null : true);
        TestSupport.runFor(500);
        // Download toasts from startup are cleared, so an assertNull on toasts reflects only this
        // test.
        ShadowToast.reset();
        return main;
    }

    @Test
    public void checkLoginWithUnknownBindingClearsItAndShowsExitDialog() throws Exception {
        Pedometer main = mainScreen();
        // Replaces the stored uid with one carrying a key StandInServer does not know.
        MainActivity.db.insertUUID(TestSupport.DEVICE_ID + "ffffffffffffffffffffffffffffffff", "2021001");
        new HttpCheckLogin(main).execute();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("您的绑定信息有误,请重新进行绑定[1]", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        // Besides the exit dialog, the run times read back as "", showing the binding data was
        // cleared.
        assertEquals("", MainActivity.db.serachruntimes());
    }

    @Test
    public void checkInSchoolWithKnownBindingEndsQuietly() throws Exception {
        Pedometer main = mainScreen();
        new HttpCheckInSchool(main).execute();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits until the progress dialog the task opened has closed; no toast means the check
        // ended without complaint.
        assertEquals(Boolean.TRUE, await(() -> progress.isShowing() ? null : true));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInSchoolAnsweredNotFoundSaysItFailed() throws Exception {
        Pedometer main = mainScreen();
        // Same host, but a path that answers not found, so the task reaches its failure toast.
        MainActivity.db.getWritableDatabase().execSQL("update school set address = ?", new Object[]{"http://school-a.example:8012/nowhere/"});
        new HttpCheckInSchool(main).execute();
        assertEquals("查询失败，请确认连接到校园网内", await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void updateRunDataUploadsNewestPendingRunAndGradesIt() throws Exception {
        Pedometer main = mainScreen();
        long now = System.currentTimeMillis() / 1000;
        String older = String.valueOf(now - 7200);
        String newest = String.valueOf(now - 3600);
        // Track points are joined by '@', and each one is "lat,lng;millis;...". The millisecond
        // times are the second counts with "000" appended, from the newer run's start to now.
        String track = "30.5208,117.0452;" + newest + "000;0;0;2.0;0@30.5210,117.0460;" + now + "000;0;0;2.0;0";
        DatabaseHelper db = MainActivity.db;
        db.insertrundata(older, String.valueOf(now - 6600), "1.50", "600", "R003", "0", "1");
        db.insertrundata(newest, String.valueOf(now - 3000), "1.20", "600", "R003", "0", "1");
        // The track is stored TEA-encrypted; the upload must send the plain track, as the location
        // check below shows.
        db.updateRundataRunway1(newest, String.valueOf(now - 3000), TeaUtils.encryptByTea(track));
        // Counted first, so the upload must add exactly one run.
        int uploaded = StandInServer.runs().size();

        new HttpUpdateRunData(main).execute();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("打卡成功,请稍后查询有效次数", shadowOf(dialog).getMessage().toString());
        List<Map<String, Object>> runs = StandInServer.runs();
        assertEquals(uploaded + 1, runs.size());
        Map<String, Object> run = runs.get(runs.size() - 1);
        // Only the newest pending run is sent; its "1.20" distance arrives as 1200.0, i.e. 1.20 ×
        // 1000.
        assertEquals(newest, run.get("begintime"));
        assertEquals("1200.0", run.get("distance"));
        assertEquals(track, run.get("location"));
        List<RunDataItem> rows = db.serachrunAllData();
        // In serachrunAllData the uploaded newest run comes first, now at status 1, while the
        // older stays at 0.
        assertEquals("1", rows.get(0).getStatus());
        assertEquals("0", rows.get(1).getStatus());
    }

    @Test
    public void updateRunDataRefusedForAnUnknownBindingSaysSoAndKeepsTheRunPending() throws Exception {
        Pedometer main = mainScreen();
        MainActivity.db.insertUUID(TestSupport.DEVICE_ID + "ffffffffffffffffffffffffffffffff", "2021001");
        long now = System.currentTimeMillis() / 1000;
        MainActivity.db.insertrundata(String.valueOf(now - 3600), String.valueOf(now - 3000), "1.20", "600", "R003", "0", "1");
        new HttpUpdateRunData(main).execute();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        // The refusal code -1 is shown, and the run stays at status 0 for a later upload.
        assertEquals("打卡失败,服务器未接受该记录[-1]", shadowOf(dialog).getMessage().toString());
        assertEquals("0", MainActivity.db.serachrunAllData().get(0).getStatus());
    }

    @Test
    public void notificationOpensRunList() throws Exception {
        Pedometer main = mainScreen();
        ShowNotifictionIcon.showNotifictionIcon("跑步记录", "您有未上传的跑步记录", 7);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetched from the manager by the id 7 it was posted with.
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("跑步记录", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有未上传的跑步记录", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RunListActivity.class.getName(), opens.getComponent().getClassName());
        // On Android 8+ a notification is shown only on a registered channel, so the channel must
        // exist in the manager.
        assertEquals(n.getChannelId(), nm.getNotificationChannel(n.getChannelId()).getId()); // Android 8+ shows it
    }

    @Test
    public void imeiIsNullWhereTheDeviceIdIsRefused() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // Without the phone-state permission, getIMEI gives null instead of failing.
        assertNull(SystemUtil.getIMEI(app));
    }

    @Test
    public void schoolCountByUserNameCountsTheBoundStudent() {
        assertEquals(1, TestSupport.bindStudent().serachschool("张小红"));
    }

    @Test
    public void cameraGoesThroughFileProviderAndAlbumPicksImages() throws Exception {
        Pedometer main = mainScreen();
        // Clears FileProvider's remembered roots before the external path is mapped in this test.
        UpdateTest.forgetFileProviderRoots();
        File photo = new File(Environment.getExternalStorageDirectory(), "HongQingTing/photo/run.jpg");
        Cemera.startCamera(main, photo.getPath(), 1);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // A file under external storage maps to the "external" path of the app's provider
        // authority.
        assertEquals("content://com.example.hongqingting.fileprovider/external/HongQingTing/photo/run.jpg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        Cemera.startAlbum(main, 2);
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        assertEquals(2, album.requestCode);
    }

    @Test
    public void loadingStatusViewShowsEachStateAndRetriesOnlyWhenFailed() throws Exception {
        Context main = RuntimeEnvironment.getApplication();
        // An array, so the retry lambda can change the count.
        int[] retries = {0};
        GlobalLoadingStatusView view = new GlobalLoadingStatusView(main, () -> retries[0]++);
        ImageView image = view.findViewById(R.id.image);
        TextView text = view.findViewById(R.id.text);
        // Each row holds a status, the expected drawable and the expected text: 1 loading, 3
        // failed, 4 empty.
        int[][] states = {{1, R.drawable.icon_loading, R.string.loading}, {3, R.drawable.icon_failed, R.string.load_failed},
                {4, R.drawable.icon_empty, R.string.empty}};
        for (int[] s : states) {
            view.setStatus(s[0]);
            assertEquals(s[1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(main.getString(s[2]), text.getText().toString());
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            // A click counts as a retry only in status 3; the count is reset after each state.
            assertEquals(s[0] == 3 ? 1 : 0, retries[0]);
            retries[0] = 0;
        }
        view.setStatus(2);
        // Status 2 hides the view.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void weatherCheckGetsTheWeatherOfTheTownNearestToItsPoint() throws Exception {
        // The weather task needs no bound app, only the server running.
        StandInServer.start();
        HttpCheckWeather task = new HttpCheckWeather(RuntimeEnvironment.getApplication());
        task.execute();
        assertEquals(AsyncTask.Status.FINISHED, await(() -> task.getStatus() == AsyncTask.Status.FINISHED
                ? task.getStatus() : null));
        // The result is the town, the weather and the temperature range, and no dialog is shown.
        assertEquals("海淀 晴 -2~8℃", task.get());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
