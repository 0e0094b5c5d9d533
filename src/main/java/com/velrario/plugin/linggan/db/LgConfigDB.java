/*
 * Reads and writes the app configuration kept in the lg_config table, copying each column to or
 * from an LgConfig field. The constructor opens a writable database and holds it until closeDb, so
 * load and save must be called before closeDb.
 */
package com.velrario.plugin.linggan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrario.plugin.linggan.entity.LgConfig;
import com.velrario.plugin.linggan.util.DBHelper;

public class LgConfigDB {
	private SQLiteDatabase db;
	
	public LgConfigDB(DBHelper dbHelper) {
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Reads only the first row. Returns null when the table is empty, otherwise a fully populated
	 * LgConfig, and closes the cursor before returning in both cases.
	 */
	public LgConfig load() {
		Cursor cursor = db.rawQuery("select * from lg_config limit 1", null);
		LgConfig config = null;
		if(cursor.moveToNext()){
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
		}
		cursor.close();
		return config;
	}
	
	public void save(LgConfig config) {
		ContentValues values = new ContentValues();
		values.put("call_style", config.getCallStyle());
		values.put("default_call_name", config.getDefaultCallName());
		values.put("default_call_path", config.getDefaultCallPath());
		values.put("default_ring_name", config.getDefaultRingName());
		values.put("default_ring_path", config.getDefaultRingPath());
		values.put("default_call_id", config.getDefaultCallId());
		values.put("default_ring_id", config.getDefaultRingId());
		values.put("is_auto_update", config.getIsAutoUpdate());
		values.put("is_linggan_mode", config.getIsLingganMode());
		values.put("is_only_wifi", config.getIsOnlyWifi());
		values.put("ring_style", config.getRingStyle());
		// Updates with no where clause, so every row in lg_config receives these values. On an
		// empty table nothing is written, because no row is inserted.
		db.update("lg_config", values, null,null);
	}
	
	public void closeDb() {
		// Any exception from close is swallowed, so callers can use this during cleanup without
		// handling errors.
		try {
			if(db != null)
				db.close();
		} catch (Exception e) {
		}
	}
}
