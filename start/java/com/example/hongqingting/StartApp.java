/*
 * Runs the app under Robolectric: it fixes the device id, permissions and GPS, starts
 * StandInServer and builds MainActivity, then builds each activity the last one started, idling
 * the looper between hops. The last screen built is the one reported: its visible texts are
 * printed, the window is drawn at 720×1280, drawWebPages paints chromium shots over asset
 * WebViews, and the bitmap is saved as PNG.
 */
package com.example.hongqingting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The app's start on this machine: Robolectric is the host. This class does the phone's part (device id, GPS
 * provider, granted permissions), starts the server stand-in, launches MainActivity, follows the screens it opens,
 * prints the screen it reaches with its visible texts and saves a PNG of it (target/screen.png).
 * Run: mvn -q test -Dtest=StartApp   (not a test: surefire's default patterns leave it out)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started first so it can answer during the first activity's lifecycle.
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Reads of Settings.Secure.ANDROID_ID then return this string on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // setup() runs create, start and resume and makes the window visible.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // Each pass takes the next intent given to startActivity. The walk stops when none is left
        // or when an intent names no class, and earlier screens stay built.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // screen always holds the last activity built, and the intent gives that activity its
            // extras.
            screen = Robolectric.buildActivity(cls, next).setup().get();
            // Each round moves the looper clock 100 ms and also sleeps 100 ms so background
            // threads can post back, which gives 2 s per screen. MainActivity gets no such wait,
            // so only what it starts during setup() is followed.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // An exact 720×1280 measure and layout make the tree fill the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // The NATIVE graphics mode on the class makes this drawing rasterize for real.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        drawWebPages(screen, root, canvas);
        // A start.png system property overrides the path. Its folder must exist or
        // FileOutputStream throws.
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * No page script runs in Robolectric's WebView, so nothing is drawn there. Where Debian's chromium is installed,
     * it draws each page from the app's assets in the web view's place, with the school list that the page's first
     * bridge call (android.getschoolno(), run here through the app's own bridge) gives.
     */
    private static void drawWebPages(Activity screen, View view, Canvas canvas) throws Exception {
        // WebView is a ViewGroup, so this test comes first. Without chromium a WebView falls to
        // the branch below, and only its children are searched.
        if (view instanceof android.webkit.WebView && new File("/usr/bin/chromium").exists()) {
            String url = shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
            // Any URL outside the assets, or no URL at all, leaves the area as drawn.
            if (url == null || !url.startsWith("file:///android_asset/")) {
                return;
            }
            String html = new String(java.nio.file.Files.readAllBytes(new File("src/main/assets/"
                    + url.substring("file:///android_asset/".length())).toPath()), "UTF-8");
            String schools = new com.example.hongqingting.util.JavaScriptinterface(screen).getschoolno();
            // Each literal <head> gets a script that defines android.getschoolno and a no-op show.
            // A head tag written with attributes gets nothing.
            html = html.replace("<head>", "<head><script>var android = {getschoolno: function() { return '"
                    + schools.replace("'", "\\'") + "'; }, show: function() {}};</script>");
            File page = File.createTempFile("page", ".html");
            File shot = File.createTempFile("page", ".png");
            java.nio.file.Files.write(page.toPath(), html.getBytes("UTF-8"));
            View box = view;
            // The first ancestor with a nonzero width gives the shot's size and place.
            while (box.getWidth() == 0 && box.getParent() instanceof View) {
                box = (View) box.getParent();   // the X5 view lays out its system WebView only when it draws
            }
            int[] at = new int[2];
            box.getLocationInWindow(at);
            // The density is truncated and floored at 1. At density 2, a 720×1000 px box opens a
            // 360×500 window at scale 2, so the shot is 720×1000 px.
            int density = (int) screen.getResources().getDisplayMetrics().density;
            // This blocks until chromium exits. Its output and exit code are dropped, so a failure
            // shows only as a missing picture.
            new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-background-networking", "--no-first-run", "--hide-scrollbars",
                    "--force-device-scale-factor=" + Math.max(1, density), "--screenshot=" + shot,
                    "--window-size=" + box.getWidth() / Math.max(1, density) + "," + box.getHeight() / Math.max(1, density),
                    page.toURI().toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start().waitFor();
            // An empty shot file decodes to null, and then nothing is drawn.
            byte[] png = java.nio.file.Files.readAllBytes(shot.toPath());
            Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
            if (picture != null) {
                canvas.drawBitmap(picture, at[0], at[1], null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawWebPages(screen, ((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    /**
     * The walk is depth-first in child order, and buttons and edit fields count as TextViews.
     * INVISIBLE and GONE cut off the whole subtree, and a WebView's children are walked too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof android.webkit.WebView) {
            System.out.println("  web page: " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
