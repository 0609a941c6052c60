/*
 * Dialog-styled activity started by AppUpdater with the version name, message and apk url as
 * extras. Cancel finishes it. OK calls download, which shows a non-cancelable progress dialog and
 * streams the apk on a worker thread into update/app.apk under the files dir, posting percent
 * changes to the main thread. Back on the main thread it dismisses the dialog, passes the file to
 * install or shows a failure toast, and always finishes. install exposes the file through
 * FileProvider so the package installer can read it.
 */
package com.mitenia.updater;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dialog-themed activity of AppUpdater: shows the new version (R.layout.activity_dialog_checkedmsg);
 * OK downloads the apk into the files dir with a progress dialog (R.layout.activity_dialog_progress)
 * and starts the installer; cancel closes.
 */
public class UpdateDialogActivity extends Activity {

    /**
     * Keys shared with AppUpdater, which fills them; package-private, so only this package uses
     * them.
     */
    static final String EXTRA_VERSION_NAME = "versionName";
    static final String EXTRA_MESSAGE = "updateMessage";
    static final String EXTRA_APK_URL = "apkUrl";

    /**
     * Main-thread handler through which the download thread makes every UI change.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressPercent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is created with the dialog
        // style.
        setTheme(R.style.ActivityDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_checkedmsg);
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false);

        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText("发现新版本 " + intent.getStringExtra(EXTRA_VERSION_NAME));
        ((TextView) findViewById(R.id.tv_msg)).setText(intent.getStringExtra(EXTRA_MESSAGE));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is read from the intent at click time; a missing extra gives null, and
                // the download then fails and shows the failure toast.
                download(intent.getStringExtra(EXTRA_APK_URL));
            }
        });
    }

    private void download(final String apkUrl) {
        progressDialog = new Dialog(this, R.style.UpdaterDialog);
        progressDialog.setContentView(R.layout.activity_dialog_progress);
        // Not cancelable, so the user cannot dismiss it while the thread is still writing the
        // file.
        progressDialog.setCancelable(false);
        ((TextView) progressDialog.findViewById(R.id.tv_progress_msg)).setText("正在下载新版本...");
        progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_download);
        progressPercent = (TextView) progressDialog.findViewById(R.id.tv_progress_percent);
        // Resets the bar and label to 0% before the dialog appears; showProgress relies on
        // progressBar and progressPercent having just been assigned.
        showProgress(0);
        progressDialog.show();

        // A fixed path, so each download overwrites the previous apk.
        final File apk = new File(new File(getFilesDir(), "update"), "app.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Creates the update folder on first use; its result is ignored, and a failure
                    // surfaces when the output stream is opened.
                    apk.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(20000);
                    // Any other status leaves ok false without reading, so the failure toast is
                    // shown.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // -1 when the server sends no length; percent then stays 0 for the whole
                        // transfer.
                        int total = conn.getContentLength();
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(apk);
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            // Computed in long so the product cannot overflow: 3,000,000 of
                            // 6,000,000 bytes gives 300,000,000 / 6,000,000 = 50.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Posting only when the whole percent changes keeps main-thread
                            // updates to about 101 per download instead of one per 8 KB chunk.
                            if (percent != last) {
                                last = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgress(percent);
                                    }
                                });
                            }
                        }
                        out.close();
                        in.close();
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread once the transfer ends, whether or not it
                        // succeeded.
                        progressDialog.dismiss();
                        if (success) {
                            showProgress(100);
                            install(apk);
                        } else {
                            Toast.makeText(getApplicationContext(), "下载失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        // The activity always finishes after a download attempt; the installer, if
                        // started, runs in its own task.
                        finish();
                    }
                });
            }
        }).start();
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressPercent.setText(percent + "%");
    }

    private void install(File apk) {
        // The authority must match a FileProvider declared as <package>.fileprovider whose paths
        // cover files/update; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content uri, and NEW_TASK starts it outside
        // this activity's task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
