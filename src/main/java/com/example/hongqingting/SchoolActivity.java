/*
 * Shows the bundled login page in a WebView with a JavaScript bridge named android, and moves on
 * to Pedometer once binding has succeeded. checkBound runs on every finished page and every
 * clicked link. It needs the static readphone flag and a nonzero school status from the database.
 * MainActivity.db is created here if absent, because checkBound reads it.
 */
package com.example.hongqingting;

import android.os.Bundle;

import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.DatabaseHelper;
import com.example.hongqingting.util.JavaScriptinterface;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 绑定学校（登录）界面：显示 assets 中的登录页，
 * 页面通过 JavaScriptinterface（"android"）完成绑定，绑定成功后进入主界面。
 */
public class SchoolActivity extends BaseActivity {

    /**
     * 绑定信息已保存（JavaScriptinterface.finish / ssofinish 设置）
     */
    public static boolean readphone;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.db == null) {
            MainActivity.db = new DatabaseHelper(this);
        }
        setContentView(R.layout.activity_school);
        webView = (WebView) findViewById(R.id.school_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 已绑定时不再加载新页面，直接进入主界面
                return checkBound();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                checkBound();
            }
        });
        webView.loadUrl("file:///android_asset/login.html");
    }

    /**
     * 页面在 android.finish 返回后会重新加载，此时若已绑定成功则进入主界面
     */
    private boolean checkBound() {
        // The isFinishing check stops Pedometer from being started twice when both WebView
        // callbacks fire after the first success.
        if (!isFinishing() && readphone && MainActivity.db.serachschoolstatus() != 0) {
            startAnimActivity(Pedometer.class);
            finish();
            return true;
        }
        return false;
    }
}
