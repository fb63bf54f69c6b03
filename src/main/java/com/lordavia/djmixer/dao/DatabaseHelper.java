package com.lordavia.djmixer.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	// group_info(创建时间 文本,组名称 文本,音乐个数 文本,音乐列表 文本)
	private String createTableSql = "CREATE TABLE IF NOT EXISTS group_info(_id INTEGER PRIMARY KEY AUTOINCREMENT,create_time TEXT,group_name TEXT,music_size TEXT,audioobjs TEXT)";
	/**
	 * Filled lazily by getInstance. The constructor stays public, so separate helpers can still be
	 * built.
	 */
	public static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		// This opens audiogroup.db at schema version 1. onUpgrade is empty, so raising this
		// version leaves the table unchanged.
		super(context, "audiogroup.db", null, 1);
	}

	/**
	 * Synchronized so that concurrent first calls create a single helper. It keeps the first
	 * caller's application context, so no activity is held.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库版本升级时会调用此方法
	}

}
