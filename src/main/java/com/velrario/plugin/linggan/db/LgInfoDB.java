/*
 * Persists channel, version, IMEI and IMSI in the lg_plugin table through a writable database that
 * is held from construction until closeDb.
 */
package com.velrario.plugin.linggan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrario.plugin.linggan.entity.LgInfo;
import com.velrario.plugin.linggan.util.DBHelper;

public class LgInfoDB {
	private SQLiteDatabase db;
	
	public LgInfoDB(DBHelper dbHelper) {
		db = dbHelper.getWritableDatabase();
	}
	
	public LgInfo load() {
		// Only the first row is read; an empty table yields null.
		Cursor cursor = db.rawQuery("select * from lg_plugin limit 1", null);
		LgInfo lgInfo = null;
		if(cursor.moveToNext()){
			lgInfo = new LgInfo();
			lgInfo.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
			lgInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			lgInfo.setImsi(cursor.getString(cursor.getColumnIndex("imsi")));
			lgInfo.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		}
		cursor.close();
		return lgInfo;
	}
	
	public void save(LgInfo lgInfo) {
		ContentValues values = new ContentValues();
		values.put("channel", lgInfo.getChannel());
		values.put("version", lgInfo.getVersion());
		values.put("imei", lgInfo.getImei());
		values.put("imsi", lgInfo.getImsi());
		// No where clause, so every row is overwritten, and an empty table stays empty.
		db.update("lg_plugin", values, null,null);
	}
	
	public void closeDb() {
		try {
			if(db != null)
				db.close();
		} catch (Exception e) {
		}
	}
}
