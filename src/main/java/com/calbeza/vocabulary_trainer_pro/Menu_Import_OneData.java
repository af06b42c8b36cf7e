/*
 * Shows a preview of an XML vocabulary file from external storage and, on request, imports it into
 * the unit and word databases, or deletes it. Items are tied to units by position: each unit's
 * count attribute says how many consecutive "item" elements follow for it, and iRowCount walks
 * through them. The preview is built in onCreate, and the import repeats the same parse on a
 * background task that calls writeToUnitDB before writeToVocDB for each unit. That order matters
 * because writeToUnitDB sets bNewName and newUnitName, which writeToVocDB reads. A complete import
 * deletes the file and closes the screen.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Menu_Import_OneData extends Activity implements View.OnClickListener{

	
	String hLang, fLang, unitName, sCount, sImportString, errString;
    String[] unitArray;
	String[] countArray;
	String[] langArray;
	int iCount;
	Element unitElement, vocElement;
	DocumentBuilderFactory dbFactory;
	DocumentBuilder dBuilder;
	Document myDoc;
	NodeList unitNodeList, vocNodeList;
	Node unitNode, vocNode;
	Toast toast;
	SQL_Handle_DBUnit sqlUnitHelper;
	SQL_Handle_DBVocData sqlVocHelper;
	Context context;
	String unitOutputString = "";
	String vocOutputString = "";
	File filePath = Environment.getExternalStorageDirectory();
	File xmlFile;
	String fileName = "";
	String tempVoc = "";
	String vocString = "";
	int iRowCount = 0;
	Button bImportFile, bDeleteFile;
	
	private ProgressDialog mProgressDialog;
	private ProgressBarAsync mProgressbarAsync;
	/**
	 * Cleared only when the background import throws; it then decides both whether the file is
	 * deleted and whether the screen closes.
	 */
	boolean fileFound = true;
	/**
	 * Reset for every unit and set by writeToUnitDB when the name was already taken, so that
	 * unit's words go under newUnitName.
	 */
	boolean bNewName = false;
	String newUnitName = "";


	
	TextView textView;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate for it to apply to this window.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			//mildere dialog theme für Gingerbread
			setTheme(android.R.style.Theme_Dialog);
		}
		
	    // Window features must be requested before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_import_onedata);
		
		
		textView = (TextView) findViewById(R.id.xml_text_view);
		bImportFile = (Button) findViewById(R.id.btnStartXMLImport);
		bDeleteFile = (Button) findViewById(R.id.btnDeleteXMLFile);
		bImportFile.setOnClickListener(this);
		bDeleteFile.setOnClickListener(this);
		sImportString = getString(R.string.imported);
		errString = getString(R.string.errorOnLoadingXML);
		// sprache des systems fals möglich auf deutsch stellen
		if(Locale.getDefault().getLanguage().equals("de")) {
			// Passed as the home language of every unit created by the import.
			hLang = "ger";
		}
		else {
			hLang = "uk";
		}
		bImportFile.getBackground().setColorFilter(0xff669900,PorterDuff.Mode.MULTIPLY);
		bDeleteFile.getBackground().setColorFilter(0xffcc0000,PorterDuff.Mode.MULTIPLY);
		sqlUnitHelper = new SQL_Handle_DBUnit(this);
		sqlVocHelper = new SQL_Handle_DBVocData(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressbarAsync = new ProgressBarAsync();
		mProgressDialog.setTitle(getString(R.string.processDialogXMLImportHeader));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIcon(R.drawable.index_cards_small);
		mProgressDialog.setMessage(getString(R.string.processDialogXLSImportMSG));
		
		
		
		// preview of the file content, nothing is written to the database here
		try {
			fileName = getString(R.string.xmlUpgradeFileName);
			// The same File is later reused by the import task and by the delete dialog.
			xmlFile = new File(filePath, fileName);
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document myDoc = dBuilder.parse(xmlFile);
			myDoc.getDocumentElement().normalize();

			// Both lists are document-wide, so items are matched to units only by their order in
			// the file, not by nesting.
			NodeList unitNodeList = myDoc.getElementsByTagName("unit");
			NodeList vocNodeList = myDoc.getElementsByTagName("item");
			
			for (int i = 0; i < unitNodeList.getLength(); i++) {
				
				Node unitNode = unitNodeList.item(i);
				
				Element unitElement = (Element) unitNode;
	
				String unitName = unitElement.getAttribute("name");
				String fLang = unitElement.getAttribute("lang");
				String sCount = unitElement.getAttribute("count");
				
				// undo the escaping left in the unit name
				String escapedString = unitName;
				
				// "&amp;" is replaced last so that "&amp;lt;" becomes the literal text "&lt;"
				// rather than "<".
				escapedString = escapedString.replaceAll("&quot;","\"");
				escapedString = escapedString.replaceAll("&apos;","'");
				escapedString = escapedString.replaceAll("&lt;","<");
				escapedString = escapedString.replaceAll("&gt;",">");
				escapedString = escapedString.replaceAll("&amp;","&");
			

				String outputString1 = getString(R.string.XMLImportInfo1) + escapedString + "\n";
				String outputString2 = getString(R.string.XMLImportInfo2) + fLang + "\n";
				String outputString3 = getString(R.string.XMLImportInfo3) + sCount + "\n\n";
				String outputString4 = "=================\n";
		
				// A count that is not a number throws and is caught below, so the view shows only
				// the error text.
				int iCount = Integer.parseInt(sCount);
				
		
				String unitHelper = outputString1 + outputString4 + outputString2 + outputString3;
				unitOutputString =  unitOutputString + unitHelper;
				textView.append(unitOutputString);
				unitOutputString = ""; // nach jedem durchlauf output in string leeren

				// item part
				iCount = iCount + iRowCount;
				
				// Example: with counts 3 and 2, the first unit reads items 0 to 2, leaving
				// iRowCount at 3, and the second reads items 3 and 4.
				for (int z = iRowCount; z < iCount; z++) {
					Node vocNode = vocNodeList.item(z);
					Element vocElement = (Element) vocNode;
					
					String tempVoc1 = getValue("word1", vocElement);
					String tempVoc2 = getValue("word2", vocElement);
					
					vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";
					textView.append(vocString);
					vocString = ""; //output string leeren
					iRowCount++; // +1 damit nächste unit anfängt
					}
			}
    }  
    catch (Exception ex) {
    	ex.printStackTrace();
    	textView.setText(errString); 
    }
    // Resets the shared item position so the import pass starts again at item 0 instead of
    // continuing after the preview.
    iRowCount = 0;

}
    

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnStartXMLImport:

			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			mProgressDialog.show();
			mProgressbarAsync.execute();

			break;
			
		case R.id.btnDeleteXMLFile:
			
			showFileDeleteAlert();
				break;
		default:
			break;
		}

	}

	private static String getValue(String tag, Element element) {
	    // Takes the first descendant with the tag; if the tag is absent, item(0) is null and the
	    // call throws into the caller's catch block.
	    NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
	    Node node = nodes.item(0);
	    // An empty element, such as a word without translation, has no text node.
	    return node == null ? "" : node.getNodeValue();
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_import, menu);
		return true;
	}
		

	/**
	 * Writes the data off the UI thread, and its onPostExecute closes the progress dialog.
	 */
	private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> {

		 
	     @Override
	     protected void onPreExecute() { 
	    
	    	 super.onPreExecute(); 
	     }
	 
	 
	 
	     @Override
	     protected Void doInBackground(Void... params) { 
				// parse the file again and write units and words to the database
				try {
					dbFactory = DocumentBuilderFactory.newInstance();
					dBuilder = dbFactory.newDocumentBuilder();
					myDoc = dBuilder.parse(xmlFile);
					myDoc.getDocumentElement().normalize();

					unitNodeList = myDoc.getElementsByTagName("unit");
					vocNodeList = myDoc.getElementsByTagName("item");
					// Mirrors the preview loop but writes to the databases; the text it builds is
					// cleared right away and never shown.
					for (int i = 0; i < unitNodeList.getLength(); i++) {
						
						unitNode = unitNodeList.item(i);
						
						unitElement = (Element) unitNode;
						bNewName = false;
						unitName = unitElement.getAttribute("name");
						fLang = unitElement.getAttribute("lang");
						sCount = unitElement.getAttribute("count");
						
						String escapedString = unitName;
						
						escapedString = escapedString.replaceAll("&quot;","\"");
						escapedString = escapedString.replaceAll("&apos;","'");
						escapedString = escapedString.replaceAll("&lt;","<");
						escapedString = escapedString.replaceAll("&gt;",">");
						escapedString = escapedString.replaceAll("&amp;","&");
						// The third argument receives the "imported" label, which is stored in the
						// unit's date column.
						writeToUnitDB(escapedString,fLang,sImportString,hLang);
						
						
						

						String outputString1 = "\nName: \t " + escapedString + "\n";
						String outputString2 = "Language: \t\t" + fLang + "\n";
						String outputString3 = "Word Count: \t" + sCount + "\n\n";
						String outputString4 = "=================\n";
				
						iCount = Integer.parseInt(sCount);
						
				
						String unitHelper = outputString1 + outputString4 + outputString2 + outputString3;
						unitOutputString =  unitOutputString + unitHelper;
						unitOutputString = ""; // nach jedem durchlauf output in string leeren

						// item part
						iCount = iCount + iRowCount;
						
						// Vocs speichern
						for (int z = iRowCount; z < iCount; z++) {
							vocNode = vocNodeList.item(z);
							vocElement = (Element) vocNode;
							
							String tempVoc1 = getValue("word1", vocElement);
							String tempVoc2 = getValue("word2", vocElement);
							
							// The escaped name is passed, but writeToVocDB swaps in newUnitName
							// when this unit was renamed.
							writeToVocDB(escapedString, tempVoc1, tempVoc2);
							
							vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";
							vocString = ""; //output string leeren
							iRowCount++; // +1 damit nächste unit anfängt
							}
					}
							
							} catch (Exception ex) {
								ex.printStackTrace();
								fileFound = false;
								// views may only be touched on the UI thread
								runOnUiThread(new Runnable() {
									public void run() {
										textView.setText(errString);
										bImportFile.setEnabled(false);
									}
								});
								// Returning here still runs the finally block, which keeps the
								// file because fileFound is false.
								return null;
							}
				    finally {
							// only a complete import removes the file, so a failed one can be imported again
							if (fileFound)
								xmlFile.delete();
						}
			
				  	return null;
		 }
	     
	     
	     @Override
	     protected void onPostExecute(Void result) {
	    	 
	    	 super.onPostExecute(result);
	        mProgressDialog.dismiss();
	        // a failed import keeps the screen open with its error
	        if (fileFound)
	        	finish();
	        
	     }
	}
	

	/**
	 * Each call opens and closes the unit database, so no connection outlives one unit.
	 */
	private void writeToUnitDB (String unitName, String fLanguage, String date, String hLanguage){
		
		
	
		// SQL Unit DB
		sqlUnitHelper.open();
		
		// on a duplicate name use a new one
		if (!sqlUnitHelper.isUnitNameUnique(unitName)) {
			// Example: if "Food" exists, the unit becomes "Food" plus the duplicate suffix, and
			// "ff" is added until no unit has that name.
			newUnitName = unitName + getString(R.string.XMLImportDupUnitName);
			bNewName = true;
		}
		while (!sqlUnitHelper.isUnitNameUnique(newUnitName)) {
			newUnitName = newUnitName + "ff";
		}
		if (!bNewName){
			// Insert into Unit List
			sqlUnitHelper.createEntry(unitName, date, "", fLanguage, hLanguage);
		}
		else{
			sqlUnitHelper.createEntry(newUnitName, date, "", fLanguage, hLanguage);
		}
		sqlUnitHelper.close();
	
	}
	
	/**
	 * Opens and closes the word database for every single word pair.
	 */
	private void writeToVocDB (String unitName, String word1, String word2){
		
		sqlVocHelper.open();
		// Uses the renamed unit when writeToUnitDB had to change the name, so the words stay
		// linked to the unit just created.
		if(bNewName == false){
			sqlVocHelper.createEntry(unitName, word1, word2, "", "", "", "", "", "", "", "", "", "", "", "", "", "");

		}
		else{	
		// speichern
		sqlVocHelper.createEntry(newUnitName, word1, word2, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		}	
		sqlVocHelper.close();
	}
	
	private void showFileDeleteAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.alertDeleteFileTitle2));
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setMessage(R.string.alertDeleteFileMsg2).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					// in case of "yes"  -> delete the file
					// and close the actual activity
			    	File delUnitFile = new File(filePath + "/" + fileName);
			    	// Builds the same path as xmlFile; on "yes" the screen closes without
			    	// importing anything.
			    	delUnitFile.delete();
			    	finish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {
					// in case of "no" -> just close the alert
					dialog.cancel();
				}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
