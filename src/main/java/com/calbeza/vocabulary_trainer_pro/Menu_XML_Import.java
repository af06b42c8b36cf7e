/*
 * Previews a vocabulary XML file and imports it into the unit and word databases. onCreate parses
 * the file at the path passed in the launching intent and lists each unit's name, language, count
 * and word pairs in the text view. The import button starts a background task that parses the file
 * again and writes each unit and its words through the two SQL helpers. Units and words are linked
 * only by order: each unit's count attribute says how many of the following item elements belong
 * to it, tracked by the shared iRowCount offset.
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

@SuppressWarnings("deprecation")
public class Menu_XML_Import extends Activity implements View.OnClickListener {
	
	/**
	 * Parse objects and per-unit values filled by the background import; the preview in onCreate
	 * uses locals of the same names instead.
	 */
	File xmlFile;
    DocumentBuilderFactory dbFactory;
    DocumentBuilder dBuilder;
    Document myDoc;
    NodeList unitNodeList, vocNodeList;
    Node unitNode, vocNode;
    Element unitElement, vocElement;
    
    Button bImportFile, bDeleteFile;
    TextView textView;
    /**
     * hLang is the home-language code stored with every imported unit, and sImportString is passed
     * as the unit's date value.
     */
    String filePath, fileName, unitName, fLang, hLang, sCount, sImportString, errString;
    int iCount;
    
    String unitOutputString = "";
    String vocOutputString = "";
    
    File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    
    String tempVoc = "";
    String vocString = "";
    /**
     * Index of the next item element in the flat item list, advanced by one per word read, so
     * after a unit is read it points at the first item of the next unit.
     */
    int iRowCount = 0;
    /**
     * Cleared only when the import throws; the success toast and closing the screen both depend on
     * it.
     */
    boolean fileFound = true;
    /**
     * Set by writeToUnitDB when the unit name already exists, so writeToVocDB files the words
     * under newUnitName instead of the name from the file.
     */
    boolean bNewName = false;
    String newUnitName = "";
    
    private ProgressDialog mProgressDialog;
	private ProgressBarAsync mProgressbarAsync;

	SQL_Handle_DBUnit sqlUnitHelper;
	SQL_Handle_DBVocData sqlVocHelper;
	
	Context context;
	Toast toast;
	
	String[] langArray;
	String[] unitArray;
	String[] countArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set custom theme for Dialog (Api < 14)
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    		setTheme(android.R.style.Theme_Dialog);
				
		// Must run before setContentView, because feature requests are refused once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_xml_import);
		
		// The launching intent has to carry the file path under "filePath".
		Bundle extras = getIntent().getExtras();
    	filePath = extras.getString("filePath");
    	
		textView = (TextView) findViewById(R.id.xml_text_view);
		
		bImportFile = (Button) findViewById(R.id.btnStartXMLImport);
		bDeleteFile = (Button) findViewById(R.id.btnDeleteXMLFile);
		
		bImportFile.setOnClickListener(this);	
		bDeleteFile.setOnClickListener(this);	
		
		sImportString = getString(R.string.imported);
		errString = getString(R.string.errorOnLoadingXML);
		
		// A German default locale stores units with home language "ger", and every other locale
		// uses "uk".
		if (Locale.getDefault().getLanguage().equals("de"))
			hLang = "ger";
		else
			hLang = "uk";
		
		bImportFile.getBackground().setColorFilter(0xFF669900, PorterDuff.Mode.MULTIPLY);		
		bDeleteFile.getBackground().setColorFilter(0xFFCC0000, PorterDuff.Mode.MULTIPLY);
		
		sqlUnitHelper = new SQL_Handle_DBUnit(this);
		sqlVocHelper = new SQL_Handle_DBVocData(this);
		
		// Not cancelable, so the user cannot dismiss it while the background task is still
		// writing.
		mProgressDialog = new ProgressDialog(this);
    	mProgressbarAsync = new ProgressBarAsync();
    	mProgressDialog.setTitle(getString(R.string.processDialogXMLImportHeader));
    	mProgressDialog.setCancelable(false);
    	mProgressDialog.setIcon(R.drawable.index_cards_small);
        mProgressDialog.setMessage(getString(R.string.processDialogXLSImportMSG));
        
        context = getApplicationContext();
		CharSequence text = getString(R.string.fileImportSuccess);
		int duration = Toast.LENGTH_LONG;
		toast = Toast.makeText(context, text, duration);
    	
		
		try{  
            xmlFile = new File(filePath);
            
            // Generate the Element, Node and Document objects for parsing the XMLFile
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // These locals shadow the fields of the same names, so the preview leaves the fields
            // untouched and the import parses the file again.
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document myDoc = dBuilder.parse(xmlFile);
            myDoc.getDocumentElement().normalize();
            
            // getElementsByTagName searches the whole document, so the item elements form one list
            // in document order, regardless of which unit encloses them.
            NodeList unitNodeList = myDoc.getElementsByTagName("unit");       
            NodeList vocNodeList = myDoc.getElementsByTagName("item");
            
            // Iterate until end of nodeList has been reached
            // To keep track of the vocabularies, add the length of the current processed node to the old one
            
            for (int i = 0; i < unitNodeList.getLength(); i++){
            	 
                Node unitNode = unitNodeList.item(i);
                Element unitElement = (Element) unitNode;
                String unitName = unitElement.getAttribute("name");
                String fLang = unitElement.getAttribute("lang");
                String sCount = unitElement.getAttribute("count");

                
                // The parser already decodes entities in attributes, so these replacements undo a
                // second level of escaping in the name. Replacing &amp; last keeps "&amp;lt;" as
                // the literal text "&lt;" rather than turning it into "<".
                unitName = unitName.replaceAll("&quot;", "\"");
                unitName = unitName.replaceAll("&apos;", "'");
                unitName = unitName.replaceAll("&lt;", "<");
                unitName = unitName.replaceAll("&gt;", ">");
                unitName = unitName.replaceAll("&amp;", "&");
                
                String outputString = "";
                String outputString1 = getString(R.string.XMLImportInfo1) + unitName + "\n";
                String outputString2 = getString(R.string.XMLImportInfo2) + fLang + "\n";
                String outputString3 = getString(R.string.XMLImportInfo3) + sCount + "\n\n";
                String outputString4 = "=================\n";
                // A missing or non-numeric count throws here and lands in the catch, which
                // replaces the preview with the error text.
                int iCount =  Integer.parseInt(sCount);
                outputString = outputString1 + outputString4 + outputString2 + outputString3;
                
                unitOutputString = unitOutputString + outputString;
                 
                textView.append(unitOutputString);
                unitOutputString = "";
	            	
	            // Turns the count into an end index: with counts 3 and 2, the first unit reads
	            // items 0 to 2 and leaves iRowCount at 3, and the second reads items 3 and 4.
	            iCount = iCount + iRowCount;
	            
	            // If the counts add up to more than the items present, item(z) returns null and
	            // getValue throws, which the catch reports as a loading error.
	            for (int z = iRowCount; z< iCount ; z++ ){	
	            	Node vocNode = vocNodeList.item(z);
		            Element vocElement = (Element) vocNode;
		            String tempVoc1 = getValue("word1", vocElement);
		            String tempVoc2 = getValue("word2", vocElement);
		            
		            // Built and then cleared, so each append adds exactly one word line.
		            vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";
		            textView.append(vocString);

		            vocString ="";
	
		            iRowCount = iRowCount + 1;
	            }
            }
                
        } catch (Exception ex){
        	ex.printStackTrace();
        	
        	textView.setText(errString);
        }
		// Reset so the background import starts again from the first item.
		iRowCount = 0;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()){
		case R.id.btnStartXMLImport:
			mProgressDialog.show();
        	// The parse and the database writes run off the UI thread while the dialog blocks
        	// input.
        	mProgressbarAsync.execute();
			break;
		case R.id.btnDeleteXMLFile:
			showFileDeleteAlert();
			break;
		}
	}
	
	/**
	 * Reads the text of the first descendant element named tag. A missing tag makes item(0) null
	 * and throws, which the callers' catch blocks report as a load error.
	 */
	private static String getValue(String tag, Element element) {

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
	 * Must run before writeToVocDB for the same unit, since it sets bNewName and newUnitName,
	 * which the word writes rely on.
	 */
	private void writeToUnitDB(String unitName, String fLanguage, String date, String hLanguage){
		sqlUnitHelper.open();
		 
		if (!sqlUnitHelper.isUnitNameUnique(unitName)){
			// Example: if "Animals" already exists, the unit becomes "Animals" plus the duplicate
			// suffix, and the loop below appends "ff" until the helper reports the name unique.
			newUnitName = unitName + getString(R.string.XMLImportDupUnitName);
	    	bNewName = true;
		}
		while (!sqlUnitHelper.isUnitNameUnique(newUnitName)){
			newUnitName = newUnitName + "ff";
		}	
	
		if (!bNewName){
			sqlUnitHelper.createEntry(unitName,date,"",fLanguage,hLanguage);
	    }
	    else{	
	    	sqlUnitHelper.createEntry(newUnitName,date,"",fLanguage,hLanguage);
	    }
	    	    
		sqlUnitHelper.close();
	}
	
	/**
	 * Opens and closes the database for each word. The unit name used follows bNewName as the
	 * latest writeToUnitDB call left it.
	 */
	private void writeToVocDB(String unitName, String word1, String word2){
		sqlVocHelper.open();
		
		 if (!bNewName){
			// Only the unit and the two words are filled; every other column gets an empty string.
			sqlVocHelper.createEntry(unitName, word1, word2, "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		 }
		 else{
			sqlVocHelper.createEntry(newUnitName, word1, word2, "", "", "", "", "", "", "", "", "", "", "", "", "", ""); 
		 }
		 sqlVocHelper.close();
	}
	
	private void showFileDeleteAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertDeleteFileTitle));
		// Not cancelable, so the user must answer yes or no.
		builder.setMessage(R.string.alertDeleteFileMsg)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// Delete the XML file that was opened for import
					if (xmlFile != null) {
						xmlFile.delete();
					}
					
					// Closes the screen whatever delete returned.
					finish();
				}
			})
			.setNegativeButton(R.string.no,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Runs the actual import. One instance is created in onCreate and started by the import
	 * button.
	 */
	private class ProgressBarAsync extends AsyncTask<Void, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{  
	        	
	            dbFactory = DocumentBuilderFactory.newInstance();
	            dBuilder = dbFactory.newDocumentBuilder();
	            myDoc = dBuilder.parse(xmlFile);
	            myDoc.getDocumentElement().normalize();
	            
	            unitNodeList = myDoc.getElementsByTagName("unit");       
	            vocNodeList = myDoc.getElementsByTagName("item");
	            
	            for (int i = 0; i < unitNodeList.getLength(); i++){
	            	 
	                unitNode = unitNodeList.item(i);
	                unitElement = (Element) unitNode;
	                // Reset per unit so that a rename forced on an earlier unit does not redirect
	                // the words of later units.
	                bNewName = false;
	                
	                unitName = unitElement.getAttribute("name");
	                fLang = unitElement.getAttribute("lang");
	                sCount = unitElement.getAttribute("count");
	                
	                unitName = unitName.replaceAll("&quot;", "\"");
	                unitName = unitName.replaceAll("&apos;", "'");
	                unitName = unitName.replaceAll("&lt;", "<");
	                unitName = unitName.replaceAll("&gt;", ">");
	                unitName = unitName.replaceAll("&amp;", "&");
	                
	                // Written before this unit's words, so the possibly renamed unit exists before
	                // any word refers to it.
	                writeToUnitDB(unitName, fLang, sImportString, hLang);
	                
	                String outputString = "";
	                String outputString1 = "\nName: \t " + unitName + "\n";
	                String outputString2 = "Language: \t\t" + fLang + "\n";
	                String outputString3 = "Word Count: \t" + sCount + "\n\n";
	                String outputString4 = "=================\n";
	                iCount =  Integer.parseInt(sCount);
	                outputString = outputString1 + outputString4 + outputString2 + outputString3;
	                unitOutputString = unitOutputString + outputString;
	                unitOutputString = "";    	
		            // Same end-index arithmetic as the preview, starting from the iRowCount that
		            // onCreate reset to zero.
		            iCount = iCount + iRowCount;
		            
		            for (int z = iRowCount; z< iCount ; z++ ){	
		            	vocNode = vocNodeList.item(z);
			            vocElement = (Element) vocNode;
			            String tempVoc1 = getValue("word1", vocElement);
			            String tempVoc2 = getValue("word2", vocElement);
			            
			            writeToVocDB(unitName, tempVoc1, tempVoc2);
			            
			            vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";
			            vocString ="";
		
			            iRowCount = iRowCount + 1;
		            }
	            }
	                
	        } catch (Exception ex){
	        	ex.printStackTrace();
	        	// On failure the import button is disabled and the error text replaces the
	        	// preview.
	        	fileFound = false;
	        	// views may only be touched on the UI thread
	        	runOnUiThread(new Runnable() {
	        		public void run() {
	        			textView.setText(errString);
	        			bImportFile.setEnabled(false);
	        		}
	        	});
	        }
	        finally{
	        	// Runs after both success and failure, so the toast needs the flag to appear only
	        	// when nothing threw.
	        	if (fileFound)
	        		toast.show();
	        }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground returns, so the dialog is dismissed in
			// both outcomes.
			mProgressDialog.dismiss();
			// a failed import keeps the screen open with its error
			if (fileFound)
				finish();
		}
		
	}

	
}
