/*
 * Downloads a file over HTTP on a new thread into a folder under external storage, then hands over
 * to UpdateThread on the main thread. Progress goes to the shared UpdateThread.pBar dialog through
 * a main-looper Handler, because views must be touched on the UI thread. On success the dialog is
 * dismissed and UpdateThread.update() runs; on failure the dialog is dismissed and a message is
 * shown. The dialog is read when each post runs and may be null, so every use checks it.
 */
package com.example.hongqingting.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 UpdateThread.update() 读取的目录，
 * 下载中更新 UpdateThread.pBar 的进度，完成后关闭对话框并安装。
 */
public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public void downloadAPK(final String url, final String fileName) {
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    File dir = new File(Environment.getExternalStorageDirectory() + "/HongQingTing/data/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // An existing file with this name is overwritten, since FileOutputStream
                    // truncates it.
                    File file = new File(dir, fileName);
                    conn = (HttpURLConnection) new URL(url.trim()).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 counts as a failure and goes to the catch below.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength is -1 when the server sends no length; in that case no
                    // progress is posted and the dialog stays where it was.
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) {
                                // Progress is in whole percent: 3 MB done of 12 MB gives 25. A
                                // post is made only when the value changes, so there are at most
                                // 101 posts rather than one per 8 KB read.
                                final int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (UpdateThread.pBar != null) {
                                                UpdateThread.pBar.setMax(100);
                                                UpdateThread.pBar.setProgress(percent);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        // The streams are closed before the success post, so the file is complete
                        // when update() runs.
                        out.close();
                        in.close();
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (UpdateThread.pBar != null) {
                                UpdateThread.pBar.dismiss();
                            }
                            UpdateThread.update();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + url, e);
                    handler.post(new Runnable() {
                        public void run() {
                            if (UpdateThread.pBar != null) {
                                UpdateThread.pBar.dismiss();
                            }
                        }
                    });
                    Tools.showInfo(context, "下载失败...请检查是否可以访问外部网络");
                } finally {
                    // disconnect runs on every path, including a failure after the connection was
                    // opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
