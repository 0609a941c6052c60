/*
 * Gives FragmentActivity subclasses the same MyApplication registration as BaseActivity: added on
 * create and removed on destroy, so finishActivity can close them too.
 */
package com.example.hongqingting.util;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.example.hongqingting.MyApplication;

/**
 * 带 Fragment 的界面的基类（Pedometer）：登记到 MyApplication。
 */
public class BaseToActivity extends FragmentActivity {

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
}
