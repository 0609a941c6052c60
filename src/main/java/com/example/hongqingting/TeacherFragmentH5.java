/*
 * Builds the school's H5 address from the database and loads it in a WebView with the android
 * JavaScript bridge. The school and student numbers are appended as query parameters.
 */
package com.example.hongqingting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.hongqingting.util.JavaScriptinterface;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * “发现”页：在网页中打开学校的 H5 地址
 */
public class TeacherFragmentH5 extends Fragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chat, null);
        String schoolno = MainActivity.db.serachschoolno();
        String studentno = MainActivity.db.serachstudentno();
        String h5url = MainActivity.db.serachschoolh5url();
        // A missing address becomes empty, so the contains call below cannot fail on null.
        if (h5url == null) {
            h5url = "";
        }
        String urlParam = "schoolno=" + schoolno + "&studentno=" + studentno;
        String weburl = h5url + (h5url.contains("?") ? "&" : "?") + urlParam;

        WebView webView = (WebView) view.findViewById(R.id.chatWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
        // 链接在本页面内打开，返回键可以回到上一页
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(weburl);
        return view;
    }
}
