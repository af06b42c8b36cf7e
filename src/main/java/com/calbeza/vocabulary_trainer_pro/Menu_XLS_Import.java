/*
 * Reads word pairs from the first sheet of the .xls file named by the "filePath" extra, previews
 * them and lets the user pass the filtered pairs to Menu_CreateUnit_XLS_Import_New or delete the
 * file. onCreate shows a progress dialog and starts ProgressBarAsync, whose worker step runs
 * readExcelFile, writeVector2Array and cleanArray in that order. These share the vectors, arrays
 * and counters held as fields. onPostExecute then fills the preview and reveals the alert button
 * when duplicates were dropped. Pairs without letters on both sides, or whose first word repeats
 * an earlier kept one, are left out of the import.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Menu_XLS_Import extends Activity implements View.OnClickListener {

	ImageButton bAlert;
	
	Button bImportFile, bDeleteFile;
	
	File myFile;
	
	TextView txtViewImportData;
	/**
	 * doInBackground reads the file only while this holds "readExcelFile", the only value assigned
	 * to it.
	 */
	String executeState = "readExcelFile";
	
	Context myContext = this;
	
		
	File downloadPath=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	
			
	private ProgressDialog mProgressDialog;
	private ProgressBarAsync mProgressbarAsync;
	
	
	/**
	 * The temp arrays are indexed by pair position and hold null where a pair was dropped; the
	 * other two hold the kept pairs packed together and are what the import button sends on.
	 */
	String [] aTempWord1List, aTempWord2List, aWord1List, aWord2List;
	
	/**
	 * Parts of the alert text; they start empty so that showInvalidVocAlert joins only the parts
	 * it has filled.
	 */
	String errorMsgHeader ="";
	String doubleteHeader ="";
	String doubleteFooter ="";
	String noCharHeader   ="";
	String noCharFooter   ="";
	
	
	/**
	 * Filled in row order by readExcelFile; index i of both lists forms one pair.
	 */
	Vector<String> vWord1List = new Vector<String>();
	Vector<String> vWord2List = new Vector<String>();
	Vector<String> vNoteList  = new Vector<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		 // The theme and the window feature are set before setContentView so that they take
		 // effect.
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	          setTheme(android.R.style.Theme_Dialog);}
		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.menu_xls_import);
		
		 txtViewImportData     = (TextView) findViewById(R.id.xls_text_view);
		 bImportFile = (Button) findViewById(R.id.btnStartXLSImport);
		 bDeleteFile = (Button) findViewById(R.id.btnDeleteXLSFile);
		 bAlert = (ImageButton) findViewById(R.id.btnAlert);
		
		 bImportFile.setOnClickListener(this);
		 bDeleteFile.setOnClickListener(this);
		 bAlert.setOnClickListener(this);
		 
		 // The button stays hidden until setAlertButton finds duplicates.
		 bAlert.setEnabled(false);
		 bAlert.setVisibility(View.GONE);
		 
		
		 bImportFile.getBackground().setColorFilter(0xFF669900, PorterDuff.Mode.MULTIPLY);
		 bDeleteFile.getBackground().setColorFilter(0xFFCC0000, PorterDuff.Mode.MULTIPLY);
		            
		
		 // The launching intent must carry extras with a "filePath" string.
		 Bundle myBundle = getIntent().getExtras();
		 filePath = myBundle.getString("filePath");
		
		  
		 mProgressDialog = new ProgressDialog(this);
	     mProgressDialog.setTitle(getString(R.string.processDialogOpenExcelFileHeader));
	     mProgressDialog.setCancelable(false);
	     mProgressDialog.setIcon(R.drawable.computer_excel_small);
	     mProgressDialog.setMessage(getString(R.string.processDialogCreateIndexCardsMSG));
	     
	     // Cancel closes the dialog and the whole screen.
	     mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    finish();
	                }
	            });
	     // onPostExecute dismisses the dialog when any pair was read.
	     mProgressbarAsync = new ProgressBarAsync();
	     mProgressDialog.show();
	     executeState = "readExcelFile";
	     mProgressbarAsync.execute();
					
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.btnStartXLSImport) :	
			// The activity is finished right after the start, so this screen does not stay behind
			// the import screen.
			Intent i = new Intent(this, Menu_CreateUnit_XLS_Import_New.class);
		    i.putExtra("word1_array", aWord1List);
			i.putExtra("word2_array", aWord2List);
			i.putExtra("kill_app", "false");
			startActivityForResult(i,0);
			finish();
			break;
		case (R.id.btnDeleteXLSFile) :
			showFileDeleteAlert();
			break;
		case (R.id.btnAlert) :
             showInvalidVocAlert();
             break;
		
		}
		
	}
	
	
	String    unitOutputString = "";
	String    vocOutputString  = "";
	String    excelFileName;
	String    filePath = "";
	
	
	String tempVoc = "";
	String vocString = "";
	String sNoLetterString = "";
	String sDoubleteString = "";
	/**
	 * Counters filled by writeVector2Array; iGoodVocCount gives the size of the final arrays and
	 * iDoubletCount the number of dropped duplicates.
	 */
	int iRowCount = 0;
	int iListSize = 0;
	int iWord1Count = 0;
	int iWord2Count = 0;
	int iDoubletCount = 0;
	int iNoLetterCount = 0;
	int iGoodVocCount = 0;
	boolean fileFound = true;
	boolean  bNewName = false;
	String newUnitName = "";
	
	File xlsFile, xlsxFile; 
	
    
    /**
     * HSSF reads only the binary .xls format. The first three rows are treated as headers and
     * skipped. From each later row the first two cells that exist are taken, because cellIterator
     * passes over undefined cells, so these are not always columns A and B. A row with fewer than
     * two cells holds no pair and is passed over.
     */
    private void readExcelFile(){
    	   
    myFile = new File(filePath);
     
     if(myFile.exists()){
       // Any exception ends reading without a message; pairs added before it stay, and when none
       // were added, onPostExecute shows its error text.
       try{
    	FileInputStream  myInputStream  = new FileInputStream(myFile);
        POIFSFileSystem myFileSystem = new POIFSFileSystem(myInputStream);
        HSSFWorkbook myWorkBook      = new HSSFWorkbook(myFileSystem);
        Sheet mySheet                = myWorkBook.getSheetAt(0); 
        Iterator<Row> rowIter         = mySheet.rowIterator();
        // With fewer than three rows, the sheet throws here and the catch below leaves the vectors
        // empty.
        rowIter.next(); // skip line 1
		rowIter.next(); // skip line 2
		rowIter.next(); // skip line 3
        
		while(rowIter.hasNext()){
    	   Row myRow               = rowIter.next();
    	   // At least two physical cells guarantee that both cellIter.next calls below succeed.
    	   if (myRow.getPhysicalNumberOfCells() < 2) continue;
    	   Iterator<Cell> cellIter = myRow.cellIterator();
    	   
           for(int iColumn = 0; iColumn <= 1; iColumn++){
        	   Cell myCell = cellIter.next();
        	   if (iColumn == 0){
        		   vWord1List.addElement(myCell.toString());
        	   	   }
        	   else 
        		 if (iColumn == 1){
        			 vWord2List.addElement(myCell.toString());
        	         
        		 }
        	   
           
           }
 
           
           }
     
 
       } catch (Exception e) {
    	 
       }
     }
}
    
    
    
/**
 * Runs on the UI thread from onPostExecute; only duplicates reveal the button.
 */
private void setAlertButton () {
   if (iDoubletCount > 0) {
	   	  bAlert.setEnabled(true);
		  bAlert.setVisibility(View.VISIBLE);
   			}
}
    
    


/**
 * Uses the shorter list's length, so an unmatched tail is ignored. Example: 10 pairs where pair 4
 * repeats the first word of pair 1 and pair 7 has "123" as its second word gives nulls at indices
 * 3 and 6, iDoubletCount 1, and iGoodVocCount 8 for the final arrays.
 */
private void writeVector2Array(){
	
	
	
	     iListSize = vWord1List.size(); 
    if (vWord1List.size() != vWord2List.size()){
        	if (vWord1List.size() > vWord2List.size())  
        	      {
        		    iListSize = vWord2List.size(); 
        		  }
              }
	
	
	     aTempWord1List = new String[iListSize];
	     aTempWord2List = new String[iListSize];
	     
	     
	     String sWord1 = "";
	     String sWord2 = "";
	  
	     
	     for(int z =0; z < iListSize; z++){
	    	 sWord1 = vWord1List.elementAt(z);
	         sWord2 = vWord2List.elementAt(z);
	    	
	    	// A pair lacking letters on either side is dropped without being counted or listed.
	    	if (hasLetters(sWord1) && hasLetters(sWord2)){
	    		
	    	    if (isUnique(sWord1)){
	    	       aTempWord1List[z] = sWord1;
		           aTempWord2List[z] = sWord2;  
				   iGoodVocCount++;
	    		   }
	    	     else {
	    	    	 iDoubletCount++;
	    	    	 // Only the first 200 duplicates are listed; the 201st adds "..." once, and
	    	    	 // later ones are only counted.
	    	    	 if (iDoubletCount <= 200) {
	    	    	   sDoubleteString += "["+iDoubletCount+"]"+ "\t" + sWord1+ " <--> "+ sWord2 + "\n";
	    	    	   }
	    	    	   else
	    	    		   if (iDoubletCount == 201){
	    	    			   sDoubleteString += "...";
	    	    		   }
	    	    	 
	    	                                 }
	    		}
         }
                     
	     
	      aWord1List = new String[iGoodVocCount];
	      aWord2List = new String[iGoodVocCount];
	     
	
	}

/**
 * Compares against the temp entries kept so far; unfilled slots are null, and equals(null) is
 * false. The match is exact and case-sensitive on untrimmed text, so "cat" and "cat " both count
 * as unique.
 */
private boolean isUnique(String sWord1) {
	boolean isUnigue = true;
	int iLength = aTempWord1List.length;
	
	if (iLength >= 0){
		for (int i = 0; i < iLength; i++){
			if (sWord1.equals(aTempWord1List[i])) {isUnigue = false;}
		}
	}
	return isUnigue;
}




/**
 * True if at least one character is a letter by Character.isLetter, so "12a" passes while "" and
 * "123" fail.
 */
private boolean hasLetters(String stringValue) {
    boolean check = false;
    for (int i = 0; i < stringValue.length(); i++)
        if (Character.isLetter(stringValue.charAt(i))) {
           check = true;
        }

    return check;
}

  
/**
 * Copies the non-null temp entries, trimmed and in order, into the final arrays. The number of
 * non-null entries equals iGoodVocCount, so the final arrays are filled exactly.
 */
private void cleanArray(){
    int z=0;
   
   for (int i=0; i < aTempWord1List.length; i++){
   if (aTempWord1List[i] != null){
      aWord1List[z] = aTempWord1List[i].trim();
 	  aWord2List[z] = aTempWord2List[i].trim(); 
 	  z++;}
   }
}


   
    
    private void showFileDeleteAlert(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alertDeleteFileTitle));
        builder.setMessage(R.string.alertDeleteFileMsg)
        .setCancelable(false)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
               @Override
			public void onClick(DialogInterface dialog, int id) {
				// Deletes the file given by filePath, then closes the screen; No only closes the
				// dialog.
				myFile.delete();
				finish();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    	
    }
    
    private void showInvalidVocAlert(){
         // The alert's count adds iNoLetterCount to the duplicates; the duplicate parts are filled
         // only when iDoubletCount is above zero.
         int iErrSum = iDoubletCount + iNoLetterCount;
         
    	 
    	 if (iDoubletCount > 0) {
    		errorMsgHeader = getString(R.string.AlertXLSImport1)+ String.valueOf(iErrSum) + getString(R.string.AlertXLSImport2);
    	    doubleteHeader = getString(R.string.AlertXLSImport3)+ String.valueOf(iDoubletCount) +getString(R.string.AlertXLSImport4);
    	    doubleteFooter = getString(R.string.AlertXLSImport5);
    		
    		
    	 } 
    	 
    	 String finalAlertMsg = errorMsgHeader + doubleteHeader + sDoubleteString+ doubleteFooter + noCharHeader + sNoLetterString+ noCharFooter;
         
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 		builder.setTitle(getString(R.string.advice));
	 		builder.setMessage(finalAlertMsg)
	 		.setIcon(R.drawable.btn_alert_default)
	 		.setCancelable(true)
	 		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int id) {
	 			}
	 		});

	 AlertDialog alert = builder.create();
	 alert.show();
	 }
    
    /**
     * Previews the raw vectors, duplicates and letterless rows included, numbered from 1; when the
     * sizes differ, the count comes from the second list.
     */
    private void showDataFromFile(){
    	if (vWord1List.size() != vWord2List.size()){
        	if (vWord1List.size() != vWord2List.size()) 
        	      {iListSize = vWord2List.size(); }
              else {iListSize = vWord1List.size();}}
        else {iListSize = vWord1List.size(); }

    	String line;
    	for(int i = 0; i < iListSize; i++){
    		
    	   // At most 300 pairs are shown; after them an end notice is appended once.
    	   if (i >= 300) {
    		   line = "\n\n" + getString(R.string.endOfExcelPrev1)+ "\n=======================\n\n" +getString(R.string.endOfExcelPrev2)+"\n\n";
    		   txtViewImportData.append(line);
    		      break; 	
    		               }
    	   else {
    	            line = "["+String.valueOf(i+1) + "]\t\t\t" +vWord1List.elementAt(i) + " <--> " +vWord2List.elementAt(i) + "\n";
                    txtViewImportData.append(line);
    	        }
    	
    }
}



	
/**
 * doInBackground runs off the UI thread and touches only the vectors, arrays and counters;
 * onPostExecute runs on the UI thread and updates the views.
 */
private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> 
			{	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				}
				
			@Override
			protected Void doInBackground(Void... params) {	
							  
				if (executeState.equals("readExcelFile")) readExcelFile();					
				// The arrays are built only when something was read; otherwise they stay null and
				// onPostExecute disables the import button.
				if (vWord1List.size() > 0) {
					
					writeVector2Array();
					 cleanArray();
				}
				return null;
		  } 
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
					
					if  (vWord1List.size() > 0){
						  mProgressDialog.dismiss();
						  showDataFromFile();
						  setAlertButton();
						 }
					        
					else {
						bImportFile.setEnabled(false);
						txtViewImportData.setText(getString(R.string.aERRReadXLS1)+getString(R.string.aERRReadXLS2));
					}
			}
		}
}
