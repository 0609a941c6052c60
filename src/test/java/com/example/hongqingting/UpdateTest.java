/*
 * Tests two update paths against StandInServer. The first is the AppUpdater library's
 * UpdateDialogActivity, started at launch and from the Me tab's button. The second is the app's
 * UpdateThread, whose AlertDialog and progress bar lead to a download and an ACTION_VIEW install
 * intent. launchBound prepares every test: it clears FileProvider's root cache, binds the student,
 * runs MainActivity until the Pedometer intent arrives and builds Pedometer, keeping the updater's
 * intent if one started. The await, started and dialogAfter helpers poll while running the app in
 * 100 ms slices, so assertions wait for the downloads. Tests that change StandInServer's data put
 * the old values back in finally, so the next test sees the original values.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.hongqingting.util.UpdateThread;
import com.mitenia.updater.AppUpdater;
import com.mitenia.updater.UpdateDialogActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The updaters: AppUpdater (launch and Me tab) and UpdateThread with DownloadUtils, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Set by launchBound when UpdateDialogActivity is started; JUnit builds a new test instance
     * per test, so it starts out null each time.
     */
    private Intent updaterIntent;

    /** Lets the app run until the value is there (at most 10 s); the value or null. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // 100 rounds of runFor(100) give about 10 s of looper and real time; the value is checked
        // once before any running.
        for (int t = 0; t < 100; t++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            TestSupport.runFor(100);
        }
        return null;
    }

    /** FileProvider keeps each authority's roots in a static cache, but each test has new app and storage dirs. */
    static void forgetFileProviderRoots() throws Exception {
        // The private static map is reached by reflection; clearing it makes the next lookup
        // rebuild roots from this test's files and storage dirs, not a previous test's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The next started activity for the given class or with the given action, skipping others; null if none. */
    private static Intent startedNow(String classOrAction) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // && binds tighter than ||, so the null check guards only the class comparison; an
            // action match needs no component.
            if (classOrAction.equals(next.getAction()) || next.getComponent() != null
                    && classOrAction.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static Intent started(String classOrAction) throws InterruptedException {
        return await(() -> startedNow(classOrAction));
    }

    /** The latest alert dialog (not a progress dialog) once one other than the given one shows. */
    private static AlertDialog dialogAfter(AlertDialog previous) throws InterruptedException {
        return await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded to avoid matching the
            // download's progress; skipping previous makes a second UpdateThread run wait for its
            // own new dialog.
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
        });
    }

    /** Binds the student and launches the app; returns the main screen, keeps the updater's intent if started. */
    private Pedometer launchBound() throws Exception {
        forgetFileProviderRoots();
        TestSupport.bindStudent();
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = null;
        // Stops once the updater's intent is seen, or after about 10 s; each round drains every
        // queued intent and keeps the last Pedometer one.
        for (int t = 0; t < 100 && updaterIntent == null; t++) {
            TestSupport.runFor(100);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(Pedometer.class.getName())) {
                    main = next;
                } else if (next.getComponent().getClassName().equals(UpdateDialogActivity.class.getName())) {
                    updaterIntent = next;
                }
            }
        }
        Pedometer pedometer = Robolectric.buildActivity(Pedometer.class, main).setup().get();
        // Gives Pedometer's resume one more second for its own requests.
        TestSupport.runFor(1000);
        return pedometer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> standIn(String key) {
        // Returns the live map from StandInServer.data(), so a put changes what the server answers
        // next.
        return (Map<String, Object>) StandInServer.data().get(key);
    }

    @Test
    public void launchCheckShowsNewVersionAndOkDownloadsAndInstalls() throws Exception {
        launchBound();
        // Building from the captured intent shows the version and notes the server sent.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, updaterIntent).setup().get();
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(com.mitenia.updater.R.id.tv_title)).getText());
        assertEquals("修复了若干问题", ((TextView) dialog.findViewById(com.mitenia.updater.R.id.tv_msg)).getText());

        dialog.findViewById(com.mitenia.updater.R.id.btn_ok).performClick();
        // The latest dialog after OK is the download's progress dialog.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // started keeps the app running until the install intent appears, so the download has
        // ended by the next check.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("100%", ((TextView) progress.findViewById(com.mitenia.updater.R.id.tv_progress_percent)).getText());
        assertTrue(!progress.isShowing() && dialog.isFinishing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI's path, files/update/app.apk, matches the file under getFilesDir checked next;
        // 4096 bytes is the size the server serves.
        assertEquals("content://com.example.hongqingting.fileprovider/files/update/app.apk", install.getData().toString());
        assertEquals(4096, new File(dialog.getFilesDir(), "update/app.apk").length());
    }

    @Test
    public void meTabCheckOffersCancelOrSaysNothingNewerAndLaunchCheckIsSilentWhenUnreachable() throws Exception {
        Pedometer main = launchBound();
        main.findViewById(R.id.btn_main_fragment_me).performClick();
        TestSupport.runFor(100);
        main.findViewById(R.id.btn_me_update).performClick();
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                started(UpdateDialogActivity.class.getName())).setup().get();
        // Cancel must finish the dialog without starting an install.
        dialog.findViewById(com.mitenia.updater.R.id.btn_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(startedNow(Intent.ACTION_VIEW));

        Map<String, Object> version = standIn("appupdater");
        Object newest = version.get("versionCode");
        // With versionCode lowered to 1, the test expects a toast from the Me tab check instead of
        // a dialog.
        version.put("versionCode", 1);
        try {
            ShadowToast.reset();
            main.findViewById(R.id.btn_me_update).performClick();
            assertEquals("当前已是最新版本", await(ShadowToast::getTextOfLatestToast));
        } finally {
            version.put("versionCode", newest);
        }
        // That check started no dialog.
        assertNull(startedNow(UpdateDialogActivity.class.getName()));

        ShadowToast.reset();
        // The check against an unserved host fails; the test expects neither toast nor dialog.
        AppUpdater.with(main).setHostUpdateCheckUrl("http://unserved.example/android/app_latest_version.json")
                .check(false);
        TestSupport.runFor(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(startedNow(UpdateDialogActivity.class.getName()));
    }

    @Test
    public void cloudVersionNewerOpensDialogAndUpdateDownloadsAndInstalls() throws Exception {
        launchBound();
        new UpdateThread().start();
        // With null as previous, the first showing alert dialog is accepted.
        AlertDialog dialog = dialogAfter(null);
        assertEquals("软件更新", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本:1.1 Code:2"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = started(Intent.ACTION_VIEW);
        // The lambda returns null while pBar shows, so await keeps polling; it returns false once
        // the bar is dismissed.
        assertEquals(Boolean.FALSE, await(() -> UpdateThread.pBar.isShowing() ? null : false));
        // This path uses a different FileProvider authority and external storage, not the app's
        // files dir.
        assertEquals("content://com.example.hongqingting.file/external/HongQingTing/data/HongQingTing.apk",
                install.getData().toString());
        assertEquals(4096, new File(Environment.getExternalStorageDirectory(), "HongQingTing/data/HongQingTing.apk")
                .length());
    }

    @Test
    public void updateRefusedOrUnansweredGivesItsToast() throws Exception {
        launchBound();
        // The test expects a binding-error toast once the stored school number is one the server
        // does not know.
        MainActivity.db.getWritableDatabase().execSQL("update school set schoolno = ?", new Object[]{"99999"});
        // The first dialog is kept so the second clickUpdate waits for a new one.
        AlertDialog first = clickUpdate(null);
        assertEquals("绑定信息有误,无法更新", await(ShadowToast::getTextOfLatestToast));

        MainActivity.db.getWritableDatabase().execSQL("update school set schoolno = ?", new Object[]{"10001"});
        Map<String, Object> update = standIn("update");
        Object url = update.get("apkurl");
        // With an empty apkurl, the test expects the connection-failure toast.
        update.put("apkurl", "");
        try {
            clickUpdate(first);
            assertEquals("链接失败...请检查是否可以访问外部网络", await(ShadowToast::getTextOfLatestToast));
        } finally {
            update.put("apkurl", url);
        }
        // Neither refused attempt started an install.
        assertNull(startedNow(Intent.ACTION_VIEW));
    }

    /** Android 10+ refuses the telephony device id to apps: the update downloads all the same. */
    @Test
    public void updateDownloadsWhereTheDeviceIdIsRefused() throws Exception {
        Pedometer main = launchBound();
        // With the shadow's phone-state permission off, TelephonyManager's id calls throw
        // SecurityException, as on Android 10+.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        clickUpdate(null);
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
    }

    private static AlertDialog clickUpdate(AlertDialog previous) throws InterruptedException {
        // Clearing old toasts makes await return only a toast from this attempt.
        ShadowToast.reset();
        new UpdateThread().start();
        AlertDialog dialog = dialogAfter(previous);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
