/*
 * Handles a start request carrying a wallpaper URL, a user id and a video id. If
 * VideoLiveWallpaper is already running, it stores the URL in the shared "linggan" preferences,
 * shows a success toast and reports event 2003. Otherwise setPaper clears the current wallpaper,
 * stores the URL the same way, opens the system live-wallpaper picker and reports event 2001. Each
 * start then stops itself by its startId.
 */
package com.velrario.plugin.linggan.ui;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.R;
import com.velrario.plugin.linggan.service.VideoLiveWallpaper;
import com.velrario.plugin.linggan.util.Tool;

import java.io.IOException;
import java.util.HashMap;

public class PluginService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Kept from the latest start for the event methods; a missing extra is sent as the string
     * "null" through string concatenation.
     */
    String userId;
    String videoId;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("bobowa", " PluginService onStartCommand(");
        if (null == intent) {
            // A null intent carries no extras, so nothing is stored and stopSelf is not called on
            // this path.
            return super.onStartCommand(intent, flags, startId);
        } else {
            final String paperUrl = intent.getStringExtra("paper");
            userId = intent.getStringExtra("userid");
            videoId = intent.getStringExtra("videoid");
            // The running check decides between updating the stored URL for an active wallpaper
            // and asking the user to pick the wallpaper.
            boolean ls = Tool.isServiceRunning(PluginService.this, PluginService.this.getPackageName() + ".service.VideoLiveWallpaper");


            if (ls){
                // MODE_MULTI_PROCESS lets another process reading "linggan" see the new paperUrl;
                // commit writes synchronously before the toast.
                SharedPreferences mSharedPreferences = PluginApplication.instance.getApplicationContext().getSharedPreferences("linggan", Service.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("paperUrl", paperUrl);
                editor.commit();


                Toast.makeText(PluginService.this, getResources().getString(R.string.set_paperok), Toast.LENGTH_SHORT).show();
                event2003();


            }else
                setPaper(paperUrl);

            // The work is done once per start, so the service does not stay running.
            stopSelf(startId);
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void setPaper(String paperUrl) {

        // A failed clear is only logged; the URL is still stored and the picker still opened.
        WallpaperManager m = WallpaperManager.getInstance(this);
        try {
            m.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences mSharedPreferences = PluginApplication.instance.getApplicationContext().getSharedPreferences("linggan", Service.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("paperUrl", paperUrl);
        editor.commit();

        Intent intent = new Intent();
        // Up to API 15 only the generic chooser exists; from API 16 the change action can
        // preselect this package's VideoLiveWallpaper component.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        } else {
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplicationContext().getPackageName(), VideoLiveWallpaper.class.getCanonicalName()));
        }
        // NEW_TASK is needed because the activity is started from a Service context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        event2001();
    }

    /**
     * Sends the same fields as event2001; only the event id differs.
     */
    private void event2003() {
        HashMap<String, String> params = new HashMap<String, String>();
        //相关id：包括用户id，视频id
        params.put("用户id", "" + userId);
        params.put("视频id", "" + videoId);
        //系统版本
        params.put("系统版本", "" + Build.VERSION.SDK_INT);
        //手机型号
        params.put("手机型号", "" + Build.MODEL);
        PluginApplication.instance.onEvent("2003", params);
    }


    private void event2001() {
        HashMap<String, String> params = new HashMap<String, String>();
        //相关id：包括用户id，视频id
        params.put("用户id", "" + userId);
        params.put("视频id", "" + videoId);
        //系统版本
        params.put("系统版本", "" + Build.VERSION.SDK_INT);
        //手机型号
        params.put("手机型号", "" + Build.MODEL);
        PluginApplication.instance.onEvent("2001", params);
    }
}
