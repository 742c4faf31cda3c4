/*
 * Keeps search terms in table search of database search.db, one row per insert, so a repeated term
 * is stored again; rows come back newest first.
 */
package com.pelviza.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索记录：搜索过的词存在本机数据库里，新的在前
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context) {
		super(context, "search.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement _id grows with each insert, which gives the newest-first order when
		// sorted descending.
		db.execSQL("create table search (_id integer primary key autoincrement, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 所有的搜索记录，列 name */
	public Cursor select() {
		// The caller owns the returned cursor and closes it.
		return getReadableDatabase().query("search", null, null, null, null, null, "_id desc");
	}

	public Cursor queryAll() {
		return select();
	}

	public void insert(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		getWritableDatabase().insert("search", null, values);
	}
}
