/*
 * Robolectric tests of the background location service around a run. startRun opens the main
 * screen through WebPagesTest, waits with TestSupport.runFor, presses start and picks the
 * chooser's first entry. startedLocationService then looks through the started-service queue for
 * LocationService. One test builds that service from the captured intent, pushes two fixes, checks
 * the toast, then pauses and holds the stop button. The other stores the off setting first and
 * expects only the fragment's own client.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.example.hongqingting.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A run on the sport tab starts LocationService (unless the Me tab's setting is 关闭); ending the run stops it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Pedometer main;

    /** The main screen on the sport tab with the plan downloaded; then 开始 and the chooser's first event (打卡跑). */
    private void startRun() throws InterruptedException {
        // A fresh main screen each call, kept in main so the tests can reach its views and
        // fragments.
        main = WebPagesTest.openMainScreen();
        TestSupport.runFor(2500);
        main.findViewById(R.id.relativeLayout_startSport).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.runFor(4500);
    }

    private Intent startedLocationService() {
        Intent started;
        // getNextStartedService removes each intent as it returns it, so other services in the
        // queue are skipped, and a second call sees only services started afterwards.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LocationService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void runStartsServiceWhoseFixesReachTheSportTabUntilTheRunEnds() throws Exception {
        TestSupport.bindStudent();
        startRun();
        Intent started = startedLocationService();
        assertNotNull(started);
        // Built from the intent the app sent, so the service receives the same extras;
        // startCommand(0, 1) passes flags 0 and start id 1.
        LocationService service = Robolectric.buildService(LocationService.class, started).create()
                .startCommand(0, 1).get();

        WebPagesTest.pushFix(30.5208, 117.0452);
        WebPagesTest.pushFix(30.5208, 117.0453);
        // The toast text doubles as the assertion message, so a failure shows what was displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("后台定位:纬度:30.51"));

        // 暂停, then the stop button held: the run ends and the service is closed.
        main.findViewById(R.id.relativeLayout_startSport).performClick();
        View stop = main.findViewById(R.id.relativeLayout_stopSport);
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the button stays pressed through the 3.5
        // s wait.
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TestSupport.runFor(3500);
        // Passes only if the service stopped itself, which shows that the end of the run reached
        // it.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void settingOffStartsNoService() throws Exception {
        DatabaseHelper db = TestSupport.bindStudent();
        // The status row is inserted and then set to 1, the value this test uses for the off
        // setting.
        db.insertLocNoteStatus();
        db.updateLocNoteStatus(1);
        startRun();
        // The location client of the sport fragment under tag fm_0 still starts; only the separate
        // service is withheld.
        assertTrue(((SportFragmentGD) main.getSupportFragmentManager().findFragmentByTag("fm_0")).mLocationClient.isStarted());
        assertNull(startedLocationService());
    }
}
