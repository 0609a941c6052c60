/*
 * Acts as the launch screen: it opens the app database and publishes it, itself and the sensor
 * manager as statics that other screens read. It then routes at once to SchoolActivity when no
 * school is recorded, or to Pedometer otherwise, and finishes. The rest of onCreate still runs
 * after that: debug-only database service, map-SDK privacy consent and API key, and an update
 * check. A handler can route by message code instead, and every touch event is handed to the
 * registered listeners before normal dispatch.
 */
package com.example.hongqingting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.MapsInitializer;
import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.CONSTANT;
import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.UpdateThread;
import com.mitenia.updater.AppUpdater;

import java.util.ArrayList;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

public class MainActivity extends BaseActivity {

    /**
     * The receiver below reacts only to broadcasts carrying this action.
     */
    public static final String RECEIVER_ACTION = "location_in_background";

    /**
     * Filled from the package info in onCreate; becomes "0" if that lookup throws.
     */
    public static String versionName="";

    /**
     * Created with no looper argument, so it is bound to the thread that built the activity.
     * MSG_GO_NOUSER opens LoginActivity; MSG_GO_HOME starts an UpdateThread and opens Pedometer.
     * Both cases finish this screen, and any other code is ignored.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                case CONSTANT.MSG_GO_NOUSER:
                    startAnimActivity(LoginActivity.class);
                    finish();
                    break;
                case CONSTANT.MSG_GO_HOME:
                    new UpdateThread().start();
                    startAnimActivity(Pedometer.class);
                    finish();
                    break;
            }
        }
    };

    private ServiceConnection mLocationServiceConn = null;

    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_ACTION)) {
                String result = intent.getStringExtra("result");
                if (result != null) {
                    result.trim().equals("");
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each listener sees the event before the view hierarchy, and its boolean result is
        // ignored, so a listener cannot consume the event.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A capacity of 10 is only the starting size; the list grows. remove() drops the first element
     * equal to the argument.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>(10);

    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }


    //app 的数据库
    public static DatabaseHelper db;
    //获取主Activity
    public static MainActivity instance;
    public static SensorManager mSensorManager;// 获取系统传感器管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化数据库
        instance = this;
        // Must come before any database read below and before other screens use the static db.
        db = new DatabaseHelper(MainActivity.this);
        Intent intent = new Intent(IntentActions.ACTION_MY_ACTION);
        // An ACTION_MY_ACTION broadcast with no extras is sent on every start.
        sendBroadcast(intent);

        try {
            versionName =
                    this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch ( Exception e) {
            versionName="0";
        }

        // A status of 0 routes to school selection; any other value goes straight to Pedometer.
        int schoolstatus = db.serachschoolstatus();
        if (schoolstatus == 0) {
            startAnimActivity(SchoolActivity.class);
        } else {
            startAnimActivity(Pedometer.class);
        }
        // finish() only schedules the close, so the remaining setup below still runs.
        finish();
        // 获取系统服务（SENSOR_SERVICE）返回一个传感器管理器对象
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        //启用 SQLiteStudioService (只在调试版中: 它不经验证就把数据库开放到网络上)
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteStudioService.instance().start(this);
        }

        privacyCompliance();
        checkVersionUpdage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void checkVersionUpdage(){
        AppUpdater updater = AppUpdater.with(this)
                .setHostUpdateCheckUrl("http://updates.example/android/app_latest_version.json");
        updater.check(false);
    }

    private void privacyCompliance() {
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        // Index 0 is taken as the student number, and the key step is skipped unless exactly two
        // values come back.
        String[] student_school = db.getStudentnoSchoolno();
        if (student_school.length == 2) {
            String studentno = student_school[0];
            String key = db.getSchoolKey(studentno);
            // Keys of 15 characters or fewer are ignored, leaving the map SDK without a key.
            if (key.length() > 15) {
                // 在隐私协议合规之后set key
                MapsInitializer.setApiKey(key);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void startLocationService() {
        Intent intent = new Intent(this, LocationService.class);
        // The service is started through the application context, and then the location status
        // manager is reset to its initial state.
        this.getApplicationContext().startForegroundService(intent);
        LocationStatusManager.getInstance().resetToInit(getApplicationContext());
    }

    private void stopLocationService() {
        // Stopping is done by broadcasting the close intent from Utils, which the service is left
        // to act on.
        sendBroadcast(Utils.getCloseBrodecastIntent());
    }
}
