/*
 * Wraps the units table of the app's single SQLite file and owns the helper that creates both
 * tables in it; SQL_Handle_DBVocData builds the same helper for the vocs table. Callers must call
 * open before any query or insert and close afterwards, which closes the helper and its database.
 * Both query methods close their cursor before returning.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The units of the app. Units and their vocabulary share one database file, whose helper creates
 * both tables; SQL_Handle_DBVocData uses it too.
 */
public class SQL_Handle_DBUnit {

	static final String DATABASE_NAME = "vocabulary_trainer.db";
	static final String TABLE_UNITS = "units";
	static final String TABLE_VOCS = "vocs";
	/**
	 * Number of extra columns on vocs: onCreate appends extra1 to extra14, and
	 * SQL_Handle_DBVocData.createEntry fills them by position.
	 */
	static final int EXTRA_FIELDS = 14;

	static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1; SQLiteOpenHelper runs onCreate only when the file does not exist yet.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_UNITS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unitName TEXT NOT NULL, "
					+ "date TEXT, third TEXT, fLanguage TEXT, hLanguage TEXT)");
			String extras = "";
			for (int i = 1; i <= EXTRA_FIELDS; i++) {
				extras += ", extra" + i + " TEXT";
			}
			db.execSQL("CREATE TABLE " + TABLE_VOCS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, unitName TEXT NOT NULL, "
					+ "word1 TEXT, word2 TEXT" + extras + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DBHelper myHelper;
	private SQLiteDatabase myDatabase;

	public SQL_Handle_DBUnit(Context context) {
		myHelper = new DBHelper(context);
	}

	public void open() {
		myDatabase = myHelper.getWritableDatabase();
	}

	public void close() {
		myHelper.close();
	}

	public String[] getUnitList() {
		// Ordering by _id returns units in insertion order, so the oldest unit comes first in the
		// array.
		Cursor c = myDatabase.query(TABLE_UNITS, new String[] { "unitName" }, null, null, null, null, "_id");
		String[] units = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			units[i] = c.getString(0);
		}
		c.close();
		return units;
	}

	public boolean isUnitNameUnique(String name) {
		// The match is exact and case-sensitive, so "animals" counts as free while "Animals"
		// exists.
		Cursor c = myDatabase.query(TABLE_UNITS, null, "unitName = ?", new String[] { name }, null, null, null);
		boolean unique = c.getCount() == 0;
		c.close();
		return unique;
	}

	public long createEntry(String unitName, String date, String third, String fLanguage, String hLanguage) {
		ContentValues cv = new ContentValues();
		cv.put("unitName", unitName);
		cv.put("date", date);
		cv.put("third", third);
		cv.put("fLanguage", fLanguage);
		cv.put("hLanguage", hLanguage);
		// insert returns the new row id, or -1 when the row could not be inserted.
		return myDatabase.insert(TABLE_UNITS, null, cv);
	}
}
