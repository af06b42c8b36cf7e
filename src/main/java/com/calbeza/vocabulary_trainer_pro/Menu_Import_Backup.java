/*
 * Shows the contents of a vocabulary backup XML file from external storage and, on request,
 * imports it into the unit and vocabulary databases. onCreate parses the file once and lists each
 * unit's name, language, count and word pairs in the text view. The import button runs
 * ProgressBarAsync, which parses the file again and writes each unit through writeToUnitDB and
 * each pair through writeToVocDB. Both passes read the "item" elements in document order and give
 * each unit the next run of items, as many as its count attribute says, by advancing the shared
 * iRowCount cursor. The delete button asks for confirmation, then removes the file and closes the
 * screen.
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

public class Menu_Import_Backup extends Activity implements View.OnClickListener{

	TextView textView;
	Button  bImportFile, bDeleteFile;
	
	//*****************
	// XML
	//******************
	
	  Context context;
	  /**
	   * These XML fields are filled by the background import; onCreate declares local variables
	   * with the same names, so its parse leaves these fields untouched.
	   */
	  Document myDoc;
	  DocumentBuilderFactory dbFactory;
	  DocumentBuilder dBuilder;
	  /**
	   * Flat lists of every unit and every item in the document; items are matched to units only
	   * by their position in vocNodeList.
	   */
	  NodeList unitNodeList, vocNodeList;
	  Node unitNode, vocNode;
	  Element unitElement, vocElement;
	  
	  String[] countArray, unitArray, langArray;
	  
	  /**
	   * hLang is chosen from the locale in onCreate, and sImportString is passed to writeToUnitDB
	   * as the creation date.
	   */
	  String unitName, fLang, hLang, sCount, sImportString, errString;
	  int iCount;
	
	  String unitOutputString = "";
   	  String vocOutputString = "";
	  
	  File filePath = Environment.getExternalStorageDirectory();
	  File xmlFile;
	    
	  String fileName = "", tempVoc = "", vocString = "";
	  /**
	   * Index in vocNodeList of the current unit's first item; it keeps rising across units and is
	   * reset to 0 at the end of onCreate so the import starts again at the first item.
	   */
	  int iRowCount = 0;
	  
	  /**
	   * Cleared when the background import throws; onPostExecute then keeps the screen open.
	   */
	  boolean fileFound = true;
	  /**
	   * Set by writeToUnitDB when a unit name is already taken, then read by writeToVocDB so the
	   * vocabulary goes under the renamed unit; doInBackground resets bNewName for each unit.
	   */
	  boolean bNewName = false;
	  String newUnitName = "";
	//*****************
	// DB
	//*****************
	SQL_Handle_DBUnit sqlUnitHelper;
	SQL_Handle_DBVocData sqlVocHelper;

	//*****************
	// Progress Bar
	//*****************
	private ProgressDialog mProgressDialog;
	private ProgressBarAsync  mProgressbarAsync;

	
	Toast toast;
	
	public void onCreate(Bundle savedInstanceState) {
		
	// Older devices get the dialog theme, which is set before super.onCreate so that it applies to
	// the window.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	setTheme(android.R.style.Theme_Dialog);
	}
	
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    			    
	    setContentView(R.layout.menu_import_backup);
	    
	      // create button objects
	      textView = (TextView)findViewById(R.id.xml_text_view);
	      
	      bImportFile = (Button) findViewById(R.id.btnStartXMLImport);
	      bDeleteFile = (Button) findViewById(R.id.btnDeleteXMLFile);
		  
	      bImportFile.setOnClickListener(this);
	      bDeleteFile.setOnClickListener(this);
	      
	      sImportString = getString(R.string.imported);
	      errString = getString(R.string.errorOnLoadingXML);
	      
		  //Button Colors
			
		  bImportFile.getBackground().setColorFilter(0xFF669900, PorterDuff.Mode.MULTIPLY);
		  // MULTIPLY tints the default button background instead of replacing it.
		  bDeleteFile.getBackground().setColorFilter(0xFFCC0000, PorterDuff.Mode.MULTIPLY);
	   			  
		  //the SQLDatabases
		  sqlUnitHelper = new SQL_Handle_DBUnit(Menu_Import_Backup.this); 
		  sqlVocHelper = new SQL_Handle_DBVocData(Menu_Import_Backup.this);
		  
		  // Create the Processbar
		  mProgressDialog = new ProgressDialog(this);
		  mProgressbarAsync = new ProgressBarAsync();
		  mProgressDialog.setTitle(getString(R.string.processDialogXMLImportHeader));
		  // Because the dialog cannot be cancelled, it stays over the buttons until onPostExecute
		  // dismisses it.
		  mProgressDialog.setCancelable(false);
		  mProgressDialog.setIcon(R.drawable.index_cards_small);
		  mProgressDialog.setMessage(getString(R.string.processDialogXLSImportMSG));
	   
		 // the German language tag for the extra language in the unit table
		        
		 if(Locale.getDefault().getLanguage().equals("de")){
			 
			 // Stored as the second language of every imported unit: "ger" for a German locale,
			 // otherwise "uk".
			 hLang="ger";
		 }
		 
		 else{
			 
			 hLang="uk";
		 }
				 
		  // Preview pass only, with no database writes. Any exception, such as a missing file, a
		  // parse error or a non-numeric count, replaces everything appended so far with the error
		  // text.
		  try {
			  // get the file from SDCard
				 
			fileName = getString(R.string.xmlBackupFileName);
			xmlFile = new File(filePath, fileName);
		
			// parse the XML -file
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setExpandEntityReferences(false);
		    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		    Document myDoc = dBuilder.parse(xmlFile);
			// Merges adjacent text nodes, so getValue's first child node holds the whole word.
			myDoc.getDocumentElement().normalize();

			NodeList unitNodeList = myDoc.getElementsByTagName("unit");
			NodeList vocNodeList = myDoc.getElementsByTagName("item");
			                
			// read unit data
			for (int i=0; i < unitNodeList.getLength(); i++){
				
				Node unitNode = unitNodeList.item(i);
		        Element unitElement = (Element) unitNode;
	        
	        	String unitName = unitElement.getAttribute("name");
		        String fLang = unitElement.getAttribute("lang");
		        String sCount = unitElement.getAttribute("count");
		        
		        // remove escape tags from Name e.g &gt; ---> >
		            
		        String escapedString = unitName;
		        // "&amp;" is replaced last so that a literal "&amp;lt;" becomes "&lt;" and not
		        // "<": the earlier "&lt;" pass finds no match in "&amp;lt;".
		        escapedString=escapedString.replaceAll("&quot;", "\"");
		        escapedString=escapedString.replaceAll("&apos;", "'");
		        escapedString=escapedString.replaceAll("&lt;", "<");
		        escapedString=escapedString.replaceAll("&gt;", ">");
		        escapedString=escapedString.replaceAll("&amp;", "&");
		        unitName = escapedString;
		        
		        String outputString1 = getString(R.string.XMLImportInfo1) + unitName + "\n";
		        String outputString2 = getString(R.string.XMLImportInfo2) + fLang + "\n";
				String outputString3 = getString(R.string.XMLImportInfo3) + sCount +"\n\n";
					 
				String outputString4 = "=================\n";
				
				// A missing or non-numeric count attribute throws NumberFormatException here,
				// which ends the preview through the catch below.
				int iCount =Integer.parseInt(sCount);
						
				String unitHelper = outputString1 + outputString4 + outputString2 + outputString3;
				
				unitOutputString = unitOutputString + unitHelper;
				
					textView.append(unitOutputString);
						unitOutputString = "";
					            
					    // read vocabulary
						// iCount  (see above)
						// check for the new unit iRowCount
						iCount = iCount + iRowCount;
					    		
						for (int z=iRowCount; z < iCount;z++){
							    
				            // If the counts add up to more than the number of items, item(z)
				            // returns null and the lookup in getValue throws, which the catch
				            // turns into the error text.
				            Node vocNode = vocNodeList.item(z);
				            Element vocElement = (Element) vocNode;
				            String tempVoc1;
				            String tempVoc2;

					   	    tempVoc1 = getValue("word1", vocElement);
					   		tempVoc2 = getValue("word2", vocElement);
				           
					   		vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";

					   		textView.append(vocString);
					   		vocString = "";
							                    
					   		
					   	iRowCount++;
					      
				        }
			   
				}	
			
			} catch (Exception ex) {
					
				ex.printStackTrace();
					
				textView.setText(errString);
		  }
	  // Runs after both success and failure, so the background task always starts at item 0.
	  iRowCount =0;
	}
	
	  public void onClick(View v) {
 			
			// Check for the clicked button
			switch (v.getId()){
			
				//***Import File button pressed***//			
				case R.id.btnStartXMLImport:
				
					mProgressDialog.show();
					// doInBackground runs on a worker thread, and onPostExecute later dismisses
					// the dialog shown above.
					mProgressbarAsync.execute();
				                        				  
                break;
                    
				//***Delete File button pressed***//		
				case R.id.btnDeleteXMLFile:
				
					
					showFileDeleteAlert();	
				                        				  
                break;
				            
			}
				      
	 }
		
	  /**
	   * Returns the first text child of the first descendant element named tag. If element has no
	   * such descendant, item(0) is null and the chained call throws.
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
		 * Opens and closes the unit helper on every call. If unitName exists, the duplicate suffix
		 * string is appended and bNewName is set. The loop then appends "ff" until the name is
		 * unique, so if both "Food" and "Food"+suffix exist, the unit is stored as
		 * "Food"+suffix+"ff".
		 */
		private void writeToUnitDB (String unitName,String language1, String creationDate, String language2){
			    		    
    		    sqlUnitHelper.open();
    		    
                if (!sqlUnitHelper.isUnitNameUnique(unitName)){
                	
                	newUnitName = unitName + getString(R.string.XMLImportDupUnitName);
                	
                	bNewName = true;
                		
                	}
                	
                	  // This loop also runs when the original name was free; its result is then
                	  // ignored because bNewName stays false.
                	  while(!sqlUnitHelper.isUnitNameUnique(newUnitName)){
                	     	
                		newUnitName = newUnitName + "ff";
               	  }
                	    
                	    if(bNewName == false){
    		    
    		     sqlUnitHelper.createEntry(unitName, creationDate, "",language1, language2);
    		     
                }else{
                	
                	sqlUnitHelper.createEntry(newUnitName, creationDate, "", language1, language2);
                }
                	
			      sqlUnitHelper.close();  
		 }
		 
		
		/**
		 * The unitName argument is used only when no rename happened; otherwise the pair is stored
		 * under newUnitName. The remaining columns are filled with empty strings.
		 */
		private void writeToVocDB (String unitName,String word1, String word2){
			
			  sqlVocHelper.open();
		 
		     if(bNewName == false){
		     
		      sqlVocHelper.createEntry(unitName, word1, word2,"","","","","","","","","","","","","","");
		     }
		     
		      else{
		      
		    	  sqlVocHelper.createEntry(newUnitName, word1, word2,"","","","","","","","","","","","","","");  
		      }
		     
			  sqlVocHelper.close();
			
			}
		
		/**
		 * A Yes deletes the backup and closes the activity; a No only closes the dialog.
		 */
		private void showFileDeleteAlert() {
			
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		    builder.setTitle(getString(R.string.alertDeleteBakFileTitle));
		    builder.setMessage(R.string.alertDeleteBakFileMsg)
		           .setCancelable(false)
		           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   
		            	   // fileName is assigned in onCreate before the parse, so it is set even
		            	   // when the preview failed. The result of delete is not checked.
		            	   File delUnitFile = new File(filePath+"/"+ fileName);
		                   delUnitFile.delete();
		                   finish();
		               }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               
		               }
		           });
		    AlertDialog alert = builder.create();
		    alert.show();

		}

		/**
		 * Performs the real import off the UI thread and keeps its progress in the activity's
		 * fields.
		 */
		private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> {
			
			@Override
			protected void onPreExecute() {
			    super.onPreExecute();
			 }

			@Override
			protected Void doInBackground(Void... params) {
			    
			    try {
			    	
			    	  // parse the XML -file
			    	dbFactory = DocumentBuilderFactory.newInstance();
			    	dbFactory.setExpandEntityReferences(false);
		            dBuilder = dbFactory.newDocumentBuilder();   
			    	// Parses the file again with the same settings as the preview instead of
			    	// reusing that parse.
			    	myDoc = dBuilder.parse(xmlFile);
					myDoc.getDocumentElement().normalize();

					unitNodeList = myDoc.getElementsByTagName("unit");
					vocNodeList = myDoc.getElementsByTagName("item");
					                  
					    for (int i=0; i < unitNodeList.getLength(); i++){
					   
						    unitNode = unitNodeList.item(i);
					        unitElement = (Element) unitNode;
					        
					        // get Unit Name field
					        bNewName = false;
				        	unitName = unitElement.getAttribute("name");
					        fLang = unitElement.getAttribute("lang");
					        sCount = unitElement.getAttribute("count");
					        
					        // Write the Unit Data to the DB
					       
					  //-------------------------------------------------------------------------------------
					        // remove escape tags from Name e.g &gt; ---> >
					            
					        String escapedString = unitName;
					          
					        escapedString=escapedString.replaceAll("&quot;", "\"");
					        escapedString=escapedString.replaceAll("&apos;", "'");
					        escapedString=escapedString.replaceAll("&lt;", "<");
					        escapedString=escapedString.replaceAll("&gt;", ">");
					        escapedString=escapedString.replaceAll("&amp;", "&");
					  //-------------------------------------------------------------------------------------       
					        
					        writeToUnitDB(escapedString, fLang, sImportString, hLang);
					       						        
					        String outputString1 = "\n" + "Name: \t " + escapedString + "\n";
					        String outputString2 = "Language: \t\t" + fLang + "\n";
							String outputString3 = "Word Count: \t" + sCount +"\n\n";
							 
							String outputString4 = "=================\n";
							
							iCount =Integer.parseInt(sCount);
									
							String unitHelper = outputString1 + outputString4 + outputString2 + outputString3;
							
							unitOutputString = unitOutputString + unitHelper;
							
								unitOutputString = "";
							            
							    // read vocabulary
								// iCount  (see above)
								// check for the new unit iRowCount
								
								iCount = iCount + iRowCount;
								     		
							    // Uses the same cursor scheme as the preview in onCreate, relying
							    // on iRowCount having been reset to 0 there.
							    for (int z=iRowCount; z < iCount;z++){
							                    
					  				vocNode = vocNodeList.item(z);
						            vocElement = (Element) vocNode;
						           
						            // Write the Vocab Data to the DB
						            String tempVoc1;
						            String tempVoc2;

							   	    tempVoc1 = getValue("word1", vocElement);
							   		tempVoc2 = getValue("word2", vocElement);
						           					            							                    
						            // The escaped name is passed here, and writeToVocDB switches
						            // to newUnitName when the unit was renamed.
						            writeToVocDB(escapedString, tempVoc1, tempVoc2);
						            
									   		vocString = vocString + " * " + tempVoc1 + " <--> " + tempVoc2 + "\n";
									   		vocString = "";
											                    
									   		
									   	// Advances the cursor past each item, so the next unit's
									   	// range begins where this one ended.
									   	iRowCount++;
									      
								       }
						   
							}	
				
					} catch (Exception ex) {
							
						ex.printStackTrace();
							
						// Any exception stops the import at that point, and the units already
						// written stay in the database.
						fileFound = false;
						// views may only be touched on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								textView.setText(errString);
								bImportFile.setEnabled(false);
							}
						});
					  }
				
			    return null;
			    
			}

			@Override
			protected void onPostExecute(Void result) {
			    super.onPostExecute(result);
			    // Runs on the UI thread once doInBackground returns, after both success and
			    // failure.
			    mProgressDialog.dismiss();
			    // a failed import keeps the screen open with its error
			    if (fileFound)
			    	finish();
			}
			}		
	  
}
