/*
 * Checks a version file over HTTP and, when it names a newer versionCode, starts
 * UpdateDialogActivity with its name, message and apk url. with() creates an instance holding the
 * application context, and setHostUpdateCheckUrl must be called before check. check fetches on a
 * new thread, then posts either the activity start or a toast back through the main-thread
 * Handler.
 */
package com.mitenia.updater;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App self-update: reads the version file at the host url
 * ({"versionCode":2,"versionName":"1.1","updateMessage":"...","apkUrl":"http://.../app.apk"}),
 * and when its versionCode is newer than the installed one opens UpdateDialogActivity
 * (ask, download with progress, install through the FileProvider "<package>.fileprovider").
 * The dialog is an activity of its own, so the check may be started from an activity that is finishing.
 */
public class AppUpdater {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String hostUpdateCheckUrl;

    private AppUpdater(Context context) {
        // Keeping only the application context holds no activity alive while the background check
        // runs.
        this.context = context.getApplicationContext();
    }

    public static AppUpdater with(Context context) {
        return new AppUpdater(context);
    }

    public AppUpdater setHostUpdateCheckUrl(String url) {
        this.hostUpdateCheckUrl = url;
        return this;
    }

    /**
     * @param showNoUpdate true: also tell the user when nothing is newer or the check failed
     */
    public void check(final boolean showNoUpdate) {
        // The url is read once before the thread starts, so a later setHostUpdateCheckUrl does not
        // affect this check. A null url makes the fetch throw, and the check is treated as failed.
        final String url = hostUpdateCheckUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject version = null;
                try {
                    version = new JSONObject(httpGet(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every failure ends here: network errors, non-200 answers and unparsable JSON. It
                // is silent unless showNoUpdate is true.
                if (version == null) {
                    if (showNoUpdate) {
                        toast("检查更新失败,请检查网络");
                    }
                    return;
                }
                // A missing or non-numeric versionCode becomes 0, which is not newer than any
                // installed code of 0 or more.
                int versionCode = version.optInt("versionCode", 0);
                // For example, a file versionCode of 5 against an installed 4 opens the dialog,
                // while 4 against 4 does not.
                if (versionCode > getVersionCode()) {
                    final Intent intent = new Intent(context, UpdateDialogActivity.class);
                    intent.putExtra(UpdateDialogActivity.EXTRA_VERSION_NAME, version.optString("versionName"));
                    intent.putExtra(UpdateDialogActivity.EXTRA_MESSAGE, version.optString("updateMessage"));
                    intent.putExtra(UpdateDialogActivity.EXTRA_APK_URL, version.optString("apkUrl"));
                    // Required because the activity is started from the application context,
                    // outside any activity task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The start is posted so that it runs on the main thread, not on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    });
                } else if (showNoUpdate) {
                    toast("当前已是最新版本");
                }
            }
        }).start();
    }

    private int getVersionCode() {
        try {
            // A lookup failure returns 0, which makes any positive remote versionCode count as
            // newer.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // body of a GET answered with HTTP 200; throws otherwise
    private static String httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 5 s to connect and 10 s per read; a timeout throws, and check treats it as a failed
        // check.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // disconnect also runs when the non-200 exception is thrown.
            conn.disconnect();
        }
    }
}
