/*
 * Reads and writes the vocs table through its own instance of SQL_Handle_DBUnit's helper, so both
 * classes create and open the same file. open must precede the other calls, and close ends them.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The vocabulary of the units, in the table that SQL_Handle_DBUnit's helper creates.
 */
public class SQL_Handle_DBVocData {

	private final SQL_Handle_DBUnit.DBHelper myHelper;
	private SQLiteDatabase myDatabase;

	public SQL_Handle_DBVocData(Context context) {
		myHelper = new SQL_Handle_DBUnit.DBHelper(context);
	}

	public void open() {
		myDatabase = myHelper.getWritableDatabase();
	}

	public void close() {
		myHelper.close();
	}

	public boolean checkIfVocIsUnique(String unitName, String word1) {
		// Uniqueness is per unit: the same word1 may appear in two units, and word2 plays no part
		// in the check.
		Cursor c = myDatabase.query(SQL_Handle_DBUnit.TABLE_VOCS, null, "unitName = ? AND word1 = ?",
				new String[] { unitName, word1 }, null, null, null);
		boolean unique = c.getCount() == 0;
		c.close();
		return unique;
	}

	/** The further values are stored as given in the columns extra1 to extra14. */
	public long createEntry(String unitName, String word1, String word2, String... extras) {
		ContentValues cv = new ContentValues();
		cv.put("unitName", unitName);
		cv.put("word1", word1);
		cv.put("word2", word2);
		// The i-th extra goes to column extra(i+1); passing no extras leaves those columns NULL.
		for (int i = 0; i < extras.length; i++) {
			cv.put("extra" + (i + 1), extras[i]);
		}
		return myDatabase.insert(SQL_Handle_DBUnit.TABLE_VOCS, null, cv);
	}
}
