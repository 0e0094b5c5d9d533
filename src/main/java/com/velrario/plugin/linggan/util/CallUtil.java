/*
 * Singleton that decides, for an incoming call number, which ring video and visual theme to show,
 * and then hands out that theme's views. perpare must run first. It loads the config and any
 * per-contact setting through the DB classes, picks the video path and id, and selects one of
 * seven ThemeType classes by ring style. getWindowView and getVideoView then delegate to that
 * theme. closeCall switches the speaker off, posts a close event on EventBus and clears the show
 * flags. getdb and getfrienddb read the same tables straight from another package's database file.
 */
package com.velrario.plugin.linggan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.velrario.plugin.linggan.db.LgConfigDB;
import com.velrario.plugin.linggan.db.LgFriendSettingDB;
import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.entity.LgFriendSetting;
import com.velrario.plugin.linggan.service.theme.ThemeType;
import com.velrario.plugin.linggan.service.theme.ThemeType1;
import com.velrario.plugin.linggan.service.theme.ThemeType2;
import com.velrario.plugin.linggan.service.theme.ThemeType3;
import com.velrario.plugin.linggan.service.theme.ThemeType4;
import com.velrario.plugin.linggan.service.theme.ThemeType5;
import com.velrario.plugin.linggan.service.theme.ThemeType6;
import com.velrario.plugin.linggan.service.theme.ThemeType7;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class CallUtil {
    /**
     * Whether the ring video is showing; setShowVideo sets it and closeCall clears it.
     */
    private boolean isRingShowVideo = false;
    public boolean isSetLingganMode = true;
    /**
     * Mirrors isRingShowVideo, since setShowVideo and closeCall write both together.
     */
    private boolean isNeedStat = false;
    private int lingganVol;
    private int ringStyle;
    /**
     * Number from the last perpare call; getWindowView reuses it when it has to prepare again.
     */
    private String phoneNumber = "";
    private String videoUrl = "";
    private int singId;

    private LgFriendSetting friendSetting = null;
    /**
     * Assigned only in perpare and never cleared in this class; a failed perpare leaves the
     * previous theme in place.
     */
    private ThemeType themeType;
    LgConfig config;
    static CallUtil instance;

    /**
     * Created on the first call and shared by every later caller.
     */
    public static CallUtil getInstance() {
        if (instance == null) {
            instance = new CallUtil();
        }
        return instance;
    }

    public int getSingId() {
        return singId;
    }

    public void setSingId(int singId) {
        this.singId = singId;
    }

    public int getLingganVal() {
        return lingganVol;
    }

    public AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false when linggan mode is 0 in the config, or when the chosen video file is
     * missing. Only a true result means that ringStyle and themeType were refreshed along with
     * videoUrl and singId.
     */
    public boolean perpare(Context context, String phone) {
        this.phoneNumber = phone;
        LogShow.d("CallUtil", "buildRingWindow");
        /** 判断配置信息 */
        LgConfigDB configDB = new LgConfigDB(new DBHelper(context));
        config = configDB.load();
        // The per-contact setting is keyed by the contact name resolved from the number, not by
        // the number itself; the result goes into a local variable, so the friendSetting field is
        // left untouched.
        String friendName = CommonFunctions.getContactNameFromPhoneNum(context, phone);
        LgFriendSettingDB friendSettingDB = new LgFriendSettingDB(new DBHelper(context));
        LgFriendSetting friendSetting = friendSettingDB.queryByFriendName(friendName);
        if (config.getIsLingganMode() == 0) {
            return false;
        } else {
            // A contact without its own setting falls back to the default ring video and id from
            // the config.
            if (friendSetting == null) {
                videoUrl = config.getDefaultRingPath();
                singId = config.getDefaultRingId();

                Log.d("bobowa", "friendSetting == null");
                Log.d("CallUtil", "config.getDefaultRingId()=" + config.getDefaultRingId());
            } else {
                videoUrl = friendSetting.getRingVideoPath();
                singId = friendSetting.getRingVideoId();
                Log.d("bobowa", "friendSetting !!!== null");
                Log.d("CallUtil", "friendSetting.getRingVideoId()=" + friendSetting.getRingVideoId());
            }
            Log.d("bobowa", "singId=" + singId);
            File file = new File(videoUrl);
            // A missing file ends preparation before ringStyle and themeType change.
            if (!file.exists()) {
                return false;
            }
            /**开始获取铃音视频配置信息*/
            ringStyle = config.getRingStyle();
            Log.d("CallUtil", "call_mode:" + ringStyle);
            // Out-of-range styles fall back to 7. A stored 0 or 9 yields ThemeType7, while 3
            // yields ThemeType3.
            if (ringStyle <= 0 || ringStyle > 7) {
                ringStyle = 7;
            }
            if (ringStyle == 1)
                themeType = new ThemeType1();
            if (ringStyle == 2)
                themeType = new ThemeType2();
            if (ringStyle == 3)
                themeType = new ThemeType3();
            if (ringStyle == 4)
                themeType = new ThemeType4();
            if (ringStyle == 5)
                themeType = new ThemeType5();
            if (ringStyle == 6)
                themeType = new ThemeType6();
            if (ringStyle == 7)
                themeType = new ThemeType7();

            return true;
        }
    }

    /**
     * Reads the first lg_config row from the linggan.db of package com.velrario.app.linggan. Returns
     * null when the table is empty or any step throws. The cursor and database are closed either
     * way.
     */
    private LgConfig getdb(Context context) {
        LgConfig config = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(context.createPackageContext("com.velrario.app.linggan",
                    Context.CONTEXT_IGNORE_SECURITY).getDatabasePath("linggan.db").getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);

            cursor = db.rawQuery("select * from lg_config limit 1", null);

            // With limit 1 the loop body runs at most once.
            if (cursor.moveToFirst()) {
                do {
                    config = new LgConfig();
                    config.setCallStyle(cursor.getInt(cursor.getColumnIndex("call_style")));
                    config.setDefaultCallName(cursor.getString(cursor.getColumnIndex("default_call_name")));
                    config.setDefaultCallPath(cursor.getString(cursor.getColumnIndex("default_call_path")));
                    config.setDefaultCallId(cursor.getInt(cursor.getColumnIndex("default_call_id")));
                    config.setDefaultRingName(cursor.getString(cursor.getColumnIndex("default_ring_name")));
                    config.setDefaultRingPath(cursor.getString(cursor.getColumnIndex("default_ring_path")));
                    config.setDefaultRingId(cursor.getInt(cursor.getColumnIndex("default_ring_id")));
                    config.setIsAutoUpdate(cursor.getInt(cursor.getColumnIndex("is_auto_update")));
                    config.setIsLingganMode(cursor.getInt(cursor.getColumnIndex("is_linggan_mode")));
                    config.setIsOnlyWifi(cursor.getInt(cursor.getColumnIndex("is_only_wifi")));
                    config.setRingStyle(cursor.getInt(cursor.getColumnIndex("ring_style")));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return config;
    }


    /**
     * Looks up lg_friend_setting in the same external database by matching friend_name against
     * phoneNumber with LIKE. No wildcards are added, so it matches the whole name, ignores ASCII
     * case and treats % and _ inside the argument as wildcards. Returns null when nothing matches
     * or any step throws; the cursor and database are closed either way.
     */
    private LgFriendSetting getfrienddb(Context context, String phoneNumber) {

        LgFriendSetting friendSetting = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(context.createPackageContext("com.velrario.app.linggan",
                    Context.CONTEXT_IGNORE_SECURITY).getDatabasePath("linggan.db").getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READWRITE);

            cursor = db.rawQuery("select * from lg_friend_setting where friend_name like ?", new String[]{phoneNumber});


            if (cursor.moveToFirst()) {
                // Each matching row replaces the previous object, so when several rows match, the
                // last one returned wins.
                do {
                    friendSetting = new LgFriendSetting();

                    friendSetting.setCallVideoId(cursor.getInt(cursor.getColumnIndex("call_video_id")));
                    friendSetting.setCallVideoName(cursor.getString(cursor.getColumnIndex("call_video_name")));
                    friendSetting.setCallVideoPath(cursor.getString(cursor.getColumnIndex("call_video_path")));
                    friendSetting.setFriendName(cursor.getString(cursor.getColumnIndex("friend_name")));
                    friendSetting.setRingVideoId(cursor.getInt(cursor.getColumnIndex("ring_video_id")));
                    friendSetting.setRingVideoName(cursor.getString(cursor.getColumnIndex("ring_video_name")));
                    friendSetting.setRingVideoPath(cursor.getString(cursor.getColumnIndex("ring_video_path")));

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return friendSetting;
    }

    public ThemeType getThemeType() {
        return themeType;
    }

    public int getRingStyle() {
        return ringStyle;
    }

    /**
     * When no theme has been chosen yet, it prepares again using the number from the last perpare
     * call, and returns null when that finds nothing to show.
     */
    public View getWindowView(Context context) {
        // Because themeType is never reset, once any perpare succeeds, later calls skip
        // re-preparing and reuse that theme with whatever phoneNumber and videoUrl the latest
        // perpare left.
        if (themeType == null && !perpare(context, phoneNumber)) {
            return null;
        }
        return themeType.loadWindowView(context, phoneNumber, videoUrl, false);
    }

    public View getVideoView() {
        // Null until a perpare call has selected a theme.
        if (themeType != null) {
            return themeType.getVideoView();
        } else {
            return null;
        }
    }

    public boolean isShowVideo() {
        return isRingShowVideo;
    }

    public void setShowVideo(boolean isShowVideo) {
        this.isRingShowVideo = isShowVideo;
        // Sets isNeedStat too, so the two flags always move together.
        isNeedStat = isShowVideo;
    }

    public void closeCall(Context context) {
        Log.d("CallUtil", "closeCall");
        // The speakerphone is switched off only if it was on.
        if (getAudioManager(context).isSpeakerphoneOn())
            getAudioManager(context).setSpeakerphoneOn(false);
        // EventBus delivers this exact String to any subscriber that accepts a String; both show
        // flags are cleared after posting.
        EventBus.getDefault().post("CLOSE_ACTIVITY");
        isRingShowVideo = false;
        isNeedStat = false;
    }

}
