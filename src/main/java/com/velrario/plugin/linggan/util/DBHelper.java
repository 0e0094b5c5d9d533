/*
 * SQLiteOpenHelper for the plugin's "linggan.db" at schema version 6. On first open, onCreate
 * builds the config, per-friend setting and plugin tables and inserts one default config row and
 * one plugin row. When a stored database has a lower version, onUpgrade adds columns, resets the
 * ring style and reruns the table creation. The SQL lives in string-array fields built from
 * LingGanData paths and version data when the helper is constructed.
 */
package com.velrario.plugin.linggan.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.velrario.plugin.linggan.constant.LingGanData;

public class DBHelper extends SQLiteOpenHelper {

    private String TAG = "DBHelper";

    private static final String DB_NAME = "linggan.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when the stored version is below this value, passing the
     * stored version as oldVersion; the upgrade branches are keyed to it.
     */
    private static final int VERSION = 6;

    /**
     * All three statements use IF NOT EXISTS, which lets onUpgrade replay them on a database where
     * some of the tables already exist.
     */
    private String[] createSQL = {"CREATE TABLE IF NOT EXISTS lg_config(is_linggan_mode Integer not null , " +
            "ring_style Integer not null,call_style Integer not null,is_only_wifi Integer not null," +
            "is_auto_update Integer not null,default_ring_name varchar(100) not null,default_ring_path varchar(200)" +
            " not null,default_call_name varchar(100) not null,default_call_path varchar(200) not null," +
            "default_call_id Integer not null default 0,default_ring_id Integer not null default 0" +
            ");", "CREATE TABLE IF NOT EXISTS lg_friend_setting(id INTEGER PRIMARY KEY,friend_name varchar(50) not null," +
            "ring_video_path varchar(200) not null,ring_video_name varchar(200) not null,ring_video_id Integer not null," +
            "call_video_path varchar(200) not null,call_video_name varchar(200) not null,call_video_id Integer not null)",

            "CREATE TABLE IF NOT EXISTS lg_plugin(id INTEGER PRIMARY KEY,version varchar(50) not null," +
                    "channel varchar(50) not null,imei varchar(50) not null,imsi varchar(50) not null)"
    };


    /**
     * Default config row with two default video paths under videoSavePath and ring_style 7;
     * insertSQL26 is identical except that it uses ring_style 6.
     */
    private String[] insertSQL = {

            "insert into lg_config(is_linggan_mode,ring_style,call_style,is_only_wifi,is_auto_update," +
                    "default_ring_name,default_ring_path,default_call_name,default_call_path,default_ring_id,default_call_id) values(1,7,1,1" +
                    ",0,'默认铃声','" + LingGanData.videoSavePath + "defaultring_001.mp4" + "','默认铃声','" +
                    LingGanData.videoSavePath + "defaultcall.mp4" + "',0,0);"
    };
    private String[] insertSQL26 = {


            "insert into lg_config(is_linggan_mode,ring_style,call_style,is_only_wifi,is_auto_update," +
                    "default_ring_name,default_ring_path,default_call_name,default_call_path,default_ring_id,default_call_id) values(1,6,1,1" +
                    ",0,'默认铃声','" + LingGanData.videoSavePath + "defaultring_001.mp4" + "','默认铃声','" +
                    LingGanData.videoSavePath + "defaultcall.mp4" + "',0,0);"
    };


    /**
     * Records the version name and channel, with imei and imsi written as '0'.
     */
    private String[] insertplug = {
            "insert into lg_plugin(version,channel,imei,imsi) values('" + LingGanData.versionName + "','" + LingGanData.chanels + "','0','0');"

    };


    public DBHelper(Context context) {

        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.d("bobowa", "dbonCreateonCreateonCreate");
        //执行建表语句
        for (String createstr : createSQL) {
            db.execSQL(createstr);
        }

        //初始化一条默认数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Devices on Android 8.0 (API 26) or later get the default row with ring_style 6, and
            // older ones get ring_style 7.
            for (String insertstr : insertSQL26) {
                db.execSQL(insertstr);
            }
        } else {
            for (String insertstr : insertSQL) {
                db.execSQL(insertstr);
            }
        }

        for (String insertstr : insertplug) {
            db.execSQL(insertstr);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("bobowa", "oldVersion==" + oldVersion);
        Log.d("bobowa", "newVersion==" + newVersion);

        // 更新用户表版本
        if (oldVersion < 4) {
            // Databases older than version 4 lack the id columns, so they are added with default 0
            // to match the onCreate schema; SQLite requires a default for NOT NULL columns added
            // by ALTER TABLE.
            db.execSQL("alter table lg_config add column default_ring_id Integer not null default 0;");
            db.execSQL("alter table lg_config add column default_call_id Integer not null default 0;");
        }
        if (oldVersion < 6) {
            // Sets ring_style to 6 on every config row, whatever the device's API level.
            db.execSQL("update lg_config set ring_style=6;");
        }

        if (oldVersion < 8) {
            // Replays table creation so that tables missing from older databases appear, then
            // inserts one more plugin row. The id is assigned automatically, so each run of this
            // branch adds a new row.
            for (String createstr : createSQL) {
                db.execSQL(createstr);
            }

            for (String insertstr : insertplug) {
                db.execSQL(insertstr);
            }

        }
        Log.d("bobowa", "update");

    }
}
