/*
 * Keeps a list of live activities, without duplicates, so they can all be finished together.
 * BaseActivity and BaseToActivity add themselves in onCreate and remove themselves in onDestroy.
 */
package com.example.hongqingting;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用类：记录打开着的界面，退出时一并关闭。
 */
public class MyApplication extends Application {

    private final List<Activity> activityList = new ArrayList<Activity>();

    public void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开着的界面
     */
    public void finishActivity() {
        // 界面在 onDestroy 中会把自己从列表中移除，所以先复制一份再逐个关闭
        List<Activity> activities = new ArrayList<Activity>(activityList);
        // Clearing first means the removeActivity calls from each finishing activity find nothing
        // left to remove.
        activityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
