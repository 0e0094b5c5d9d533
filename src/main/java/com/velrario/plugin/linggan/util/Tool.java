/*
 * Static helpers the plug-in shares. getDBinfo copies the saved version, channel and device values
 * into LingGanData's static fields. Others check whether a named service is running or the default
 * ringing video file exists, read and write small UTF-8 text files in the app's files folder, turn
 * dp into pixels and save a bitmap as PNG. Each database helper opens its own DB object and closes
 * it before it returns.
 */
package com.velrario.plugin.linggan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.db.LgConfigDB;
import com.velrario.plugin.linggan.db.LgInfoDB;
import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.entity.LgInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tool {

    /**
     * 读取lg_plugin中的版本、渠道及设备信息
     */
    public static void getDBinfo(Context context) {
        LgInfoDB db = new LgInfoDB(new DBHelper(context));
        LgInfo info = db.load();
        db.closeDb();
        // With no saved row, LingGanData keeps whatever values it already held.
        if (info != null) {
            LingGanData.versionName = info.getVersion();
            LingGanData.chanels = info.getChannel();
            LingGanData.imei = info.getImei();
            LingGanData.imsi = info.getImsi();
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // Compares full class names, so a simple class name never matches.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 默认来电视频文件是否存在
     */
    public static boolean isSetFinallyVideo() {
        LgConfigDB db = new LgConfigDB(new DBHelper(PluginApplication.instance));
        LgConfig config = db.load();
        db.closeDb();
        // False when there is no config row as well as when the file is absent.
        return config != null && new File(config.getDefaultRingPath()).exists();
    }

    /**
     * Reads a text file from the app's files folder; null when it is missing or unreadable.
     */
    public static String readtxt(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until read returns -1, so larger files come back whole.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writetxt(Context context, String name, String text) {
        try {
            // A write failure is only printed; the caller is not told.
            FileHelper.write(new File(context.getFilesDir(), name), text, false, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5, not 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 保存图片为PNG
     */
    public static void saveLocalIconFile(Bitmap bitmap, String path, int quality) throws IOException {
        // A null bitmap is reported through the same IOException as a write failure, before any
        // file is created.
        if (bitmap == null) {
            throw new IOException("no bitmap for " + path);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so Bitmap.compress ignores quality for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
