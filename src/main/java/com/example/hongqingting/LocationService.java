/*
 * Runs a foreground service that keeps a location client reporting positions while the app is in
 * the background. onCreate posts the ongoing notification first, then registers a receiver for the
 * close action, then starts the client. Every fix, good or failed, becomes a text string broadcast
 * to this package. The close broadcast stops the client and the service. onDestroy unregisters the
 * receiver and removes the notification. The client field is the only state shared by start, stop
 * and destroy.
 */
package com.example.hongqingting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 后台定位服务：前台服务中运行自己的定位客户端，
 * 每次定位结果以广播 MainActivity.RECEIVER_ACTION 发出（extra "result"），
 * 收到 Utils.getCloseBrodecastIntent() 的广播后停止。
 */
public class LocationService extends Service {

    private static final String CHANNEL_ID = "location_in_background";
    private static final int NOTIFICATION_ID = 2001;

    private AMapLocationClient mLocationClient = null;

    /**
     * Stops the client before stopSelf so fixes end at once; the later stopLocation in onDestroy
     * then finds the field null and does nothing.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopLocation();
            stopSelf();
        }
    };

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }
            String result;
            // A successful fix becomes, for example, "纬度:30.1,经度:120.2,精度:15.0米". Any other error
            // code sends the code and its message, so the receiver always gets a string.
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                result = "纬度:" + location.getLatitude() + ",经度:" + location.getLongitude()
                        + ",精度:" + location.getAccuracy() + "米";
            } else {
                result = "定位失败,错误码:" + location.getErrorCode() + "," + location.getErrorInfo();
            }
            Intent intent = new Intent(MainActivity.RECEIVER_ACTION);
            // Setting the package limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("result", result);
            sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification goes up before anything else, because a started foreground service must
        // call startForeground promptly.
        startForegroundNotification();

        IntentFilter filter = new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME);
        // From Android 13 a runtime receiver must say whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }

        startLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the process is killed, the system does not recreate the service on its
        // own.
        return START_NOT_STICKY;
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android 8; low importance shows the notification without
            // sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "后台定位", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("正在后台定位")
                .setContentText("跑步过程中持续记录位置")
                .setOngoing(true)
                .build();
        // From Android 10 the location type is passed so that the service may keep using location
        // while the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void startLocation() {
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Device_Sensors mode uses the device's own sensors. A fix is requested every 2000 ms,
            // with no address lookup.
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            option.setInterval(2000);
            option.setNeedAddress(false);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(locationListener);
            mLocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // Clearing the field makes a second call harmless, since both the close receiver and
            // onDestroy call this method.
            mLocationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        stopLocation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
