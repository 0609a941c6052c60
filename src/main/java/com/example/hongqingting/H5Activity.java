/*
 * Shows a web page, whose address arrives in the launching intent's "name" extra, in a Tencent X5
 * WebView with JavaScript on and a bridge object exposed to page scripts. The school and student
 * numbers are read from the static database that MainActivity opens, so that activity must have
 * run first in this process. On host-lookup, connect or timeout failures the page is swapped for a
 * blank one and a network message is shown. Any exception during setup goes to ExceptionUtil
 * instead of crashing the screen.
 */
package com.example.hongqingting;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.example.hongqingting.util.BaseActivity;
import com.example.hongqingting.util.ExceptionUtil;
import com.example.hongqingting.util.JavaScriptinterface;
import com.example.hongqingting.util.Tools;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class H5Activity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String weburl=getIntent().getStringExtra("name");
        try {
            // MainActivity.db is a static assigned only in MainActivity.onCreate; if it is still
            // null here, the resulting NullPointerException lands in the catch below.
            String schoolno = MainActivity.db.serachschoolno();
            String studentno = MainActivity.db.serachstudentno();
            String urlParam1 = "schoolno=" + schoolno + "&studentno=" + studentno;
            String urlParam2 = "schoolno=" + schoolno + "&usersystem=&role=&userno=&uuid=&requesttime=";
            setContentView(R.layout.chat);
            WebView webView = (WebView) findViewById(R.id.chatWebView);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the bridge as window.android, which works only because JavaScript
            // was enabled on the line above.
            webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
            webView.loadUrl(weburl);
            // This client only passes the title on to the default behaviour.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view,
                                            String title) {
                    super.onReceivedTitle(view, title);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    Log.i("h5activity", "onReceivedError: ------->errorCode" + errorCode + ":" +description);
                }


                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // The WebResourceError overload is handled only above API 22 (Android 6.0 and
                    // later).
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        int errorCode = error.getErrorCode();
                        // Only these three network-level codes blank the page; any other error
                        // keeps the default handling.
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                            view.loadUrl("about:blank"); // 避免出现默认的错误界面
                            // The message uses the static MainActivity.instance as its context,
                            // not this activity.
                            Tools.showInfo(MainActivity.instance, "网络连接超时,请查看网络是否打开");
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP status errors are only printed; the page is left as loaded.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        int webCode = errorResponse.getStatusCode();
                        System.out.println("onReceivedHttpError code = " + webCode);
                    }
                }
            });
        } catch (Exception e) {
            ExceptionUtil.handleException(e);
        }
    }
}
