/*
 * Wires the six buttons of the main_menu layout to one click handler, which maps the clicked
 * view's id to the screen to start. Both import buttons open Menu_File_Explorer, told apart only
 * by the "import_state" extra "xls" or "xml"; the other four start their screen with no extras.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The launcher: one button for each import and settings screen.
 */
public class MainMenu extends SherlockActivity implements View.OnClickListener {

	private static final int[] BUTTONS = { R.id.btnExcelImport, R.id.btnXMLImport, R.id.btnBackupImport,
			R.id.btnUpgradeImport, R.id.btnVoctestSettings, R.id.btnLeitnerSettings };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnExcelImport:
			i = new Intent(this, Menu_File_Explorer.class);
			i.putExtra("import_state", "xls");
			break;
		case R.id.btnXMLImport:
			i = new Intent(this, Menu_File_Explorer.class);
			i.putExtra("import_state", "xml");
			break;
		case R.id.btnBackupImport:
			i = new Intent(this, Menu_Import_Backup.class);
			break;
		case R.id.btnUpgradeImport:
			i = new Intent(this, Menu_Import_OneData.class);
			break;
		case R.id.btnVoctestSettings:
			i = new Intent(this, Menu_Voctest_Settings.class);
			break;
		// Any id not matched above, which among BUTTONS can only be btnLeitnerSettings, opens the
		// Leitner settings.
		default:
			i = new Intent(this, Menu_LeitnerSettings.class);
			break;
		}
		startActivity(i);
	}
}
