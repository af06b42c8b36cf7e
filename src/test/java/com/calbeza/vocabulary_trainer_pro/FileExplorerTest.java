/*
 * Drives Menu_File_Explorer under Robolectric over a small tree that storage() builds on the
 * emulated external storage before each test. The helpers open the screen with an import_state
 * extra, find rows by name through the list adapter, click rows through the list view's shadow and
 * pick the first options item. AsyncTasks wait in a paused executor until runTasks, so each export
 * test triggers the task, runs it, then checks the file, dialogs and started intents.
 */
package com.calbeza.vocabulary_trainer_pro;

import static com.calbeza.vocabulary_trainer_pro.TestSupport.runTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing, picking files, the info dialogs and the template export of Menu_File_Explorer. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	private File root;
	/**
	 * Created with the test instance, before storage runs, so every AsyncTask the screen starts
	 * waits here until runTasks.
	 */
	private final PausedExecutorService tasks = TestSupport.pauseTasks();

	@Before
	public void storage() throws Exception {
		root = Environment.getExternalStorageDirectory();
		File music = new File(root, "Music");
		music.mkdir();
		new File(music, "a.mp3").createNewFile();
		new File(music, "b.mp3").createNewFile();
		new File(root, ".hidden").mkdir();
		new File(root, "Download").mkdir();
		// Covers a non-Excel file, an .xlsx, an .xls and an XML name that gets its own icon.
		for (String name : new String[] { "notes.txt", "list.xlsx", "list.xls", "vocabulary_export2.xml" }) {
			new File(root, name).createNewFile();
		}
	}

	private Menu_File_Explorer open(String state) {
		Intent i = new Intent().putExtra("import_state", state);
		return Robolectric.buildActivity(Menu_File_Explorer.class, i).setup().get();
	}

	private static int position(Menu_File_Explorer explorer, String name) {
		for (int i = 0; i < explorer.getListAdapter().getCount(); i++) {
			if (item(explorer, i).getName().equals(name)) return i;
		}
		// A name missing from the current listing fails the test here instead of clicking a wrong
		// row.
		throw new AssertionError(name + " not listed");
	}

	private static FileExplorer_Item item(Menu_File_Explorer explorer, int position) {
		return (FileExplorer_Item) explorer.getListAdapter().getItem(position);
	}

	private static void click(Menu_File_Explorer explorer, int position) {
		shadowOf(explorer.getListView()).performItemClick(position);
	}

	private static void clickInfo(Menu_File_Explorer explorer) {
		RoboMenu menu = new RoboMenu(explorer);
		// The activity must fill the menu first, so item 0 is the first item it adds.
		explorer.onCreateOptionsMenu(menu);
		explorer.onOptionsItemSelected(menu.getItem(0));
	}

	@Test
	public void listsFoldersFirstWithoutHiddenOnesAndOpensThem() {
		Menu_File_Explorer explorer = open("xls");
		// Folders come first, then files, each group sorted ignoring case; list.xls precedes
		// list.xlsx because it is its prefix, and .hidden is left out.
		String[] names = { "Download", "Music", "list.xls", "list.xlsx", "notes.txt", "vocabulary_export2.xml" };
		String[] icons = { "directory_icon_dl", "directory_icon", "file_icon_xls", "file_icon_xls", "file_icon", "file_icon_vocs" };
		assertEquals(names.length, explorer.getListAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], item(explorer, i).getName());
			assertEquals(icons[i], item(explorer, i).getImage());
		}
		assertEquals("2 elements", item(explorer, 1).getData());
		assertEquals("0 elements", item(explorer, 0).getData());

		// Opening Music puts the up entry in row 0, ahead of its contents.
		click(explorer, 1);
		assertEquals("directory_up", item(explorer, 0).getImage());
		assertEquals("a.mp3", item(explorer, 1).getName());
		// Clicking the up entry goes back to the storage root, where Download is first again.
		click(explorer, 0);
		assertEquals("Download", item(explorer, 0).getName());
	}

	@Test
	public void pickingAFileStartsTheImportOrWarns() {
		Menu_File_Explorer explorer = open("xls");
		// In xls mode notes.txt only gets the noExcelFile toast and starts nothing.
		click(explorer, position(explorer, "notes.txt"));
		assertEquals(explorer.getString(R.string.noExcelFile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(explorer).getNextStartedActivity());

		// An .xlsx opens a warning dialog instead of the import.
		click(explorer, position(explorer, "list.xlsx"));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Files ending in .xlsx cannot be read. Save the file in the Excel 97-2003 format (.xls),"
				+ " or export the template and fill it in.", shadowOf(warning).getMessage().toString());

		// The path handed on is the storage root joined to the file name by a slash.
		click(explorer, position(explorer, "list.xls"));
		Intent started = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Menu_XLS_Import.class.getName(), started.getComponent().getClassName());
		assertEquals(root + "/list.xls", started.getStringExtra("filePath"));

		// In xml mode the same notes.txt refused above is handed to Menu_XML_Import.
		Menu_File_Explorer xml = open("xml");
		click(xml, position(xml, "notes.txt"));
		started = shadowOf(xml).getNextStartedActivity();
		assertEquals(Menu_XML_Import.class.getName(), started.getComponent().getClassName());
		assertEquals(root + "/notes.txt", started.getStringExtra("filePath"));
	}

	@Test
	public void infoItemExportsTheTemplateAndSendsIt() throws Exception {
		Menu_File_Explorer explorer = open("xls");
		clickInfo(explorer);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the info dialog starts the template export.
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click queued on the main looper, then the export task, then its onPostExecute.
		runTasks(tasks);

		File template = new File(root, explorer.getString(R.string.xlsFileNameExt));
		// The exported file must open as an HSSF workbook with two sheets, the first starting with
		// XLSString1.
		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(template));
		assertEquals(2, book.getNumberOfSheets());
		assertEquals(explorer.getString(R.string.XLSString1), book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		Intent chooser = shadowOf(explorer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void exportThatCannotWriteShowsTheErrorDialog() {
		Menu_File_Explorer explorer = open("xls");
		// A directory at the template's path makes writing the file fail.
		new File(root, explorer.getString(R.string.xlsFileNameExt)).mkdir();
		click(explorer, position(explorer, "list.xlsx"));
		// The negative button of the .xlsx warning also starts the export.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runTasks(tasks);

		assertNull(shadowOf(explorer).getNextStartedActivity());
		// A failed export starts no share intent and keeps the screen open.
		assertFalse(explorer.isFinishing());
		// The error dialog's content view holds a TextView with errorWriteExcelFile as its first
		// child.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(explorer.getString(R.string.errorWriteExcelFile), ((TextView) content.getChildAt(0)).getText().toString());

		new File(root, explorer.getString(R.string.xlsFileNameExt)).delete();
		// With the directory gone the same export succeeds and the screen finishes, so a retry
		// works.
		clickInfo(explorer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runTasks(tasks);
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void xmlInfoItemShowsTheXmlHelp() {
		Menu_File_Explorer explorer = open("xml");
		clickInfo(explorer);
		// In xml mode the info item shows the xmlInfoText help as the dialog's view.
		TextView help = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(explorer.getString(R.string.xmlInfoText), help.getText().toString());
	}
}
