/*
 * Stores per-friend video settings in lg_friend_setting, each row holding a friend name plus
 * separate call and ring video id, name and path. friend_name is the match key for update, delete
 * and queryByFriendName, while save inserts a new row. The writable database opened in the
 * constructor is shared by every method until closeDb.
 */
package com.velrario.plugin.linggan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrario.plugin.linggan.entity.LgFriendSetting;
import com.velrario.plugin.linggan.util.DBHelper;

import java.util.LinkedList;

public class LgFriendSettingDB {
	private SQLiteDatabase db;
	
	public LgFriendSettingDB(DBHelper dbHelper) {
		db = dbHelper.getWritableDatabase();
	}
	
    /**
     * Inserts without checking for an existing row, so saving the same friend name twice leaves
     * two rows. queryByFriendName then returns only one of them, while update and delete affect
     * both.
     */
    public void save(LgFriendSetting friendSetting) {
        ContentValues values = new ContentValues();
        values.put("call_video_id", friendSetting.getCallVideoId());
        values.put("call_video_name", friendSetting.getCallVideoName());
        values.put("call_video_path", friendSetting.getCallVideoPath());
        values.put("ring_video_id", friendSetting.getRingVideoId());
        values.put("ring_video_name", friendSetting.getRingVideoName());
        values.put("ring_video_path", friendSetting.getRingVideoPath());
        values.put("friend_name", friendSetting.getFriendName());
        db.insert("lg_friend_setting",null, values);
	}

    
    public void update(LgFriendSetting friendSetting) {
        ContentValues values = new ContentValues();
        values.put("call_video_id", friendSetting.getCallVideoId());
        values.put("call_video_name", friendSetting.getCallVideoName());
        values.put("call_video_path", friendSetting.getCallVideoPath());
        values.put("ring_video_id", friendSetting.getRingVideoId());
        values.put("ring_video_name", friendSetting.getRingVideoName());
        values.put("ring_video_path", friendSetting.getRingVideoPath());
        values.put("friend_name", friendSetting.getFriendName());
        // The friend name is both a written value and the match key, so this cannot rename a
        // friend; a name with no row changes nothing.
        db.update("lg_friend_setting", values, "friend_name=?", new String[]{friendSetting.getFriendName()});
	}

    public void delete(String friendName) {
        // Removes every row whose friend_name equals the argument; zero matches is not an error.
        db.delete("lg_friend_setting", "friend_name=?" , new String[]{friendName});
	}
    
    public LgFriendSetting queryByFriendName(String friendName) {
 		LgFriendSetting friendSetting = null;
		// Matches friend_name exactly, as update and delete do. Only the first match is returned, or
		// null if there is none.
		Cursor cursor = db.rawQuery("select * from lg_friend_setting where friend_name = ?", new String[]{friendName});
		if(cursor.moveToNext()){
			friendSetting = new LgFriendSetting();
			friendSetting.setCallVideoId(cursor.getInt(cursor.getColumnIndex("call_video_id")));
			friendSetting.setCallVideoName(cursor.getString(cursor.getColumnIndex("call_video_name")));
			friendSetting.setCallVideoPath(cursor.getString(cursor.getColumnIndex("call_video_path")));
			friendSetting.setFriendName(cursor.getString(cursor.getColumnIndex("friend_name")));
			friendSetting.setRingVideoId(cursor.getInt(cursor.getColumnIndex("ring_video_id")));
			friendSetting.setRingVideoName(cursor.getString(cursor.getColumnIndex("ring_video_name")));
			friendSetting.setRingVideoPath(cursor.getString(cursor.getColumnIndex("ring_video_path")));
		}
		cursor.close();
		return friendSetting;
	}

	public void closeDb() {
		// Any exception raised by close is ignored.
		try {
			if(db != null)
				db.close();
		} catch (Exception e) {
		}
	}
	
    /**
     * Returns every row in cursor order as a new list, which is empty rather than null when the
     * table has no rows. Each row maps the same seven columns as queryByFriendName.
     */
    public LinkedList<LgFriendSetting> query() {
    	
    	LinkedList<LgFriendSetting> friendSettingList = new LinkedList<LgFriendSetting>();
    	
		Cursor cursor = db.rawQuery("select * from lg_friend_setting ", null);
		while(cursor.moveToNext()){
			LgFriendSetting friendSetting = new LgFriendSetting();
			friendSetting.setCallVideoId(cursor.getInt(cursor.getColumnIndex("call_video_id")));
			friendSetting.setCallVideoName(cursor.getString(cursor.getColumnIndex("call_video_name")));
			friendSetting.setCallVideoPath(cursor.getString(cursor.getColumnIndex("call_video_path")));
			friendSetting.setFriendName(cursor.getString(cursor.getColumnIndex("friend_name")));
			friendSetting.setRingVideoId(cursor.getInt(cursor.getColumnIndex("ring_video_id")));
			friendSetting.setRingVideoName(cursor.getString(cursor.getColumnIndex("ring_video_name")));
			friendSetting.setRingVideoPath(cursor.getString(cursor.getColumnIndex("ring_video_path")));
			friendSettingList.add(friendSetting);
		}
		cursor.close();
		return friendSettingList;
	}
}
