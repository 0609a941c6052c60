/*
 * Opens the replay screen straight from an intent carrying a stored run's begin and end times,
 * after RunListTest.storeRun has written the row and its track. The checks read the figures shown,
 * the polyline and markers on the map, where the camera is centred, and the toasts raised for
 * tracks that cannot be drawn.
 */
package com.example.hongqingting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.example.hongqingting.util.PathSmoothTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The replay of one stored run, opened with the begin and end times the run list hands on. */
@RunWith(RobolectricTestRunner.class)
public class RunNoteTest {
    /**
     * Seven fixes zigzagging north, enough for PathSmoothTool to return a path that differs from
     * the raw one.
     */
    private static final double[][] FIXES = {{30.5190, 117.0478}, {30.5193, 117.0480}, {30.5196, 117.0476},
        {30.5199, 117.0480}, {30.5202, 117.0476}, {30.5205, 117.0479}, {30.5208, 117.0478}};

    /**
     * The end extra is begin plus seconds, matching what storeRun wrote, so the screen finds that
     * row.
     */
    private static RunNoteActivity replay(long begin, int seconds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunNoteActivity.class)
                .putExtra("begintime", String.valueOf(begin)).putExtra("endtime", String.valueOf(begin + seconds));
        return Robolectric.buildActivity(RunNoteActivity.class, intent).setup().get();
    }

    private static String text(RunNoteActivity note, int id) {
        return ((TextView) note.findViewById(id)).getText().toString();
    }

    private static AMap map(RunNoteActivity note) {
        return ((MapView) note.findViewById(R.id.cmapView)).getMap();
    }

    @Test
    public void replayShowsTheFiguresAndTheSmoothedTrackFromStartToEndMarker() {
        TestSupport.bindStudent();
        RunListTest.storeRun(1767571200L, "1.20", 360, RunListTest.track(FIXES));
        RunNoteActivity note = replay(1767571200L, 360);
        assertEquals("1.20", text(note, R.id.tv_distance));
        assertEquals("360", text(note, R.id.tv_recorder_time));
        // 1.20 km in 360 s is 3.33 m/s, which is 12.0 km/h.
        assertEquals("12.0", text(note, R.id.tv_recorder_speed));   // km/h
        assertEquals("74.6", text(note, R.id.tv_recorder_speeds));  // 1.20 x 1.036 x 60
        List<LatLng> raw = new ArrayList<LatLng>();
        for (double[] fix : FIXES) {
            raw.add(new LatLng(fix[0], fix[1]));
        }
        // The expected line is worked out with the same PathSmoothTool the screen uses. The first
        // and last smoothed points are where the start and end markers must sit.
        List<LatLng> smooth = new PathSmoothTool().pathOptimize(raw);
        assertTrue(smooth.size() > 1);
        assertNotEquals(raw, smooth);
        AMap map = map(note);
        assertEquals(1, map.getPolylines().size());
        assertEquals(smooth, map.getPolylines().get(0).getPoints());
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        assertEquals(smooth.get(0), markers.get(0).getPosition());
        assertEquals(R.drawable.img_point_start, markers.get(0).getIcon().getResourceId());
        assertEquals(smooth.get(smooth.size() - 1), markers.get(1).getPosition());
        assertEquals(R.drawable.img_point_end, markers.get(1).getIcon().getResourceId());
    }

    @Test
    public void replaySkipsAFirstFixAbove90Degrees() {
        TestSupport.bindStudent();
        double[][] fixes = FIXES.clone();
        // A latitude of 91 lies outside the valid range, so that fix is passed over and FIXES[1]
        // is the first one used.
        fixes[0] = new double[]{91, 117.0478};
        RunListTest.storeRun(1767744000L, "1.20", 360, RunListTest.track(fixes));
        // the camera goes to the first fix that has a place
        assertEquals(new LatLng(FIXES[1][0], FIXES[1][1]), map(replay(1767744000L, 360)).getCameraPosition().target);
    }

    @Test
    public void replaySaysWhenTheTrackIsMissingOrHasTooFewPoints() {
        TestSupport.bindStudent();
        Robolectric.buildActivity(Pedometer.class).create(); // the messages are shown on the main screen's context
        // With no track at all, no polyline is drawn and a toast says why.
        RunListTest.storeRun(1767657600L, "0.50", 200, null);
        assertTrue(map(replay(1767657600L, 200)).getPolylines().isEmpty());
        assertTrue(ShadowToast.showedToast("无点位信息，无法回放路径"));
        // one fix, in the older "lat|lon" track form
        RunListTest.storeRun(1767661200L, "0.01", 10, "30.5190|117.0478");
        // A single fix is too few to draw, so no markers are placed either.
        assertTrue(map(replay(1767661200L, 10)).getMarkers().isEmpty());
        assertTrue(ShadowToast.showedToast("您的路径点位过少,无法显示"));
    }
}
