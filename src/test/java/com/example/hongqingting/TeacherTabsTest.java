/*
 * Checks the teacher's side of the main screen against StandInServer. The test seeds a fresh
 * database with a teacher binding: school row, user row, address, a key built from the device id,
 * the H5 base URL and type "teacher". It then builds Pedometer directly and lets its background
 * downloads finish. After that it checks the module list, taps the first module and follows the
 * started intent into H5Activity, and ends on the Me tab. Each step runs on the screen the
 * previous step left behind, so the assertions must stay in this order.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.JavaScriptinterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The teacher's tabs list the modules the school sends, open a module's page, and show the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTabsTest {

    @Test
    public void downloadedModulesAreListedAndATapOpensTheModulePage() throws Exception {
        DatabaseHelper db = TestSupport.freshApp();
        db.insertSchool("T1001", "10001", "示范大学", "", "李老师", "", "", "0");
        db.insertUsers("T1001", "", "李老师", "", "", "", "1");
        db.insertAddress(TestSupport.SCHOOL_ADDRESS, "T1001");
        // The key is DEVICE_ID followed by a 32-character hex part, the same shape bindStudent
        // builds from STUDENT_UUID.
        db.insertUUID(TestSupport.DEVICE_ID + "fedcba9876543210fedcba9876543210", "T1001");
        db.insertH5url("http://school-a.example:8012/DragonFlyServ/h5/index.html", "T1001");
        // This type row is what separates this binding from bindStudent's, which stores "student".
        db.insertSysteminfo("type", "teacher");

        Pedometer main = Robolectric.buildActivity(Pedometer.class).setup().get();
        TestSupport.runFor(4000);   // the resume's downloads, HttpAutoDowMokuai last
        ListView list = main.findViewById(R.id.teacher_sport_list);
        // Robolectric never lays out the window, so a ListView has no child views until it is
        // measured and laid out by hand; 1000x2000 is tall enough for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // the two top-level modules of the data file, in ordernum order; the child module is not listed
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("考勤管理", ((TextView) first.findViewById(R.id.mokuai_name)).getText().toString());
        assertEquals("成绩查询", ((TextView) list.getChildAt(1).findViewById(R.id.mokuai_name)).getText().toString());
        // the first one's icon is the 1x1 PNG the school sent
        Bitmap icon = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.mokuai_icon)).getDrawable()).getBitmap();
        // A width of 1 shows the drawable was decoded from the downloaded 1x1 image.
        assertEquals(1, icon.getWidth());

        // Fires the list's item-click listener for position 0, as a tap on the first row would.
        list.performItemClick(first, 0, 0);
        // nextAppScreen drops the updater's activity intents, so this is the screen the tap
        // started.
        Intent page = TestSupport.nextAppScreen();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        // The expected URL keeps the stored H5 URL's host and h5 directory, with the module's own
        // subdirectory inserted before index.html.
        String url = "http://school-a.example:8012/DragonFlyServ/h5/att/index.html";
        assertEquals(url, page.getStringExtra("name"));
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        // chatWebView is the SDK's wrapper view; getView returns the platform WebView, whose
        // shadow records the loaded URL and any added JavaScript interfaces.
        android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                h5.findViewById(R.id.chatWebView)).getView();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof JavaScriptinterface);

        main.findViewById(R.id.btn_main_fragment_me).performClick();
        // The click only posts the fragment transaction; idling the looper commits it before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentByTag("fm_2");
        assertTrue(me instanceof TeacherforMeFragment && me.isVisible());
        // The name comes from the seeded binding rows above.
        assertEquals("李老师", ((TextView) me.getView().findViewById(R.id.rl_name)).getText().toString());
    }
}
