/*
 * Drives school binding on the login screen the way its page's script would. It calls the
 * JavaScriptinterface registered as "android" directly, then replays the page-finished callback
 * that a reload sends to the web view client. openLoginPage sets the shared fields db, school, web
 * and page, so every test must call it first; the other helpers read those fields. After a
 * successful finish, the test builds Pedometer from the intent the reload started, then checks the
 * Me tab and the database against what StandInServer recorded. Wrong passwords and an unreachable
 * cloud must bind nothing, and the school list must come from the local table.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.JavaScriptinterface;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login page (assets/login.html) binds a school through the bridge "android"; then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class BindSchoolTest {
    /**
     * The exact string getschoolno returns: two option elements joined by ';'. login asserts it
     * before every check, as the page fetches it on load.
     */
    private static final String SCHOOLS = "<option value='10001'>示范大学</option>;<option value='10002'>第二示范学院</option>";

    /**
     * Set by openLoginPage and read by every helper, so they are null until it has run.
     */
    private DatabaseHelper db;
    private SchoolActivity school;
    private WebView web;
    private JavaScriptinterface page;

    /** The login screen with its page loaded; nothing is bound yet, so the finished load opens nothing. */
    private void openLoginPage() {
        db = TestSupport.freshApp();
        // readphone is static, so it is set before the activity is built; a value left in the
        // class could otherwise change how the screen starts.
        SchoolActivity.readphone = false;
        school = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // school_webview is an X5 WebView, and its getView is the platform WebView whose
        // Robolectric shadow holds the registered bridge and the client.
        web = (WebView) ((com.tencent.smtt.sdk.WebView) school.findViewById(R.id.school_webview)).getView();
        page = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");
        // The first finished load, with no school bound, must start no screen; the null check
        // proves a load alone does not jump to the main screen.
        pageLoaded();
        assertNull(TestSupport.nextAppScreen());
    }

    /** The web view tells its client that the page has (re)loaded, as after location.reload(). */
    private void pageLoaded() {
        // Robolectric renders and reloads nothing, so the client is called by hand with the asset
        // URL the login screen loads.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/login.html");
    }

    /** login() of login.html: the school list (onload), check, then finish + location.reload() or show. */
    private String login(String account, String role, String password) throws Exception {
        assertEquals(SCHOOLS, page.getschoolno());
        // check takes one comma-joined string of school number, account, role and password, e.g.
        // "10001,2021001,student,123456".
        String answer = page.check("10001," + account + "," + role + "," + password);
        // Only an answer starting with a role and '|' is a success. It goes to finish, and the
        // reload's page-finished then opens the main screen; any other answer is error text that
        // the page shows.
        if (answer.startsWith("student|") || answer.startsWith("teacher|")) {
            page.finish(answer);
            pageLoaded();
        } else {
            page.show(answer);
        }
        return answer;
    }

    /** The main screen that the reloaded page opened, with the Me tab shown. */
    private Pedometer mainScreenOnMeTab() {
        // The reload must have started Pedometer and finished the login activity.
        Intent next = TestSupport.nextAppScreen();
        assertEquals(Pedometer.class.getName(), next.getComponent().getClassName());
        assertTrue(school.isFinishing());
        Pedometer main = Robolectric.buildActivity(Pedometer.class, next).setup().get();
        main.findViewById(R.id.btn_main_fragment_me).performClick();
        // The tab click posts a fragment transaction; idling the main looper runs it before any
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Pedometer main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The stand-in's binding of the stored uid: the account it binds. */
    private String boundAccount() {
        // The stored uid is either the device id followed by 32 hex characters or those 32
        // characters alone. StandInServer keys its bindings by that key, so taking the last 32
        // characters works for both forms.
        String uid = db.serachuid();
        Map<String, Object> binding = StandInServer.bindings().get(uid.substring(uid.length() - 32));
        return (String) binding.get("account");
    }

    @Test
    public void studentBindsAndMeTabShowsOwnProfile() throws Exception {
        openLoginPage();
        assertTrue(login("2021001", "student", "123456").startsWith("student|学号:2021001,"));
        Pedometer main = mainScreenOnMeTab();
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("fm_0");
        // fm_0 is the first tab; a student gets SportFragmentGD there.
        assertTrue(first instanceof SportFragmentGD);
        assertEquals("张小红", text(main, R.id.rl_name));
        assertEquals("女", text(main, R.id.rl_sex));
        assertEquals("示范大学", text(main, R.id.rl_school));
        assertEquals("2021001", text(main, R.id.rl_studentno));
        assertEquals("女", db.serachsex());
        assertEquals(TestSupport.SCHOOL_ADDRESS, db.serachschooladdress());
        // In the password path the uid is the telephony device id with a 32-hex key appended.
        assertTrue(db.serachuid().matches(TestSupport.DEVICE_ID + "[0-9a-f]{32}"));
        assertEquals("2021001", boundAccount());
        db.updateUserHight("170"); // the Me tab's height joins the users row that finish stored to the school row
        // The first users row ends with height and then a still-null field, so ",170,null" shows
        // the update reached the row that finish created.
        assertTrue(db.serachusermessage().get(0).endsWith(",170,null"));
    }

    @Test
    public void teacherBindsAndGetsTeacherTabs() throws Exception {
        openLoginPage();
        assertTrue(login("T1001", "teacher", "654321").startsWith("teacher|工号:T1001,"));
        Pedometer main = mainScreenOnMeTab();
        // A teacher gets different fragments at both fm_0 and fm_2 than a student.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fm_0") instanceof TeacherFragmentSport);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fm_2") instanceof TeacherforMeFragment);
        assertEquals("李老师", text(main, R.id.rl_name));
        assertEquals("T1001", text(main, R.id.rl_studentno));
        assertEquals("T1001", boundAccount());
    }

    /** The single sign-on way of the page: ssocheck, then ssofinish with number, name, school, "-" and sex. */
    @Test
    public void studentBindsBySingleSignOn() throws Exception {
        openLoginPage();
        assertEquals(SCHOOLS, page.getschoolno());
        // ssocheck takes school, role, account and token, in that order; check puts the account
        // before the role.
        String answer = page.ssocheck("10001,student,2021002,sso-234567");
        assertEquals("姓名:王小明,性别:男", answer);
        // The page joins role, number, the answer's two parts (name, then sex), school number,
        // school name and "-" into the string finish expects, e.g.
        // "student|学号:2021002,姓名:王小明,10001,示范大学,-,性别:男".
        page.ssofinish("student|学号:2021002," + answer.split(",")[0] + ",10001,示范大学,-," + answer.split(",")[1]);
        pageLoaded();
        Pedometer main = mainScreenOnMeTab();
        assertEquals("王小明", text(main, R.id.rl_name));
        assertEquals("男", text(main, R.id.rl_sex));
        assertEquals("男", db.serachsex());   // graded on the first plan
        db.updateUserHight("175");
        assertTrue(db.serachusermessage().get(0).endsWith(",175,null"));
        assertEquals("示范大学", text(main, R.id.rl_school));
        assertEquals("2021002", text(main, R.id.rl_studentno));
        // Unlike the password path, this uid has no device-id prefix: it is the 32-hex key alone.
        assertTrue(db.serachuid().matches("[0-9a-f]{32}"));
        assertEquals(TestSupport.SCHOOL_ADDRESS, db.serachschooladdress());
        assertEquals("2021002", boundAccount());
    }

    /** Android 10+ refuses the telephony device id to apps: a teacher's single sign-on binds all the same. */
    @Test
    public void teacherBindsBySingleSignOnWhereTheDeviceIdIsRefused() throws Exception {
        openLoginPage();
        // Permission is revoked after the page has loaded, so the device id is refused exactly
        // when ssofinish asks for it; the success toast shows the binding went through anyway.
        shadowOf((TelephonyManager) school.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        page.ssofinish("teacher|工号:T1001,姓名:李老师,10001,示范大学,-,性别:男");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordBindsNothing() throws Exception {
        openLoginPage();
        String answer = login("2021001", "student", "654321");
        assertFalse(answer.startsWith("student|"));
        // show() toasts the very text that check returned.
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        // A token StandInServer does not accept also returns error text, not a role.
        answer = page.ssocheck("10001,student,2021002,234567");
        assertTrue(answer, answer.startsWith("账号或密码错"));
        // Status 0 and an empty student number mean no school row was bound; the login screen
        // stays and no screen starts.
        assertEquals(0, db.serachschoolstatus());
        assertEquals("", db.serachstudentno());
        assertFalse(school.isFinishing());
        assertNull(TestSupport.nextAppScreen());
    }

    /** With the cloud unreachable the list comes from table schoollist, which the last answered list filled. */
    @Test
    public void offlineSchoolListComesFromTableSchoollist() throws Exception {
        openLoginPage();
        // A JVM-wide property, so the finally block clears it; otherwise later tests would also
        // see the cloud as down.
        System.setProperty("standin.cloud", "down");
        try {
            // With the cloud down and schoollist still empty, the list is "" and a network toast
            // is shown.
            assertEquals("", page.getschoolno());
            assertEquals("不能获取学校信息，请检查网络连接", ShadowToast.getTextOfLatestToast());
            System.clearProperty("standin.cloud");
            // The first answered list is also written into schoollist.
            assertEquals(SCHOOLS, page.getschoolno());
            System.setProperty("standin.cloud", "down");
            // A second outage now gets the same list from the table.
            assertEquals(SCHOOLS, page.getschoolno());
        } finally {
            System.clearProperty("standin.cloud");
        }
    }
}
