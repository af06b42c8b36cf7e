/*
 * Checks the start screen and the two settings screens under Robolectric. The MainMenu test clicks
 * each button of one activity in turn and takes each started intent from the shadow's queue. The
 * settings tests click a control, read the SharedPreferences file directly, then build a second
 * instance to see the stored value shown again.
 */
package com.calbeza.vocabulary_trainer_pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen and the two settings screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void eachMainMenuButtonStartsItsScreen() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		int[] buttons = { R.id.btnExcelImport, R.id.btnXMLImport, R.id.btnBackupImport,
				R.id.btnUpgradeImport, R.id.btnVoctestSettings, R.id.btnLeitnerSettings };
		Class<?>[] screens = { Menu_File_Explorer.class, Menu_File_Explorer.class, Menu_Import_Backup.class,
				Menu_Import_OneData.class, Menu_Voctest_Settings.class, Menu_LeitnerSettings.class };
		// getStringExtra returns null for an absent extra, so the nulls assert that only the two
		// file-explorer intents carry import_state.
		String[] states = { "xls", "xml", null, null, null, null };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees its own
			// button's intent.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(states[i], started.getStringExtra("import_state"));
		}
	}

	@Test
	public void vocTestSettingsAreStoredAndShownAgain() {
		Menu_Voctest_Settings first = Robolectric.buildActivity(Menu_Voctest_Settings.class).setup().get();
		((CheckBox) first.findViewById(R.id.cbIgnoreCase)).performClick();
		assertTrue(first.getSharedPreferences("startVocTestPrefs", Context.MODE_PRIVATE).getBoolean("cbIgnoreCase", false));

		// Preferences outlive the first instance within the test, so a fresh screen must restore
		// the checkbox from them; the untouched cbIgnoreBrackets stays off.
		Menu_Voctest_Settings again = Robolectric.buildActivity(Menu_Voctest_Settings.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.cbIgnoreCase)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cbIgnoreBrackets)).isChecked());
	}

	@Test
	public void leitnerSettingIsStoredByTheRadioClickAndShownAgain() {
		Menu_LeitnerSettings first = Robolectric.buildActivity(Menu_LeitnerSettings.class).setup().get();
		// Box 1 is checked before anything is stored.
		assertTrue(((RadioButton) first.findViewById(R.id.radioBox1)).isChecked());
		((RadioButton) first.findViewById(R.id.radioBoxBefore)).performClick();
		// Mode 0 is MODE_PRIVATE; the fallback true makes a missing key fail the check.
		assertFalse(first.getSharedPreferences("LeitnerPrefs", 0).getBoolean("MoveToBox1", true));

		Menu_LeitnerSettings again = Robolectric.buildActivity(Menu_LeitnerSettings.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.radioBoxBefore)).isChecked());
	}
}
