package com.velrario.plugin.linggan.i;

import android.util.Log;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.i.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器接口
 * <p>
 * Every call is a blocking form POST to R.string.server_url plus a path, so it must run off the
 * main thread. A failed call gives null for the JSONObject calls, and a result whose code is
 * {@link Result#FAILED} for the others.
 */
public class HttpReceiver {

    private static final String TAG = "HttpReceiver";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private static HttpReceiver instance;

    private HttpReceiver() {
    }

    public static synchronized HttpReceiver getInstance() {
        if (instance == null) {
            instance = new HttpReceiver();
        }
        return instance;
    }

    /**
     * 匿名登录, answer {"r":1,"d":{"userId":n}} or {"r":0,"e":message}
     */
    public LoginResult anonyLogin(String imei, String imsi, String channel, String version) {
        JSONObject json = post("login", "imei", imei, "imsi", imsi, "channel", channel, "version", version);
        if (json == null) {
            return new LoginResult(Result.FAILED, 0);
        }
        int r = json.optInt("r", Result.FAILED);
        if (r != 1) {
            return new LoginResult(r, 0);
        }
        JSONObject d = json.optJSONObject("d");
        int userId = d == null ? 0 : d.optInt("userId", 0);
        // A success without a usable id is treated as a failure, so no caller stores 0.
        return userId > 0 ? new LoginResult(1, userId) : new LoginResult(Result.FAILED, 0);
    }

    /**
     * 当前ROM的权限设置页, answer {"d":{"open_power":[{"toast":..,"url":..}],"open_lock_show":[..],
     * "open_auto_launch":[..],"open_float":[..]}}
     */
    public JSONObject getPermission(String rom) {
        return post("permission", "rom", rom);
    }

    /**
     * 统计彩铃播放时长, answer {"r":1} or {"r":0,"e":message}
     */
    public Result countDwonloadPlayInfo(String contentId, String startTime, String endTime,
                                        String memberId, String channel, String version) {
        JSONObject json = post("play", "contentId", contentId, "startTime", startTime,
                "endTime", endTime, "memberId", memberId, "channel", channel, "version", version);
        return new Result(json == null ? Result.FAILED : json.optInt("r", Result.FAILED));
    }

    /**
     * 打开红包, answer {"r":1,"d":packetId} or {"r":0,"e":message}
     */
    public JSONObject openRP(String imei, String imsi, String channel) {
        return post("openrp", "imei", imei, "imsi", imsi, "channel", channel);
    }

    /**
     * 领取红包, answer {"r":1 or 0,"e":message}
     */
    public JSONObject takeRP(String imei, String imsi, String channel, String sendId) {
        return post("takerp", "imei", imei, "imsi", imsi, "channel", channel, "sendId", sendId);
    }

    /**
     * Posts the name/value pairs as a UTF-8 form to the server path and parses the answer. A null
     * value is sent as an empty one. Returns null on any IO or HTTP error or a non-JSON answer.
     */
    private JSONObject post(String path, String... namesAndValues) {
        HttpURLConnection con = null;
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
                form.append(URLEncoder.encode(namesAndValues[i], "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            String base = PluginApplication.instance.getString(R.string.server_url);
            URL url = new URL(base.endsWith("/") ? base + path : base + "/" + path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, path + ": HTTP " + con.getResponseCode());
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, path + " failed", e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
