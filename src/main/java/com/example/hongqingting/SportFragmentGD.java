/*
 * Runs a timed outdoor run on an AMap map. The user picks a scheduled event, and a checkpoint
 * group or an area is loaded from the local database. A countdown then starts continuous location,
 * and each fix that passes the accuracy and area checks is stored in runpointlist and drawn as a
 * smoothed track. A 3-second updater recomputes distance and pace, using pause (888) and resume
 * (999) markers to split the distance into segments, and mirrors the run into recovery files so
 * onActivityCreated can offer to resume a run whose files are no older than five minutes. Holding
 * the stop button for the 3-second ring, or letting the ten-minute pause countdown run out, goes
 * through runFinish, which posts message 3001 so saveRundata stores the record and starts its
 * upload.
 */
package com.example.hongqingting;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.example.hongqingting.bean.PassPointItem;
import com.example.hongqingting.bean.RunPointData;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.GPSUtil;
import com.example.hongqingting.util.HttpUtils;
import com.example.hongqingting.util.PathSmoothTool;
import com.example.hongqingting.util.PhoneConstant;
import com.example.hongqingting.util.TeaUtils;
import com.example.hongqingting.util.Tools;
import com.example.hongqingting.util.UploadRunRecorder;
import com.example.hongqingting.view.MyProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Run state lives in instance fields shared by the click handlers, the location listeners, the
 * countdown runnables and the periodic updater. Status text, GPS icons and dialog buttons are
 * changed through statusHandler and CommonHandler, while onPause and onResume switch background
 * location, a looping sound and a wake lock on and off.
 */
public class SportFragmentGD extends Fragment {
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private static final int REQUEST_CODE_FINE_LOCATION = 1;
    View view;
    /**
     * Written by MyGdlocationListener from each single-shot fix; being static, they stay readable
     * from other classes without a fragment reference.
     */
    public static double lon;                    //经度
    public static double lat;                    //纬度
    /**
     * Countdown counter shared by the three startRun variants; each variant sets its own start
     * value (4 or 3) before posting its first tick.
     */
    int count = 3;
    /**
     * True between runningPause and runningContinue; the updater skips distance work while it is
     * set and the listener shows it in the status text.
     */
    public boolean isPause;
    String hm;
    AMap aMap;
    MapView mapView;
    /**
     * Guards runFinish so a finish reached from both the long-press animation and the pause
     * countdown is handled once; every new run or long press resets it.
     */
    private boolean isFinish;
    private Handler djsHandler;
    private Runnable djsRunnable;
    private TextView djsTextView, tipTextView;
    /**
     * Area polygon vertices as "lat,lon" strings; when non-null and non-empty, fixes outside the
     * polygon are marked invalid and checkpoints are not tested.
     */
    String[] runArea = null;
    String eventno = "";
    String eventname = "";
    String areaid = "";
    String runtype = null;                 // 1 顺序打卡  2 自由打卡  3 自由跑步
    ImageView gpsstatus, rundingwei;
    TextView tvCounter, tvAction, username, gpstishi;
    RelativeLayout viewCounter;
    LinearLayout recorderlinearLayout;
    protected Bitmap bm;
    LatLng lastLocation;
    Polyline runtrack;
    Marker tubiao;
    private Path path;
    String day;
    MyProgressView toStopView;
    RelativeLayout relativeLayout_startSport, relativeLayout_stopSport, relativeLayout_dingwei;
    /**
     * Ordered checkpoints of the chosen group; pointcount is the 1-based position of the next one
     * to reach and pointsize is the group's length.
     */
    List<PassPointItem> viewpointlist;                                     // 打卡点
    /**
     * Everything saved with the run: accepted fixes plus the 888/999 pause and resume markers, in
     * arrival order. pointList holds only the accepted coordinates, for drawing.
     */
    List<RunPointData> runpointlist = new ArrayList<>();                   // 定位点
    /**
     * Markers drawn by showPointImgOnMap, removed from the map at its next call before new ones
     * are added.
     */
    List<Marker> runMarkerList = new ArrayList<>();
    /**
     * Two-decimal format used for both the distance and the pace text.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    TextView rundate;
    /**
     * Ids of must-pass checkpoints not yet reached; selpoint fills it and the location listener
     * removes an id when that point is auto-checked.
     */
    List<String> needpointlist = new ArrayList<>();
    /**
     * Number of checkpoints in the current group; 0 means an area or free run, which saveRundata
     * records as finished.
     */
    int pointsize = 0;
    /**
     * JSON array text of the chosen checkpoint group; a blank value makes saveRundata insert the
     * record without point coordinates.
     */
    String dakapointlist = "";
    String dakapointlistid;
    String curpointid;
    /**
     * Run start and end as epoch-second strings from dataNow; a restored run takes begintime from
     * the recovery file.
     */
    static String begintime;
    static String endtime;
    public Handler mhandler;
    Runnable updateDataRunnable;
    public AMapLocationClient mLocationClient = null;                //声明mLocationClient对象
    public AMapLocationListener mLocationListener = new MyAMapLocationListener();
    public AMapLocationClientOption mLocationOption = null;
    AMapLocation currentLocation = null;
    /**
     * Main-thread handler carrying the start countdown ticks and the 3-second updater; stop
     * removes only updateDataRunnable from it.
     */
    Handler handler = new Handler();
    TeaUtils teaUtils = new TeaUtils();
    private String tempPicPath = CONSTANT.IMAGPATH + "/temp.jpg";    //tempPicPath为临时照片的保存路径
    ArrayList<LatLng> pointList = new ArrayList<>();
    private Polyline mkalmanPolyline;
    private PathSmoothTool mpathSmoothTool;
    /**
     * One SoundPool for the whole class with up to ten streams, shared by playSound, playSoundLoop
     * and playSoundNative.
     */
    private static SoundPool sp = new SoundPool.Builder().setMaxStreams(10).build();
    /**
     * Stream id of the looping background sound, kept so pausePlayer can stop exactly that stream.
     */
    private static int spStreamId;
    private static HashMap<Integer, Integer> spMap = new HashMap<>();
    /**
     * Dialog whose positive button statusHandler updates on message 5001; assigned by
     * showEventChooser's notice and by showsafemessage2.
     */
    AlertDialog dlgAqts;
    /**
     * Starts at 1 and is incremented per auto-checked point, so a value above pointsize means
     * every point of the group was passed.
     */
    int pointcount = 1;
    /**
     * Number of runpointlist entries already appended to the track recovery file; reloadTrack
     * writes from this index and returns the new count.
     */
    private int currentPointIndex = 0;        // 当前处理的点的索引
    Polyline currentFencing;    // 区域样式
    /**
     * GPS quality code read on message 3002: the SDK's accuracy status, refined by the listener to
     * 2 through 5 when that status is good.
     */
    private int gpsaccstatus = 0;            //定位状态
    /**
     * Ring progress; the long press animates mProgress from 0 to mTotalProgress, 300, over three
     * seconds.
     */
    private int mProgress, mTotalProgress = 300;
    private ValueAnimator startAnimator;
    private PowerManager.WakeLock wakeLock = null;
    public LocationManager locationManager;// 创建位置管理器对象
    /**
     * Seconds left on showsafemessage2's start button; decremented on a Timer thread and passed to
     * statusHandler in arg1.
     */
    int dlgAqtsJs = 10;
    /**
     * Elapsed running time in ms, set at pause and on each updater tick; runningContinue rebuilds
     * the chronometer base from it and saveRundata stores it in seconds.
     */
    private long recordTime;
    /**
     * Kilometre marks already announced in this run, cleared by showRecorder so each mark sounds
     * once per run.
     */
    private Set<Double> promptedDistances = new HashSet<>();
    /**
     * Cleared by stopCountdown; a pending countdown tick that finds it false stops without
     * rescheduling itself.
     */
    private boolean isCountdownRunning = true;
    private ServiceConnection mLocationServiceConn = null;
    private NotificationManager notificationManager = null;
    /**
     * Makes buildNotification create its channel once per fragment instance.
     */
    boolean isCreateChannel = false;
    private boolean needplaysound = false;

    /**
     * Reports geofence creation: errorCode 0 shows success, any other code shows failure.
     */
    GeoFenceListener fenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
            if (errorCode == 0) {
                Tools.showInfo(Pedometer.instance, "添加围栏成功!!");
            } else {
                Tools.showInfo(Pedometer.instance, "添加围栏失败!!");
            }
        }
    };

    /**
     * Main-thread handler for 3001 (finish the run), 3002 (refresh the GPS icon from gpsaccstatus)
     * and 4001 (toast the text in obj); exceptions are logged so one bad message does not crash
     * the app.
     */
    private Handler CommonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 3001) {
                    // 跑步结束：保存记录，清理地图后重新单次定位
                    saveRundata();
                    // Recovery files are deleted only after saving; if saveRundata throws, the
                    // catch below skips the deletion and the files remain for a later restore.
                    // runFinish has already removed the updater, so nothing rewrites them
                    // afterwards.
                    unreload();
                    if (mLocationClient != null) {
                        // The continuous client is stopped and destroyed before locateMeOnce
                        // builds a fresh single-shot client for the idle map.
                        mLocationClient.stopLocation();
                        mLocationClient.onDestroy();
                    }
                    if (currentFencing != null) {
                        currentFencing.remove();
                    }
                    aMap.clear();
                    // Reset so the next run's track file is written from its first point.
                    currentPointIndex = 0;
                    locateMeOnce();
                } else if (msg.what == 3002) {
                    // 按定位精度刷新GPS信号图标
                    if (gpsaccstatus == 0) {
                        gpsstatus.setImageResource(R.drawable.run_gps_low);
                    } else if (gpsaccstatus == 2) {
                        gpsstatus.setImageResource(R.drawable.run_gps_mlow);
                    } else if (gpsaccstatus == 3) {
                        gpsstatus.setImageResource(R.drawable.run_gps_middle);
                    } else if (gpsaccstatus == 4) {
                        gpsstatus.setImageResource(R.drawable.run_gps_mhigh);
                    } else if (gpsaccstatus == 5) {
                        gpsstatus.setImageResource(R.drawable.run_gps_high);
                    } else {
                        gpsstatus.setImageResource(R.drawable.run_gps_low);
                    }
                } else if (msg.what == 4001) {
                    Tools.showInfo(MainActivity.instance, (String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("handler", e.getMessage());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sport_gd, null);
        recorderlinearLayout = (LinearLayout) view.findViewById(R.id.ll_sport_recorder);
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        aMap = mapView.getMap();
        mpathSmoothTool = new PathSmoothTool();
        // The controls and the recorder panel are raised above the MapView so they stay visible
        // and touchable over the map.
        view.findViewById(R.id.aaa).bringToFront();
        recorderlinearLayout.bringToFront();
        gpstishi = (TextView) view.findViewById(R.id.gps_tishi);
        gpsstatus = (ImageView) view.findViewById(R.id.tv_gps);
        rundingwei = (ImageView) view.findViewById(R.id.tv_dingwei);
        viewCounter = (RelativeLayout) view.findViewById(R.id.ll_show_counter);
        tvCounter = (TextView) view.findViewById(R.id.tv_show_count);
        viewCounter.setVisibility(View.GONE);
        path = new Path();
        path.lineTo(100f, 300f);
        isPause = false;
        isFinish = false;
        toStopView = (MyProgressView) view.findViewById(R.id.circle_sport_action);
        relativeLayout_dingwei = (RelativeLayout) view.findViewById(R.id.relativeLayout_dingwei);
        // Size and margins are raw pixels, so the locate button's on-screen size depends on screen
        // density.
        RelativeLayout.LayoutParams dingweiParams = (RelativeLayout.LayoutParams) relativeLayout_dingwei.getLayoutParams();
        dingweiParams.width = 100;
        dingweiParams.height = 100;
        dingweiParams.rightMargin = 40;
        dingweiParams.bottomMargin = 340;
        relativeLayout_dingwei.setLayoutParams(dingweiParams);

        relativeLayout_dingwei.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN://表示手指移动开始是的点。
                        Log.i("dingweiFragment", "ACTION_DOWN");
                        // Recentres on lastLocation, the latest fix from either AMap listener, at
                        // the default zoom; returning true consumes the touch, so no click
                        // follows.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, CONSTANT.DEFAULT_ZOOM));
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("dingweiFragment", "ACTION_UP");
                        break;
                }
                return true;
            }
        });
        relativeLayout_startSport = (RelativeLayout) view.findViewById(R.id.relativeLayout_startSport);
        tvAction = (TextView) view.findViewById(R.id.tv_fragment_sport_action);
        relativeLayout_stopSport= (RelativeLayout) view.findViewById(R.id.relativeLayout_stopSport);
        relativeLayout_stopSport.setOnTouchListener(new View.OnTouchListener() { // 长按的touch监听
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Holding shrinks the stop button to 80% and lifts it by 10% of its width while
                // the ring fills; e.g. width 200 px becomes 160 px lifted 20 px. Releasing
                // restores wrap-content size and zero offset.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)relativeLayout_stopSport.getLayoutParams();
                int width = relativeLayout_stopSport.getWidth();
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN://表示手指移动开始是的点。
                        Log.i("sportFragment", "ACTION_DOWN");
                        rlp.width  = (int) (width * 0.8);
                        rlp.height = rlp.width;
                        relativeLayout_stopSport.setTranslationY(- (float) (width * 0.1));
                        relativeLayout_stopSport.setLayoutParams(rlp);
                        // The finish itself happens in the animator's update listener once
                        // progress reaches 300, not in this touch handler.
                        startAnimationProgress(mTotalProgress);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("sportFragment", "ACTION_UP");
                        rlp.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        relativeLayout_stopSport.setTranslationY(0);
                        relativeLayout_stopSport.setLayoutParams(rlp);
                        // A release after the three seconds finds the animator no longer running,
                        // so nothing more happens here.
                        stopAnimationProgress(mProgress);
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        relativeLayout_startSport.setVisibility(View.VISIBLE);
        relativeLayout_startSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The label doubles as the run state: 开始 means idle, 暂停 means running and 继续
                    // means paused, and it decides which branch runs.
                    String startsportstr = tvAction.getText().toString();
                    if ("开始".equals(startsportstr)) {
                        // A downloaded plan count of "0" blocks starting until plans are
                        // downloaded.
                        if (MainActivity.db.serachrunplanNumber().equals("0")){
                            Tools.showInfo(Pedometer.instance, "您还没有下载运动计划,请先下载运动计划");
                        } else {
                            // Current time, weekday (Sunday 0) and date select which scheduled
                            // plans are offered.
                            hm = dataNowForHM();
                            day = dayNow();
                            String dateToday = dateToday();
                            showEventChooser(dateToday, hm, day);
                        }
                    }
                    else if ("暂停".equals(startsportstr)) {
                        // Pausing splits the buttons: start/continue slides 200 px left, stop
                        // slides 200 px right and becomes visible for a long-press finish.
                        relativeLayout_stopSport.setVisibility(View.VISIBLE);
                        relativeLayout_startSport.setTranslationX(-200);
                        relativeLayout_stopSport.setTranslationX(200);
                        tvAction.setText("继续");
                        // The ring's radius is the stop button's half width. The centre is the
                        // button's screen position minus the ring view's screen position.
                        // Example: button at (500, 1200), ring view at (0, 900) and width 160 give
                        // radius 80 and centre (580, 380).
                        float radius = relativeLayout_stopSport.getWidth() / 2;
                        int[] buttonLocation=new int[2];       //取按钮自身相对屏幕左上角的坐标
                        int[] ringLocation=new int[2];       //取圆自身相对屏幕左上角的坐标
                        relativeLayout_stopSport.getLocationOnScreen(buttonLocation);
                        toStopView.getLocationOnScreen(ringLocation);
                        int wLeft = relativeLayout_stopSport.getLeft();  //取按钮自身左边和上边的位置
                        int wTop = relativeLayout_stopSport.getTop();
                        int xpot = buttonLocation[0] - ringLocation[0]; //获得想对于画布x轴的坐标原点
                        int ypot = buttonLocation[1] - ringLocation[1] + (int) radius;  //获得想对于画布y轴的坐标原点
                        toStopView.mRadius = radius;
                        //  画圆，圆心的横纵坐标以及半径
                        toStopView.mXCenter = xpot +  (int) radius;
                        toStopView.mYCenter = ypot;
                        toStopView.setVisibility(View.VISIBLE);
                        relativeLayout_stopSport.bringToFront();
                        toStopView.bringToFront();
                        // The pause is recorded first, then a 600-second auto-finish countdown is
                        // drawn on the fragment's root view.
                        runningPause();
                        startCountdown((ViewGroup) SportFragmentGD.this.view, 600);

                    } else if ("继续".equals(startsportstr)) {
                        // Resuming moves both buttons back, records the 999 marker, restarts
                        // location and cancels the auto-finish countdown; the ring stays visible,
                        // shifted 200 px left.
                        relativeLayout_startSport.setTranslationX(0);
                        relativeLayout_stopSport.setTranslationX(0);
                        runningContinue();
                        stopCountdown();
                        tvAction.setVisibility(View.INVISIBLE);
                        relativeLayout_startSport.setVisibility(View.INVISIBLE);
                        toStopView.setTranslationX(-200);
                        toStopView.setVisibility(View.VISIBLE);
                        relativeLayout_stopSport.bringToFront();
                        toStopView.bringToFront();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        locateMeOnce();
        pdlocation();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_in_background");
        getActivity().registerReceiver(locationChangeBroadcastReceiver, intentFilter);
        // The system prompt is requested only while the app is not yet exempt from battery
        // optimisation.
        if (!isIgnoringBatteryOptimizations()){
            requestIgnoreBatteryOptimizations();
        }
        return view;
    }

    /**
     * Returns false when PowerManager is unavailable, which makes the caller show the exemption
     * prompt.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
        }
        return isIgnoring;
    }

    /**
     * Opens the system prompt for this package; an exception from startActivity, such as no
     * activity for the action, is printed and ignored.
     */
    @SuppressLint("BatteryLife")
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the package's launcher activity as returned by the package manager.
     */
    public void showActivity(@NonNull String packageName, @NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    /**
     * Starts an explicit component in a new task; starting one that is not installed throws
     * ActivityNotFoundException, which the callers catch to try the next target.
     */
    public void showActivity(@NonNull String packageName, @NonNull String activityDir, @NonNull Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Maps the lower-cased Build.BRAND to a PhoneConstant code, or to an empty string when no
     * listed brand matches.
     */
    public String checkPhoneFirm() {
        String brand = Build.BRAND.toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            return PhoneConstant.IS_HUAWEI;
        } else if (brand.equals("xiaomi") && Build.BRAND != null) {
            return PhoneConstant.IS_XIAOMI;
        } else if (brand.equals("oppo") && Build.BRAND != null) {
            return PhoneConstant.IS_OPPO;
        } else if (brand.equals("vivo") && Build.BRAND != null) {
            return PhoneConstant.IS_VIVO;
        } else if (brand.equals("meizu") && Build.BRAND != null) {
            return PhoneConstant.IS_MEIZU;
        } else if (brand.equals("samsung") && Build.BRAND != null) {
            return PhoneConstant.IS_SAMSUNG;
        } else if (brand.equals("letv") && Build.BRAND != null) {
            return PhoneConstant.IS_LETV;
        } else if (brand.equals("smartisan") && Build.BRAND != null) {
            return PhoneConstant.IS_SMARTISAN;
        } else {
            return "";
        }
    }
    /**
     * Opens the autostart or background-app settings screen for the detected brand; nested
     * try/catch blocks fall through alternative packages in order, and an unmatched brand does
     * nothing.
     */
    public void gotoWhiteListSetting(Context context) {
        // checkPhoneFirm is evaluated again in each branch; the brand does not change between
        // calls, so the result equals a single lookup.
        if (checkPhoneFirm().equals(PhoneConstant.IS_HUAWEI)) {
            try {
                showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", context);
            } catch (Exception e) {
                showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity", context);
            }
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_XIAOMI)) {
            showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", context);
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_OPPO)) {
            try {
                showActivity("com.coloros.phonemanager", context);
            } catch (Exception e1) {
                try {
                    showActivity("com.oppo.safe", context);
                } catch (Exception e2) {
                    try {
                        showActivity("com.coloros.oppoguardelf", context);
                    } catch (Exception e3) {
                        showActivity("com.coloros.safecenter", context);
                    }
                }
            }
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_VIVO)) {
            showActivity("com.iqoo.secure", context);
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_MEIZU)) {
            showActivity("com.meizu.safe", context);
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_SAMSUNG)) {
            try {
                showActivity("com.samsung.android.sm_cn", context);
            } catch (Exception e) {
                showActivity("com.samsung.android.sm", context);
            }
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_LETV)) {
            showActivity("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity", context);
        } else if (checkPhoneFirm().equals(PhoneConstant.IS_SMARTISAN)) {
            showActivity("com.smartisanos.security", context);
        }
    }
    /**
     * Ends the run once: cancels the ring, resets the controls, stops the location service, stamps
     * endtime, then posts 3001 so saving happens in a later main-thread turn.
     */
    private void runFinish() {
        if (!isFinish) {
            isFinish = true;
            if (startAnimator != null) {
                startAnimator.cancel();
            }
            stop();
            stopLocationService();

            // endtime must be set before 3001 is handled, because saveRundata stores it and the
            // photo file name uses it.
            endtime = dataNow();
            CommonHandler.sendEmptyMessage(3001);
            relativeLayout_startSport.setTranslationX(0);
            relativeLayout_stopSport.setTranslationX(0);
            relativeLayout_stopSport.setVisibility(View.INVISIBLE);
            toStopView.setVisibility(View.INVISIBLE);
            tvAction.setText("开始");
        }
    }

    /**
     * OvershootInterpolator pushes the value past 300 before settling, so the >= check can fire
     * before the 3000 ms end; runFinish cancels the animator and isFinish blocks any repeat.
     */
    private void startAnimationProgress(int progress) {
        isFinish = false;
        mProgress = 0;
        startAnimator = ValueAnimator.ofInt(0, mTotalProgress);
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (int) animation.getAnimatedValue();
                toStopView.setProgress(mProgress);
                if (mProgress >= mTotalProgress) {
                    Log.v("startAnimationProgress", "" + mProgress);
                    runFinish();
                }
            }
        });
        startAnimator.setInterpolator(new OvershootInterpolator());
        startAnimator.setDuration(3000);
        startAnimator.start();
    }

    /**
     * A release while the animator still runs counts as early: progress resets and the user is
     * told to hold for three seconds.
     */
    private void stopAnimationProgress(int progress) {
        if (startAnimator != null && startAnimator.isRunning()) {
            startAnimator.cancel();
            isFinish = false;
            mProgress = 0;
            Tools.showInfo(MainActivity.instance, "长按3秒结束...");
            Log.v("stopAnimationProgress", "" + mProgress);
        }
    }

    /**
     * Adds a red mm:ss countdown and a black tip to parentView and ticks once a second from
     * totalSeconds; e.g. 600 shows 10:00 at once and 00:00 about 600 seconds later.
     */
    public void startCountdown(ViewGroup parentView, int totalSeconds) {
        if (!(parentView instanceof ViewGroup)) {
            throw new IllegalArgumentException("Parent view must be a ViewGroup");
        }
        // Set here so a countdown stopped earlier does not block this new one.
        isCountdownRunning = true;

        djsTextView = new TextView(parentView.getContext());

        int textMargin = 40;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        );
        params.topMargin = textMargin;
        djsTextView.setLayoutParams(params);
        // 设置文本居中显示。注意需重复设置
        djsTextView.setGravity(Gravity.CENTER);
        djsTextView.setGravity(Gravity.CENTER);
        djsTextView.setTextSize(40);
        djsTextView.setTextColor(Color.RED);
        tipTextView = new TextView(parentView.getContext());
        int tipTextSize = 20;
        FrameLayout.LayoutParams paramsTip = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER
        );
        paramsTip.topMargin = 40; // 上边距
        tipTextView.setLayoutParams(paramsTip);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextSize(tipTextSize);
        tipTextView.setTextColor(Color.BLACK);
        tipTextView.setText("10分钟倒计时结束后，将直接结束本次运动。");

        parentView.addView(djsTextView);
        parentView.addView(tipTextView);

        djsHandler = new Handler();
        djsRunnable = new Runnable() {
            // The counter lives inside the runnable, so each call counts down from its own
            // totalSeconds.
            int countdownSeconds = totalSeconds;
            @Override
            public void run() {
                if (!isCountdownRunning) {
                    djsHandler.removeCallbacks(this);
                    return;
                }
                // Example: 125 seconds left shows 02:05.
                int seconds = countdownSeconds % 60;
                int minutes = countdownSeconds / 60;
                djsTextView.setText(String.format("%02d:%02d", minutes, seconds));

                countdownSeconds--;
                // The tick that shows "00:00" also removes both views and ends the run.
                if (countdownSeconds < 0) {
                    // 倒计时结束，移除视图并结束本次运动
                    djsHandler.removeCallbacks(this);
                    parentView.removeView(djsTextView);
                    parentView.removeView(tipTextView);
                    runFinish();
                } else {
                    // 每隔1秒钟更新一次
                    djsHandler.postDelayed(this, 1000);
                }
            }
        };
        djsHandler.post(djsRunnable);
    }

    /**
     * Stops pending ticks and detaches both texts from whatever parent they have; references that
     * are still null, as before the first countdown, are skipped.
     */
    public void stopCountdown() {
        isCountdownRunning = false;
        if (djsHandler != null && djsRunnable != null) {
            djsHandler.removeCallbacks(djsRunnable);
        }

        if (djsTextView != null && djsTextView.getParent() != null) {
            ((ViewGroup) djsTextView.getParent()).removeView(djsTextView);
        }

        if (tipTextView != null && tipTextView.getParent() != null) {
            ((ViewGroup) tipTextView.getParent()).removeView(tipTextView);
        }
    }

    /**
     * Compares the lower-cased Build.BRAND with one fixed brand name; a null brand returns false
     * without calling toLowerCase.
     */
    public static boolean isXiaomi(){
        return Build.BRAND != null &&
                Build.BRAND.toLowerCase().equals("xiaomi");
    }
    /**
     * Opens the autostart manager of the security-center package named below, passing this app's
     * package name as an extra.
     */
    private void goXiaomiSetting() {
        Context mContext = getActivity().getApplicationContext();
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.putExtra("extra_pkgname", mContext.getPackageName());
        mContext.startActivity(intent);
    }

    /**
     * Starts the foreground LocationService and resets LocationStatusManager to its initial state;
     * the view argument is not read.
     */
    public void startService(View view) {
        startLocationService();
        LocationStatusManager.getInstance().resetToInit(getActivity().getApplicationContext());
    }
    /**
     * startForegroundService requires the started service to call startForeground shortly after it
     * starts.
     */
    private void startLocationService() {
        Context applicationContext = getActivity().getApplicationContext();
        Intent intent = new Intent(applicationContext, LocationService.class);
        applicationContext.startForegroundService(intent);
        LocationStatusManager.getInstance().resetToInit(applicationContext);
    }

    /**
     * Stops the service indirectly by broadcasting the close intent from Utils rather than calling
     * stopService.
     */
    private void stopLocationService() {
        Context applicationContext = getActivity().getApplicationContext();
        applicationContext.sendBroadcast(Utils.getCloseBrodecastIntent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // On leaving the foreground: loop a sound and hold a partial wake lock, and switch the
        // location client to background mode under notification id 2001.
        setAppBackgroundPlayer();
        acquireWakeLock();
        // 后台收集gps
        if (mLocationClient != null) {
            //后台运动状态定位
            mLocationClient.enableBackgroundLocation(2001, buildNotification());
            if (notificationManager!= null){
                notificationManager.notify(2001, buildNotification());
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reverses onPause: release the wake lock, stop the looping sound and leave background
        // location mode.
        releaseWakeLock();
        pausePlayer();
        if (mLocationClient != null) {
            //调用 disableBackgroundLocation 并传入 true，同时取消后台定位相关的通知栏。
            mLocationClient.disableBackgroundLocation(true);
        }

        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Offers to restore an interrupted run: recovery files older than 300 seconds are deleted
        // silently, younger ones trigger a dialog.
        File f = new File(CONSTANT.AppReload);
        if (f.exists()) {
            // Age in seconds: the file's mtime in ms divided by 1000 against dataNow's epoch
            // seconds; e.g. modified at second 1000 and now 1400 gives 400, over the limit.
            long modifiedSeconds = f.lastModified() / 1000;
            long nowSeconds = Integer.parseInt(dataNow());
            long ageSeconds = nowSeconds - modifiedSeconds;
            if (ageSeconds > 300) {
                unreload();
                return;
            }
        }
        if (f.exists()) {  //本地有上次的文件
            final AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
            builder.setTitle("提示").setMessage("您好像有未完成的跑步记录,是否恢复1?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            JSONObject saved = null;
                            try {
                                File f = new File(CONSTANT.AppReload);
                                // Age is checked again on confirmation because the dialog may have
                                // stayed open past the five-minute limit.
                                saved = string2json(readfile(CONSTANT.AppReload));
                                begintime = saved.getString("begintime");
                                long modifiedSeconds = f.lastModified() / 1000;
                                long nowSeconds = Integer.parseInt(dataNow());
                                long ageSeconds = nowSeconds - modifiedSeconds;
                                if (ageSeconds > 300) {
                                    dialog.dismiss();
                                    unreload();
                                    Tools.showInfo(Pedometer.instance,"您需要在五分钟内恢复跑步记录");
                                    return;
                                }
                                String showTime = saved.getString("showTime");
                                // Restores the full point list including 888/999 markers, so the
                                // distance and the saved record continue the interrupted run.
                                runpointlist = loadRunPointList();
                                areaid = saved.getString("areaid");
                                runtype = saved.getString("runtype");
                                eventno = saved.getString("eventno");
                                dakapointlistid = saved.getString("dakapointlistid");
                                // pointcount is restored so auto check-in resumes at the next
                                // unreached point.
                                pointcount = Integer.parseInt(saved.getString("pointcount"));
                                String runarea= MainActivity.db.serachGroundruntype(areaid);
                                if (!StringUtils.isBlank(runarea)) {
                                    runArea = runarea.split(";");
                                }
                                // The checkpoint group comes from its own recovery file, written
                                // by reloadpoints when the event was chosen; with no such file,
                                // viewpointlist and pointsize stay as they were.
                                String pointstr = new File(CONSTANT.AppReloadpoints).exists() ? readfile(CONSTANT.AppReloadpoints) : "";
                                if (!StringUtils.isBlank(pointstr)) {
                                    dakapointlist = pointstr;
                                    JSONArray maparrayObject = (JSONArray) JSON.parse(pointstr);
                                    pointsize = maparrayObject.size();
                                    viewpointlist = new ArrayList<PassPointItem>();
                                    Map<String, Object> map = null;
                                    Iterator it = maparrayObject.iterator();
                                    while (it.hasNext()) {
                                        map = (Map<String, Object>) JSON.parse("" + it.next());
                                        PassPointItem passPoint = new PassPointItem();
                                        passPoint.setIsneedface("" + map.get("face"));
                                        passPoint.setIsautocheck("" + map.get("autcheck"));
                                        passPoint.setCoordinate("" + map.get("gps"));
                                        passPoint.setCheckthreshold("" + map.get("checkdis"));
                                        passPoint.setPointid("" + map.get("pointid"));
                                        passPoint.setPointtype("" + map.get("pointtype"));
                                        passPoint.setPointname("" + map.get("pointname"));
                                        viewpointlist.add(passPoint);
                                    }
                                }
                                pointList.clear();
                                pointList = loadPointList();
                                // Marks the restored points as already on file, so the next
                                // saveReload appends only new fixes instead of writing them twice.
                                currentPointIndex = runpointlist.size();
                                // The chronometer base is rebuilt from the saved mm:ss or HH:mm:ss
                                // text, and the saved distance and pace strings are shown until
                                // the first tick.
                                showRecorder(convertStrTimeToLong(showTime), saved.getString("strDistance"), saved.getString("strSpeed"));
                                System.out.println(saved);
                                // Label 暂停 puts the start button into the running state.
                                tvAction.setText("暂停");
                                aMap.clear();
                                startLocation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            unreload();
                        }
                    }).show();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches NotificationManager lazily and creates the channel, keyed by the package name, once
     * per fragment instance; each call builds a new Notification.
     */
    private Notification buildNotification() {
        //如果 notificationManager 为null，则初始化通知管理者
        if (notificationManager == null) {
            notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String channelId = getActivity().getPackageName();
        if(!isCreateChannel) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
            isCreateChannel = true;
        }
        Notification.Builder builder = new Notification.Builder(getActivity().getApplicationContext(), channelId);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getActivity().getPackageName())
                .setContentText("正在后台运行-为您持续定位中")
                .setWhen(System.currentTimeMillis());

        return builder.build();
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(locationChangeBroadcastReceiver);
        super.onDestroyView();
    }
    /**
     * 申请 WakeLock
     */
    private void acquireWakeLock() {
        // Created only when no lock is held; it has no timeout and stays acquired until
        // releaseWakeLock runs in onResume.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    this.getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放 WakeLock
     */
    private void releaseWakeLock() {
        // Releases and drops the lock only when held, so acquireWakeLock can create a new one next
        // time.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
    /**
     * Loops the kongbai1 raw resource while the app is in the background; pausePlayer stops it in
     * onResume.
     */
    private void setAppBackgroundPlayer() {
        playSoundLoop(MainActivity.instance, R.raw.kongbai1);
    }

    private void pausePlayer() {
        sp.stop(spStreamId);
    }

    /**
     * Loads the resource and plays it on load completion with loop -1 (endless) at full volume,
     * storing the stream id for pausePlayer. SoundPool keeps a single load listener, so this call
     * replaces the one set by playSound last.
     */
    public static void playSoundLoop(Context ctx, int soundID) {
        int priority = 1;
        sp.load(ctx, soundID, priority);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                spStreamId = soundPool.play(sampleId, 1, 1, priority, -1, 1);
            }
        });
    }

    /**
     * Reads UTF-8 text line by line and joins the lines without separators, so a JSON object
     * written over two lines becomes one string.
     */
    private String readfile(String file) throws Exception {
        File f = new File(file);
        StringBuffer sb = new StringBuffer();
        InputStreamReader isw = new InputStreamReader(new FileInputStream(f), "utf-8");
        BufferedReader br = new BufferedReader(isw);
        String str = null;
        while ((str = br.readLine()) != null) {
            sb.append(str);
        }
        String content = String.valueOf(sb);
        br.close();
        return content;
    }

    /**
     * Forwards non-blank "result" text from the location_in_background broadcast to CommonHandler
     * as a 4001 toast prefixed with 后台定位.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_in_background")) {
                String text = intent.getStringExtra("result");
                if (text != null && !text.trim().equals("")) {
                    Message msg = Message.obtain(CommonHandler);
                    msg.what = 4001;
                    msg.obj = "后台定位:" + text;
                    msg.sendToTarget();
                }
            }
        }
    };

    private ArrayList<LatLng> loadPointList(){
        FileReader readItemFile = null;
        BufferedReader read = null;
        ArrayList<LatLng> points = null;
        try {
            // Each line is "lat,lon;..." and only the first field is used; the 888/999 pause
            // markers are no points. A missing file returns null, because the list is created only
            // after the file opens. A bad line stops reading and returns the points read so far.
            File f = new File(CONSTANT.AppReloadTrack);
            readItemFile = new FileReader(f);
            read = new BufferedReader(readItemFile);
            String lineTxt = null;
            points = new ArrayList<LatLng>();
            while ((lineTxt = read.readLine()) != null) {
                if (lineTxt.startsWith("888,") || lineTxt.startsWith("999,")) {
                    continue;
                }
                String latLonText = lineTxt.split(";")[0];
                String lat_lon[] = latLonText.split(",");
                LatLng latlon = new LatLng(Double.parseDouble(lat_lon[0]), Double.parseDouble(lat_lon[1]));
                points.add(latlon);
            }
        } catch (Exception e) {
            Log.e("hongqingting", e.getMessage());
            e.printStackTrace();
        } finally {
            if (readItemFile != null) {
                try {
                    readItemFile.close();
                } catch (Exception e2) {
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (Exception e2) {
                }
            }
        }
        return points;
    }

    /**
     * Parses each track line as "lat,lon;timestamp;stepfreq;pointid;speed;posture" and marks
     * 888/999 marker lines invalid. The local list shadows the field and is returned to the
     * caller; a missing file returns null and a short or bad line ends reading with the lines
     * parsed so far.
     */
    private ArrayList<RunPointData> loadRunPointList(){
        FileReader readItemFile = null;
        BufferedReader read = null;
        ArrayList<RunPointData> runpointlist = null;
        try {
            File f = new File(CONSTANT.AppReloadTrack);
            readItemFile = new FileReader(f);
            read = new BufferedReader(readItemFile);
            String lineTxt = null;
            runpointlist = new ArrayList<RunPointData>();
            while ((lineTxt = read.readLine()) != null) {
                String[] msginfo = lineTxt.split(";");
                String[] lat_lon = msginfo[0].split(",");
                RunPointData runPointData = new RunPointData();
                runPointData.setLatitude(lat_lon[0]);
                runPointData.setLongitude(lat_lon[1]);
                runPointData.setTimestamp(msginfo[1]);
                runPointData.setStepfreq(msginfo[2]);
                runPointData.setPointid(msginfo[3]);
                runPointData.setSpeed(msginfo[4]);
                runPointData.setPosture(msginfo[5]);
                runPointData.setIsvalid(!lat_lon[0].equals("888") && !lat_lon[0].equals("999"));
                runpointlist.add(runPointData);
            }
        } catch (Exception e) {
            Log.e("hongqingting", e.getMessage());
            e.printStackTrace();
        } finally {
            if (readItemFile != null) {
                try {
                    readItemFile.close();
                } catch (Exception e2) {
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (Exception e2) {
                }
            }
        }
        return runpointlist;
    }


    // 将 sizebegin 之后的轨迹点追加写入恢复文件
    protected int reloadTrack(List<RunPointData> runpointlist, int sizebegin) {
        // Each point becomes one CRLF-terminated line from getRunPointStr. The list size is
        // returned even after a write failure, so unwritten points are not retried; e.g. 10 points
        // with sizebegin 7 append entries 7, 8 and 9 and return 10.
        FileWriter fw = null;
        try {
            File f = new File(CONSTANT.AppReloadTrack);
            if (!f.exists()) {
                File dir = new File(f.getParent());
                dir.mkdirs();
                f.createNewFile();
            }
            fw = new FileWriter(f, true);
            if (sizebegin < runpointlist.size()) {
                for (int i=sizebegin; i < runpointlist.size(); i++) {
                    fw.write(runpointlist.get(i).getRunPointStr());
                    fw.write("\r\n");
                    fw.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception e) {
                }
            }
        }
        return runpointlist.size();
    }

    /**
     * 打开相机拍照
     */

    protected void capture() {
        // Starts the camera with a FileProvider URI for tempPicPath and request code 1;
        // onActivityResult then decodes the photo from that path.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(tempPicPath);// 这里的tempPicPath就是我们为临时照片指定的保存路径
        Uri imgUri = FileProvider.getUriForFile(Pedometer.instance, "com.example.hongqingting.fileprovider", file);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);// 保存临时照片到tempPicPath
        startActivityForResult(intent, 1);
    }


    // 摄像返回照片处理【动作发生后触发】
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera; on success the file is decoded into bm, otherwise the user
        // is warned the result may be cancelled.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                bm = BitmapFactory.decodeFile(tempPicPath);
                photoway();
            } else {
                Tools.showInfo(MainActivity.instance, "拍照不成功,可能导致成绩被取消");
            }
        }
    }

    // 拍照后续处理
    private void photoway() {
        PhotoListener photoListener = new PhotoListener();
        Activity instanceSport = getActivity();
        Pedometer activity = (Pedometer) instanceSport;
    }

    //照相处理后 将图片存到sd卡中
    protected void savePic(String liushui, String address) {
        // Writes bm, watermarked with the date and the address, to IMAGPATH/<liushui>.jpg at JPEG
        // quality 100, creating the folder first.
        String path = CONSTANT.IMAGPATH;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(CONSTANT.IMAGPATH + "/" + liushui + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file2);
            addaddressFlag(bm, address).compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //把字符串转成JSONObject对象
    public static JSONObject string2json(String text) {
        // Returns null when the text is not valid JSON.
        try {
            return (JSONObject) new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    // 定位返回后为照片加上地址水印并保存
    class PhotoListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // The photo is named studentno-endtime, so it matches the run whose endtime runFinish
            // stamped.
            String addr = location.getAddress();
            String student_no = MainActivity.db.serachstudentno();
            String filename = student_no + "-" + endtime;
            savePic(filename, addr);
        }
    }

    // 照片添加地址和时间
    private Bitmap addaddressFlag(Bitmap bitmap, String address) {
        // 获取原始图片的宽与高
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Copies the photo onto an ARGB_8888 bitmap and draws the current date and the address in
        // 100 px red text at one seventh of the width and 2/15 and 3/15 of the height; e.g. a
        // 3000×4000 photo gets text at x≈429, y≈533 and 800.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        // draw src into
        cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入原始图片
        // draw watermark into
        Paint Painttitle = new Paint();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        Painttitle.setColor(Color.RED);
        Painttitle.setTextSize(100f);
        cv.drawText(date, (float) w * 1 / 7, (float) h * 2 / 15, Painttitle);
        cv.drawText(address, (float) w * 1 / 7, (float) h * 3 / 15, Painttitle);
        cv.save();
        cv.restore();
        return bm;
    }

    /**
     * 显示一次定位
     */
    private void locateMeOnce() {
        // Replaces mLocationClient with a client using the SignIn purpose preset, whose fixes go
        // to MyGdlocationListener and mark the position on the map; stopLocation before
        // startLocation restarts it from a stopped state.
        try {
            //声明AMapLocationClient类对象
            MyGdlocationListener myGdlocationListener = new MyGdlocationListener();
            Pedometer activity = (Pedometer) getActivity();
            mLocationClient = new AMapLocationClient(activity);
            //获取AMapLocationClientOption对象，并创建一个option对象
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //定位前，需要给mLocationClient设置一个定位的监听
            mLocationClient.setLocationListener(myGdlocationListener);
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查GPS是否开启及精确定位权限
    private void pdlocation() {
        // Two checks: with GPS on but no fine-location permission, requests it (code 1) and
        // explains in a dialog; with GPS off, opens the location settings under request code 0,
        // which onActivityResult ignores.
        locationManager = (LocationManager) Pedometer.instance.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(Pedometer.instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_FINE_LOCATION);
                popMessage("定位服务精确位置权限未提供",
                        "（1）您没有授权定位服务精确位置权限，手机不能提供准确定位数据，无法跑步，\n" +
                                "（2）请在系统设置中重新设置定位服务的精确位置权限。\n", 0, 1);
            }
        } else {
            Tools.showInfo(Pedometer.instance, "系统检测到未开启GPS定位服务");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 统计卫星总数及其中的北斗卫星数
    private void makeGnssStatus(GnssStatus status, int satelliteCount) {
        // Example: 12 satellites with 5 of them BeiDou gives the status text 卫星数量:12/5.
        int beidouCount = 0;
        for (int i = 0; i < satelliteCount; i++) {
            if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_BEIDOU) {
                beidouCount++;
            }
        }
        Message msg = new Message();
        msg.what = 4001;
        msg.obj = "卫星数量:" + satelliteCount + "/" + beidouCount;
        statusHandler.sendMessage(msg);
    }

    private void showRunArea(List<String> arealist) {
        String[] areas = arealist.toArray(new String[arealist.size()]);
        new AlertDialog.Builder(Pedometer.instance)
                .setTitle("选择跑步区域")
                .setItems(areas, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventname = arealist.get(which);
                        String groundparam = MainActivity.db.serachGroundParam(eventname, hm).get(0);
                        if (groundparam.split("@")[0].equals("poly")) {
                            runArea = groundparam.split("@")[2].split(";");
                            areaid = groundparam.split("@")[1];
                            startRun(runArea);
                        }
                    }
                })
                .create().show();
    }

    /**
     * Each event is "areaid;vertices;types" with types possibly comma-separated; types and
     * typenames stay index-aligned so the dialog choice maps back to a type code.
     */
    private void showeventtype(List<String> eventlist) {
        List<String> typenames = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String event : eventlist) {
            String typestr = event.split(";")[2];
            if (typestr.contains(",")) {
                for (String type : typestr.split(",")) {
                    types.add(type);
                    typenames.add(changetype(type));
                }
            } else {
                types.add(typestr);
                typenames.add(changetype(typestr));
            }
        }
        String[] first = eventlist.get(0).split(";");
        areaid = first[0];
        // Vertices arrive as lat|lon pairs joined by commas; e.g. "30.1|120.1,30.2|120.2" becomes
        // "30.1,120.1;30.2,120.2" and splits into two "lat,lon" strings. Only the first event's
        // area is used.
        runArea = first[1].replace(",", ";").replace("|", ",").split(";");
        String[] names = typenames.toArray(new String[typenames.size()]);
        // A system setting of "0" for ispermstartoutarea refuses the start.
        if (MainActivity.db.serachSysteminfo("ispermstartoutarea").equals("0")) {
            Tools.showInfo(Pedometer.instance, "对不起,您不在允许区域内,不能进行跑步");
        } else {
            new AlertDialog.Builder(Pedometer.instance)
                    .setTitle("选择跑步模式")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runtype = types.get(which);
                            selpoint();
                            startRun();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Maps run-type codes 1 to 3 to their display names; any other code gives an empty name.
     */
    private String changetype(String type) {
        if (type.equals("1")) {
            return "顺序打卡";
        }
        if (type.equals("2")) {
            return "自由打卡";
        }
        if (type.equals("3")) {
            return "自由跑步";
        }
        return "";
    }

    // 暂停：停止计时，插入暂停标记点（888）
    private void runningPause() {
        Chronometer chronometer = (Chronometer) view.findViewById(R.id.chronometer1);
        chronometer.stop();
        // Elapsed time is frozen here; runningContinue moves the base back by this amount so the
        // display resumes where it stopped.
        recordTime = SystemClock.elapsedRealtime() - chronometer.getBase();
        RunPointData runPointData = new RunPointData();
        runPointData.setLatitude("888");
        runPointData.setLongitude("888");
        // Marker timestamp in epoch seconds; the 888 latitude tells calculateDistanceAll to close
        // the current segment.
        runPointData.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
        runPointData.setIsvalid(false);
        runpointlist.add(runPointData);
        if (mLocationClient != null) {
            // Location updates stop while paused, so no fixes land between the 888 and 999
            // markers.
            mLocationClient.stopLocation();
        }
        isPause = true;
    }

    // 继续：恢复计时，插入继续标记点（999）
    private void runningContinue() {
        Chronometer chronometer = (Chronometer) view.findViewById(R.id.chronometer1);
        // Example: recordTime 125000 ms puts the base 125 s in the past, so the chronometer shows
        // 02:05 and keeps counting.
        chronometer.setBase(SystemClock.elapsedRealtime() - recordTime);
        chronometer.setFormat("%s");
        chronometer.start();
        RunPointData runPointData = new RunPointData();
        runPointData.setLatitude("999");
        runPointData.setLongitude("999");
        runPointData.setTimestamp(String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
        runPointData.setIsvalid(false);
        runpointlist.add(runPointData);
        // The 999 marker starts a new segment, so the ground covered while paused is not measured.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
        isPause = false;
    }

    /**
     * Free-run start: checks GPS and battery settings, clears the previous track and map, then
     * plays a 3-2-1 countdown over four one-second ticks before starting location and the
     * recorder.
     */
    private void startRun() {
        pdlocation();
        if (!isIgnoringBatteryOptimizations()) {
            requestIgnoreBatteryOptimizations();
        }
        pointList.clear();
        runpointlist.clear();
        aMap.clear();
        areaid = "";
        currentPointIndex = 0;
        isPause = false;
        isFinish = false;
        viewCounter.setVisibility(View.VISIBLE);
        count = 4;
        runArea = null;
        // Ticks with count 4, 3 and 2 play the 3, 2 and 1 sounds and show 3, 2 and 1; the fourth
        // tick, count 1, sets the label to 暂停, drops to 0, starts location and the recorder, and
        // resets count to 4.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == 4) {
                    playSound(MainActivity.instance, R.raw.num_3);
                }
                if (count == 3) {
                    playSound(MainActivity.instance, R.raw.num_2);
                } else if (count == 2) {
                    playSound(MainActivity.instance, R.raw.num_1);
                } else if (count == 1) {
                    tvAction.setText("暂停");
                }
                count--;
                if (count > 0 && count < 4) {
                    tvCounter.setText(String.valueOf(count));
                }
                if (count < 1) {
                    playSound(MainActivity.instance, R.raw.run_start);
                    viewCounter.setVisibility(View.GONE);
                    count = 4;
                    startLocation();
                    // Checkpoints are picked only for a non-empty area id and a run type other
                    // than 3, the free run.
                    if (!areaid.equals("") && !runtype.equals("3")) {
                        selpoint();
                    }
                    showRecorder();
                    // begintime is taken when the recorder starts, after the countdown.
                    begintime = dataNow();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    // 按打卡点开始跑步
    private void startRun(List<PassPointItem> points) {
        // Checkpoint-run start: location starts at once, so fixes may be recorded and the first
        // point checked during the countdown. pointcount is reset to 1, so only the first point's
        // marker is drawn.
        pointList.clear();
        runpointlist.clear();
        aMap.clear();
        currentPointIndex = 0;
        isPause = false;
        isFinish = false;
        startLocation();
        pointcount = 1;
        showPointImgOnMap(points);
        viewCounter.setVisibility(View.VISIBLE);
        count = 3;
        tvCounter.setText(String.valueOf(3));
        playSound(MainActivity.instance, R.raw.num_3);
        // num_3 plays at once; ticks at counts 3 and 2 play num_2 and num_1, count 1 plays
        // run_start and sets 暂停, count 0 hides the counter, shows the safety notice, starts the
        // recorder and sets begintime, count -1 plays topoint1, and at -2 the ticks stop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == 3) {
                    playSound(MainActivity.instance, R.raw.num_2);
                    tvCounter.setText(String.valueOf(count));
                } else if (count == 2) {
                    playSound(MainActivity.instance, R.raw.num_1);
                    tvCounter.setText(String.valueOf(count));
                } else if (count == 1) {
                    tvCounter.setText(String.valueOf(count));
                    tvAction.setText("暂停");
                    playSound(MainActivity.instance, R.raw.run_start);
                } else if (count == 0) {
                    viewCounter.setVisibility(View.GONE);
                    showsafemessage();
                    showRecorder();
                    begintime = dataNow();
                } else if (count == -1) {
                    playSound(MainActivity.instance, R.raw.topoint1);
                }
                count--;
                if (count >= -1) {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    // 按区域开始跑步
    private void startRun(String[] vs) {
        // Area-run start: location starts at once and the border is drawn before the countdown.
        pointList.clear();
        runpointlist.clear();
        aMap.clear();
        isPause = false;
        isFinish = false;
        startLocation();
        showFencing(vs);
        viewCounter.setVisibility(View.VISIBLE);
        count = 3;
        tvCounter.setText(String.valueOf(3));
        playSound(MainActivity.instance, R.raw.num_3);
        // num_3 plays at once; ticks at counts 3, 2 and 1 play num_2, num_1 and run_start, the
        // last also hiding the counter; count then reaches 0, which resets it to 3 and starts the
        // recorder about three seconds after the choice.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == 3) {
                    playSound(MainActivity.instance, R.raw.num_2);
                } else if (count == 2) {
                    playSound(MainActivity.instance, R.raw.num_1);
                } else if (count == 1) {
                    tvAction.setText("暂停");
                    playSound(MainActivity.instance, R.raw.run_start);
                    viewCounter.setVisibility(View.GONE);
                }
                count--;
                tvCounter.setText(String.valueOf(count));
                if (count < 1) {
                    count = 3;
                    showsafemessage();
                    showRecorder();
                    begintime = dataNow();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    // 随机选择一组打卡点
    private void selpoint() {
        // Groups are "id@json"; one is picked at random. An empty group list makes Random.nextInt
        // throw IllegalArgumentException.
        List<String> pointGroups = MainActivity.db.serachPoints(areaid);
        int randomIndex = new Random().nextInt(pointGroups.size());
        dakapointlistid = pointGroups.get(randomIndex).split("@")[0];
        dakapointlist = pointGroups.get(randomIndex).split("@")[1];
        JSONArray maparrayObject = (JSONArray) JSON.parse(dakapointlist);
        pointsize = maparrayObject.size();
        pointcount = 1;
        viewpointlist = new ArrayList<PassPointItem>();
        needpointlist.clear();
        Map<String, Object> map = null;
        Iterator it = maparrayObject.iterator();
        while (it.hasNext()) {
            map = (Map<String, Object>) JSON.parse("" + it.next());
            PassPointItem passPoint = new PassPointItem();
            passPoint.setPointid(String.valueOf(map.get("pointid")));
            passPoint.setPointtype(String.valueOf(map.get("pointtype")));
            passPoint.setIsneedface(String.valueOf(map.get("face")));
            passPoint.setIsautocheck(String.valueOf(map.get("autcheck")));
            passPoint.setCoordinate(String.valueOf(map.get("gps")));
            passPoint.setCheckthreshold(String.valueOf(map.get("checkdis")));
            passPoint.setPointname(String.valueOf(map.get("pointname")));
            viewpointlist.add(passPoint);
            // Must-pass points are collected so the listener can remove each one as it is reached.
            if (passPoint.getPointtype().equals(CONSTANT.POINTTYPE_MUST)) {
                needpointlist.add(passPoint.getPointid());
            }
        }
        // Type 1 draws numbered markers for every point, type 2 free-run markers up to the next
        // point; other types draw none.
        if (runtype.equals("1")) {
            putnumImg();
        } else if (runtype.equals("2")) {
            putfreeImg();
        }
    }

    /**
     * Resets the controls to the idle 开始 state and removes the pending updater tick, which also
     * stops recovery writes.
     */
    private void stop() {
        recorderlinearLayout.setVisibility(View.GONE);
        tvAction.setText("开始");
        handler.removeCallbacks(updateDataRunnable);
        relativeLayout_stopSport.setVisibility(View.INVISIBLE);
        toStopView.setVisibility(View.INVISIBLE);
        toStopView.setTranslationX(0);
        tvAction.setVisibility(View.VISIBLE);
        relativeLayout_startSport.setVisibility(View.VISIBLE);
        relativeLayout_startSport.bringToFront();
        tvAction.bringToFront();
        stopCountdown();
    }

    /**
     * Builds bounds containing every point in the list; a null list builds from no points.
     */
    private LatLngBounds getBounds(List<LatLng> pointlist) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointlist == null) {
            return b.build();
        }
        for (int i = 0; i < pointlist.size(); i++) {
            b.include(pointlist.get(i));
        }
        return b.build();
    }

    // 轨迹平滑处理并绘制
    public List<LatLng> pathOptimize(List<LatLng> originlist) {
        // Smooths with intensity 4 and draws the result as a separate polyline at z-index 4; on
        // any exception the unsmoothed input is returned.
        try {
            mpathSmoothTool.setIntensity(4);
            List<LatLng> pathoptimizeList = mpathSmoothTool.pathOptimize(originlist);
            mkalmanPolyline = aMap.addPolyline(new PolylineOptions().addAll(pathoptimizeList).color(0xAA1EC08C));
            mkalmanPolyline.setZIndex(4);
            return pathoptimizeList;
        } catch (Exception e) {
            e.printStackTrace();
            return originlist;
        }
    }

    public void startLocation() {
        try {
            // The previous client is destroyed first so it stops delivering fixes once the new one
            // starts.
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
            mLocationClient = new AMapLocationClient(Pedometer.instance);
            mLocationClient.setLocationListener(mLocationListener);
            if (mLocationClient != null) {
                mLocationOption = new AMapLocationClientOption();
                // Sport purpose, high accuracy, a fix every 2000 ms, no cached fixes, addresses
                // requested and an 8000 ms network timeout.
                mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
                mLocationOption.setNeedAddress(true);
                mLocationOption.setMockEnable(true);
                mLocationOption.setHttpTimeOut(8000);
                mLocationOption.setLocationCacheEnable(false);
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setInterval(2000);
                mLocationClient.setLocationOption(mLocationOption);
            }
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            aMap.setMyLocationStyle(myLocationStyle);
            // The map's own location layer is off; the track and position marker come from the
            // listener instead.
            aMap.setMyLocationEnabled(false);
            myLocationStyle.myLocationType(2);
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
            // The Me tab's setting: 1 (关闭前台定位通知) runs no background location service.
            if (MainActivity.db.serachLocNoteStatus() != 1) {
                startLocationService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums straight-line distances in metres between neighbours; e.g. A to B 100 m and B to C 120
     * m give 220. Fewer than two points give 0.
     */
    public double calculateDistance(List<LatLng> points) {
        int size = points.size();
        double distance = 0.0;
        if (size > 1) {
            for (int i = 0; i < size - 1; i++) {
                distance += AMapUtils.calculateLineDistance(points.get(i), points.get(i + 1));
            }
        }
        return distance;
    }

    // 按暂停（888）/继续（999）标记分段累计有效距离（米）
    public double calculateDistanceAll() {
        // Valid fixes build the current segment; an 888 marker adds a segment of two or more
        // points to the total and starts over, and a 999 clears whatever was collected. The open
        // last segment is smoothed by mpathSmoothTool before measuring. Example: A, B, 888, 999,
        // C, D adds |AB| at the marker and the smoothed C–D length at the end.
        ArrayList<LatLng> segment = new ArrayList<>();
        double distance = 0.0;
        for (RunPointData runPointData : runpointlist) {
            if (runPointData.isIsvalid()) {
                segment.add(new LatLng(Double.parseDouble(runPointData.getLatitude()), Double.parseDouble(runPointData.getLongitude())));
                continue;
            }
            if (runPointData.getLatitude().equals("888") && segment.size() > 1) {
                distance += calculateDistance(segment);
                segment.clear();
            }
            if (runPointData.getLatitude().equals("999")) {
                segment.clear();
            }
        }
        if (segment.size() > 1) {
            distance += calculateDistance(mpathSmoothTool.pathOptimize(segment));
            segment.clear();
        }
        return distance;
    }

    /**
     * Targets are compared by exact double value; they come from the same fixed array, so lookups
     * match.
     */
    public boolean hasPrompted(double distance) {
        return promptedDistances.contains(distance);
    }

    public void markPrompted(double distance) {
        promptedDistances.add(distance);
    }

    /**
     * Starts a fresh recorder: chronometer from zero, distance and pace at 0.00, kilometre prompts
     * cleared, and the 3-second updater posted at once.
     */
    public void showRecorder() {
        recorderlinearLayout.setVisibility(View.VISIBLE);
        isCountdownRunning = true;
        Chronometer chronometer = (Chronometer) view.findViewById(R.id.chronometer1);
        recordTime = 0;
        isPause = false;
        isFinish = false;
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setFormat("%s");
        chronometer.start();
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDistance.setText("0.00");
        TextView tvSpeed = (TextView) view.findViewById(R.id.tv_recorder_speed);
        tvSpeed.setText("0.00");
        promptedDistances.clear();
        double[] targetDistances = {0.5, 1.0, 1.5, 2.0, 2.5, 3.0};
        updateDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("sportFragment", "run");
                    // Recovery state is written on every tick, paused or not, before any display
                    // work.
                    saveReload(chronometer, tvDistance, tvSpeed);
                    if (runpointlist.size() > 1 && !isPause) {
                        // Distance in km from the segmented metre total; below 1 m it shows as
                        // zero.
                        double distance = calculateDistanceAll() / 1000;
                        if (distance < 0.001) {
                            distance = 0.0;
                        }
                        // Truncated rather than rounded to two places; e.g. 1.239 km shows 1.23.
                        double showDistance = new BigDecimal(distance).setScale(2, RoundingMode.DOWN).doubleValue();
                        tvDistance.setText(df.format(showDistance));
                        // 到达目标距离时震动并语音提示，每个距离只提示一次
                        for (double target : targetDistances) {
                            if (distance >= target && !hasPrompted(target)) {
                                Tools.Vibrate(MainActivity.instance, 2000);
                                if (target == 0.5) {
                                    playSound(MainActivity.instance, R.raw.yiwanchen0d5km);
                                } else if (target == 1.0) {
                                    playSound(MainActivity.instance, R.raw.onekm);
                                } else if (target == 1.5) {
                                    playSound(MainActivity.instance, R.raw.yiwanchen1d5km);
                                } else if (target == 2.0) {
                                    playSound(MainActivity.instance, R.raw.twokm);
                                } else if (target == 2.5) {
                                    playSound(MainActivity.instance, R.raw.yiwanchen2d5km);
                                } else if (target == 3.0) {
                                    playSound(MainActivity.instance, R.raw.threekm);
                                }
                                markPrompted(target);
                            }
                        }
                        if (!isPause) {
                            recordTime = SystemClock.elapsedRealtime() - chronometer.getBase();
                        }
                        // 配速：分钟/公里
                        double pace = recordTime / 1000.0 / 60.0 / distance;
                        String paceStr = df.format(pace);
                        // Example: 600000 ms over 2.0 km gives 5.00. The pace is shown only beyond
                        // 10 m, so a near-zero divisor never reaches the view.
                        if (distance > 0.01) {
                            tvSpeed.setText(paceStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Rescheduled in finally, so a failing tick still keeps the updater alive
                    // until stop removes it.
                    handler.postDelayed(this, 3000);
                }
            }
        };
        handler.post(updateDataRunnable);
    }

    // 跑步中保存恢复信息：新轨迹点追加写入，状态覆盖写入
    private void saveReload(Chronometer chronometer, TextView tvDistance, TextView tvSpeed) throws JSONException {
        // The track is appended first and currentPointIndex advanced, then the state object is
        // rewritten whole with the keys the restore dialog reads.
        currentPointIndex = reloadTrack(runpointlist, currentPointIndex);
        reload(new JSONObject().put("begintime", begintime).put("showTime", chronometer.getText().toString())
                .put("strDistance", tvDistance.getText().toString()).put("strSpeed", tvSpeed.getText().toString())
                .put("areaid", areaid).put("runtype", runtype).put("eventno", eventno)
                .put("dakapointlistid", String.valueOf(dakapointlistid)).put("pointcount", pointcount).toString());
    }

    // 恢复上次跑步记录时显示
    public void showRecorder(long baseTime, String strDistance, String strSpeed) {
        // Continues a restored run: the chronometer base comes from the saved elapsed time and the
        // texts from the saved strings until a tick recomputes them.
        recorderlinearLayout.setVisibility(View.VISIBLE);
        recorderlinearLayout.bringToFront();
        Chronometer chronometer = (Chronometer) view.findViewById(R.id.chronometer1);
        chronometer.setBase(baseTime);
        chronometer.setFormat("%s");
        chronometer.start();
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDistance.setText(strDistance);
        TextView tvSpeed = (TextView) view.findViewById(R.id.tv_recorder_speed);
        tvSpeed.setText(strSpeed);
        updateDataRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("sportFragment", "run");
                    saveReload(chronometer, tvDistance, tvSpeed);
                    // Nothing is recomputed until the restored track holds two points; until then
                    // the saved texts stay shown.
                    if (pointList.size() >= 2) {
                        // Measured as in a live run: what lies between a pause (888) and its 999 is not counted.
                        double km = calculateDistanceAll() / 1000;
                        tvDistance.setText(df.format(km));
                        // Pace in minutes per km, as in a live run; while paused it stays as it was.
                        if (!isPause && km > 0.01) {
                            double pace = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000.0 / 60.0 / km;
                            tvSpeed.setText(df.format(pace));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    handler.postDelayed(this, 3000);
                }
            }
        };
        handler.post(updateDataRunnable);
    }

    // 把 "mm:ss" 或 "HH:mm:ss" 形式的已用时间换算为计时器的 base
    protected long convertStrTimeToLong(String strTime) {
        // Example: "12:34" is 754000 ms, so the base lies 754 s before now and the chronometer
        // shows 12:34 at once. Any other field count gives 0 ms, a base of now.
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
        } else if (timeArry.length == 3) {
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60
                    + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }

    // 当前时间的秒级时间戳
    private String dataNow() {
        // Round-trips through the formatter to drop milliseconds, then divides by 1000; e.g.
        // 12345678 ms gives "12345". Returns null if parsing fails.
        try {
            Date date = new Date();
            String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String dateToday() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
    }

    /**
     * Time of day passed with the date and weekday to the plan and ground queries.
     */
    private String dataNowForHM() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    // 星期几，周日为0
    private String dayNow() {
        // getValue runs from Monday 1 to Sunday 7; % 7 turns 7 into 0 and leaves Saturday as 6.
        return String.valueOf(LocalDate.now().getDayOfWeek().getValue() % 7);
    }

    protected void saveRundata() throws Exception {
        // Runtime in seconds from recordTime, last set by an updater tick or by pausing.
        String runtime = String.valueOf(recordTime / 1000);
        // A comma decimal separator, which DecimalFormat gives in some default locales, is turned
        // into a dot.
        String distance = ((TextView) view.findViewById(R.id.tv_distance)).getText().toString().replace(",", ".");
        // 未经过所有打卡点为 "0"
        String isfinish;
        // Example: 4 points and pointcount 5, all checked, gives "1"; pointcount 3 gives "0"; a
        // run with no points gives "1".
        if (pointsize != 0 && pointcount <= pointsize) {
            isfinish = "0";
        } else {
            isfinish = "1";
        }
        String runway = "";
        long rundataid;
        if (StringUtils.isBlank(dakapointlist)) {
            rundataid = MainActivity.db.insertrundata(begintime, endtime, distance, runtime, eventno, "0", isfinish);
        } else {
            // Point coordinates are joined as "gps;gps;…;" with a trailing semicolon.
            Iterator it = ((JSONArray) JSON.parse(dakapointlist)).iterator();
            String points = "";
            while (it.hasNext()) {
                points = points + ((Map) JSON.parse("" + it.next())).get("gps") + ";";
            }
            rundataid = MainActivity.db.insertrundata(begintime, endtime, distance, runtime, eventno, "0", isfinish, points);
        }
        // Every entry, markers included, is joined with "@"; the trailing "@" is cut before
        // encrypting and before uploading.
        for (RunPointData runPointData : runpointlist) {
            System.out.println(runPointData.getRunPointStr());
            runway = runway + runPointData.getRunPointStr() + "@";
        }
        if (!StringUtils.isBlank(runway) && runway.length() > 1) {
            byte[] encrypted = TeaUtils.encryptByTea(runway.substring(0, runway.length() - 1));
            MainActivity.db.updateRundataRunway1(begintime, endtime, encrypted);
        }
        Tools.showInfo(Pedometer.instance, "您的跑步记录已经保存,请到我的界面进行上传");
        // The upload runs on its own thread only when the insert returned a positive id and a
        // track exists.
        if (rundataid > 0 && !StringUtils.isBlank(runway) && runway.length() > 1) {
            new Thread(new UploadRunRecorder(rundataid, runway.substring(0, runway.length() - 1))).start();
        }
        // Missing must-pass points trigger a vibration and a notice that closes after ten seconds.
        if (Integer.parseInt(isfinish) == 0) {
            Tools.Vibrate(MainActivity.instance, 2000);
            popMessage("重要提示",
                    "(1)您没有经过所有必经点，可能导致跑步记录无效；\n" +
                            "(2)下次跑步时请按跑步页面提示，经过所有必经点。\n", 10000, 1);
        }
    }

    /**
     * Appends raw bytes to hello.txt on external storage when it is mounted, otherwise under the
     * download cache directory, creating the file and its parents first.
     */
    public static void appendToHelloFile(String str) {
        String path;
        String state = Environment.getExternalStorageState();//判断是否有SD卡
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            path = sdcardDir.toString() + File.separator + "hello.txt";
        } else {
            File sdcardDir = Environment.getDownloadCacheDirectory();
            path = sdcardDir.toString() + File.separator + "hello.txt";
        }
        try {
            File f = new File(path);
            if (!f.exists()) {
                File dir = new File(f.getParent());
                dir.mkdirs();
                f.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream(f, true);
            outStream.write(str.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存跑步恢复信息
    protected void reload(String str){
        // Overwrites the run-state recovery file with the whole string each time, creating the
        // parent folders on first use.
        FileOutputStream outStream = null;
        try {
            String path = CONSTANT.AppReload;
            File f = new File(path);
            if (!f.exists()) {
                File dir = new File(f.getParent());
                dir.mkdirs();
                f.createNewFile();
            }
            outStream = new FileOutputStream(f);
            outStream.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (outStream != null){
                try {
                    outStream.close();
                }catch (Exception e2){}
            }
        }
    }

    // 保存打卡点恢复信息
    protected void reloadpoints(String str){
        // Overwrites the checkpoint recovery file with the group's JSON text, which the restore
        // dialog parses back into viewpointlist.
        FileOutputStream outStream = null;
        try {
            String path = CONSTANT.AppReloadpoints;
            File f = new File(path);
            if (!f.exists()) {
                File dir = new File(f.getParent());
                dir.mkdirs();
                f.createNewFile();
            }
            outStream = new FileOutputStream(f);
            outStream.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (outStream != null){
                try {
                    outStream.close();
                }catch (Exception e2){}
            }
        }
    }
    /**
     * Deletes the state, track and checkpoint recovery files; a file that does not exist makes
     * File.delete return false and is skipped.
     */
    protected void unreload(){
        String path = CONSTANT.AppReload;
        File f = new File(path);
        f.delete();
        path = CONSTANT.AppReloadTrack;
        f = new File(path);
        f.delete();
        path = CONSTANT.AppReloadpoints;
        f = new File(path);
        f.delete();
    }

    /**
     * [显示跑步地点的图标]
     */
    private void showPointImgOnMap(List<PassPointItem> points) {
        // Redraws markers from scratch: points before pointcount get the passed icon and the next
        // point its numbered icon. Example: pointcount 3 shows points 1 and 2 as passed and
        // run_point3 at point 3.
        int msize = runMarkerList.size();
        for (int i=0;i<msize;i++){
            Marker tm = runMarkerList.get(i);
            if (tm != null){
                tm.remove();
            }
        }
        runMarkerList.clear();
        for (int i = 0; i < pointsize; i++) {
            PassPointItem item = points.get(i);
            String coordinate = item.getCoordinate();
            // Stops after the next unreached point, so pointcount 1 draws only the first.
            if (pointcount < i + 1) {
                break;
            }
            double lat1 = Double.parseDouble(coordinate.split(",")[0]), lon1 = Double.parseDouble(coordinate.split(",")[1]);
            LatLng latLng1 = new LatLng(lat1, lon1);
            MarkerOptions tubiaoOptions = new MarkerOptions();
            tubiaoOptions.position(latLng1);
            String txtname = "run_point"+(i+1);
            String pointtype = item.getPointtype();
            if (pointtype.equals(CONSTANT.POINTTYPE_MUST)){
                txtname = txtname + "_must";
            }
            if (pointcount > i + 1) {
                txtname = "img_point_pass";
            }
            // Icons are resolved by name at run time, so each run_pointN, run_pointN_must and
            // img_point_pass drawable a group can need must exist.
            tubiaoOptions.icon(BitmapDescriptorFactory.fromResource(Pedometer.instance.getResources().getIdentifier(txtname, "drawable", Pedometer.instance.getPackageName())));
            String title = item.getPointname();
            if (title.isEmpty())
                title = "";
            tubiaoOptions.title( (i+1)+"号点："  ).snippet(title);
            Marker tmarker = aMap.addMarker(tubiaoOptions);
            runMarkerList.add(tmarker);
        }
    }
    /**
     * Draws every point with its numbered icon, or the passed icon before pointcount; these
     * markers are not kept in runMarkerList, so only aMap.clear removes them.
     */
    private void putnumImg() {
        for (int i = 0; i < pointsize; i++) {
            String linepoint = viewpointlist.get(i).getCoordinate();
            double lat1 = Double.parseDouble(linepoint.split(",")[0]);
            double lon1 = Double.parseDouble(linepoint.split(",")[1]);
            LatLng latLng1 = new LatLng(lat1, lon1);
            MarkerOptions tubiaoOptions = new MarkerOptions();
            tubiaoOptions.position(latLng1);
            String txtname = "run_point"+(i+1);
            if (pointcount > i + 1) {
                txtname = "img_point_pass";
            }
            tubiaoOptions.icon(BitmapDescriptorFactory.fromResource(Pedometer.instance.getResources().getIdentifier(txtname, "drawable", Pedometer.instance.getPackageName())));
            aMap.addMarker(tubiaoOptions);
        }
    }
    /**
     * While points remain, draws points 1 to pointcount, earlier ones as passed and the current
     * one plain; once pointcount exceeds pointsize every point shows as passed. A bad coordinate
     * shows its index as a toast and skips that marker.
     */
    private void putfreeImg() {
        if (pointcount <= pointsize) {
            for (int i = 0; i < pointcount; i++) {
                try {
                    String linepoint = viewpointlist.get(i).getCoordinate();
                    double lat1 = Double.parseDouble(linepoint.split(",")[0]);
                    double lon1 = Double.parseDouble(linepoint.split(",")[1]);
                    LatLng latLng1 = new LatLng(lat1, lon1);
                    MarkerOptions tubiaoOptions = new MarkerOptions();
                    tubiaoOptions.position(latLng1);
                    String txtname = "img_point_normal";
                    if (pointcount > i + 1) {
                        txtname = "img_point_pass";
                    }
                    tubiaoOptions.icon(BitmapDescriptorFactory.fromResource(Pedometer.instance.getResources().getIdentifier(txtname, "drawable", Pedometer.instance.getPackageName())));
                    aMap.addMarker(tubiaoOptions);
                } catch (Exception e) {
                    Tools.showInfo(Pedometer.instance, "" + i);
                }
            }
        } else {
            for (int i = 0; i < pointsize; i++) {
                try {
                    String linepoint = viewpointlist.get(i).getCoordinate();
                    double lat1 = Double.parseDouble(linepoint.split(",")[0]);
                    double lon1 = Double.parseDouble(linepoint.split(",")[1]);
                    LatLng latLng1 = new LatLng(lat1, lon1);
                    MarkerOptions tubiaoOptions = new MarkerOptions();
                    tubiaoOptions.position(latLng1);
                    tubiaoOptions.icon(BitmapDescriptorFactory.fromResource(Pedometer.instance.getResources().getIdentifier("img_point_pass", "drawable", Pedometer.instance.getPackageName())));
                    aMap.addMarker(tubiaoOptions);
                } catch (Exception e) {
                    Tools.showInfo(Pedometer.instance, "" + i);
                }
            }
        }
    }

    /**
     * An empty school list blocks starting with a notice to log in again. Otherwise today's plans,
     * each "eventno,eventname,runtype,…", are offered by name, and picking one chooses
     * checkpoints, an area or a free run.
     */
    private void showEventChooser(String dateToday, String hms, String day) {
        if (MainActivity.db.getSchoolllistNum() < 1){
            AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
            builder.setTitle("重要提醒");
            builder.setMessage("新版本需要重新登录，以更准确记录锻炼数据，请按以下操作：\n" +
                    "（1）在菜单【我-上传跑步记录】中上传所有跑步记录；\n" +
                    "（2）在菜单【我-退出】，之后重新登录。\n");


            builder.setCancelable(false); // 不可back 键关闭
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlgAqts = builder.create();
            dlgAqts.show();
            return;
        }
        List<String> runplanlist = MainActivity.db.serachrunplanByTime(dateToday, hms, day);
        // 选择锻炼所有的事件
        if (runplanlist != null && runplanlist.size() > 0) {
            String meventname = "";
            for (Iterator<String> it = runplanlist.iterator(); it.hasNext();) {
                String plan = it.next();
                // Example: plans "E1,A,1" and "E2,B,3" give "A,B," and, after the trailing comma
                // is cut, the names A and B in plan order.
                meventname = meventname + plan.split(",")[1] + ",";
            }
            String mevent[] = meventname.substring(0, meventname.length() - 1).split(",");
            // Earlier selections are cleared before the dialog so a new choice does not inherit
            // points or an area.
            pointsize = 0;
            runArea = null;
            dakapointlist = "";
            new AlertDialog.Builder(Pedometer.instance)
                    .setTitle("选择跑步项目")
                    .setItems(mevent, new DialogInterface.OnClickListener() {      //添加列表
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Seeded with the current time; used below to pick one point group at
                            // random.
                            Random  rd = new Random(System.currentTimeMillis());   // 创建随机数生成器
                            eventno = runplanlist.get(which).split(",")[0];
                            runtype = runplanlist.get(which).split(",")[2];
                            List<String> pointGroups = MainActivity.db.serachPointsByEventno(eventno);
                            if (pointGroups != null && pointGroups.size() > 0){
                                int randomIndex = rd.nextInt(pointGroups.size());
                                viewpointlist = new ArrayList<PassPointItem>();
                                dakapointlistid = pointGroups.get(randomIndex).split("@")[0];
                                dakapointlist = pointGroups.get(randomIndex).split("@")[1];
                                // The group is saved to the checkpoint recovery file at once, so a
                                // restored run can rebuild viewpointlist.
                                reloadpoints(dakapointlist);
                                // Groups are "id@json@areaid"; an area id that is blank or the
                                // text "null" leaves runArea null, with no area limit.
                                areaid = pointGroups.get(randomIndex).split("@")[2];
                                if (!StringUtils.isBlank(areaid) && !"null".equals(areaid) ) {
                                    String runarea = MainActivity.db.serachGroundruntype(areaid);
                                    runArea = runarea.split(";");
                                }
                                JSONArray maparrayObject = (JSONArray) JSON.parse(dakapointlist);
                                pointsize = maparrayObject.size();
                                Map<String, Object> map = null;
                                Iterator it = maparrayObject.iterator();
                                while (it.hasNext()) {
                                    map = (Map<String, Object>) JSON.parse("" + it.next());
                                    PassPointItem passPoint = new PassPointItem();
                                    passPoint.setPointid(String.valueOf(map.get("pointid")));
                                    passPoint.setPointtype(String.valueOf(map.get("pointtype")));
                                    passPoint.setIsneedface("" + map.get("face"));
                                    passPoint.setIsautocheck("" + map.get("autcheck"));
                                    passPoint.setCoordinate("" + map.get("gps"));
                                    passPoint.setCheckthreshold("" + map.get("checkdis"));
                                    passPoint.setPointname("" + map.get("pointname"));
                                    viewpointlist.add(passPoint);
                                }
                                startRun(viewpointlist);
                            } else {
                                // Without point groups, the event's grounds for this time lead to
                                // the area chooser, or failing that to the free run behind the
                                // safety notice.
                                List<String> arealist = MainActivity.db.serachGroundByNo(eventno,hms,day);
                                if (arealist != null &&  arealist.size() > 0) {       // 选择跑区域
                                    showRunArea(arealist);
                                } else {
                                    showsafemessage2();
                                }
                            }
                        }
                    })
                    .create().show();
        } else {
            MainActivity.instance.ShowToast("没有适合当前时间段的跑步计划！");
        }
    }

    /**
     * Adds an invisible polygon from the "lat,lon" vertices, tests the point and removes the
     * polygon again.
     */
    private boolean isInArea(double lat, double lon, final String[] vs) {
        PolygonOptions pg = new PolygonOptions();
        for(String vertex : vs ) {
            double lat1,lon1;
            lat1=Double.parseDouble(vertex.split(",")[0]);
            lon1=Double.parseDouble(vertex.split(",")[1]);
            LatLng latLng1 = new LatLng(lat1, lon1);
            pg.add(latLng1);
        }

        pg.visible(false);
        LatLng point = new LatLng(lat, lon);
        Polygon polygon = aMap.addPolygon(pg);
        boolean res = polygon.contains(point);
        polygon.remove();
        return res;
    }

    /**
     * @param bt     标题
     * @param mss    内容
     * @param stime  显示时间（毫秒）
     * @param iscan  是否显示“我知道了”按钮
     */
    public void popMessage(String bt, String mss, int stime, int iscan) {
        // stime above 0 schedules a Timer to dismiss after that many ms; iscan above 0 adds the
        // 我知道了 button. Example: stime 10000 with iscan 1 gives a closable notice that also closes
        // after ten seconds.
        final AlertDialog.Builder bder = new AlertDialog.Builder(Pedometer.instance);
        bder.setTitle(bt);
        bder.setMessage(mss);
        if (iscan > 0) bder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        final AlertDialog dlg = bder.create();
        dlg.show();
        if (stime > 0) {
            final Timer tt = new Timer();
            tt.schedule(new TimerTask() {
                @Override
                public void run() {
                    dlg.dismiss();
                    tt.cancel();
                }
            }, stime);
        }
    }

    // 跑步须知提示信息,停留三秒
    public void showsafemessage() {
        // Three-second notice with no button, shown as the recorder starts.
        popMessage("安全运动须知",
            "（1）请确认身体状况可以进行跑步锻炼。如有不适请立即到校医院处理或联系班主任老师。\n" +
                   "（2）跑步过程中规范跑步姿势，稳定重心，注意呼吸节奏。\n" +
                   "（3）注意人身安全，穿着合适的服装和运动鞋。注意对各类机动车或自行车的避让，小心路滑。\n" +
                   "（3）为保证锻炼效果，禁止任何作弊行为，包括使用交通工具、替人代跑等行为。如有发生后台会分析并记录。", 3000, 0);
    }

    public void showsafemessage111() {
        // The same notice built directly, closing itself after 3000 ms.
        final AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
            builder.setTitle("安全运动须知");
            builder.setMessage("（1）请确认身体状况可以进行跑步锻炼。如有不适请立即到校医院处理或联系班主任老师。\n" +
                               "（2）跑步过程中规范跑步姿势，稳定重心，注意呼吸节奏。\n" +
                               "（3）注意人身安全，穿着合适的服装和运动鞋。注意对各类机动车或自行车的避让，小心路滑。\n" +
                               "（3）为保证锻炼效果，禁止任何作弊行为，包括使用交通工具、替人代跑等行为。如有发生后台会分析并记录。");
        final AlertDialog dlg = builder.create();
        dlg.show();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dlg.dismiss();
                t.cancel();
            }
        }, 3000);
    }

    // 安全须知确认后启动跑步，确定按钮10秒倒计时
    public void showsafemessage2() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Pedometer.instance);
        builder.setTitle("安全运动须知");
        builder.setMessage("（1）请确认身体状况可以进行跑步锻炼。如有不适请立即到校医院处理或联系班主任老师。\n" +
                "（2）跑步过程中规范跑步姿势，稳定重心，注意呼吸节奏。\n" +
                "（3）注意人身安全，穿着合适的服装和运动鞋。注意对各类机动车或自行车的避让，小心路滑。\n" +
                "（3）为保证锻炼效果，禁止任何作弊行为，包括使用交通工具、替人代跑等行为。如有发生后台会分析并记录。");

        // Not cancellable, so only its two buttons close it.
        builder.setCancelable(false);
        builder.setNegativeButton("取消运动", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.showInfo(Pedometer.instance, "您已取消了运动，保证身体不受伤害更重要！加油！");
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定去运动", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startRun();
            }
        });
        dlgAqts = builder.create();
        dlgAqts.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog aqts =(AlertDialog)dialog;
                Button positiveButton = aqts.getButton(AlertDialog.BUTTON_POSITIVE);
                // The start button stays disabled until the ten-second countdown in statusHandler
                // enables it.
                positiveButton.setEnabled(false);
            }
        });
        dlgAqts.show();
        Timer t = new Timer();
        // The counter starts at 11 and decrements before each send. The first tick, after 1 s,
        // shows 10 seconds; the eleventh sends 0, which enables the button and cancels the timer.
        dlgAqtsJs = 11;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dlgAqtsJs--;
                Message msm = new Message();
                msm.what = 5001;
                msm.arg1 = dlgAqtsJs;
                // The Timer runs on a background thread, so the button is changed only through
                // statusHandler.
                statusHandler.sendMessage(msm);
                if (dlgAqtsJs < 1) {
                    t.cancel();
                }
            }
        }, 1000, 1000);
    }

    // 画区域
    private void showFencing(String[] vs) {
        // Draws the area border as a closed polyline of width 13 at z-index 3 by repeating the
        // first vertex at the end; currentFencing keeps the latest one so message 3001 can remove
        // it.
        ArrayList<LatLng> latLngs = new ArrayList<>();
        double counter_lat =0.0;
        double counter_lng = 0.0;
        for(String vertex : vs ) {
            double lat1,lon1;
            lat1=Double.parseDouble(vertex.split(",")[0]);
            lon1=Double.parseDouble(vertex.split(",")[1]);
            LatLng latLng1 = new LatLng(lat1, lon1);
            latLngs.add(latLng1);
            counter_lat = counter_lat + latLng1.latitude;
            counter_lng = counter_lng + latLng1.longitude;
        }
        // 将第０个复制到末尾组成闭合图形
        double lat1=Double.parseDouble(vs[0].split(",")[0]);
        double lon1=Double.parseDouble(vs[0].split(",")[1]);
        LatLng latLng1 = new LatLng(lat1, lon1);
        latLngs.add(latLng1);
        counter_lat = counter_lat + latLng1.latitude;
        counter_lng = counter_lng + latLng1.longitude;
        counter_lat = counter_lat / latLngs.size();
        counter_lng = counter_lng / latLngs.size();
        latLng1 = new LatLng(counter_lat, counter_lng);
        PolylineOptions mpolOpt = new PolylineOptions().width(13).color(0xAAFF0000);
        mpolOpt.setPoints(latLngs);
        currentFencing = aMap.addPolyline(mpolOpt);
        currentFencing.setZIndex(3);
    }

    public static void playSoundNative(Context ctx, int soundID) {
        // Plays at the music stream's current share of its maximum volume; e.g. level 6 of 15
        // gives 0.4 on both channels. The sample id is looked up in spMap by resource id.
        AudioManager am = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = streamVolumeCurrent / streamVolumeMax;
        sp.play(spMap.get(soundID), volumnRatio, volumnRatio, 1, 0, 1);
    }

    public static void playSound(Context ctx, int soundID) {
        // Loads the resource on each call and plays it once at full volume when loading completes;
        // a null context does nothing. Setting the listener replaces any earlier one on the shared
        // pool.
        if (ctx == null) return;
        sp.load(ctx, soundID, 1);
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        });
    }

    /**
     * Turns location error codes into gpstishi text, shows 4001 text and drives showsafemessage2's
     * button on 5001; LOCATION_SUCCESS clears the text and any other code is shown with its
     * number.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == AMapLocation.ERROR_CODE_FAILURE_INIT) {
                gpstishi.setText("定位异常,请重新开始");
            } else if (msg.what == AMapLocation.ERROR_CODE_SERVICE_FAIL) {
                gpstishi.setText("定位客户端启动失败,请检查");
            } else if (msg.what == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                gpstishi.setText("定位权限获取失败,请重新尝试");
            } else if (msg.what == AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION) {
                gpstishi.setText("定位被模拟,请不要模拟定位");
            } else if (msg.what == AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES) {
                gpstishi.setText("定位状态异常,请到相对开阔的露天场所再次尝试");
            } else if (msg.what == 4001) {
                String msgText = (String) msg.obj;
                gpstishi.setText(msgText);
            } else if (msg.what == 5001) {
                // arg1 is the seconds left: above 0 shows 倒计时N秒 with the button disabled, 0
                // restores the label and enables it.
                Button positiveButton = dlgAqts.getButton(AlertDialog.BUTTON_POSITIVE);
                if (msg.arg1 < 1){ // 10秒倒计时
                    positiveButton.setText("确定去运动");
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setText("倒计时" + msg.arg1 + "秒");
                    positiveButton.setEnabled(false);
                }
            } else if (msg.what == AMapLocation.ERROR_CODE_FAILURE_LOCATION) {
                gpstishi.setText("定位服务返回定位失败");
            } else if (msg.what == AMapLocation.LOCATION_SUCCESS){
                gpstishi.setText("");
            }else {
                gpstishi.setText("网络状态异常,错误码:" + msg.what);
            }
        }
    };

    /**
     * Posts the student, uid and school numbers to the school server's login endpoint behind a
     * non-cancellable spinner, and toasts a failure unless doInBackground returned "1".
     */
    class CheckInSchool extends AsyncTask<String, Integer, String> {
        private Context context;
        private ProgressDialog pd;
        public CheckInSchool(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("查询连接中..."); // 进度栏中的话
            pd.setCancelable(false);         // 不可back 键关闭
            pd.show();                   // 显示进度栏
        }
        @Override
        protected String doInBackground(String... s) {
            // A non-blank reply whose parsed "r" field is a string returns "1"; a blank reply or
            // any exception, including a missing "r", returns "0".
            String responseinfo = "";
            try {
                String runtimes = MainActivity.db.serachruntimes();
                String student = runtimes.split(",")[0];
                String uid = runtimes.split(",")[1];
                String bangji = runtimes.split(",")[2];
                // The body is single-quoted JSON built by concatenation from the comma-separated
                // fields of serachruntimes.
                String user = "{'studentno':'" + student + "','uid':'" + uid + "','schoolno':'" + bangji + "'}";
                String url = MainActivity.db.serachschooladdress() + "Api/webserver/login" ;
                responseinfo = HttpUtils.HttpPostGzip(url, user);
                if (!StringUtils.isBlank(responseinfo)) {
                    Map<String, Object> result = (Map<String, Object>) JSON.parse(responseinfo);
                    String r1 = (String) (result.get("r"));
                    if (r1.equals("1")) {
                        String m = (String) result.get("m");
                    }
                    return "1";
                }
            }catch (Exception e) {

            }
            return "0";
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            pd.setProgress(values[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (!result.equals("1")) {
                Toast.makeText(context, "查询失败，请确认连接到校园网内", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onCancelled() {
            System.out.println("cancle");
        }
    }

    private void showfaceduibi() {
    }

    // 跑步过程中的连续定位处理
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // currentLocation keeps the latest raw fix, including one that is rejected below.
            currentLocation = aMapLocation;
            // Each fix is handled here, on the main thread where the SDK delivers it and where the
            // 3-second updater reads the same lists and the map. Status text and the GPS icon reach
            // the UI through statusHandler and CommonHandler.
            new Runnable() {
                @Override
                public void run() {
                    int locationType = aMapLocation.getLocationType();
                    // Location type 0 means the fix failed. Its error code becomes the message
                    // what, and statusHandler turns known codes into text; 0 clears the text.
                    if (locationType == 0) {
                        Message msg = new Message();
                        msg.what = aMapLocation.getErrorCode();
                        statusHandler.sendMessage(msg);
                        return;
                    }
                    boolean mock = aMapLocation.isMock();
                    // Fixes with accuracy worse than 60 m are reported in the status text and
                    // dropped: nothing is stored, drawn or checked.
                    float accuracy = currentLocation.getAccuracy();
                    boolean isValid = true;
                    if (accuracy > 60) {
                        Message msg = new Message();
                        msg.what = 4001;
                        msg.obj = new StringBuilder("定位精度不够=").append(locationType)
                                .append("-").append(accuracy).append(mock ? "\nisMock" : "")
                                .append("\n当前版本:").append(MainActivity.versionName).toString();
                        statusHandler.sendMessage(msg);
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 4001;
                    msg.obj = new StringBuilder("::定位精度:").append(locationType).append("-")
                            .append(accuracy).append("\n::当前版本:")
                            .append(MainActivity.versionName).append("\n::定位点数:")
                            .append(runpointlist.size())
                            .append(isPause ? "(true)" : "(false)").toString();
                    statusHandler.sendMessage(msg);
                    // Example: good GPS with accuracy 7 gives 4 (run_gps_mhigh) and 12 gives 2.
                    // The exact values 5, 8 and 10 match no range and keep the SDK's value.
                    gpsaccstatus = currentLocation.getGpsAccuracyStatus();
                    if (gpsaccstatus == AMapLocation.GPS_ACCURACY_GOOD) {
                        if (accuracy > 10) {
                            gpsaccstatus = 2;
                        }
                        if (accuracy < 10 && accuracy > 8) {
                            gpsaccstatus = 3;
                        }
                        if (accuracy < 8 && accuracy > 5) {
                            gpsaccstatus = 4;
                        }
                        if (accuracy < 5) {
                            gpsaccstatus = 5;
                        }
                    }
                    CommonHandler.sendEmptyMessage(3002);
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                        // Area and checkpoint runs exclude each other: with an area set,
                        // checkpoints are not tested.
                        if (runArea != null && runArea.length > 0) {
                            // 区域跑步：不在区域内的点记为无效
                            if (!isInArea(latitude, longitude, runArea)) {
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.ShowToast("您不在区域内,运动无效");
                                }
                                isValid = false;
                            }
                            // The border is drawn again on every fix of an area run.
                            showFencing(runArea);
                        } else if (pointsize != 0) {
                            // 打卡跑步：到达当前打卡点的判定距离内则自动打卡
                            curpointid = null;
                            // Only the next point in order is tested, so points must be reached in
                            // sequence; once all are checked nothing more is tested.
                            if (pointcount <= pointsize) {
                                PassPointItem item = viewpointlist.get(pointcount - 1);
                                String coordinate = item.getCoordinate();
                                String checkthreshold = item.getCheckthreshold();
                                LatLng pointLatLng = new LatLng(Double.parseDouble(coordinate.split(",")[0]),
                                        Double.parseDouble(coordinate.split(",")[1]));
                                // Example: checkthreshold "30" and a fix 25 m away counts as
                                // reached.
                                if (AMapUtils.calculateLineDistance(pointLatLng, new LatLng(latitude, longitude))
                                        < Double.parseDouble(checkthreshold)) {
                                    String isautocheck = item.getIsautocheck();
                                    String isneedface = item.getIsneedface();
                                    // Auto check-in needs isautocheck 1 and no face check; a point
                                    // needing a face check does not advance pointcount here.
                                    if (isautocheck.equals("1") && !isneedface.equals("1")) {
                                        curpointid = item.getPointid();
                                        if (item.getPointtype().equals(CONSTANT.POINTTYPE_MUST)) {
                                            needpointlist.remove(curpointid);
                                        }
                                        Tools.Vibrate(MainActivity.instance, 2000);
                                        if (pointcount == 1) {
                                            playSound(MainActivity.instance, R.raw.complete1);
                                        } else if (pointcount == 2) {
                                            playSound(MainActivity.instance, R.raw.complete2);
                                        } else if (pointcount == 3) {
                                            playSound(MainActivity.instance, R.raw.complete3);
                                        } else if (pointcount == 4) {
                                            playSound(MainActivity.instance, R.raw.complete4);
                                        }
                                        pointcount++;
                                    }
                                    // Markers are redrawn whenever the fix is in range, checked or
                                    // not.
                                    showPointImgOnMap(viewpointlist);
                                }
                            }
                        }
                        // lastLocation follows every fix that passed the accuracy check, even one
                        // outside the area, so the position marker and the locate button follow
                        // the user.
                        lastLocation = new LatLng(latitude, longitude);
                        RunPointData runPointData = new RunPointData();
                        runPointData.setLatitude(String.valueOf(latitude));
                        runPointData.setLongitude(String.valueOf(longitude));
                        runPointData.setTimestamp(String.valueOf(aMapLocation.getTime() / 1000));
                        runPointData.setSpeed(String.valueOf(aMapLocation.getSpeed()));
                        runPointData.setIsvalid(isValid);
                        // Only the fix that checked a point carries its id; every other fix gets
                        // an empty id.
                        if (!StringUtils.isBlank(curpointid)) {
                            runPointData.setPointid(curpointid);
                        } else {
                            runPointData.setPointid("");
                        }
                        // Fixes outside the area are neither saved nor added to the drawn track.
                        if (isValid) {
                            runpointlist.add(runPointData);
                            pointList.add(lastLocation);
                        }
                        if (pointList.size() >= 2) {
                            if (runtrack != null) {
                                runtrack.remove();
                            }
                            if (tubiao != null) {
                                tubiao.remove();
                            }
                            // The whole valid track is smoothed each time and the raw current
                            // position appended, so the line ends exactly at the marker.
                            List<LatLng> smoothList = mpathSmoothTool.pathOptimize(pointList);
                            smoothList.add(lastLocation);
                            runtrack = aMap.addPolyline(new PolylineOptions().addAll(smoothList).color(0xAA1EC08C));
                            MarkerOptions tubiaoOptions = new MarkerOptions();
                            tubiaoOptions.position(lastLocation);
                            tubiaoOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.run_point0));
                            tubiao = aMap.addMarker(tubiaoOptions);
                        }
                }
            }.run();
        }
    }

    // 单次定位：在地图上标出当前位置
    class MyGdlocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A failed fix, type 0, posts its error code to statusHandler; a fix with zero
            // latitude or longitude is ignored.
            int locationType = location.getLocationType();
            if (locationType == 0) {
                Message msg = new Message();
                msg.what = location.getErrorCode();
                statusHandler.sendMessage(msg);
                return;
            }
            boolean mock = location.isMock();
            float accuracy = location.getAccuracy();
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            if (longitude != 0.0 && latitude != 0.0) {
                Log.i("定位", "经度=" + longitude + ",纬度=" + latitude + ",海拔=" + location.getAltitude()
                        + ",速度=" + location.getSpeed() + ",方向=" + location.getBearing());
                // Latitude Double.MIN_VALUE is handled as a denied-permission fix: the controls
                // reset and the action label is hidden.
                if (latitude == Double.MIN_VALUE) {
                    Tools.showInfo(Pedometer.instance, "定位失败,请开启定位权限");
                    stop();
                    tvAction.setVisibility(View.GONE);
                } else {
                    lon = longitude;
                    lat = latitude;
                    tvAction.setVisibility(View.VISIBLE);
                }
                // The map is cleared and a single marker placed, then the camera moves to it.
                aMap.clear();
                lastLocation = new LatLng(latitude, longitude);
                long time = location.getTime();
                long currentTimeMillis = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String locationTime = format.format(time);
                String localTime = format.format(currentTimeMillis);
                Log.d("test", "location.getTime   现在的时间->:" + locationTime);
                Message msg = new Message();
                msg.what = 4001;
                msg.obj = new StringBuilder("定位时间：").append(locationTime)
                        .append("\n本地时间：").append(localTime).append(mock ? "\nisMock" : "")
                        .append("\n定位精度：").append(locationType).append("-")
                        .append(accuracy).append("\n当前版本:")
                        .append(MainActivity.versionName).toString();
                statusHandler.sendMessage(msg);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(lastLocation);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
                aMap.addMarker(markerOptions);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, CONSTANT.DEFAULT_ZOOM));
            }
        }
    }

    public class LocaCallback extends GnssStatus.Callback {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            super.onSatelliteStatusChanged(status);
            // Each satellite update goes to makeGnssStatus, which posts the total and BeiDou
            // counts to the status text.
            int satelliteCount = status.getSatelliteCount();
            makeGnssStatus(status, satelliteCount);
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }

        @Override
        public void onStopped() {
            super.onStopped();
        }
    }

    // 系统GPS定位：坐标转换为GCJ-02后在地图上标出
    public class MyLocationListener implements LocationListener {
        /**
         * Each platform fix replaces everything on the map with one marker; the status text shows
         * just "Mock" for a mock provider, otherwise the coordinates and both times.
         */
        @Override
        public void onLocationChanged(Location location) {
            Log.i("定位", "经度=" + location.getLongitude() + ",纬度=" + location.getLatitude()
                    + ",海拔=" + location.getAltitude() + ",速度=" + location.getSpeed()
                    + ",方向=" + location.getBearing());
            long time = location.getTime();
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String locationTime = format.format(time);
            String localTime = format.format(currentTimeMillis);
            Message msg = new Message();
            msg.what = 4001;
            msg.obj = location.isFromMockProvider() ? "Mock"
                    : "定位:经度=" + location.getLongitude() + ",\n纬度=" + location.getLatitude()
                    + ",\n海拔=" + location.getAltitude() + ",\n速度=" + location.getSpeed()
                    + ",\n方向=" + location.getBearing() + ",\n定位时间：" + locationTime
                    + ",\n本地时间：" + localTime;
            statusHandler.sendMessage(msg);
            aMap.clear();
            double[] gcj02 = GPSUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
            LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
            aMap.addMarker(markerOptions);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, CONSTANT.DEFAULT_ZOOM));
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }
}
