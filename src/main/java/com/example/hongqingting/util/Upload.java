/*
 * Background task that posts one file as a multipart form to the first execute argument, using a
 * shared OkHttpClient. The body is logged with the status code and returned whatever the status.
 * Any exception, including a missing url or an unreadable file, is logged and gives "".
 */
package com.example.hongqingting.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传一张照片：execute(url) 以 multipart/form-data 提交，字段名 file，文件名为文件本身的名字。
 * 返回应答正文，失败时返回 ""。
 */
public class Upload extends AsyncTask<String, Integer, String> {
    private static final String TAG = "Upload";
    /**
     * Shared across uploads; a read may wait 60 s, twice the limit OkHttpUtil allows.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    private File file;

    public Upload(File file) {
        this.file = file;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            // Only urls[0] is used; execute() with no argument throws here, and the catch turns
            // that into "".
            Request request = new Request.Builder().url(urls[0]).post(body).build();
            Response response = client.newCall(request).execute();
            try {
                String result = response.body().string();
                Log.i(TAG, file.getName() + ": " + response.code() + " " + result);
                return result;
            } finally {
                // Closing in finally releases the connection even when reading the body fails.
                response.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "upload failed: " + file.getName(), e);
            return "";
        }
    }
}
