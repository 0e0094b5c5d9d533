/*
 * Static helpers used across the plugin: they build cached video thumbnails and local video paths,
 * look up contact names and the region and carrier for a number prefix, store resumable-upload
 * offsets in shared preferences, find a process name by pid and set a video view's layout. No
 * method keeps state between calls except through files on storage and the "linggan" preferences
 * file. getPhoneInfo delegates to queryInfoByHeader, which reads the prefix database that
 * buildIndex can index for faster lookups.
 */
package com.velrario.plugin.linggan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.velrario.plugin.linggan.PluginApplication;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.entity.VideoInfos;
import com.velrario.plugin.linggan.i.entity.PhoneHeaderEntity;

import java.io.File;
import java.util.List;

public class CommonFunctions {
    /**
     * Target width and height in pixels of every generated thumbnail; extractThumbnail scales and
     * center-crops the frame to this square.
     */
    private static final int IconW = 560, IconH = 560;

    public static String getVideoTime(File f) {
        return null;
    }

    /**
     * 获取视频略缩图 不存在去重新生成
     *
     * @param path
     * @return
     */
    public static String getVideoThumbnail(String path) {

        String out = "";
        try {

            // Thumbnails are cached by video file name, so "/a/b/clip.mp4" gives saveFolder +
            // "thumb/clip.png". A path with no "." makes substring throw, and the catch then
            // returns an empty string.
            out = LingGanData.saveFolder + "thumb/";
            String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            out += name + ".png";
            File outFile = new File(out);
            // An existing thumbnail is reused, so each name is decoded only once; two videos with
            // the same base name in different folders share one file.
            if (outFile.exists()) {
                out = outFile.getAbsolutePath();
            } else {
                outFile.getParentFile().mkdirs();
                // MICRO_KIND gives a small frame, and OPTIONS_RECYCLE_INPUT frees that source
                // bitmap once the 560x560 crop is made, so only the cropped bitmap is recycled
                // after saving.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Video.Thumbnails.MICRO_KIND);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, IconW, IconH,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                Tool.saveLocalIconFile(bitmap, out, 0);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            out = "";
        }
        return out;
    }


    /**
     * Type 1 videos keep their own stored path. Others map to videoSavePath plus the last URL
     * segment, so ".../v/abc.mp4" becomes videoSavePath + "abc.mp4". A null info gives null.
     */
    public static String getLocalPath(VideoInfos info) {
        String path = null;
        if (info == null) {

        } else {
            if (info.getType() == 1) {
                path = info.getDiyVideoPath();
            } else {
                String netUrl = info.getNetUrl();
                path = netUrl.substring(netUrl.lastIndexOf("/") + 1, netUrl.length());
                path = LingGanData.videoSavePath + path;
            }
        }
        return path;
    }

    public static String getContactNameFromPhoneNum(Context context, String phone) {
        if (context == null) return "";

        if (phone == null || "".equals(phone)) return "";

        // Numbers of 11 or more characters become a LIKE pattern with % around every character, so
        // "13800138000" becomes "%1%3%8%0%0%1%3%8%0%0%0%". Stored numbers with spaces, dashes or a
        // country prefix then still match, while shorter numbers must match as written.
        char[] chars = phone.toCharArray();
        // 如果是手机号 进行模糊查询
        if (phone.length() >= 11) {
            String strtemp = "";
            for (int i = 0; i < chars.length; i++) {
                strtemp = strtemp + "%" + chars[i];
            }
            strtemp = strtemp + "%";
            phone = strtemp;
        }

        Cursor cursor = null;
        try {
            String name = "";
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?",
                    new String[]{phone}, null);
            // Only the first matching contact's display name is returned; no match gives an empty
            // string.
            if (null != cursor && cursor.moveToFirst()) {
                name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            } else {
                name = "";
            }
            return name;
        } catch (Exception e) {
            // query failures fall through to an empty name
        } finally {
            // The cursor is closed on every path, including after a query exception, which leads
            // to the final empty return.
            if (null != cursor) {
                cursor.close();
            }
        }

        return "";
    }

    // 获取断点续传之前的进度
    public static long readUploadPoint(Context context, String name) {
        // Offsets live in the application instance's "linggan" preferences under
        // "UPLOAD_FILE_POINT_" plus the name. The value defaults to 0, so an upload with no saved
        // point starts from the beginning.
        SharedPreferences sp = PluginApplication.instance.getApplicationContext()
                .getSharedPreferences("linggan", Context.MODE_APPEND);
        return sp.getLong("UPLOAD_FILE_POINT_" + name, 0);
    }

    //上次上传进度存入SP
    public static void writeUploadPoint(Context context, String name, long point) {
        SharedPreferences sp = PluginApplication.instance.getApplicationContext()
                .getSharedPreferences("linggan", Context.MODE_APPEND);
        SharedPreferences.Editor edi = sp.edit();
        edi.putLong("UPLOAD_FILE_POINT_" + name, point);
        // commit writes synchronously, so the offset is stored before this returns and a following
        // readUploadPoint sees it.
        edi.commit();
    }

    /**
     * 根据pid获取进程名
     *
     * @param context
     * @param pid
     * @return
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the system gives no process list or when no running process has the
        // given pid.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static void reSize(int videoWidth, int videoHeight, View surfaceview) {
        DisplayMetrics disp = PluginApplication.instance.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams rlp = null;
        // A zero height would divide by zero below, so in that case the view simply fills its
        // parent and is centered.
        if (videoHeight == 0 || disp.heightPixels == 0) {
            rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceview.setLayoutParams(rlp);
        } else {
            // Both ratios use integer division, so a 1920x1080 video gives 1 and a 1080x1920
            // screen gives 0; only these whole-number ratios are compared. Equal ratios pin the
            // view to all four parent edges, and otherwise it is centered. Both branches use
            // MATCH_PARENT sizes.
            if ((videoWidth / videoHeight) == (disp.widthPixels / disp.heightPixels)) {
                rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                surfaceview.setLayoutParams(rlp);
            } else {

                rlp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

                surfaceview.setLayoutParams(rlp);
            }

        }
    }

    /**
     * 根据电话号码返回   归属地 运营商
     *
     * @param number
     * @return
     */
    public static String getPhoneInfo(String number) {
        if (number == null) return "";
        PhoneHeaderEntity entity = queryInfoByHeader(number);
        if (entity == null) return "";
        // Joins region and carrier with one space; the result is empty when the number is null or
        // the lookup finds nothing.
        return entity.getLocal() + " " + entity.getOp();
    }

    /**
     * 查询号码段
     *
     * @param number
     * @return
     */
    public static PhoneHeaderEntity queryInfoByHeader(String number) {
        PhoneHeaderEntity entity = null;
        if (number == null) return entity;
        if (!StrUtil.isMobileNO(number)) {
            return entity;
        }
        // The first seven digits form the lookup key, so "13800138000" gives "1380013"; only
        // numbers that StrUtil.isMobileNO accepts reach this point.
        String header = number.substring(0, 7);
        File file = new File("/sdcard/vic/data/phone_head.db");
        if (!file.exists()) {
            return entity;
        }
        // The database is opened read-only from a fixed external path and closed after one query.
        // Only the first matching row is mapped, and when no row matches the result stays null.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select * from phone_header where header = ?", new String[]{header});
        if (cursor.moveToNext()) {
            String headerS = cursor.getString(cursor.getColumnIndex("header"));
            String local = cursor.getString(cursor.getColumnIndex("local"));
            String op = cursor.getString(cursor.getColumnIndex("op"));
            entity = new PhoneHeaderEntity();
            entity.setHeader(headerS);
            entity.setLocal(local);
            entity.setOp(op);
        }
        cursor.close();
        db.close();
        return entity;
    }

    public static void buildIndex() {
        File file = new File("/sdcard/vic/data/phone_head.db");
        if (!file.exists()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Indexes the header column that queryInfoByHeader filters on, so its equality lookup need
        // not scan the table; if the file is absent, nothing is done.
        db.execSQL("create index idx_header on phone_header(header);");
        db.close();
    }

}
