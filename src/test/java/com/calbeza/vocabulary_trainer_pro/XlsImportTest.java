/*
 * Covers Menu_XLS_Import, which previews an .xls and passes its usable pairs on, and the two
 * screens that save them. Files are built with POI on the emulated external storage, and the save
 * screens are started directly with the word arrays and kill_app "false" the preview would send.
 * AsyncTasks run only at runTasks, after which the tests read the database back with TestSupport's
 * query and words.
 */
package com.calbeza.vocabulary_trainer_pro;

import static com.calbeza.vocabulary_trainer_pro.TestSupport.list;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.query;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.runTasks;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.words;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Excel preview, and saving its pairs as a new unit or into an existing one. */
@RunWith(RobolectricTestRunner.class)
public class XlsImportTest {

	/**
	 * Installed as the AsyncTask executor when the test instance is built, so the preview's read
	 * and the saves wait for runTasks.
	 */
	private final PausedExecutorService tasks = TestSupport.pauseTasks();

	/** Writes an .xls whose first sheet holds three header rows, then the given pairs (a null leaves a row's second cell out). */
	private static File excel(String... cells) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet("Vocabulary");
		// Rows 0 to 2 hold a header in column 0 only, so the pairs start at row 3.
		for (int r = 0; r < 3; r++) sheet.createRow(r).createCell(0).setCellValue("header " + r);
		for (int i = 0; i < cells.length; i += 2) {
			// Pair k, read from cells 2k and 2k+1, lands in row 3 + k, so cells must come in
			// pairs.
			Row row = sheet.createRow(3 + i / 2);
			row.createCell(0).setCellValue(cells[i]);
			if (cells[i + 1] != null) row.createCell(1).setCellValue(cells[i + 1]);
		}
		File file = new File(Environment.getExternalStorageDirectory(), "words.xls");
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
		return file;
	}

	private Menu_XLS_Import preview(File file) {
		Intent i = new Intent().putExtra("filePath", file.getPath());
		Menu_XLS_Import screen = Robolectric.buildActivity(Menu_XLS_Import.class, i).setup().get();
		// Lets the read task and its result run so the preview text and buttons are set before the
		// test looks.
		runTasks(tasks);
		return screen;
	}

	private static Intent pairs(String[] word1, String[] word2) {
		return new Intent().putExtra("word1_array", word1).putExtra("word2_array", word2).putExtra("kill_app", "false");
	}

	@Test
	public void previewListsThePairsAndHandsOnOnlyTheGoodOnes() throws Exception {
		Menu_XLS_Import screen = preview(excel("dog", "Hund", "cat", "Katze", "alone", null, "dog", "Hündin", "12", "34", "house", "Haus"));
		String text = ((TextView) screen.findViewById(R.id.xls_text_view)).getText().toString();
		// The row without a second cell is not listed, so the other five are numbered 1 to 5 in
		// file order.
		assertEquals("[1]\t\t\tdog <--> Hund\n[2]\t\t\tcat <--> Katze\n[3]\t\t\tdog <--> Hündin\n"
				+ "[4]\t\t\t12 <--> 34\n[5]\t\t\thouse <--> Haus\n", text);

		View alert = screen.findViewById(R.id.btnAlert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		alert.performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The alert lists the repeated dog with Hündin, numbering its rows afresh from 1.
		assertTrue(message, message.contains("[1]\tdog <--> Hündin\n"));

		screen.findViewById(R.id.btnStartXLSImport).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Menu_CreateUnit_XLS_Import_New.class.getName(), started.getComponent().getClassName());
		// Only dog, cat and house are handed on: the second dog and the 12/34 row appear in the
		// preview but not in the arrays.
		assertArrayEquals(new String[] { "dog", "cat", "house" }, started.getStringArrayExtra("word1_array"));
		assertArrayEquals(new String[] { "Hund", "Katze", "Haus" }, started.getStringArrayExtra("word2_array"));
		assertEquals("false", started.getStringExtra("kill_app"));
	}

	@Test
	public void fileWithoutPairsShowsTheErrorAndDisablesImport() throws Exception {
		Menu_XLS_Import screen = preview(excel());
		assertEquals(screen.getString(R.string.aERRReadXLS1) + screen.getString(R.string.aERRReadXLS2),
				((TextView) screen.findViewById(R.id.xls_text_view)).getText().toString());
		// With no pair in the file the start button is disabled and the alert button hidden.
		assertFalse(screen.findViewById(R.id.btnStartXLSImport).isEnabled());
		assertEquals(View.GONE, screen.findViewById(R.id.btnAlert).getVisibility());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		File file = excel("dog", "Hund");
		Menu_XLS_Import screen = preview(file);
		TestSupport.deleteAsksFirst(screen, R.id.btnDeleteXLSFile, file, tasks);
	}

	@Test
	public void newUnitIsSavedWithItsWordsUnderAFreeName() {
		Intent extras = pairs(new String[] { "dog", "cat" }, new String[] { "Hund", "Katze" });
		Menu_CreateUnit_XLS_Import_New screen = Robolectric.buildActivity(Menu_CreateUnit_XLS_Import_New.class, extras).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.etNameOfUnit);
		// With no name typed the click only shows errorNoUnitName.
		screen.findViewById(R.id.bSaveUnit).performClick();
		assertEquals(screen.getString(R.string.errorNoUnitName), ShadowToast.getTextOfLatestToast());

		// Surrounding spaces are trimmed, so the unit is saved as Animals.
		name.setText(" Animals ");
		screen.findViewById(R.id.bSaveUnit).performClick();
		runTasks(tasks);
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		// hLanguage is uk because the test's default locale is not German, and the date is today's
		// in dd.MM.yyyy.
		assertEquals(list("Animals|" + today + "|uk"), query(screen, "SELECT unitName, date, hLanguage FROM units"));
		assertEquals(list("dog|Hund", "cat|Katze"), words(screen, "Animals"));
		assertEquals("2 words were saved in the unit Animals.", ShadowToast.getTextOfLatestToast());

		// A second save under the same name is refused before any insert, so the table keeps one
		// row.
		screen.findViewById(R.id.bSaveUnit).performClick();
		assertEquals(screen.getString(R.string.errorUnitNameTaken), ShadowToast.getTextOfLatestToast());
		assertEquals(1, query(screen, "SELECT * FROM units").size());

		screen.findViewById(R.id.bSwitchXLSImportAdd).performClick();
		Intent add = shadowOf(screen).getNextStartedActivity();
		// The finished save restarted the New screen with kill_app "true", so that intent sits in
		// the queue before the one for the Add screen and is skipped.
		while (!add.getComponent().getClassName().equals(Menu_CreateUnit_XLS_Import_Add.class.getName())) {
			add = shadowOf(screen).getNextStartedActivity();
		}
		assertArrayEquals(new String[] { "dog", "cat" }, add.getStringArrayExtra("word1_array"));
		assertEquals("false", add.getStringExtra("kill_app"));
	}

	@Test
	public void addingToAUnitWritesOnlyTheWordsItLacks() {
		Intent extras = pairs(new String[] { "dog", "cat" }, new String[] { "Hund", "Katze" });
		Robolectric.buildActivity(Menu_CreateUnit_XLS_Import_Add.class, extras).setup().get().findViewById(R.id.bSaveUnit).performClick();
		runTasks(tasks);
		// With no units at all, saving on the Add screen writes nothing.
		assertTrue(query(RuntimeEnvironment.getApplication(), "SELECT * FROM vocs").isEmpty());

		SQL_Handle_DBUnit units = new SQL_Handle_DBUnit(RuntimeEnvironment.getApplication());
		units.open();
		// Other is inserted before Animals, so in _id order Animals is at index 1, the spinner
		// entry selected below.
		units.createEntry("Other", "01.01.2026", "", "", "uk");
		units.createEntry("Animals", "01.01.2026", "", "", "uk");
		units.close();
		SQL_Handle_DBVocData vocs = new SQL_Handle_DBVocData(RuntimeEnvironment.getApplication());
		vocs.open();
		vocs.createEntry("Animals", "dog", "Hund");
		vocs.close();
		// The first pass writes just cat, since Animals already holds dog, and reports 1; the
		// second finds both and reports 0, and the unit keeps the same two words each time.
		for (int written = 1; written >= 0; written--) {
			Menu_CreateUnit_XLS_Import_Add screen = Robolectric.buildActivity(Menu_CreateUnit_XLS_Import_Add.class, extras).setup().get();
			((Spinner) screen.findViewById(R.id.spinnerUnit)).setSelection(1);
			screen.findViewById(R.id.bSaveUnit).performClick();
			runTasks(tasks);
			assertEquals(written + screen.getString(R.string.XLSImportDone1) + "Animals"
					+ screen.getString(R.string.XLSImportDone2), ShadowToast.getTextOfLatestToast());
			assertEquals(list("dog|Hund", "cat|Katze"), words(screen, "Animals"));
		}

		Menu_CreateUnit_XLS_Import_Add screen = Robolectric.buildActivity(Menu_CreateUnit_XLS_Import_Add.class, extras).setup().get();
		// The switch on the Add screen hands the same arrays back to the New screen.
		screen.findViewById(R.id.bSwitchXLSImportNew).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(Menu_CreateUnit_XLS_Import_New.class.getName(), started.getComponent().getClassName());
		assertArrayEquals(new String[] { "Hund", "Katze" }, started.getStringArrayExtra("word2_array"));
	}
}
