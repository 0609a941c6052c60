/*
 * Thread that opens a TCP connection with a 5-second connect timeout, writes the text as UTF-8 and
 * closes the socket. Sending happens only once start() is called. Nothing is reported back except
 * a log line on failure.
 */
package com.example.hongqingting.util;

import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 把一段文字(UTF-8)通过 TCP 发送到 host:port 后关闭连接
 */
public class NetworkTool extends Thread {
    private String host;
    private int port;
    private String text;

    public NetworkTool(String host, int port, String text) {
        this.host = host;
        this.port = port;
        this.text = text;
    }

    @Override
    public void run() {
        // Created outside the try so that the finally block can close it even when connect fails.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 5000);
            OutputStream out = socket.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            Log.e("NetworkTool", "send to " + host + ":" + port + " failed", e);
        } finally {
            // A failure while closing is ignored, since by then the send has already finished or
            // failed.
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }
}
