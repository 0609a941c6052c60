/*
 * Posts a string as gzip-compressed JSON through one shared OkHttpClient and returns the answer
 * body as text. Unlike HttpUtils, any HTTP status returns its body. Network failures surface as
 * IOException rather than "".
 */
package com.example.hongqingting.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 通过 OkHttp 提交 gzip 压缩的数据。网络异常时抛出 IOException。
 * OkHttp 自己加 Accept-Encoding: gzip，gzip 应答会被它自动解压。
 */
public class OkHttpUtil {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Shared by all calls so that connections are pooled; it allows 10 s to connect and 30 s per
     * read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String HttpPostGzip(String url, String data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data.getBytes("UTF-8"));
        // Closing the gzip stream writes the trailer; toByteArray before this would yield a
        // truncated stream.
        gos.close();
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(RequestBody.create(JSON_TYPE, bos.toByteArray()))
                .build();
        Response response = client.newCall(request).execute();
        try {
            // string() reads and decodes the whole body; close in finally frees the connection
            // even if reading fails.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
