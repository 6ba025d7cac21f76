/*
 * Reads and writes rows of the game_info table in game.db through DatabaseHelper. It keeps
 * per-level stars and lock values for each model, and scores for the "infinity" model. Each query
 * or write method stores the helper's database in the shared field, runs one statement and closes
 * that database before returning.
 */
package com.soltara.FruitsLink.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soltara.FruitsLink.util.GameParams;

public class DBManager {
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase sqLiteDatabase;

	public DBManager(Context context) {
		databaseHelper = new DatabaseHelper(context, "game.db");
		sqLiteDatabase = databaseHelper.getWritableDatabase();
	}

	/**
	 * Returns the stored stars for the model and level, or 0 when no row matches. 100 marks the
	 * no-row case, so a stored value of 100 also comes back as 0; stored stars of 3 return 3.
	 */
	public int queryStars(String model, String level) {
		int stars = 100;
		sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from game_info where model = ? and level=?",
				new String[] { model, level });
		if (cursor.moveToFirst()) {
			stars = cursor.getInt(cursor.getColumnIndex("stars"));
		}
		if (stars == 100) {
			stars = 0;
		}
		cursor.close();
		sqLiteDatabase.close();
		return stars;
	}

	/**
	 * True only when a matching row exists and its stars value is not 100; a missing row gives
	 * false.
	 */
	public boolean isExist(String model, String level, int st) {
		boolean flag = false;
		sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from game_info where model = ? and level=?",
				new String[] { model, level });
		if (cursor.moveToFirst()) {
			if (cursor.getInt(cursor.getColumnIndex("stars")) != 100) {
				flag = true;
			} else {
				flag = false;
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		return flag;
	}

	/**
	 * Both 0 and the no-row marker 100 give false, so a missing row reads as unlocked-false; any
	 * other stored lock value, such as 1, gives true.
	 */
	public boolean isLock(String model, String level) {
		int lock = 100;
		boolean flag = false;
		sqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"select * from game_info where model = ? and level=?",
				new String[] { model, level });
		if (cursor.moveToFirst()) {
			lock = cursor.getInt(cursor.getColumnIndex("lock"));
		}
		if (lock == 0 || lock == 100) {
			flag = false;
		} else {
			flag = true;
		}
		cursor.close();
		sqLiteDatabase.close();
		return  flag;
	}

	public void insert(String model, int level, int stars, int lock) {
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("model", model);
		contentValues.put("stars", stars);
		contentValues.put("level", level);
		contentValues.put("lock", lock);
		sqLiteDatabase.insert("game_info", null, contentValues);
		sqLiteDatabase.close();
	}

	/**
	 * Adds an infinity-mode score row with no level, stars or lock values.
	 */
	public void insert( int score) {
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("model", "infinity");
		contentValues.put("score", score);
		sqLiteDatabase.insert("game_info", null, contentValues);
		sqLiteDatabase.close();
	}

	/**
	 * Rebuilds GameParams.scoreMap with up to four entries keyed by cursor position 0 to 3, each
	 * as id_score. A top row with id 7 and score 1200 becomes key 0 mapped to "7_1200".
	 */
	public void queryScore() {
		sqLiteDatabase = databaseHelper.getReadableDatabase();
		//先清空一下，避免残留旧数据
		GameParams.getInstance().scoreMap.clear();
		// Top four infinity rows by score, highest first.
		Cursor cursor = sqLiteDatabase.query("game_info", null, "model=?", new String[] { "infinity" },
				null, null, "score desc", "4");
		while (cursor.moveToNext()) {
			int score = cursor.getInt(cursor.getColumnIndex("score"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			GameParams.getInstance().scoreMap.put(cursor.getPosition(), id + "_"
					+ score);
		}
		cursor.close();
		sqLiteDatabase.close();
	}
	/**
	 * Changes only the score, and only on the row with this id whose model is infinity.
	 */
	public void upDate(int id, int score) {
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("score", score);
		String where = "id=? and model=?";
		sqLiteDatabase.update("game_info", contentValues, where,
				new String[] { String.valueOf(id), "infinity" });
		sqLiteDatabase.close();
	}

	/**
	 * Overwrites model, level and stars on every row the caller's clause matches; lock and score
	 * are left as they are.
	 */
	public void upDate(String model, int level, int stars,
			String whereClause, String[] whereArgs) {
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("model", model);
		contentValues.put("level", level);
		contentValues.put("stars", stars);
		sqLiteDatabase.update("game_info", contentValues, whereClause, whereArgs);
		sqLiteDatabase.close();
	}

}
