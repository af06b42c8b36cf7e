/*
 * Adds imported word pairs as vocabulary entries to an existing unit chosen from a spinner.
 * onCreate reads two parallel word arrays from the launching intent, fills the spinner from the
 * unit database and looks for the import file in the Downloads folder. A save click captures the
 * unit name and date, shows a blocking progress dialog and starts a background task. That task
 * inserts each pair not already in the unit and counts the inserts. When it finishes, a toast
 * reports the count and the activity relaunches itself with kill_app "true" so that it closes.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Menu_CreateUnit_XLS_Import_Add extends Activity implements View.OnClickListener {

    ImageButton btnSaveUnit, btnSwitchImportState;
    EditText edtxtNameOfUnit;
    Spinner unitSpinner;
    String[] unitList, word1List, word2List;
    String unitName, sKillApp, currentDate, sLang, fLang, sClickedPos;
    int iClickedPos;

    SQL_Handle_DBUnit sqlCreateUnit;
    SQL_Handle_DBVocData sqlCreateVocs;

    private ProgressDialog mProgressDialog;
    private ProgressBarAsync mProgressbarAsync;
    File myFile;
    String excelFileName;

    /**
     * Built once per instance from the external storage root plus the standard Downloads folder
     * name.
     */
    String downloadDIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;

    /**
     * Incremented on the background thread and read in onPostExecute; it is never reset, so it
     * counts inserts for this instance only.
     */
    int writeCount = 0;
    boolean fileFound = false;
    boolean bxlsFile = false;
    boolean bxlsxFile = false;
    static boolean successWritingFile;
    static boolean bRunDialog = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If Android 3.x or lower use the old Dialog theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTheme(android.R.style.Theme_Dialog);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_create_unit_xls_import_add);

        btnSaveUnit = (ImageButton)findViewById(R.id.bSaveUnit);
        btnSwitchImportState = (ImageButton)findViewById(R.id.bSwitchXLSImportNew);

        edtxtNameOfUnit = (EditText)findViewById(R.id.etNameOfUnit);
        unitSpinner = (Spinner)findViewById(R.id.spinnerUnit);

        btnSaveUnit.setOnClickListener(this);
        btnSwitchImportState.setOnClickListener(this);

        //Create new progress dialog
        mProgressDialog = new ProgressDialog(this);

        //Receive infos from previous activity and save it
        Bundle extras = getIntent().getExtras();
        // Treated as parallel arrays: index i of each forms one pair, and the loop runs over
        // word1List's length, so word2List must be at least that long.
        word1List = extras.getStringArray("word1_array");
        word2List = extras.getStringArray("word2_array");
        // The caller must always supply kill_app, because onCreate calls equals on it without a
        // null check.
        sKillApp = extras.getString("kill_app");

        //Access the units
        SQL_Handle_DBUnit sqlObject = new SQL_Handle_DBUnit(this);
        sqlObject.open();
        // An empty unit list leaves the spinner with no selection, which onClick checks before
        // saving.
        unitList = sqlObject.getUnitList(); //Get a list of all units
        sqlObject.close();

        //Set all existing units in spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, unitList);
        unitSpinner.setAdapter(spinnerArrayAdapter);

        handleFile();

        // An instance relaunched by killActivity still builds its views, then finishes at once
        // here, so the import screen closes after a save.
        if(sKillApp.equals("true")) //kill this activity
            this.finish();
    }

    private void handleFile() {
        try{
            excelFileName = getString(R.string.xlsFileName);
            // The .xls file is preferred; .xlsx is only checked when .xls is missing, and if
            // neither exists myFile stays null.
            File xlsFile = new File(downloadDIR + "/" + excelFileName + ".xls");
            File xlsxFile = new File(downloadDIR + "/" + excelFileName + ".xlsx");

            //check if the .xls file exists in Download directory
            if(xlsFile.exists())
                bxlsFile = true;
            else if(xlsxFile.exists()) //check if the .xlsx file exists in Download directory
                bxlsxFile = true;

            if(bxlsFile == true)
                myFile = new File(downloadDIR + "/" + excelFileName + ".xls");
            else if(bxlsxFile == true)
                myFile = new File(downloadDIR + "/" + excelFileName + ".xlsx");
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSaveUnit:
                // With no unit yet the spinner is empty, and there is nothing to add the words to.
                if(unitSpinner.getSelectedItem() == null)
                    break;
                // The trimmed name is the key for both the uniqueness check and the inserted rows.
                unitName = unitSpinner.getSelectedItem().toString().trim();

                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                // Formatted as two-digit day, two-digit month and four-digit year, separated by
                // dots.
                currentDate = df.format(c.getTime());

                sqlCreateUnit = new SQL_Handle_DBUnit(this);
                sqlCreateVocs = new SQL_Handle_DBVocData(this);

                //Show progressdialog and work on files
                mProgressDialog.setTitle(getString(R.string.processDialogXLSImportHeader));
                // Not cancelable, so the user cannot dismiss it while the background task is still
                // writing.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIcon(R.drawable.computer_excel_small);
                mProgressDialog.setMessage(getString(R.string.processDialogXLSImportMSG));
                mProgressDialog.show();
                mProgressbarAsync = new ProgressBarAsync();
                // An AsyncTask instance can run only once, so each click creates a new one.
                mProgressbarAsync.execute();

                break;
            case R.id.bSwitchXLSImportNew:
                //Switch to import XLS and create new unit
                Intent i = new Intent(this, Menu_CreateUnit_XLS_Import_New.class);
                //Forward arrays
                i.putExtra("word1_array", word1List);
                i.putExtra("word2_array", word2List);
                //Kill app code
                i.putExtra("kill_app", "false");

                this.startActivityForResult(i, 0);
                // The current screen finishes right after starting the other import screen, so the
                // two are not stacked.
                this.finish();

                break;
        }
    }

    private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            //Write in DB
            sqlCreateVocs.open();

            // For example, with three pairs where one first word already exists in the unit, two
            // entries are written and writeCount ends at 2.
            for(int i = 0; i < word1List.length; i++)
            {
                //Check if unique combination to prevent doubles
                if(sqlCreateVocs.checkIfVocIsUnique(unitName, word1List[i]) == true)
                {
                    // Only unit and both words carry data; all other columns are filled with empty
                    // strings.
                    sqlCreateVocs.createEntry(unitName, word1List[i], word2List[i], "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    writeCount++;
                }
            }

            sqlCreateVocs.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // This runs on the UI thread after doInBackground returns, which is where the dialog
            // and toast must be handled.
            mProgressDialog.dismiss();

            String sLength = String.valueOf(writeCount);
            Context context = getApplicationContext();
            // The message joins the insert count, the first text resource, the unit name and the
            // second text resource in that order.
            CharSequence text = sLength + getString(R.string.XLSImportDone1) + unitName + getString(R.string.XLSImportDone2);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            killActivity();
        }
    }

    private void killActivity()
    {
        //restart this activity with CLEAR_TOP and let it finish itself
        Intent ii = new Intent(this, Menu_CreateUnit_XLS_Import_Add.class);
        // With CLEAR_TOP, the activities above this one are closed and the intent is delivered as
        // a fresh start, whose kill_app "true" makes it finish in onCreate.
        ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ii.putExtra("kill_app", "true");
        this.startActivityForResult(ii, 0);
    }
}
