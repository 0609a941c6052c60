/*
 * Synchronous HTTP helpers built on HttpURLConnection, so they must run off the main thread. Every
 * public method funnels into request, which applies the timeouts, sets gzip headers when asked,
 * and turns the outcome into a string. HttpPostSchool adds the school layer, reading the bound
 * student and the server address from MainActivity.db. gzip and readAll are the byte helpers for
 * the two directions.
 */
package com.example.hongqingting.util;

import com.example.hongqingting.MainActivity;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * HTTP 请求。HTTP 200 时返回应答正文，其他状态返回状态码文字（如 "401"），
 * 连接不上服务器时返回 ""（调用方用 StringUtils.isBlank 判断后走离线分支）。
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Milliseconds: 10 s to connect and 30 s between reads before the request fails and returns
     * "".
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 表单提交，body 已是 "name=..." 形式的编码文字
     */
    public static String HttpPostPlain(String url, String body) throws IOException {
        return request(url, "POST", "application/x-www-form-urlencoded;charset=UTF-8",
                body.getBytes("UTF-8"), false);
    }

    /**
     * 提交 gzip 压缩的 json，应答是 gzip 时解压
     */
    public static String HttpPostGzip(String url, String json) throws IOException {
        // The body is compressed before request sees it; the true flag only adds the encoding
        // headers so that a gzip answer is unpacked.
        return request(url, "POST", "application/json;charset=UTF-8", gzip(json.getBytes("UTF-8")), true);
    }

    /**
     * Posts to the bound school's API (address + "Api/webserver/" + name), as HttpAutoDowPlan does, the body
     * {'studentno','uid','schoolno'} from db.serachruntimes() followed by the given fields (",'key':'value'...").
     */
    public static String HttpPostSchool(String name, String fields) throws IOException {
        // The runtimes string is split on commas and read by position as studentno, uid and
        // schoolno, so it must hold at least three parts.
        String[] runtimes = MainActivity.db.serachruntimes().split(",");
        // With runtimes "s1,u2,n3" and fields ",'name':'A'", the body becomes
        // {'studentno':'s1','uid':'u2','schoolno':'n3','name':'A'}.
        String body = "{'studentno':'" + runtimes[0] + "','uid':'" + runtimes[1] + "','schoolno':'" + runtimes[2] + "'" + fields + "}";
        // The stored address is joined as it is, so it must end with a separator for the path to
        // read .../Api/webserver/<name>.
        return HttpPostGzip(MainActivity.db.serachschooladdress() + "Api/webserver/" + name, body);
    }

    public static String HttpGet(String url) throws IOException {
        return request(url, "GET", null, null, false);
    }

    /**
     * Result rules shared by all callers. On HTTP 200 it returns the body decoded as UTF-8. On any
     * other status it returns String.valueOf(code) without reading the body. When opening, sending
     * or reading throws an IOException, it logs the url and returns "".
     */
    private static String request(String url, String method, String contentType, byte[] body, boolean gzipBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (gzipBody) {
                conn.setRequestProperty("Content-Encoding", "gzip");
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Fixed-length mode sends Content-Length and streams the bytes without buffering
                // them again.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            }
            // For a 404 the result is the text "404", which callers can tell apart from a body
            // only by its content.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return String.valueOf(code);
            }
            InputStream in = conn.getInputStream();
            // Only a gzip Content-Encoding header triggers unpacking, so a plain answer to a gzip
            // request is read as it is.
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "request failed: " + url, e);
            return "";
        } finally {
            // disconnect runs on every exit, including the early status return and the failure
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data);
        gos.close();
        return bos.toByteArray();
    }

    /**
     * Reads until end of stream in 4096-byte chunks and leaves the stream open for the caller to
     * close.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
