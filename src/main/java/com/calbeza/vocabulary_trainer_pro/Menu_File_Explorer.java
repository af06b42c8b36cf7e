/*
 * Shows a browser over external storage so the user can pick a vocabulary file to import, and can
 * also export a sample spreadsheet. The launching intent's "import_state" extra ("xls" or "xml")
 * sets the colours, which files are accepted and which import screen gets the chosen path. fill()
 * rebuilds the list each time a folder is tapped, and onFileClick() passes a file's absolute path
 * to the import screen, then closes. The template export runs from a dialog: the progress dialog
 * is shown, the task runs, the two-sheet workbook is written to the storage root, and an email
 * chooser is opened with it attached.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Menu_File_Explorer extends SherlockListActivity {
	
	/**
	 * Only declared here; no method in this class reads or assigns it.
	 */
	SQL_Handle_DBUnit sqlWriteUnit2DB;
	Intent myIntent;
	/**
	 * Rebuilt by every fill() call, and read back in onListItemClick() to find the tapped entry.
	 */
	private FileExplorer_ArrayAdapter adapter;
	
    /**
     * Either "xls" or "xml", read from the launching intent. Any other value leaves the bar
     * uncoloured and makes file taps and the info button do nothing.
     */
    String importState = "";
	/**
	 * Folder now listed; onFileClick() joins it with the tapped name to build the path it passes
	 * on.
	 */
	private File currentDir;
	String extStorPath = "";
	String extDownlPath = "";
    /**
     * Set by getExtension() to the index just after the last dot, or to the name length when no
     * dot counts.
     */
    int dotPos = 0;
    String ext;
    /**
     * Set by getFileExt() with the dot included (".xlsx") and later shown in the wrong-format
     * dialog, so getFileExt() must run first.
     */
    String fileEx;
    String xmlFileName;
    String itemName;
    String xmlFileNameOld;
    boolean fileFound = false;
    boolean bxlsFile = false;
    boolean bxlsxFile = false;
    File downloadDIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Path built in onFileClick() and passed on as the "filePath" extra.
     */
    String absoluteFilePath;
    
    private ProgressDialog mProgressDialog;
    /**
     * An AsyncTask instance can run only once, so this field is replaced after a failed export
     * before it can run again.
     */
    private ProgressBarAsync mProgressbarAsync;
    
    /**
     * Static because the static saveExcelFile() sets it; startEmailIntent() and onPostExecute()
     * read it to choose between the email chooser and the error dialog.
     */
    static boolean successWritingFile;
    static String sExcelFilePath;
    String excelFileName;
    /**
     * File name under which saveExcelFile() writes the workbook and under which startEmailIntent()
     * builds the attachment URI.
     */
    String sFileName;
    /**
     * Sheet names and cell texts are kept static so the static saveExcelFile() can read them;
     * getStringsFromXML() must fill them before the export runs.
     */
    static String sheetName1;
    static String sheetName2;
    static String xlsString1;
    static String xlsString2;
    static String xlsString3;
    static String xlsString4;
    static String xlsString5;
    static String xlsString6;
    static String xlsString7;
    static String xlsString8;
    static String xlsString9;
    static String xlsString10;
    static String xlsString11;
    static String xlsString12;
    static String xlsString13;
    static String xlsString14;
    static String xlsString15;
    static String xlsString16;
    static String xlsString17;
    static String xlsString18;
    static String xlsString19;
    static String xlsString20;
    static String xlsString21;
    static String xlsString22;
    static String xlsString23;
    static String xlsString24;
    static String xlsString25;
    static String xlsString26;
    static String xlsString27;
    static String xlsString28;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Needs the starting intent to carry extras; with no extras, getExtras() returns null and
    	// this line throws.
    	importState = getIntent().getExtras().getString("import_state");
    	extStorPath = Environment.getExternalStorageDirectory().toString();
    	extDownlPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
    	// The storage root is both the start folder and the top level: fill() adds no up entry
    	// there.
    	currentDir = new File(extStorPath);
    	// Runs before the progress dialog and strings below are set up; listing a folder does not
    	// need them.
    	fill(currentDir);
    	// Instanzen:
        myIntent = new Intent(this, Menu_XLS_Import.class);
        // Strings:
        excelFileName = getString(R.string.xlsFileName);
        sFileName = getString(R.string.xlsFileNameExt);
        
        // ProgressDialog anlegen:
     	mProgressDialog = new ProgressDialog(this);
     	mProgressDialog.setTitle(getString(R.string.processDialogGenerateXLSHeader));
     	mProgressDialog.setCancelable(false);
     	mProgressDialog.setIcon(R.drawable.computer_excel_small);
        mProgressDialog.setMessage(getString(R.string.processDialogGenerateXLSMSG));
        // AsyncTask initialisieren:
        mProgressbarAsync = new ProgressBarAsync();
        
        // Strings aus XML-Datei holen:
        getStringsFromXML();
    }
    
    /**
     * The Lollipop branches inside are guarded by a runtime SDK check.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void fill(File f) {
    	// Is null if the folder cannot be listed. The for loop below then throws, and the empty
    	// catch leaves only the up entry in the list.
    	File[]dirs = f.listFiles(); 
    	// Hintergrund des Custom-ActionBars in Abhängigkeit vom jeweiligen Import-Modus wählen:
    	if (importState.equalsIgnoreCase("xls")) {
    		// Green marks the Excel import mode and blue marks the XML mode; the status bar gets
    		// the same colour on Android 5.0 and later.
    		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8BC34A")));
    		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_main_menu) + "</font>"));
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			Window window = getWindow();
    			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    		    window.setStatusBarColor(Color.parseColor("#8BC34A"));
    		}
    	} else if (importState.equalsIgnoreCase("xml")) {
    		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));
    		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_main_menu) + "</font>"));
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
    			Window window = getWindow();
    			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    		    window.setStatusBarColor(Color.parseColor("#33B5E5"));
    		}	
    	}
    	// Diverse Icons und Titel für obere ActionBar:
    	if (f.getAbsolutePath().equals(extStorPath)) {
    		// Whichever title the mode branch set is replaced here, depending on which folder is
    		// shown.
    		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.myFiles) + "</font>"));
    		getSupportActionBar().setIcon(R.drawable.my_directory_icon);
    	} else if (f.getAbsolutePath().equals(extDownlPath)){
    		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + f.getName() + "</font>"));
    		getSupportActionBar().setIcon(R.drawable.directory_icon_dl);
    	} else {
    		setTitle(f.getName());
    		getSupportActionBar().setIcon(R.drawable.directory_icon);
    	}
    	// Es folgen 2 Listen, jeweils für Ordner und Dateien. Danach wird der Inhalt zu einer Liste zusammengefasst:
    	List<FileExplorer_Item> dir = new ArrayList<FileExplorer_Item>();
    	// Folders and files are gathered apart so that, after sorting, all folders come before all
    	// files.
    	List<FileExplorer_Item> fls = new ArrayList<FileExplorer_Item>();
        try {
             // Each entry gets its last-modified time formatted in the device's default date/time
             // style.
             for(File myFile : dirs ) { 
            	 long dateLong = myFile.lastModified();
                 Date lastModDate = new Date(dateLong);
                 DateFormat formater = DateFormat.getDateTimeInstance();
                 String date_modify = formater.format(lastModDate);
                 itemName = myFile.getName();
                 // Bearbeitung Ordner:
                 if (myFile.isDirectory()) {
                	 // Directory names are never empty, so taking the first character cannot fail;
                	 // it is used to hide dot-folders.
                	 String firstChar = myFile.getName().substring(0,1);
                	 File[] fbuf = myFile.listFiles(); // Dateien als Array auflisten
                	 int buf=0;
                	 // listFiles() returns null for a folder that cannot be read, so such a folder
                	 // shows as holding 0 items.
                	 if(fbuf != null) { // Anzahl der enthaltenen Dateien (f) ermitteln
                	 	buf = fbuf.length;
                	 } 
                	 String num_item = String.valueOf(buf);
                	 // Anzahl in String-Format ("1" => "Element", "2" => "Elemente"):
                	 if(buf == 1) { num_item = num_item + " " + getString(R.string.filesSing); } else { num_item = num_item + " " + getString(R.string.filesPlur);}
                	 // The icon string also acts as a type tag: onListItemClick() treats the three
                	 // directory tags as folders and anything else as a file.
                	 String iconName = "directory_icon";
                	 if (itemName.equalsIgnoreCase("download")) { iconName = "directory_icon_dl";}
                	 // Folders whose names start with "." are skipped; files are not filtered this
                	 // way.
                	 if(!firstChar.equals(".")) { // keine Punkte (versteckt)
                		 dir.add(new FileExplorer_Item(myFile.getName(), num_item, date_modify, myFile.getAbsolutePath(), iconName));
                	 }
                 } else {
                	 // Bearbeitung Dateien:
                	 ext = getExtension(itemName);
                	 // Spreadsheets get the Excel icon. Other files get the vocabulary icon when
                	 // their name differs from the app's XML file name by less than 60 percent, as
                	 // scored by matchesInPercent().
                	 String fileIcon = "file_icon";
                	 if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")) { fileIcon = "file_icon_xls"; }
                	 else { if (matchesInPercent(itemName, getString(R.string.xmlFileName)) < 60) { fileIcon = "file_icon_vocs";}	 }
                	 // Files show their size in bytes where folders show their item count.
                	 fls.add(new FileExplorer_Item(myFile.getName(), myFile.length() + " Byte", date_modify, myFile.getAbsolutePath(), fileIcon));
        	 	}
        	} 
    	} catch(Exception e) { }
        // Zusammenfassung von: Ordner und Dateien
        Collections.sort(dir); Collections.sort(fls);
        // Folders first, then files, each in its own sorted order.
        dir.addAll(fls);
        // Wenn nicht beim Basis-Pfad, dann Pfeil Ordner nach oben anlegen:
        if (!f.getAbsolutePath().equals(extStorPath)) {
        	// The up entry goes to index 0 with empty texts and the parent path, so tapping it
        	// lists the parent folder through the folder branch of onListItemClick().
        	dir.add(0, new FileExplorer_Item("", "", "", f.getParent(), "directory_up"));
        }
        // A new adapter is set on each call, which replaces the whole list rather than updating
        // it.
        adapter = new FileExplorer_ArrayAdapter(this, R.layout.file_view, dir);
        setListAdapter(adapter);	
	}
    
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the list built by fill(), including the up entry at 0 when present.
		FileExplorer_Item o = adapter.getItem(position);
		// Only these three icon tags mean "open as folder"; every other entry, the vocabulary icon
		// included, goes to onFileClick().
		if(o.getImage().equalsIgnoreCase("directory_icon") || o.getImage().equalsIgnoreCase("directory_up") || o.getImage().equalsIgnoreCase("directory_icon_dl")){
			currentDir = new File(o.getPath()); // Ansonsten Ordner
			fill(currentDir);
		} else { 
			onFileClick(o);
		}
	}
	
	private void onFileClick(FileExplorer_Item o) {
		String fileDirectory = currentDir.toString();
		String fileName = o.getName();
		// Returns the extension with its dot, e.g. ".xls"; it also sets fileEx for the
		// wrong-format dialog.
		String fileExtension = getFileExt(fileName);
		// Built from the current folder and the name, with "/" as the separator.
		absoluteFilePath = fileDirectory + "/" + fileName; // Absoluter Dateipfad
		// Wenn der Benutzer Vokabeln aus einer Excel-Datei importieren will:
		if (importState.equals("xls")) {
			// The case-insensitive checks accept ".XLS" as well as ".xls".
			if (!fileExtension.equalsIgnoreCase(".xls") && !fileExtension.equalsIgnoreCase(".xlsx")) {
				// Bei falschem Dateiformat (nicht .xls oder .xlsx) wird ein entsprechender Warnhinweis ausgegeben:
				Toast.makeText(this, getString(R.string.noExcelFile), Toast.LENGTH_LONG).show();
			} else { // Äquivalent bei richtigem Format:
				// Only the binary .xls format goes on to the import screen.
				if (fileExtension.equalsIgnoreCase(".xls")) {
					Intent i = new Intent(this, Menu_XLS_Import.class);
					i.putExtra("filePath", absoluteFilePath);
					// The explorer closes at once, so the import screen takes over and no result
					// comes back here.
					startActivityForResult(i, 0); // -> Übergang zu Dateiprozess
					finish();
				} else { // Bei einer xlsx-Datei -> Warnhinweis:
					// A .xlsx file is refused, but its dialog still offers the template export.
					showInvalidExcelExtDialog();
				}
			}
		// Äquivalent für den Import aus XML-Datei:
		} else if (importState.equals("xml")) {
			// In XML mode any file goes on to the import screen without an extension check.
			Intent i = new Intent(this, Menu_XML_Import.class);
			i.putExtra("filePath", absoluteFilePath);
			startActivityForResult(i, 0);
			finish();
		}	
	}
	
	// Dateiendung extrahieren
	private String getFileExt(String fName) {
		// With no dot, lastDot becomes the length and the result is "". Example: "words.xls" has
		// its last dot at 5, giving substring(5, 9) = ".xls".
		int length = fName.length();
		int lastDot = fName.lastIndexOf(".");
		// Ohne Punkt keine Endung:
		if (lastDot < 0) { lastDot = length; }
		fileEx = fName.substring(lastDot, length);
		return fileEx;
	}
	
	// Dateiendung extrahieren
	private String getExtension(String fileName) {
		// Unlike getFileExt(), the result has no dot, e.g. "xls". It also stores the cut position
		// in the dotPos field.
		int nameLEN = fileName.length();
		boolean firstDot = false;
		String tempLetter;
		String extension = "";
		// Without a dot the name has no extension.
		dotPos = nameLEN;
		// Scans from the right and keeps only the first dot found, which is the last dot in the
		// name. Because the loop stops at i = 2, a dot at index 0 is never found, so ".hidden"
		// gives "". Example: "words.xls" finds the dot at i = 6, and chars 6 to 8 give "xls".
		for(int i = nameLEN; i>1; i--) {
			if (fileName.substring(i-1,i).equals(".") && firstDot == false) { 
				dotPos = i;
				firstDot = true;
			}
		}
		// Copies one character at a time from just after the dot to the end; when dotPos equals
		// the length, nothing is copied.
		for (int z = dotPos; z<fileName.length(); z++) {
			tempLetter = fileName.substring(z, z+1);
			extension = extension + tempLetter;
		}
		return extension;
	}
	
	/**
	 * The item has no id, so onOptionsItemSelected() finds it by its title, "info".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		 // ActionBar-Button für Hilfe-Dialog
		 menu.add("info").setIcon(R.drawable.menu_drawer_info).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		 return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This title check must match the string used in onCreateOptionsMenu().
		if ((item.getTitle().toString()).equals("info")) {
			// The Excel help dialog also holds the template export button; the XML help dialog has
			// only OK.
			if (importState.equalsIgnoreCase("xls")) {
				showXLSInfoDialog(); 
			} else if (importState.equalsIgnoreCase("xml")) {
				showXMLInfoDialog(); 
			}
		}
			return true;
	} 
	
	// Strings aus XML-Datei holen:
	private void getStringsFromXML() {
		// Called at the end of onCreate(), so the static fields are filled before any dialog can
		// start the export.
		sheetName1 = getString(R.string.XlsSheet1Name);
		sheetName2 = getString(R.string.XlsSheet2Name);
		xlsString1 = getString(R.string.XLSString1);
		xlsString2 = getString(R.string.XLSString2);
		xlsString3 = getString(R.string.XLSString3);
		xlsString4 = getString(R.string.XLSString4);
		xlsString5 = getString(R.string.XLSString5);
		xlsString6 = getString(R.string.XLSString6);
		xlsString7 = getString(R.string.XLSString7);
		xlsString8 = getString(R.string.XLSString8);
		xlsString9 = getString(R.string.XLSString9);
		xlsString10 = getString(R.string.XLSString10);
		xlsString11 = getString(R.string.XLSString11);
		xlsString12 = getString(R.string.XLSString12);
		xlsString13 = getString(R.string.XLSString13);
		xlsString14 = getString(R.string.XLSString14);
		xlsString15 = getString(R.string.XLSString15);
		xlsString16 = getString(R.string.XLSString16);
		xlsString17 = getString(R.string.XLSString17);
		xlsString18 = getString(R.string.XLSString18);
		xlsString19 = getString(R.string.XLSString19);
		xlsString20 = getString(R.string.XLSString20);
		xlsString21 = getString(R.string.XLSString21);
		xlsString22 = getString(R.string.XLSString22);
		xlsString23 = getString(R.string.XLSString23);
		xlsString24 = getString(R.string.XLSString24);
		xlsString25 = getString(R.string.XLSString25);
		xlsString26 = getString(R.string.XLSString26);
		xlsString27 = getString(R.string.XLSString27);
		xlsString28 = getString(R.string.XLSString28);
	}
	
	// Generierung Excel-Datei als AsyncTask:
	private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> {
		/**
		 * Only calls super; the progress dialog is shown by the button handler before execute().
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Does no work; all the workbook building runs later in onPostExecute(), on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground() returns.
			super.onPostExecute(result);
			// The file is written first because startEmailIntent reads successWritingFile. The
			// dialog is dismissed before finish() so it does not outlive the activity. When
			// nothing was written, the screen stays under the error dialog, with a new task for
			// another try.
			excelMethod();
			// Opens either the email chooser or the error dialog, depending on what excelMethod()
			// stored in successWritingFile.
			startEmailIntent();
			// Once onPostExecute() begins, the progress dialog closes on either path.
			mProgressDialog.dismiss();
			if (successWritingFile)
				finish();
			else
				mProgressbarAsync = new ProgressBarAsync();
		}
			
	}
	
	/**
	 * Passes this activity and the file name from the string resources to the static writer.
	 */
	private void excelMethod() {
		saveExcelFile(this, sFileName);
	}
	
	// Excel-Datei anlegen und Inhalt bzw. Formatierungen definieren:
	private static void saveExcelFile(Context context, String fileName) {
		
		// Prüfen ob Speicherumgebung verfügbar ist, ansonsten: Fehlermeldung
	    if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
	    	// Logs a warning when storage is missing or read-only, then carries on: the canWrite()
	    	// check below decides whether anything is written.
	    	Log.w("FileUtils", "Storage not available or read only");
	    	successWritingFile = false;
	        }
	    // Aufbau des Workbooks
	    successWritingFile = false;
	    // HSSFWorkbook writes the binary .xls format, the only format the Excel import branch
	    // accepts.
	    HSSFWorkbook myWorkbook = new HSSFWorkbook();
	    // Verschiedene Zellstile, Anzeigecouleurs, Schriftarten und -größen einrichten:
	    Font fontHeader = myWorkbook.createFont();
	    // The fonts and styles are built once and shared by many cells; POI keeps them per
	    // workbook.
	    fontHeader.setFontHeightInPoints((short)20);
        fontHeader.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	    Font fontRed = myWorkbook.createFont();
	    fontRed.setFontHeightInPoints((short) 8);
	    fontRed.setItalic(true);
	    fontRed.setColor(IndexedColors.RED.getIndex());
        fontRed.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        Font fontBlue = myWorkbook.createFont();
	    fontBlue.setFontHeightInPoints((short) 8);
	    fontBlue.setItalic(true);
	    fontBlue.setColor(IndexedColors.BLUE_GREY.getIndex());
        fontBlue.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	    Font fontUnderlBold = myWorkbook.createFont();
	    fontUnderlBold.setItalic(true);
	    fontUnderlBold.setColor(IndexedColors.RED.getIndex());
	    fontUnderlBold.setUnderline(HSSFFont.U_SINGLE);
	    Font fontWhite = myWorkbook.createFont();
	    fontWhite.setFontHeightInPoints((short)13);
	    fontWhite.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	    fontWhite.setColor(IndexedColors.WHITE.getIndex());
	    // Grey fill with the large bold font, used for the sheet headers.
	    CellStyle styleGrey = myWorkbook.createCellStyle();
	    styleGrey.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
	    styleGrey.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    styleGrey.setFont(fontHeader);
	    CellStyle styleGreen = myWorkbook.createCellStyle();
	    styleGreen.setFillForegroundColor(IndexedColors.LIGHT_BLUE.getIndex());
	    styleGreen.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    styleGreen.setFont(fontWhite);
	    CellStyle styleViol = myWorkbook.createCellStyle();
	    styleViol.setFillForegroundColor(IndexedColors.BLUE_GREY.getIndex());
	    styleViol.setFillPattern(CellStyle.SOLID_FOREGROUND);
	    styleViol.setFont(fontWhite);
	    CellStyle styleRedFont = myWorkbook.createCellStyle();
	    styleRedFont.setFont(fontRed);
	    CellStyle styleBlueFont = myWorkbook.createCellStyle();
	    styleBlueFont.setFont(fontBlue);
	    CellStyle styleBoldUnderlFont = myWorkbook.createCellStyle();
	    styleBoldUnderlFont.setFont(fontUnderlBold);
	    //Name dem Reiter 1 geben
	    Sheet vocSheet = myWorkbook.createSheet(sheetName1);
	    //Name dem Reiter 2 geben
	    Sheet infoSheet = myWorkbook.createSheet(sheetName2);
	    // Füllvorgang Sheet 1 - Vokabelmatrize:
	    Row headerRow = vocSheet.createRow(0);
	    // Row and cell indexes are zero-based, so createRow(0) is the first spreadsheet row.
	    headerRow.setHeightInPoints(25);
	    // Cells 1 and 2 get the grey style with no value, so the grey header band spans columns A
	    // to C.
	    Cell myVocCell = headerRow.createCell(0);
	    myVocCell.setCellValue(xlsString1);
	    myVocCell.setCellStyle(styleGrey);
	    // Styled blank cells are still needed for the fill to show.
	    myVocCell = headerRow.createCell(1);
	    myVocCell.setCellStyle(styleGrey);
	    myVocCell = headerRow.createCell(2);
	    myVocCell.setCellStyle(styleGrey);
	    // Row index 2 is never created, which leaves a blank row in the sheet.
	    Row row3 = vocSheet.createRow(1);
	    myVocCell = row3.createCell(0);
	    myVocCell.setCellStyle(styleBlueFont);
	    myVocCell.setCellValue(xlsString2);
	    myVocCell.setCellStyle(styleRedFont);
	    myVocCell = row3.createCell(3);
	    myVocCell.setCellValue(xlsString3);
	    myVocCell.setCellStyle(styleBoldUnderlFont);
	    // The coloured cells in columns A and B head the vocabulary columns; column D holds the
	    // help texts.
	    Row row4 = vocSheet.createRow(3);
	    myVocCell = row4.createCell(0);
	    myVocCell.setCellValue(xlsString4);
	    myVocCell.setCellStyle(styleGreen);
	    myVocCell = row4.createCell(1);
	    myVocCell.setCellValue(xlsString5);
	    myVocCell.setCellStyle(styleViol);
	    myVocCell = row4.createCell(3);
	    myVocCell.setCellValue(xlsString6);
	    Row row5 = vocSheet.createRow(4);
	    myVocCell = row5.createCell(3);
	    myVocCell.setCellValue(xlsString7);
	    myVocCell = row5.createCell(4);
	    myVocCell.setCellValue(xlsString8);
	    Row row6 = vocSheet.createRow(5);
	    myVocCell = row6.createCell(3);
	    myVocCell.setCellValue(xlsString9);
	    Row row7 = vocSheet.createRow(6);
	    myVocCell = row7.createCell(3);
	    myVocCell.setCellValue(xlsString10);
	    Row row8 = vocSheet.createRow(8);
	    myVocCell = row8.createCell(3);
	    myVocCell.setCellValue(xlsString11);
	    Row row9 = vocSheet.createRow(9);
	    myVocCell = row9.createCell(3);
	    myVocCell.setCellValue(xlsString12);
	    
	    // POI widths are in 1/256 of a character: 7500 is about 29 characters, 17250 about 67.
	    vocSheet.setColumnWidth(0, 7500);
	    vocSheet.setColumnWidth(1, 7500);
	    vocSheet.setColumnWidth(3, 17250);
	    vocSheet.setColumnWidth(4, 4500);
	    
	    // Füllvorgang Sheet 2 - Infoboard:
	    Row headerRowInfo = infoSheet.createRow(0);
	    // The info sheet repeats the grey header over columns A and B.
	    headerRowInfo.setHeightInPoints(25);
	    Cell myInfoCell = headerRowInfo.createCell(0);
	    myInfoCell.setCellValue(xlsString13);
	    myInfoCell.setCellStyle(styleGrey);
	    // Styled blank cell that extends the grey band to column B.
	    myInfoCell = headerRowInfo.createCell(1);
	    myInfoCell.setCellStyle(styleGrey);
	    // The info texts start at index 2, so index 1 stays empty as a spacer.
	    Row iRow3 = infoSheet.createRow(2);
	    myInfoCell = iRow3.createCell(0);
	    myInfoCell.setCellValue(xlsString14);
	    Row iRow4 = infoSheet.createRow(3);
	    myInfoCell = iRow4.createCell(0);
	    myInfoCell.setCellValue(xlsString15);
	    Row iRow5 = infoSheet.createRow(4);
	    myInfoCell = iRow5.createCell(0);
	    myInfoCell.setCellValue(xlsString16);
	    Row iRow6 = infoSheet.createRow(5);
	    myInfoCell = iRow6.createCell(0);
	    myInfoCell.setCellValue(xlsString17);
	    Row iRow7 = infoSheet.createRow(6);
	    myInfoCell = iRow7.createCell(0);
	    myInfoCell.setCellValue(xlsString18);
	    Row iRow8 = infoSheet.createRow(7);
	    myInfoCell = iRow8.createCell(0);
	    myInfoCell.setCellValue(xlsString19);
	    Row iRow9 = infoSheet.createRow(8);
	    myInfoCell = iRow9.createCell(0);
	    myInfoCell.setCellValue(xlsString20);
	    Row iRow10 = infoSheet.createRow(9);
	    myInfoCell = iRow10.createCell(0);
	    myInfoCell.setCellValue(xlsString21);
	    Row iRow11 = infoSheet.createRow(10);
	    myInfoCell = iRow11.createCell(0);
	    myInfoCell.setCellValue(xlsString22);
	    Row iRow12 = infoSheet.createRow(11);
	    myInfoCell = iRow12.createCell(0);
	    myInfoCell.setCellValue(xlsString23);
	    Row iRow13 = infoSheet.createRow(12);
	    myInfoCell = iRow13.createCell(0);
	    myInfoCell.setCellValue(xlsString24);
	    Row iRow14 = infoSheet.createRow(13);
	    myInfoCell = iRow14.createCell(0);
	    myInfoCell.setCellValue(xlsString25);
	    // Indexes 14 and 16 are skipped to leave spacer rows between blocks.
	    Row iRow16 = infoSheet.createRow(15);
	    myInfoCell = iRow16.createCell(0);
	    myInfoCell.setCellValue(xlsString26);
	    // The last row holds two texts side by side in columns A and B.
	    Row iRow17 = infoSheet.createRow(17);
	    myInfoCell = iRow17.createCell(0);
	    myInfoCell.setCellValue(xlsString27);
	    myInfoCell = iRow17.createCell(1);
	    myInfoCell.setCellValue(xlsString28);
	    
	    // 22000 is about 86 characters, wide enough for the long help lines in column A.
	    infoSheet.setColumnWidth(0, 22000);
	    infoSheet.setColumnWidth(1, 9000);
	    	    
	    // Declared outside the try so the finally block can close it.
	    FileOutputStream outputStream = null;
	    try {
	        // The file goes to the storage root, the same folder the browser opens in.
	        File myFile = Environment.getExternalStorageDirectory();
	        // If the root cannot be written, no file is made and successWritingFile stays false.
	        if (myFile.canWrite()){
	        // Datei schreiben
	        File myExcelFile = new File(myFile, fileName);
	        outputStream = new FileOutputStream(myExcelFile);
	        myWorkbook.write(outputStream);
	        // Set only after write() returns, so any exception leaves it false.
	        successWritingFile = true;
	        }
	        Log.w("FileUtils", "Writing file");
	        } catch (IOException e) {
	        Log.w("FileUtils", "Error writing ", e);
	      } catch (Exception e) {
	        Log.w("FileUtils", "Failed to save file", e);
	      } finally {
	        // A failure while closing is ignored, so it cannot change successWritingFile.
	        try {
	        if (outputStream != null)
	        outputStream.close();
	        } catch (Exception e) { }
	        }
	        }
	
	// Email-Intent mit File-Attachment starten (xls):
	private void startEmailIntent() {
		// Only this branch finishes the activity; the error branch leaves the screen open.
		if (successWritingFile) {
			// The attachment URI is built from a fixed "/sdcard/" prefix plus the resource file
			// name.
			Uri myURI = Uri.parse("file:///sdcard/" + sFileName);
			// ACTION_SEND shown through a chooser lets the user pick the app that sends the file.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.emailXLSTopic));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.emailXLSContent));
			emailIntent.putExtra(Intent.EXTRA_STREAM, myURI);
			// The MIME type is set as plain text, though the attached file is a spreadsheet.
			emailIntent.setType("text/plain");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.emailIntent)));
			finish();
	    } else {
	    	// Dialog bei Fehlschlag erzeugen:
	    	Dialog d = new Dialog(this);
			// A plain Dialog with a centred TextView shows the write error.
			d.setTitle(R.string.advice);
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.errorWriteExcelFile));
			tv.setGravity(Gravity.CENTER);
			d.setContentView(tv);
			d.show();
	    }
	    
	    }
	
	// Prüfen ob Speicherumgebung verfügbar ist:
	public static boolean isExternalStorageAvailable() {
	    // True only for the MEDIA_MOUNTED state.
	    String extStorageState = Environment.getExternalStorageState();
	    // A read-only mount counts as unavailable here.
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	    return true;
	    }
	    return false;
	    }
	
	// Prüfen ob Speicherumgebung nur lesbar ist:
	    public static boolean isExternalStorageReadOnly() {
	    // True only for MEDIA_MOUNTED_READ_ONLY, which saveExcelFile() treats as unusable.
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	    return true;
	    }
	    return false;
	    }
	    
	    /**
	     * Help dialog for Excel mode; its main button starts the template export.
	     */
	    private void showXLSInfoDialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);		
			// Inflated with a null parent, since the dialog provides its own container.
			alertDialog.setView(getLayoutInflater().inflate(R.layout.alertdialogcustom_xls_info, null));
			alertDialog.setPositiveButton(getString(R.string.infoExcelImportButton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The progress dialog is not cancelable, so it stays until
							// onPostExecute() dismisses it.
							mProgressDialog.show();
							// Runs the current task instance. After a successful run the activity
							// closes; after a failed run onPostExecute() has put a new instance
							// here.
							mProgressbarAsync.execute();
							dialog.cancel();
						}
					})
			 // Menu-Button -> kein Export der Excel-Mustertabelle
			.setNegativeButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});						
			AlertDialog alert = alertDialog.create();
			alert.show();		
		}
	    
	    // Warnhinweis, daß die .xlsx-Datei zwar ausgewählt wurde, aber es sich um ein ungültiges Format handelt.
	    // So läßt sich immerhin noch eine Musterdatei exportieren.
	    private void showInvalidExcelExtDialog() {
	    	// fileEx was set by getFileExt() in onFileClick(), so the message names the refused
	    	// extension, e.g. ".xlsx".
	    	String message = getString(R.string.errorFalseExcelExtMsg1) + fileEx + getString(R.string.errorFalseExcelExtMsg2);	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.errorFalseExcelExtTitle));
			builder.setIcon(R.drawable.btn_alert_default);
			builder.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.cancel();
			           }
			       }).setNegativeButton(getString(R.string.infoExcelImportButton),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The same export start as in showXLSInfoDialog(), offered here as the
							// negative button.
							mProgressDialog.show();
							mProgressbarAsync.execute();
							dialog.cancel();
							dialog.cancel();
						}
					});	
			AlertDialog alert = builder.create();
			alert.show();
	    }
	    
	    /**
	     * Help dialog for XML mode, with only an OK button and no export.
	     */
	    private void showXMLInfoDialog() {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setView(getLayoutInflater().inflate(R.layout.alertdialogcustom_xml_info, null));
			// The dialog closes when the button is pressed, so the empty handler is enough.
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//nothing
						}
					});
					alertDialog.show();		
		}   
	    
	    // Levenshtein-Algorithmus zum genauen Abgleichten zweier Strings:
	    public static int matchesInPercent(String s, String t) {
			// Null input is rejected with an exception instead of being treated as empty.
			if (s == null || t == null) { throw new IllegalArgumentException("Strings must not be null"); }
			// n and m are the lengths of s and t.
			int n = s.length(); int m = t.length();
			// For an empty string the other string's length is returned as is, not scaled to a
			// percent.
			if (n == 0) { return m; }
			if (m == 0) { return n; }
			// Only two rows of the edit-distance table are kept, so memory grows with n, not with
			// n times m.
			int p[] = new int[n+1]; // 'previous' cost array, horizontally
			int d[] = new int[n+1]; // cost array, horizontally
			int _d[]; // placeholder to assist in swapping p and d

			// First row: turning the first i characters of s into an empty string takes i
			// deletions.
			for (int i = 0; i<=n; i++) { p[i] = i; }
			int j; // iterates through t
			char t_j; // jth character of t
			int cost; // cost
			// Each pass over a character of t builds the next row; d[0] = j is the cost of
			// building t's first j characters from nothing.
			for (j = 1; j<=m; j++) {
				t_j = t.charAt(j-1); d[0] = j;
				for (int i=1; i<=n; i++) {
					// A substitution costs 0 when the characters match.
					cost = s.charAt(i-1)==t_j ? 0 : 1;
					// minimum of cell to the left+1, to the top+1, diagonally left and up +cost                
					d[i] = Math.min(Math.min(d[i-1]+1, p[i]+1), p[i-1]+cost);
				}
				// copy current distance counts to 'previous row' distance counts
				_d = p; p = d; d = _d;
			}
			// our last action in the above loop was to switch d and p, 
			// so p now actually has the most recent cost counts
			double levNum = p[n];
			// Scales the edit distance by the longer length, so 0 means equal and higher means
			// more different. Example: "cat" and "cut" have distance 1, and 1 / 3 × 100 = 33.3.
			double percent = (levNum / Math.max(s.length(), t.length())) * 100;
	        // The cast truncates, so 33.3 becomes 33; fill() gives the vocabulary icon to scores
	        // below 60.
	        int percentDiff = (int) percent;
	        // Rückgabe des Prozentwertes als int
			return percentDiff;
		}

}
