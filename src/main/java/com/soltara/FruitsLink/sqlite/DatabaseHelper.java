package com.soltara.FruitsLink.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the game database and creates its one table, game_info: level rows (model, level, stars,
 * lock) and infinity score rows (model, score).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table game_info (id integer primary key autoincrement,"
				+ " model varchar(20), level integer, stars integer, lock integer, score integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
