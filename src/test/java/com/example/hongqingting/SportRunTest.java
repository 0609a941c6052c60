package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.example.hongqingting.bean.PassPointItem;
import com.example.hongqingting.bean.RunDataItem;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.GPSUtil;
import com.example.hongqingting.util.TeaUtils;
import com.example.hongqingting.util.UploadRunRecorder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs on the sport tab driven as a runner does, with GPS fixes through Android's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class SportRunTest {
    // The stand-in's checkpoints (map coordinates, GCJ-02): 起点, 东北角, 东南角; the field's south-west corner.
    static final LatLng P11 = new LatLng(30.5208, 117.0452), P12 = new LatLng(30.5208, 117.0478),
            P13 = new LatLng(30.5190, 117.0478), SW = new LatLng(30.5190, 117.0452);
    /**
     * The files a run in progress is saved to. Deleting them keeps an earlier test's run from
     * being offered for restore.
     */
    static final String[] RELOAD = {CONSTANT.AppReload, CONSTANT.AppReloadTrack, CONSTANT.AppReloadpoints};
    Pedometer main;
    SportFragmentGD sport;
    LatLng here;
    int fixes;

    /** The app is opened (launcher, main screen, whose resume downloads the plan) on the sport tab, here. */
    private void open(boolean fresh) throws Exception {
        if (fresh) {
            TestSupport.bindStudent();
            for (String f : RELOAD) {
                new File(f).delete();
            }
        }
        // The static database handle is cleared before MainActivity is set up, as it would be in a
        // new process.
        MainActivity.db = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        main = Robolectric.buildActivity(Pedometer.class, TestSupport.nextAppScreen()).setup().get();
        // The phone's window manager reports the window shown (Robolectric leaves it GONE), so the run clock ticks.
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        sport = (SportFragmentGD) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // 2.5 s lets the main screen's resume fetch the plan before any run starts.
        TestSupport.runFor(2500);
        // The location SDK hands a new run the last GPS position it knows, and its state outlives a test: the
        // phone's own use of GPS (a client of the test's) leaves it at where the runner stands.
        AMapLocationClient phone = new AMapLocationClient(main);
        AMapLocationClientOption option = new AMapLocationClientOption();
        phone.setLocationOption(option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors));
        AtomicLong last = new AtomicLong();
        // The listener stores the time of each fix this client receives. fix therefore repeats the
        // GPS position until the client has seen it, and only then is the client destroyed.
        phone.setLocationListener(a -> last.set(a.getTime()));
        phone.startLocation();
        fix(here, 2, last::get);
        phone.onDestroy();
    }

    /** Seconds pass on the main looper's clock while the location SDK's and the app's threads run. */
    private static void idle(int seconds) throws InterruptedException {
        // Each second on the main looper's clock is followed by 40 ms of real time, so threads
        // outside the looper keep pace with it.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(40);
        }
    }

    /**
     * The GPS reports the WGS-84 point whose map (GCJ-02) position is p; then seconds pass. While a run records,
     * the fix is repeated until the location SDK has handed it to the run.
     */
    private void fix(LatLng p, int seconds) throws InterruptedException {
        // When no run is recording, the supplier returns -1 and the fix is sent once. While
        // recording it returns the time of the run's current location, or 0 before there is one,
        // so the loop resends until the run has taken this fix.
        boolean running = sport.recorderlinearLayout.getVisibility() == View.VISIBLE && !sport.isPause;
        fix(p, seconds, () -> !running ? -1 : sport.currentLocation == null ? 0 : sport.currentLocation.getTime());
    }

    /** As above, repeated until delivered() gives the fix's time (or -1). */
    private void fix(LatLng p, int seconds, LongSupplier delivered) throws InterruptedException {
        // The four rounds invert gps84_To_Gcj02 by fixed-point iteration. Each round shifts the
        // WGS-84 guess by how far its converted point misses p, so the converted point closes in
        // on p.
        double lat = p.latitude, lon = p.longitude;
        for (int i = 0; i < 4; i++) {
            double[] g = GPSUtil.gps84_To_Gcj02(lat, lon);
            lat += p.latitude - g[0];
            lon += p.longitude - g[1];
        }
        // Up to five attempts, each with a fresh timestamp, so a delivered fix can be told apart
        // from an earlier one.
        for (int tries = 0; tries < 5; tries++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAccuracy(5f);
            l.setSpeed(3f);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .simulateLocation(l);
            idle(seconds);
            if (delivered.getAsLong() == -1 || delivered.getAsLong() == l.getTime()) {
                break;
            }
        }
        // here and fixes move on even if the run never took the fix, so fixes counts fixes sent,
        // not fixes recorded.
        here = p;
        fixes++;
    }

    /** Runs in a straight line from here to p, a fix every step metres or less, seconds apart. */
    private void runTo(LatLng p, double step, int seconds) throws InterruptedException {
        LatLng from = here;
        // n = ceil(distance / step). A 100 m leg with 25 m steps gives 4 fixes at 25, 50, 75 and
        // 100 m, the last exactly on p.
        int n = (int) Math.ceil(AMapUtils.calculateLineDistance(from, p) / step);
        for (int k = 1; k <= n; k++) {
            fix(new LatLng(from.latitude + (p.latitude - from.latitude) * k / n,
                    from.longitude + (p.longitude - from.longitude) * k / n), seconds);
        }
    }

    private static long seconds(String clock) {
        // The first two fields are read as minutes and seconds, so "06:40" gives 400.
        String[] f = clock.split(":");
        return Long.parseLong(f[0]) * 60 + Long.parseLong(f[1]);
    }

    private String text(int id) {
        return ((TextView) sport.getView().findViewById(id)).getText().toString();
    }

    private void tapStartButton() throws InterruptedException {
        main.findViewById(R.id.relativeLayout_startSport).performClick();
        TestSupport.runFor(100);
    }

    /** Start, then the event (0 打卡跑, 1 区域跑, 2 自由跑) in the chooser. */
    private void choose(int event) throws InterruptedException {
        tapStartButton();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser must list exactly these three events in this order, since event indexes the
        // item clicked.
        assertEquals("[打卡跑, 区域跑, 自由跑]", Arrays.toString(shadowOf(chooser).getItems()));
        shadowOf(chooser).clickOnItem(event);
        TestSupport.runFor(100);
    }

    /**
     * Presses the stop button (shown while paused) and holds it, or lets go at once. (Under Robolectric the
     * hold's animator reaches its end on its first frame, so the 3 s are not measured here.)
     */
    private void holdStop(boolean hold) throws InterruptedException {
        View stop = main.findViewById(R.id.relativeLayout_stopSport);
        // With hold false the press ends at once, which the free-run test expects to show a hint
        // toast and leave the run going. The 3.5 s afterward let the hold end the run and the run
        // be saved.
        stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        if (!hold) {
            stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        TestSupport.runFor(3500);
    }

    /** The newest record once UploadRunRecorder has graded it. */
    private RunDataItem graded() throws InterruptedException {
        // Polls every 100 ms, at most 100 times (about 10 s), while the newest row still has
        // status "0". It returns the row even if the wait runs out.
        for (int i = 0; i < 100 && "0".equals(MainActivity.db.serachrunAllData().get(0).getStatus()); i++) {
            TestSupport.runFor(100);
        }
        return MainActivity.db.serachrunAllData().get(0);
    }

    private List<String> track(RunDataItem r) throws Exception {
        String runway = MainActivity.db.serachrunway(r.getBegintime(), r.getEndtime());
        // The stored track string is turned back into bytes as ISO-8859-1, one byte per char, for
        // decryptByTea. Its points are then split on "@".
        return Arrays.asList(TeaUtils.decryptByTea(runway.getBytes("ISO-8859-1")).split("@"));
    }

    private Marker checkpoint(int n) {
        for (Marker m : sport.aMap.getMarkers()) {
            if ((n + "号点：").equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** Icons of the numbered checkpoint markers, in the order drawn. */
    private List<String> checkpointIcons() {
        List<String> icons = new ArrayList<>();
        for (Marker m : sport.aMap.getMarkers()) {
            // Only titled markers are collected, and each is named by its icon's resource entry
            // name.
            if (m.getTitle() != null) {
                icons.add(main.getResources().getResourceEntryName(m.getIcon().getResourceId()));
            }
        }
        return icons;
    }

    private List<Polyline> lines(int color) {
        List<Polyline> found = new ArrayList<>();
        for (Polyline l : sport.aMap.getPolylines()) {
            // The tests pass the colour the track is drawn in, or the fence's colour, to pick out
            // those lines.
            if (l.getColor() == color) {
                found.add(l);
            }
        }
        return found;
    }

    @Test
    public void checkpointRunChecksInEveryPointAndIsStoredUploadedGraded() throws Exception {
        here = SW;
        open(true);
        choose(0);
        idle(4);
        assertEquals("暂停", text(R.id.tv_fragment_sport_action));
        assertEquals("起点", checkpoint(1).getSnippet());
        assertEquals(Arrays.asList("run_point1_must"), checkpointIcons());
        // 25 m per fix, 8 s apart, is about 3.1 m/s, inside the plan's speed range.
        runTo(P11, 25, 8);
        // Each check-in marks the point passed and shows the next numbered one; the runner follows them.
        for (int n = 2; n <= 3; n++) {
            runTo(checkpoint(n).getPosition(), 25, 8);
        }
        assertEquals(Arrays.asList("img_point_pass", "img_point_pass", "img_point_pass"), checkpointIcons());
        LatLng[] lap = {SW, P11, P12, P13};
        // Laps of the field, at most 12 legs, until the shown distance reaches 1.05 km, above the
        // 1000 m the plan needs.
        for (int i = 0; i < 12 && Double.parseDouble(text(R.id.tv_distance)) < 1.05; i++) {
            runTo(lap[i % 4], 25, 8);
        }
        // A single line in the track colour means the whole run was drawn as one track.
        assertEquals(1, lines(0xAA1EC08C).size());
        String shown = text(R.id.tv_distance);
        // The start button pauses the run; the stop button is shown only while paused, so it is
        // tapped before the hold.
        tapStartButton();
        holdStop(true);
        assertEquals("开始", text(R.id.tv_fragment_sport_action));

        RunDataItem r = graded();
        assertEquals("1", r.getStatus());
        assertEquals(shown, r.getDistance());
        assertEquals("E001", r.getEventno());
        Map<String, String> row = MainActivity.db.getRunData(1);
        assertEquals("1", row.get("pointstatus"));
        // pathseq holds each of the three checkpoints' coordinates, each followed by ";".
        String path = "";
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            path += sport.viewpointlist.get(i).getCoordinate() + ";";
            ids.add(sport.viewpointlist.get(i).getPointid());
        }
        assertEquals(path, row.get("pathseq"));
        List<String> checkedIn = new ArrayList<>();
        for (String p : track(r)) {
            // Field 3 of a point, split on ";", holds the id of the checkpoint checked in at that
            // fix. Entries beginning "888," are left out, and the remaining ids must be the three
            // checkpoints in order.
            if (!p.startsWith("888,") && !p.split(";")[3].isEmpty()) {
                checkedIn.add(p.split(";")[3]);
            }
        }
        assertEquals(ids, checkedIn);
        Map<String, Object> up = StandInServer.runs().get(StandInServer.runs().size() - 1);
        assertEquals(r.getBegintime(), up.get("begintime"));
        assertEquals(String.join("@", track(r)), up.get("location"));
        // The distance is sent in metres: the shown km times 1000.
        assertEquals(Double.parseDouble(shown) * 1000, Double.parseDouble((String) up.get("distance")), 0.001);
    }

    @Test
    public void areaRunCountsOnlyFixesInsideTheFenceEndsAfterTenMinutesPausedIsStoredUploadedGraded() throws Exception {
        here = new LatLng(30.5200, 117.0455);
        open(true);
        choose(1);
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[东区田径场]", Arrays.toString(shadowOf(areas).getItems()));
        // Fixes counted from here on belong to the area run.
        int start = fixes;
        shadowOf(areas).clickOnItem(0);
        idle(4);
        List<Polyline> fence = lines(0xAAFF0000);
        // A closed ring: five points, the last repeating the first.
        assertEquals(5, fence.get(0).getPoints().size());
        assertEquals(fence.get(0).getPoints().get(0), fence.get(0).getPoints().get(4));
        fix(here, 8);
        runTo(new LatLng(30.52095, 117.0455), 25, 8);   // 5 m inside the north edge
        ShadowToast.reset();
        LatLng outside = new LatLng(30.52105, 117.0460);  // 5 m outside
        fix(outside, 8);
        assertEquals("您不在区域内,运动无效", ShadowToast.getTextOfLatestToast());
        fix(new LatLng(30.52095, 117.0460), 8);
        runTo(new LatLng(30.52095, 117.0470), 25, 8);
        runTo(new LatLng(30.5195, 117.0470), 25, 8);
        // At most one fix, the one outside the fence, is missing from the run's points.
        assertTrue(sport.runpointlist.size() >= fixes - start - 1);
        List<Polyline> track = lines(0xAA1EC08C);
        assertEquals(1, track.size());
        assertFalse(track.get(0).getPoints().contains(outside));
        // Paused for 10 minutes, the run ends by itself.
        tapStartButton();
        idle(599);
        assertEquals("继续", text(R.id.tv_fragment_sport_action));
        idle(3);

        RunDataItem r = graded();
        assertEquals("2", r.getStatus());   // shorter than the plan's 1000 m
        assertEquals("E002", r.getEventno());
        List<String> points = track(r);
        assertEquals(sport.runpointlist.size(), points.size());
        for (String p : points) {
            // Every stored point lies south of the outside fix's latitude, except entries
            // beginning "888,".
            assertTrue(p, Double.parseDouble(p.split(",")[0]) < 30.5210 || p.startsWith("888,"));
        }
        assertEquals(r.getEndtime(), StandInServer.runs().get(StandInServer.runs().size() - 1).get("endtime"));
    }

    @Test
    public void freeRunAfterNoticeCountsSegmentsAcrossPause() throws Exception {
        here = new LatLng(30.5100, 117.0400);
        open(true);
        choose(2);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("安全运动须知", shadowOf(notice).getTitle());
        // At 5 s the confirm button is still disabled; by 12 s it is enabled.
        TestSupport.runFor(5000);
        assertFalse(notice.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        TestSupport.runFor(7000);
        assertTrue(notice.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("确定去运动", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        assertEquals("暂停", text(R.id.tv_fragment_sport_action));
        // 650 m east, pause, continue 300 m further on, 550 m east again: the gap is not run.
        fix(here, 4);
        runTo(new LatLng(30.5100, 117.0468), 50, 4);
        // Around 650 m run, the 0.5 km prompt has been given and the 1.0 km one has not.
        assertTrue(sport.hasPrompted(0.5));
        assertFalse(sport.hasPrompted(1.0));
        tapStartButton();
        Chronometer clock = sport.getView().findViewById(R.id.chronometer1);
        // The shown time is frozen while paused: after 60 s it still reads atPause.
        String atPause = clock.getText().toString();
        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_stopSport).getVisibility());
        idle(60);
        assertEquals(atPause, clock.getText().toString());
        tapStartButton();
        // Time since the clock's base, less the time shown at pause, is 0 or 1 s, so the base was
        // moved on by the whole 60 s pause.
        long resumed = (SystemClock.elapsedRealtime() - clock.getBase()) / 1000 - seconds(atPause);
        assertTrue(resumed >= 0 && resumed <= 1);
        // 0.0031° of longitude at this latitude is about 300 m, and no fix is sent along it.
        here = new LatLng(30.5100, 117.0499);
        fix(here, 4);
        runTo(new LatLng(30.5100, 117.0557), 50, 4);
        assertTrue(text(R.id.tv_distance).matches("\\d\\.\\d\\d"));
        double km = Double.parseDouble(text(R.id.tv_distance));
        // The legs are about 650 and 550 m, so the smoothed distance falls between 1.0 and 1.2 km.
        assertTrue(String.valueOf(km), km >= 1.0 && km <= 1.2);
        assertTrue(sport.hasPrompted(1.0));
        assertFalse(sport.hasPrompted(1.5));
        assertTrue(text(R.id.tv_recorder_speed).matches("\\d+\\.\\d\\d"));
        // A press that is let go at once does not end the run; holding does.
        holdStop(false);
        assertEquals("长按3秒结束...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sport.recorderlinearLayout.getVisibility());
        holdStop(true);

        RunDataItem r = graded();
        assertEquals("开始", text(R.id.tv_fragment_sport_action));
        assertEquals(text(R.id.tv_distance), r.getDistance());
        // Each fix takes at least 4 s. The 14 and 12 stepped fixes plus the 2 starting fixes give
        // at least 112 s, and about 1.1 km in that time is near 10 m/s, above 5.5 m/s.
        int seconds = Integer.parseInt(r.getTime());
        assertTrue(r.getTime(), seconds > 90 && seconds < 150);   // the pause does not count
        assertEquals("3", r.getStatus());   // faster than 5.5 m/s
        assertEquals("E003", r.getEventno());
    }

    @Test
    public void checkpointsAreCheckedInOnlyInOrderAndWithinTheirDistance() throws Exception {
        // 111320 m per degree of latitude turns 35 m into degrees, 5 m beyond the 30 m check-in
        // distance.
        here = new LatLng(30.5208 + 35 / 111320.0, 117.0452);   // 35 m north of 起点 (checkdis 30)
        open(true);
        choose(0);
        idle(4);
        fix(here, 8);
        // Reaching a later point first checks nothing in, so pointcount stays 1.
        fix(P12, 8);   // 东北角 is the group's second or third point
        assertEquals(1, sport.pointcount);
        assertEquals(Arrays.asList("run_point1_must"), checkpointIcons());
        // 25 m is within the 30 m distance, so the first point is checked in and pointcount
        // becomes 2.
        fix(new LatLng(30.5208 - 25 / 111320.0, 117.0452), 8);   // 25 m south of 起点
        assertEquals(2, sport.pointcount);
        assertEquals("img_point_pass", checkpointIcons().get(0));
        tapStartButton();
        holdStop(true);
        assertEquals("重要提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        RunDataItem r = graded();
        // With checkpoints left unvisited, pointstatus is "0", where the full checkpoint run
        // stored "1".
        assertEquals("0", MainActivity.db.getRunData(1).get("pointstatus"));
        List<String> ids = new ArrayList<>();
        for (String p : track(r)) {
            if (!p.split(";")[3].isEmpty()) {
                ids.add(p.split(";")[3]);
            }
        }
        assertEquals(Arrays.asList("11", "null"), ids);   // and the pause marker
    }

    /** A run's fixes are taken on the main thread, where the 3-second updater reads the track and the map is drawn. */
    @Test
    public void fixesAreTakenOnTheMainThread() throws Exception {
        here = SW;
        open(true);
        choose(0);
        idle(4);
        List<Boolean> onMain = new java.util.concurrent.CopyOnWriteArrayList<>();
        // pointList is swapped for a list that notes, for each add, whether it ran on the main
        // looper's thread. CopyOnWriteArrayList keeps the notes sound if an add comes from another
        // thread.
        sport.pointList = new ArrayList<LatLng>() {
            @Override
            public boolean add(LatLng p) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                return super.add(p);
            }
        };
        fix(here, 4);
        fix(P11, 4);
        // Two fixes give two adds, both on the main thread.
        assertEquals(Arrays.asList(true, true), onMain);
    }

    @Test
    public void runOpenedAgainWithinFiveMinutesIsRestoredOlderIsDropped() throws Exception {
        here = SW;
        open(true);
        choose(0);
        idle(4);
        runTo(P11, 25, 8);
        LatLng second = checkpoint(2).getPosition();
        // Stops halfway to the second checkpoint, after the first is checked in, so the saved run
        // has pointcount 2.
        runTo(new LatLng((P11.latitude + second.latitude) / 2, (P11.longitude + second.longitude) / 2), 25, 8);
        // Three seconds, one round of the 3-second updater, so the reload files hold the latest
        // state.
        idle(3);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(CONSTANT.AppReload).toPath()), "UTF-8"));
        int points = sport.runpointlist.size();
        List<String> savedTrack = Files.readAllLines(new File(CONSTANT.AppReloadTrack).toPath());
        assertEquals(points, savedTrack.size());
        // The process dies: nothing of the old tab runs on.
        sport.handler.removeCallbacksAndMessages(null);
        sport.mLocationClient.stopLocation();

        open(false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您好像有未完成的跑步记录,是否恢复1?", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20 && !"暂停".equals(text(R.id.tv_fragment_sport_action)); i++) {
            // Stopping as soon as the label reads pause keeps the clock from ticking on before the
            // elapsed time is compared.
            shadowOf(Looper.getMainLooper()).runOneTask();   // up to the restore, not the clock's next tick
        }
        assertEquals(saved.getString("strDistance"), text(R.id.tv_distance));
        long elapsed = (SystemClock.elapsedRealtime() - ((Chronometer) sport.getView().findViewById(R.id.chronometer1))
                .getBase()) / 1000;
        // The restored base makes elapsed seconds equal the saved showTime; "01:30" would give 90.
        assertEquals(seconds(saved.getString("showTime")), elapsed);
        assertEquals("暂停", text(R.id.tv_fragment_sport_action));
        assertEquals(points, sport.runpointlist.size());
        assertEquals(3, sport.viewpointlist.size());
        assertEquals(2, sport.pointcount);
        runTo(second, 25, 8);
        assertEquals(3, sport.pointcount);
        tapStartButton();
        holdStop(true);
        RunDataItem r = graded();
        assertEquals(saved.getString("begintime"), r.getBegintime());
        String path = "";
        for (PassPointItem p : sport.viewpointlist) {
            path += p.getCoordinate() + ";";
        }
        assertEquals(path, MainActivity.db.getRunData(1).get("pathseq"));   // the restored run keeps its checkpoints
        // The restored run's track begins with exactly the saved points and then carries on past
        // them.
        assertEquals(savedTrack, track(r).subList(0, points));
        assertTrue(track(r).size() > points + 1);
        // Ending the run removes the reload file.
        assertFalse(new File(CONSTANT.AppReload).exists());

        choose(0);
        idle(5);
        sport.handler.removeCallbacksAndMessages(null);
        sport.mLocationClient.stopLocation();
        // Dated 301 s back, just past five minutes, so the next open drops the saved run instead
        // of asking.
        assertTrue(new File(CONSTANT.AppReload).setLastModified(System.currentTimeMillis() - 301_000));
        open(false);
        // No restore prompt is the latest dialog, and every reload file has been deleted.
        assertNotEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        for (String f : RELOAD) {
            assertFalse(f, new File(f).exists());
        }
    }

    /** On one tab an area run, a checkpoint run, an area run: each keeps only its own event's area and checkpoints. */
    @Test
    public void secondRunOnTheSameTabStartsFromItsOwnAreaAndCheckpoints() throws Exception {
        here = new LatLng(30.5200, 117.0460);
        open(true);
        for (int run = 1; run <= 3; run++) {
            // Runs 1 and 3 are area runs on the first listed area; run 2 is a checkpoint run.
            choose(run == 2 ? 0 : 1);
            if (run != 2) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // 东区田径场
            }
            idle(4);
            if (run == 2) {
                // The checkpoint run has no area left over from run 1.
                assertEquals(null, sport.runArea);
                fix(P11, 8);   // 起点 is checked in
                assertEquals(2, sport.pointcount);
            } else {
                fix(here, 8);
                fix(new LatLng(30.5200, 117.0465), 8);
            }
            tapStartButton();
            holdStop(true);
            graded();
        }
        // The third run stores no pathseq and sends "null" as its path, so run 2's checkpoints did
        // not carry over.
        assertEquals(null, MainActivity.db.getRunData(3).get("pathseq"));
        assertEquals("null", StandInServer.runs().get(StandInServer.runs().size() - 1).get("path"));
    }

    /** A free run paused (and moved on while paused), then closed and restored: its distance stays as it was. */
    @Test
    public void pausedFreeRunIsRestoredWithTheDistanceItHad() throws Exception {
        here = new LatLng(30.5100, 117.0400);
        open(true);
        choose(2);
        // 12.5 s is long enough for the notice's confirm button to become enabled.
        TestSupport.runFor(12500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        fix(here, 4);
        // 0.0052° of longitude is about 500 m; after the unrun 300 m gap, a further 0.0021° is
        // about 200 m, so about 0.7 km is counted.
        runTo(new LatLng(30.5100, 117.0452), 50, 4);
        tapStartButton();
        idle(10);
        tapStartButton();
        here = new LatLng(30.5100, 117.0483);   // 300 m on, not run
        fix(here, 4);
        runTo(new LatLng(30.5100, 117.0504), 50, 4);
        idle(7);   // two clock ticks: the saved state holds the last distance shown
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(CONSTANT.AppReload).toPath()), "UTF-8"));
        double km = Double.parseDouble(saved.getString("strDistance"));
        assertTrue(String.valueOf(km), km > 0.6 && km < 0.75);
        // Stops the old tab's handler and location updates, as a dead process would.
        sport.handler.removeCallbacksAndMessages(null);
        sport.mLocationClient.stopLocation();

        open(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(7);
        assertEquals("暂停", text(R.id.tv_fragment_sport_action));
        // the same rule as before the close (the pause's 300 m not counted); a fix more there moves the smoothed end
        assertEquals(km, Double.parseDouble(text(R.id.tv_distance)), 0.05);
        tapStartButton();
        holdStop(true);
        RunDataItem r = graded();
        assertEquals(km, Double.parseDouble(r.getDistance()), 0.05);
        assertEquals("E003", r.getEventno());
    }

    @Test
    public void gradingChecksDistanceFirstThenTooFastThenTooSlow() throws Exception {
        here = SW;
        open(true);
        DatabaseHelper db = MainActivity.db;
        // 张小红 (女): at least 1000 m at 1.2-5.5 m/s. {km, seconds} -> status
        Map<String, String> expected = new HashMap<>();
        // 0.50 km in 50 s is 10 m/s, too fast, yet status 2 because distance is checked first.
        // 1.20 km in 100 s is 12 m/s (3), in 2000 s 0.6 m/s (4), and in 400 s 3 m/s (1).
        String[][] runs = {{"0.50", "50", "2"}, {"0.50", "1000", "2"}, {"1.20", "100", "3"}, {"1.20", "2000", "4"},
                {"1.20", "400", "1"}};
        for (int i = 0; i < runs.length; i++) {
            long id = db.insertrundata("170000000" + i, "170000100" + i, runs[i][0], runs[i][1], "R003", "0", "1");
            // run() is called directly on the test thread, with a one-point track, for each stored
            // row.
            new UploadRunRecorder(id, "30.52,117.04;1700000000;null;;3.0;null").run();
            expected.put("170000000" + i, runs[i][2]);
        }
        Map<String, String> got = new HashMap<>();
        // Rows are matched to expectations by begin time, so the order serachrunAllData returns
        // them in does not matter.
        for (RunDataItem r : db.serachrunAllData()) {
            got.put(r.getBegintime(), r.getStatus());
        }
        assertEquals(expected, got);
    }
}
