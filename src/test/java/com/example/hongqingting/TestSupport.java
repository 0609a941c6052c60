/*
 * Shared setup for the Robolectric tests. freshApp first waits out background work left by the
 * previous test. It then starts StandInServer, writes the device id, grants permissions, enables
 * location and opens a new DatabaseHelper as the shared MainActivity.db. bindStudent builds on
 * freshApp and seeds the student binding. After activities are launched, runFor advances the
 * paused main looper in 50 ms steps while real threads get matching sleep time. nextAppScreen
 * drains the queue of started activities until it finds one of the app's own screens. freshApp or
 * bindStudent must run before any activity is built, because the tests and the app share
 * MainActivity.db.
 */
package com.example.hongqingting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.example.hongqingting.util.DatabaseHelper;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What every test needs: the phone's part (device id, permissions, GPS), the server stand-in, a fresh database. */
public final class TestSupport {
    /** The phone's Settings.Secure.ANDROID_ID. */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    /** A binding the stand-in knows from its data file (stubs/server/data.json) for student 2021001 of school 10001. */
    public static final String STUDENT_UUID = "0123456789abcdef0123456789abcdef";
    /**
     * Stored by insertAddress in both bindings; its host is what the web bridge's getaddress
     * reports.
     */
    public static final String SCHOOL_ADDRESS = "http://school-a.example:8012/DragonFlyServ/";

    private TestSupport() {
    }

    /** Device id, permissions and GPS provider set, stand-in started, MainActivity.db opened on an empty database. */
    public static DatabaseHelper freshApp() {
        // the download tasks that an earlier test's main screen started write to MainActivity.db: let them end first
        FutureTask<Void> drained = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        try {
            // The 30 s limit turns a hung task into a failure rather than a stalled suite.
            drained.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A timeout, an interruption or a failed task all surface here, wrapped.
            throw new IllegalStateException("earlier background tasks did not end", e);
        }
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // This id becomes the prefix of every stored UUID key (DEVICE_ID plus 32 hex characters).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Granting through the shadow makes permission checks report these as held, with no
        // request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // WebPagesTest.pushFix simulates fixes on the GPS provider, so both location and that
        // provider must be enabled.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Replaces the previous test's helper; Robolectric gives each test new app directories, so
        // the database starts empty.
        MainActivity.db = new DatabaseHelper(app);
        return MainActivity.db;
    }

    /** Stores the binding that the login page's finish step stores for student 2021001 (张小红, 女) of school 10001. */
    public static DatabaseHelper bindStudent() {
        DatabaseHelper db = freshApp();
        // School number 10001, school name, sex and major for student 2021001; the last two values
        // are stored as given.
        db.insertSchool("2021001", "10001", "示范大学", "女", "张小红", "计算机科学与技术", "", "0");
        db.insertUsers("张小红", "", "女", "", "", "", "1");
        db.insertAddress(SCHOOL_ADDRESS, "2021001");
        // The key is 16 characters of device id plus 32 hex characters, 48 in all.
        db.insertUUID(DEVICE_ID + STUDENT_UUID, "2021001");
        db.insertH5url("http://school-a.example:8012/DragonFlyServ/h5/index.html", "2021001");
        db.insertSysteminfo("type", "student");
        return db;
    }

    /** The next screen of the app's own that was started (skips the updater's dialog activity), or null. */
    public static Intent nextAppScreen() {
        Intent next;
        // Each call removes one intent from the queue, so intents skipped here are gone for later
        // callers too.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The null check covers implicit intents such as the updater's ACTION_VIEW install,
            // which have no component.
            if (next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.example.hongqingting.")) {
                return next;
            }
        }
        return null;
    }

    /** Lets the main looper and the app's background threads (AsyncTasks, HTTP) run for about the given time. */
    public static void runFor(long millis) throws InterruptedException {
        // For example, runFor(4000) makes 80 rounds; a value that is not a multiple of 50 rounds
        // up (120 gives 3 rounds, 150 ms). Each round moves the looper clock 50 ms, then sleeps 50
        // ms of real time so HTTP and AsyncTask threads can post their results.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs anything posted during the last sleep without moving the clock further.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
