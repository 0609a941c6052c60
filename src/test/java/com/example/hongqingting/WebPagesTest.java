/*
 * Opens the school's web tab for the bound student and calls the JavaScriptinterface bridge
 * directly, as the page's scripts would. openMainScreen runs MainActivity, then builds the
 * Pedometer screen it started. openWebTab switches to the discover tab, checks the loaded URL and
 * returns the bridge registered as "android". pushFix feeds GPS fixes through the shadow
 * LocationManager, so qiandao can compare the phone's position with the page's point.
 * StandInServer.attendance() shows what each sign-in recorded.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.webkit.WebView;

import com.example.hongqingting.util.GPSUtil;
import com.example.hongqingting.util.JavaScriptinterface;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The web tab loads the school's page with the bridge "android", whose methods answer as the page needs. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /** The main screen as the launcher opens it for the bound user. */
    static Pedometer openMainScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // If MainActivity started none of the app's screens, the intent passed here is null.
        return Robolectric.buildActivity(Pedometer.class, TestSupport.nextAppScreen()).setup().get();
    }

    /** A GPS fix from the phone's GPS provider; then the looper and the location SDK's threads run. */
    static void pushFix(double lat, double lon) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock and elapsed-realtime stamps are set to now.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Runs the looper and background threads for about 2.1 s so the fix is delivered.
        TestSupport.runFor(2100);
    }

    private static JavaScriptinterface openWebTab() throws InterruptedException {
        Pedometer main = openMainScreen();
        main.findViewById(R.id.btn_main_fragment_discover).performClick();
        TestSupport.runFor(200);
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) main.findViewById(R.id.chatWebView)).getView();
        // The loaded URL is the stored H5 URL with the binding's schoolno and studentno appended
        // as a query.
        assertEquals("http://school-a.example:8012/DragonFlyServ/h5/index.html?schoolno=10001&studentno=2021001",
                shadowOf(web).getLastLoadedUrl());
        return (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
    }

    @Test
    public void webTabLoadsSchoolPageWhoseBridgeAnswers() throws Exception {
        TestSupport.bindStudent();
        JavaScriptinterface js = openWebTab();

        // Only the host of SCHOOL_ADDRESS is returned, without scheme, port or path.
        assertEquals("school-a.example", js.getaddress());
        assertEquals("2021001", js.getstudentno());
        assertEquals("10001", js.getlocalschoolno());
        // the sport tab's last fix (under the stand-in its one-shot fix ends in error 13: no network location)
        SportFragmentGD.lat = 30.5185;
        SportFragmentGD.lon = 117.0506;
        assertEquals("lat=30.5185&lon=117.0506", js.getlocation());
        js.show("欢迎");
        TestSupport.runFor(100);
        assertEquals("欢迎", ShadowToast.getTextOfLatestToast());

        assertEquals("示范大学|0801,0402|计算机科学与技术,体育教育", js.sportdata());
        // The answer has two parts joined by "|": the ranking array and this student's entry.
        // split takes a regex, so the pipe is escaped.
        String[] phb = js.phb("all,all").split("\\|");
        assertTrue(phb[0].startsWith("[{\"rank\":\"1\"") && phb[0].contains("张小红") && phb[0].contains("王小明"));
        assertTrue(phb[1].contains("\"studentno\":\"2021001\""));
        js.excel("体测补测名单");
        // The list lookup goes through the server, so the toast arrives only after some running.
        TestSupport.runFor(1500);
        assertEquals("您在名单《体测补测名单》中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qiandaoSignsInOnlyWithinTheDistance() throws Exception {
        TestSupport.bindStudent();
        JavaScriptinterface js = openWebTab();
        List<Map<String, Object>> attendance = StandInServer.attendance();
        int before = attendance.size();
        // the page's point 1 km north of the phone: refused once, nothing recorded
        ShadowToast.reset();
        js.qiandao("30.5275,117.0506", "100", "1", "42");
        TestSupport.runFor(500);
        pushFix(30.5208, 117.0452);
        // Two fixes arrive, yet the test expects one refusal toast and no new record.
        pushFix(30.5208, 117.0453);
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("距离过远,打卡失败"));
        assertEquals(before, attendance.size());

        // the page's point is where the phone is (the fix arrives in GCJ-02 like the map): signed in once
        double[] here = GPSUtil.gps84_To_Gcj02(30.5208, 117.0454);
        ShadowToast.reset();
        js.qiandao(here[0] + "," + here[1], "50", "1", "43");
        TestSupport.runFor(500);
        pushFix(30.5208, 117.0454);
        pushFix(30.5208, 117.0455);
        // Three fixes arrive, but the test expects exactly one record and one toast.
        pushFix(30.5208, 117.0454);
        assertEquals(before + 1, attendance.size());
        assertEquals(1, ShadowToast.shownToastCount());
        Map<String, Object> signIn = attendance.get(attendance.size() - 1);
        assertEquals("2021001", signIn.get("account"));
        // The recorded id is the fourth argument given to qiandao.
        assertEquals("43", signIn.get("id"));
        // A tolerance of 0.0002 degrees of latitude is about 22 m.
        assertEquals(here[0], Double.parseDouble((String) signIn.get("lat")), 0.0002);
        assertTrue(ShadowToast.showedToast("签到成功"));
    }
}
