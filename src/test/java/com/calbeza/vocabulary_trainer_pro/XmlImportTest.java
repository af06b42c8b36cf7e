/*
 * Robolectric tests that drive the three import screens: each test writes a vocabulary XML file to
 * external storage, starts a screen with the file's path in the "filePath" extra, reads the
 * preview from its text view and then clicks import or delete. Import work goes to a paused
 * executor, so a test drains it with runTasks after clicking, before it checks the units and words
 * tables, the screen text and the file. All three screens share these expectations, except that
 * the upgrade screen deletes its file after a successful import.
 */
package com.calbeza.vocabulary_trainer_pro;

import static com.calbeza.vocabulary_trainer_pro.TestSupport.list;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.query;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.runTasks;
import static com.calbeza.vocabulary_trainer_pro.TestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

/** The XML import, the backup import and the upgrade import. */
@RunWith(RobolectricTestRunner.class)
public class XmlImportTest {

	/**
	 * The second unit's name holds an escaped entity that XML parsing turns into "&apos;", yet the
	 * tests expect "Tom's words", so the screens unescape it once more; the last item has an empty
	 * second word, previewed as "mesa <--> " and stored as an empty value.
	 */
	private static final String TWO_UNITS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vocabulary>\n"
			+ "<unit name=\"Animals\" lang=\"fr\" count=\"2\">\n"
			+ "<item><word1>chien</word1><word2>dog</word2></item>\n"
			+ "<item><word1>chat</word1><word2>cat</word2></item>\n</unit>\n"
			+ "<unit name=\"Tom&amp;apos;s words\" lang=\"es\" count=\"2\">\n"
			+ "<item><word1>casa</word1><word2>house</word2></item>\n"
			+ "<item><word1>mesa</word1><word2/></item>\n</unit>\n</vocabulary>\n";

	/**
	 * SCREENS and FILE_NAMES are parallel arrays: index i pairs a screen with the string resource
	 * naming the file that screen reads.
	 */
	private static final Class<?>[] SCREENS = { Menu_XML_Import.class, Menu_Import_Backup.class, Menu_Import_OneData.class };
	private static final int[] FILE_NAMES = { R.string.xmlFileName, R.string.xmlBackupFileName, R.string.xmlUpgradeFileName };

	/**
	 * Background tasks wait here until runTasks drains them, so a test sees what a click did only
	 * after that call.
	 */
	private final PausedExecutorService tasks = TestSupport.pauseTasks();

	/** Writes the file where the screen reads it. */
	private static File write(int fileName, String content) throws Exception {
		// Writing overwrites any file of the same name, which lets a test change the content after
		// a screen has already previewed it.
		File file = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(fileName));
		FileWriter out = new FileWriter(file);
		out.write(content);
		out.close();
		return file;
	}

	/** Writes the file and opens the screen. */
	private static Activity open(Class<? extends Activity> screen, int fileName, String content) throws Exception {
		Intent i = new Intent().putExtra("filePath", write(fileName, content).getPath());
		// setup() takes the screen through to resume, and callers assert the preview right away
		// without draining tasks.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private static String text(Activity screen) {
		return ((TextView) screen.findViewById(R.id.xml_text_view)).getText().toString();
	}

	/** Previews and imports the two units, the first under a name the database holds already. */
	private File importsBothUnits(Class<? extends Activity> screenClass, int fileName) throws Exception {
		// Seeding "Animals" forces a name clash, so the imported copy must get the
		// XMLImportDupUnitName suffix while the seeded row keeps the first id.
		SQL_Handle_DBUnit units = new SQL_Handle_DBUnit(RuntimeEnvironment.getApplication());
		units.open();
		units.createEntry("Animals", "01.01.2026", "", "fr", "uk");
		units.close();
		Activity screen = open(screenClass, fileName, TWO_UNITS);
		String shown = text(screen);
		assertTrue(shown, shown.contains("Animals\n") && shown.contains(" * chien <--> dog\n * chat <--> cat\n"));
		assertTrue(shown, shown.contains("Tom's words\n") && shown.contains(" * casa <--> house\n * mesa <--> \n"));

		screen.findViewById(R.id.btnStartXMLImport).performClick();
		runTasks(tasks);
		String copy = "Animals" + screen.getString(R.string.XMLImportDupUnitName);
		// Rows come back in _id order (seeded row, renamed copy, second unit), so this also checks
		// the order of the import.
		assertEquals(list("Animals|fr", copy + "|fr", "Tom's words|es"), query(screen, "SELECT unitName, fLanguage FROM units ORDER BY _id"));
		assertEquals(list("chien|dog", "chat|cat"), words(screen, copy));
		assertEquals(list("casa|house", "mesa|"), words(screen, "Tom's words"));
		assertTrue(screen.isFinishing());
		// The path is rebuilt from the resource name so that callers can check whether the screen
		// kept or deleted the file.
		return new File(Environment.getExternalStorageDirectory(), screen.getString(fileName));
	}

	@Test
	public void xmlImportStoresBothUnits() throws Exception {
		assertTrue(importsBothUnits(Menu_XML_Import.class, R.string.xmlFileName).exists());
	}

	@Test
	public void backupImportStoresBothUnits() throws Exception {
		assertTrue(importsBothUnits(Menu_Import_Backup.class, R.string.xmlBackupFileName).exists());
	}

	@Test
	public void upgradeImportStoresBothUnitsAndDeletesTheFile() throws Exception {
		assertFalse(importsBothUnits(Menu_Import_OneData.class, R.string.xmlUpgradeFileName).exists());
	}

	@Test
	public void brokenFileShowsTheError() throws Exception {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(SCREENS[i].asSubclass(Activity.class), FILE_NAMES[i], "<vocabulary><unit name=");
			assertEquals(screen.getString(R.string.errorOnLoadingXML), text(screen));
		}
	}

	/** A file that breaks after the preview: the error stays on screen, and the file stays. */
	@Test
	public void failedImportShowsTheErrorAndKeepsTheFile() throws Exception {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(SCREENS[i].asSubclass(Activity.class), FILE_NAMES[i], TWO_UNITS);
			// The file is replaced after the preview, so only the import's own read meets the
			// broken XML.
			File file = write(FILE_NAMES[i], "<vocabulary><unit name=");
			screen.findViewById(R.id.btnStartXMLImport).performClick();
			runTasks(tasks);
			assertEquals(screen.getString(R.string.errorOnLoadingXML), text(screen));
			assertFalse(screen.isFinishing());
			assertFalse(screen.findViewById(R.id.btnStartXMLImport).isEnabled());
			assertTrue(file.exists());
		}
		// None of the three screens shows a toast on a failed import, only the error text.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void deleteAsksFirst() throws Exception {
		for (int i = 0; i < SCREENS.length; i++) {
			Activity screen = open(SCREENS[i].asSubclass(Activity.class), FILE_NAMES[i], TWO_UNITS);
			// This is the file that open() just wrote, passed in so the shared check can see
			// whether it survives the delete.
			File file = new File(Environment.getExternalStorageDirectory(), screen.getString(FILE_NAMES[i]));
			TestSupport.deleteAsksFirst(screen, R.id.btnDeleteXMLFile, file, tasks);
		}
	}
}
