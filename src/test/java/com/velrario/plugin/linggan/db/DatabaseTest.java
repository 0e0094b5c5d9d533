/*
 * Exercises the plug-in's SQLite layer directly against linggan.db: the defaults a new database
 * creates, round trips of the config, plugin info and friend setting tables, and the upgrade of a
 * version-3 file. setUp deletes the database file, so each test's DBHelper runs its create or
 * upgrade path from scratch; row counts are read through the helper's readable database.
 */
package com.velrario.plugin.linggan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velrario.plugin.linggan.TestSupport;
import com.velrario.plugin.linggan.constant.LingGanData;
import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.entity.LgFriendSetting;
import com.velrario.plugin.linggan.entity.LgInfo;
import com.velrario.plugin.linggan.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context app = TestSupport.app();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Without this, the file from an earlier test would be reopened and creation or upgrade
        // would not run.
        app.deleteDatabase("linggan.db");
    }

    /**
     * Counts a table's rows through the same helper, so it sees what the DB classes wrote.
     */
    private long rows(DBHelper helper, String table) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
    }

    @Test
    public void newDatabaseHasDefaultRowsAndConfigAndInfoSave() {
        DBHelper helper = new DBHelper(app);
        LgConfigDB configDb = new LgConfigDB(helper);
        LgConfig config = configDb.load();
        // A new database starts at ring style 6 with linggan mode on, and with the default ring
        // and call videos under videoSavePath.
        assertEquals(6, config.getRingStyle());
        assertEquals(1, config.getIsLingganMode());
        assertEquals(LingGanData.videoSavePath + "defaultring_001.mp4", config.getDefaultRingPath());
        assertEquals(LingGanData.videoSavePath + "defaultcall.mp4", config.getDefaultCallPath());
        // The plugin table already holds one row before any info is saved.
        assertEquals(1, rows(helper, "lg_plugin"));

        config.setRingStyle(3);
        config.setDefaultRingId(42);
        config.setDefaultCallPath("/x/call.mp4");
        configDb.save(config);
        LgConfig saved = configDb.load();
        assertEquals(3, saved.getRingStyle());
        assertEquals(42, saved.getDefaultRingId());
        assertEquals("/x/call.mp4", saved.getDefaultCallPath());
        // Saving overwrites the single config row rather than adding another.
        assertEquals(1, rows(helper, "lg_config"));

        LgInfoDB infoDb = new LgInfoDB(helper);
        // The starting info row carries imei "0" before any save.
        assertEquals("0", infoDb.load().getImei());
        LgInfo info = new LgInfo();
        info.setVersion("2.1");
        info.setChannel("ch7");
        info.setImei("860001");
        info.setImsi("460001");
        infoDb.save(info);
        LgInfo loaded = infoDb.load();
        assertEquals("2.1/ch7/860001/460001", loaded.getVersion() + "/" + loaded.getChannel()
                + "/" + loaded.getImei() + "/" + loaded.getImsi());
        // Saving info likewise replaces the one plugin row instead of adding one.
        assertEquals(1, rows(helper, "lg_plugin"));
    }

    /**
     * The ring path and id vary per friend while the call fields are fixed, so rows differ only in
     * ring data.
     */
    private static LgFriendSetting friend(String name, String ring, int ringId) {
        LgFriendSetting f = new LgFriendSetting();
        f.setFriendName(name);
        f.setRingVideoPath(ring);
        f.setRingVideoName("r");
        f.setRingVideoId(ringId);
        f.setCallVideoPath("/c.mp4");
        f.setCallVideoName("c");
        return f;
    }

    @Test
    public void friendSettingsSaveQueryUpdateDelete() {
        LgFriendSettingDB db = new LgFriendSettingDB(new DBHelper(app));
        db.save(friend("Alice", "/a.mp4", 1));
        db.save(friend("Bob", "/b.mp4", 2));
        assertEquals("/a.mp4", db.queryByFriendName("Alice").getRingVideoPath());
        // An unknown name gives null, not an empty object.
        assertNull(db.queryByFriendName("Carol"));

        // Update matches on friend name: Alice's row changes while Bob's stays as saved.
        db.update(friend("Alice", "/a2.mp4", 5));
        LgFriendSetting alice = db.queryByFriendName("Alice");
        assertEquals("/a2.mp4", alice.getRingVideoPath());
        assertEquals(5, alice.getRingVideoId());
        assertEquals("/b.mp4", db.queryByFriendName("Bob").getRingVideoPath());
        assertEquals(2, db.query().size());

        db.delete("Alice");
        assertNull(db.queryByFriendName("Alice"));
        // After the delete only Bob remains, so he is both the first and the only row.
        assertEquals("Bob", db.query().getFirst().getFriendName());
        assertEquals(1, db.query().size());
    }

    @Test
    public void upgradeFromVersion3AddsIdsResetsStyleAndAddsPluginRow() {
        // Writes a version-3 file by hand: the config table has no id columns and there is no
        // plugin table, and the one config row has ring style 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("linggan.db"), null);
        old.execSQL("CREATE TABLE lg_config(is_linggan_mode Integer not null, ring_style Integer not null,"
                + "call_style Integer not null, is_only_wifi Integer not null, is_auto_update Integer not null,"
                + "default_ring_name varchar(100) not null, default_ring_path varchar(200) not null,"
                + "default_call_name varchar(100) not null, default_call_path varchar(200) not null)");
        old.execSQL("CREATE TABLE lg_friend_setting(id INTEGER PRIMARY KEY, friend_name varchar(50) not null,"
                + "ring_video_path varchar(200) not null, ring_video_name varchar(200) not null,"
                + "ring_video_id Integer not null, call_video_path varchar(200) not null,"
                + "call_video_name varchar(200) not null, call_video_id Integer not null)");
        old.execSQL("insert into lg_config values(1,2,1,1,0,'n','/old/ring.mp4','n','/old/call.mp4')");
        // Marked version 3 so that DBHelper sees an older file and upgrades it when it opens.
        old.setVersion(3);
        old.close();

        DBHelper helper = new DBHelper(app);
        LgConfig config = new LgConfigDB(helper).load();
        // The upgrade resets ring style from 2 to 6 and adds ring and call id columns set to 0,
        // while the old paths survive.
        assertEquals(6, config.getRingStyle());
        assertEquals(0, config.getDefaultRingId());
        assertEquals(0, config.getDefaultCallId());
        assertEquals("/old/ring.mp4", config.getDefaultRingPath());
        assertEquals(1, rows(helper, "lg_config"));
        // A plugin row is added and the file ends at version 6.
        assertEquals(1, rows(helper, "lg_plugin"));
        assertEquals(6, helper.getReadableDatabase().getVersion());
    }
}
