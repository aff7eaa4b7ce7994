// Replacement for com.thl.waterframe (watermark frame library): a GET on a background thread; the
// callback gets the body (on that thread) only when the request succeeds. The AMap weather web service
// (HTTPS, unreachable here) is a stand-in answering with weather.* of stubs/amap.properties.
package com.thl.waterframe.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final int TIMEOUT_IN_MILLIONS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步的Get请求
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread(() -> {
            try {
                String result = doGet(urlStr);
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            } catch (Exception e) {
                Log.e(TAG, "doGetAsyn " + urlStr + ": " + e);
            }
        }).start();
    }

    /**
     * Get请求，返回响应内容
     */
    public static String doGet(String urlStr) throws Exception {
        if (urlStr.startsWith("https://restapi.amap.com/v3/weather/")) {
            java.util.Properties settings = com.amap.api.location.StandInSettings.load();
            return "{\"lives\":[{\"weather\":\"" + settings.getProperty("weather.weather") + "\",\"temperature\":\""
                    + settings.getProperty("weather.temperature") + "\"}]}";
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
