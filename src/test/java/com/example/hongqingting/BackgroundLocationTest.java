package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J11: the sport tab starts LocationService, whose fixes reach the sport tab; the close broadcast stops it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {

    @Test
    public void serviceFixesReachTheSportTabUntilClosed() throws Exception {
        TestSupport.bindStudent();
        Pedometer main = WebPagesTest.openMainScreen();
        SportFragmentGD sport = (SportFragmentGD) main.getSupportFragmentManager().findFragmentByTag("fm_0");
        Application app = RuntimeEnvironment.getApplication();
        sport.startService(sport.getView());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(LocationService.class.getName()));
        LocationService service = Robolectric.buildService(LocationService.class, started).create()
                .startCommand(0, 1).get();

        TestSupport.runFor(500);
        WebPagesTest.pushFix(30.5208, 117.0452);
        WebPagesTest.pushFix(30.5208, 117.0453);
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.startsWith("后台定位:纬度:30.51"));

        app.sendBroadcast(Utils.getCloseBrodecastIntent());
        TestSupport.runFor(200);
        assertTrue(shadowOf(service).isStoppedBySelf());
        int toasts = ShadowToast.shownToastCount();
        WebPagesTest.pushFix(30.5208, 117.0454);
        WebPagesTest.pushFix(30.5208, 117.0455);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
