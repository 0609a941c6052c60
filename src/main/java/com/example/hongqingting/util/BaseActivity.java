/*
 * Base for plain activities. Each instance is registered with MyApplication for its whole life, so
 * finishActivity can close it. It also offers a sliding launch and a toast helper.
 */
package com.example.hongqingting.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.hongqingting.MyApplication;

/**
 * 普通界面的基类：登记到 MyApplication，带滑动动画的跳转和任意线程可用的提示。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    /**
     * 打开界面，新界面从左侧滑入，当前界面向右滑出
     */
    public void startAnimActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        // This must follow startActivity so that it replaces the transition of that launch.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 显示提示，可在任意线程调用
     */
    public void ShowToast(final String text) {
        // runOnUiThread runs the toast at once on the UI thread, or posts it there from any other
        // thread, so background work can call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
