package com.fenridor.Illyaalarm.pay;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * HTTP helper for the pay server calls. Callers run it on a worker thread.
 */
public class Util {

    private static final int TIMEOUT = 10000;

    /**
     * POSTs the JSON text of body to url and returns the reply body as raw bytes. Returns null when
     * the request fails or the server answers with a status other than 2xx.
     */
    public static byte[] httpPost(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.d("Util httpPost", url + " : " + code);
                return null;
            }

            InputStream in = conn.getInputStream();
            byte[] bytes = VariableClass.readAll(in);
            in.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
