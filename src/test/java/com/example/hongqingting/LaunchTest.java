/*
 * Checks where MainActivity sends the user at start. With no bound school it opens SchoolActivity,
 * whose X5 web view must load login.html with the JavaScriptinterface bridge registered; with a
 * bound student it opens Pedometer with the student tabs. launch runs the launcher and returns the
 * intent it started, which each test builds into the next activity.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.util.JavaScriptinterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the login page without a bound school, and the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        // MainActivity.db is static; it is cleared so a handle left from an earlier test is not
        // reused.
        MainActivity.db = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        return TestSupport.nextAppScreen();
    }

    @Test
    public void withoutBindingOpensLoginPageWithBridge() {
        TestSupport.freshApp();
        Intent next = launch();
        assertEquals(SchoolActivity.class.getName(), next.getComponent().getClassName());
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, next).setup().get();
        com.tencent.smtt.sdk.WebView x5 = school.findViewById(R.id.school_webview);
        WebView web = (WebView) x5.getView();
        assertEquals("file:///android_asset/login.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof JavaScriptinterface);
    }

    @Test
    public void boundStudentOpensStudentTabs() {
        TestSupport.bindStudent();
        Intent next = launch();
        assertEquals(Pedometer.class.getName(), next.getComponent().getClassName());
        Pedometer main = Robolectric.buildActivity(Pedometer.class, next).setup().get();
        // At start the container holds the first tab, which for a student is SportFragmentGD.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof SportFragmentGD);
        main.findViewById(R.id.btn_main_fragment_me).performClick();
        // Runs the fragment transaction the click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("fm_2");
        // For a student, fm_2 is MeFragment; it must be visible and its button selected.
        assertTrue(me instanceof MeFragment && me.isVisible());
        assertTrue(main.findViewById(R.id.btn_main_fragment_me).isSelected());
    }
}
