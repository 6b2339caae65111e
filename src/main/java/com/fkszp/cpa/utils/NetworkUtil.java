/*
 * Fetches a WeChat web API URL on a background thread and hands the decoded response body back to
 * a Handler as one Message. sendWxAPI owns the threading and delivery, while get does the blocking
 * work. get may rebase the URL onto the host named by the wxapi.base system property, reads the
 * whole body into memory, and decodes it with the charset from the Content-Type header. Failures
 * never reach the handler, so a caller sees either exactly one message or nothing.
 */
package com.fkszp.cpa.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    private static final String TAG = "BL-CSKZ";
    private static final String WX_API_BASE = "https://api.weixin.qq.com";
    /**
     * Setting: a system property that, when set, replaces WX_API_BASE in the URLs asked for, to
     * reach a stand-in of WeChat's web API on this machine.
     */
    public static final String WX_API_BASE_PROPERTY = "wxapi.base";

    /**
     * GETs the url on a thread of its own and sends the body to the handler as message what, under
     * the Bundle key "result". A failed request is logged and sends nothing.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get blocks on the network, which is why this runs on the new thread rather
                    // than on the caller's thread.
                    String body = get(url);
                    // obtainMessage binds the message to this handler, so sendMessage delivers it
                    // on the handler's own looper thread.
                    Message msg = handler.obtainMessage(what);
                    Bundle data = new Bundle();
                    data.putString("result", body);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    Log.e(TAG, "sendWxAPI failed: " + url, e);
                }
            }
        }).start();
    }

    /**
     * The body is decoded in the charset the response names, else in ISO-8859-1, HTTP's default.
     */
    private static String get(String url) throws IOException {
        String base = System.getProperty(WX_API_BASE_PROPERTY);
        if (base != null && url.startsWith(WX_API_BASE)) {
            url = base + url.substring(WX_API_BASE.length());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream, and only the n bytes actually read are
            // copied, so a short final read is not padded.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String charset = "ISO-8859-1";
            String contentType = conn.getContentType();
            if (contentType != null) {
                for (String param : contentType.split(";")) {
                    param = param.trim();
                    // The match ignores case and strips quotes, so `text/plain; Charset="UTF-8"`
                    // gives UTF-8.
                    if (param.toLowerCase().startsWith("charset=")) {
                        charset = param.substring("charset=".length()).replace("\"", "");
                    }
                }
            }
            // An unknown charset name makes toString throw UnsupportedEncodingException, an
            // IOException, which sendWxAPI logs.
            return out.toString(charset);
        } finally {
            // This runs even when reading fails, so the connection is released on every path.
            conn.disconnect();
        }
    }
}
