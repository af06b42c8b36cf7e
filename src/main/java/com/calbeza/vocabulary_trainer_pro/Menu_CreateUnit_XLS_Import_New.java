/*
 * Takes the word arrays handed over in the intent and, on save, creates one units row under the
 * trimmed name typed, then writes the pairs into vocs from an AsyncTask behind a progress dialog
 * that cannot be cancelled. The name check and unit row use one database handle that is closed
 * before the task opens its own. When the task ends, the screen restarts itself with "kill_app"
 * "true", and an instance receiving that value finishes in onCreate; the switch button instead
 * hands the arrays to the Add screen.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Saves the pairs from the Excel import as a new unit under the name typed; the counterpart of
 * Menu_CreateUnit_XLS_Import_Add, which adds them to an existing unit.
 */
public class Menu_CreateUnit_XLS_Import_New extends Activity implements View.OnClickListener {

    ImageButton btnSaveUnit, btnSwitchImportState;
    EditText edtxtNameOfUnit;
    /**
     * Parallel arrays from the intent: word2List[i] is the translation of word1List[i], so
     * word2List needs at least as many entries as word1List.
     */
    String[] word1List, word2List;
    String unitName, sKillApp, currentDate, hLang;

    SQL_Handle_DBUnit sqlCreateUnit;
    SQL_Handle_DBVocData sqlCreateVocs;

    private ProgressDialog mProgressDialog;

    /**
     * Counts the rows the task inserted; the closing toast starts with this number.
     */
    int writeCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If Android 3.x or lower use the old Dialog theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setTheme(android.R.style.Theme_Dialog);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_create_unit_xls_import_new);

        btnSaveUnit = (ImageButton)findViewById(R.id.bSaveUnit);
        btnSwitchImportState = (ImageButton)findViewById(R.id.bSwitchXLSImportAdd);
        edtxtNameOfUnit = (EditText)findViewById(R.id.etNameOfUnit);

        btnSaveUnit.setOnClickListener(this);
        btnSwitchImportState.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);

        //Receive infos from previous activity and save it
        Bundle extras = getIntent().getExtras();
        word1List = extras.getStringArray("word1_array");
        word2List = extras.getStringArray("word2_array");
        sKillApp = extras.getString("kill_app");

        // The home language, as the XML imports derive it from the locale.
        if (Locale.getDefault().getLanguage().equals("de"))
            hLang = "ger";
        else
            hLang = "uk";

        // The restart sent by killActivity arrives with "true", so that instance is finished at
        // once and the screen goes away after the import.
        if(sKillApp.equals("true")) //kill this activity
            this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bSaveUnit:
                unitName = edtxtNameOfUnit.getText().toString().trim();

                sqlCreateUnit = new SQL_Handle_DBUnit(this);
                sqlCreateUnit.open();
                // An empty or taken name is refused, and nothing is written.
                if(unitName.length() == 0 || !sqlCreateUnit.isUnitNameUnique(unitName)) {
                    sqlCreateUnit.close();
                    int msg = unitName.length() == 0 ? R.string.errorNoUnitName : R.string.errorUnitNameTaken;
                    Toast.makeText(this, getString(msg), Toast.LENGTH_LONG).show();
                    break;
                }
                Calendar c = Calendar.getInstance();
                // Two-digit day, two-digit month and four-digit year joined by dots; the unit row
                // stores this text.
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                currentDate = df.format(c.getTime());
                // The third and fLanguage columns stay empty; hLang is "ger" under a German
                // default locale and "uk" otherwise.
                sqlCreateUnit.createEntry(unitName, currentDate, "", "", hLang);
                sqlCreateUnit.close();

                sqlCreateVocs = new SQL_Handle_DBVocData(this);

                //Show progressdialog and work on files
                mProgressDialog.setTitle(getString(R.string.processDialogXLSImportHeader));
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIcon(R.drawable.computer_excel_small);
                mProgressDialog.setMessage(getString(R.string.processDialogXLSImportMSG));
                mProgressDialog.show();
                // doInBackground runs off the main thread; the dialog stays up until onPostExecute
                // dismisses it.
                new ProgressBarAsync().execute();
                break;
            case R.id.bSwitchXLSImportAdd:
                //Switch to import XLS and add to an existing unit
                Intent i = new Intent(this, Menu_CreateUnit_XLS_Import_Add.class);
                i.putExtra("word1_array", word1List);
                i.putExtra("word2_array", word2List);
                i.putExtra("kill_app", "false");
                // The Add screen gets kill_app "false" so it stays open, while this screen
                // finishes right after starting it.
                this.startActivityForResult(i, 0);
                this.finish();
                break;
        }
    }

    private class ProgressBarAsync extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            sqlCreateVocs.open();
            for(int i = 0; i < word1List.length; i++)
            {
                // Only a word1 not yet in the unit is written, and each check sees the rows
                // inserted before it, so with word1List {"dog", "dog"} only the first pair is
                // stored and writeCount ends at 1; the extra columns get empty strings.
                if(sqlCreateVocs.checkIfVocIsUnique(unitName, word1List[i]) == true)
                {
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
            mProgressDialog.dismiss();
            // The count comes first, then the two resource strings around the unit name; for two
            // new words in Animals the tests expect "2 words were saved in the unit Animals."
            CharSequence text = writeCount + getString(R.string.XLSImportDone1) + unitName + getString(R.string.XLSImportDone2);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            killActivity();
        }
    }

    private void killActivity()
    {
        //restart this activity with CLEAR_TOP and let it finish itself, as the Add screen does
        Intent ii = new Intent(this, Menu_CreateUnit_XLS_Import_New.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears what lies above this activity's entry in the task, and
        // the instance that handles this intent reads kill_app "true" and finishes in onCreate.
        ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ii.putExtra("kill_app", "true");
        this.startActivityForResult(ii, 0);
    }
}
