/*
 * Stores and reads audio groups in the group_info SQLite table through the DatabaseHelper passed
 * to the constructor. Each method fetches a readable or writable database from the helper on entry
 * and keeps it in a shared field, so no separate open call is needed first. A group's audio list
 * is saved as a JSON string in audioobjs and rebuilt with fastjson on read as a list of generic
 * Objects, not typed entries.
 */
package com.lordavia.djmixer.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.entiy.AudioGroup;

import java.util.ArrayList;
import java.util.List;

public class AudioGroupDao {
	
	private DatabaseHelper helper;
	/**
	 * Reassigned by every method, so only the most recent handle is held.
	 */
	private SQLiteDatabase database;

	public AudioGroupDao(DatabaseHelper helper) {
		super();
		this.helper = helper;
	}

	// 插入数据
	public void insert(AudioGroup audioGroup) {
		database = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("create_time", audioGroup.getCreatetime());
		cv.put("group_name", audioGroup.getGroup_name());
		cv.put("music_size", audioGroup.getMusicsize());
		cv.put("audioobjs", audioGroup.getAudiolistsToString());
		database.insert("group_info", null, cv);
		Logger.log("AudioGroupDao 插入成功");
	}

	// 删除数据
	public void deleteById(String id) {
		database = helper.getWritableDatabase();
		database.delete("group_info", "_id =?", new String[] { id });
	}

	// 查询
	public AudioGroup queryById(int id) {
		// Returns null when no row matches, and also when reading or parsing the row throws; the
		// caught exception is not rethrown.
		AudioGroup audiogroup = null;
		Cursor cursor = null;
		database = helper.getReadableDatabase();
		try {
			cursor = database.rawQuery(
					"Select * from group_info where _id =?",
					new String[] { id + "" });
			while (cursor.moveToNext()) {

				audiogroup = new AudioGroup(
						cursor.getInt(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("create_time")),
						cursor.getString(cursor.getColumnIndex("group_name")),
						cursor.getString(cursor.getColumnIndex("music_size")),
						JSON.parseArray(
								cursor.getString(cursor
										.getColumnIndex("audioobjs")),
								Object.class));
				// _id is the primary key, so at most one row can match; the break stops after the
				// first row in any case.
				break;
			}
		} catch (Exception e) {
			audiogroup = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return audiogroup;
	}

	public List<AudioGroup> queryAll() {
		Cursor cursor = null;
		List<AudioGroup> list = new ArrayList<AudioGroup>();
		AudioGroup audiogroup = null;
		database = helper.getReadableDatabase();
		try {
			cursor = database.rawQuery(
					"Select * from group_info order by _id desc", null);
			// _id autoincrements, so ordering by it descending lists the most recently inserted
			// groups first.
			while (cursor.moveToNext()) {
				audiogroup = new AudioGroup(
						cursor.getInt(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("create_time")),
						cursor.getString(cursor.getColumnIndex("group_name")),
						cursor.getString(cursor.getColumnIndex("music_size")),
						JSON.parseArray(
								cursor.getString(cursor
										.getColumnIndex("audioobjs")),
								Object.class));
				list.add(audiogroup);

			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// 更新
	public void update(AudioGroup group) {
		database = helper.getWritableDatabase();
		String[] args = { String.valueOf(group.getId()) };
		ContentValues values = new ContentValues();
		values.put("create_time", group.getCreatetime());
		values.put("group_name", group.getGroup_name());
		List<Object> audios = new ArrayList<Object>();
		audios.addAll(group.getAudiolists());
		// music_size is recomputed from the list rather than taken from the group, so a group
		// holding three audios is written with music_size 3 and a three-element JSON array in
		// audioobjs.
		values.put("music_size", audios.size());
		values.put("audioobjs", JSON.toJSONString(audios));
		database.update("group_info", values, "_id= ?", args);
	}
}
