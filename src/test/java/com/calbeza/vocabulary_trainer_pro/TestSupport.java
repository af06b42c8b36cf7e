package com.calbeza.vocabulary_trainer_pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the screens' AsyncTasks on demand and reads the app's database back. */
class TestSupport {

	static PausedExecutorService pauseTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** Runs what the main thread has queued (a dialog's click), the tasks, then their results. */
	static void runTasks(PausedExecutorService tasks) {
		shadowOf(Looper.getMainLooper()).idle();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The delete button asks; "no" keeps the file, "yes" deletes it and closes the screen. */
	static void deleteAsksFirst(Activity screen, int deleteButton, File file, PausedExecutorService tasks) {
		screen.findViewById(deleteButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runTasks(tasks);
		assertTrue(file.exists());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks(tasks);
		assertFalse(file.exists());
		assertTrue(screen.isFinishing());
	}

	/** Each row of the query, its columns joined by "|". */
	static List<String> query(Context context, String sql, String... args) {
		SQLiteDatabase db = new SQL_Handle_DBUnit.DBHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
			rows.add(String.join("|", row));
		}
		c.close();
		db.close();
		return rows;
	}

	static List<String> words(Context context, String unit) {
		return query(context, "SELECT word1, word2 FROM vocs WHERE unitName = ? ORDER BY _id", unit);
	}

	static List<String> list(String... rows) {
		return Arrays.asList(rows);
	}
}
