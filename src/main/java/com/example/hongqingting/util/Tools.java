/*
 * Static UI helpers. showInfo toasts from any thread, posting to a shared main-thread Handler when
 * called elsewhere. Vibrate picks the platform API by SDK level. getLatLngBounds builds map bounds
 * around a list of points.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

/**
 * 常用小工具：提示、震动、地图范围
 */
public class Tools {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示提示，任何线程都可以调用（后台线程、JavaScript线程的提示交给主线程显示）
     */
    public static void showInfo(final Context context, final String info) {
        // A null context makes the call do nothing instead of failing inside Toast.
        if (context == null) {
            return;
        }
        // On the main thread the toast shows at once; from any other thread it is posted, so the
        // caller returns before it appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 震动 milliseconds 毫秒
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib == null) {
            return;
        }
        // API 26 and later take a VibrationEffect; older releases only have the duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * 包含所有点的地图范围（空的点跳过）
     */
    public static LatLngBounds getLatLngBounds(List<LatLng> pointList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : pointList) {
            if (point != null) {
                builder.include(point);
            }
        }
        return builder.build();
    }
}
