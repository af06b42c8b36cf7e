/*
 * Lets the user switch two vocabulary-test options, ignoring brackets and ignoring case, and keeps
 * them as booleans in the private "startVocTestPrefs" preferences. onCreate loads the stored
 * values into the checkboxes and colors the action bar and, from Lollipop on, the status bar.
 * After that, onCheckedChanged writes each check change straight back under the key of the box
 * that changed.
 */
package com.calbeza.vocabulary_trainer_pro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockActivity;

public class Menu_Voctest_Settings extends SherlockActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	 CheckBox cbIgnoreBrackets, cbIgnoreCase;
	 /**
	  * Hold the values read at startup only; they are not updated when a box changes, so the
	  * preferences hold the current state.
	  */
	 Boolean bIgnoreBrackets, bIgnoreCase;
	 SharedPreferences myPrefs;
     SharedPreferences.Editor myEditor;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu__voctest__settings);
        cbIgnoreBrackets = (CheckBox) findViewById(R.id.cbIgnoreBrackets);
        cbIgnoreCase      = (CheckBox) findViewById(R.id.cbIgnoreCase);
        // The listeners are set before setChecked below, so restoring a stored true fires
        // onCheckedChanged, which writes the same value back.
        cbIgnoreBrackets.setOnCheckedChangeListener(this);
        cbIgnoreCase.setOnCheckedChangeListener(this);
        

        myPrefs = getSharedPreferences("startVocTestPrefs", MODE_PRIVATE);
        // Absent keys, as on first launch, read as false, so both boxes then start unchecked.
        bIgnoreBrackets = myPrefs.getBoolean("cbIgnoreBrackets", false); 
        bIgnoreCase     = myPrefs.getBoolean("cbIgnoreCase", false);
            
        cbIgnoreBrackets.setChecked(bIgnoreBrackets);
        cbIgnoreCase.setChecked(bIgnoreCase);
        
        getSupportActionBar().setIcon(R.drawable.action_settings);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009688"))); 
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_menu_voctest_settings)+ "</font>"));
        getSupportActionBar().setIcon(R.drawable.action_settings);
        // setStatusBarColor exists only from API 21, and the window draws the system bar color
        // only with this flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#009688")); 
        }
	
	}	
	
	@Override
	public void onClick(View v) {
				
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The view id picks which single key is written; commit stores the change synchronously
		// before returning.
		if (buttonView.getId() == R.id.cbIgnoreBrackets){
			myEditor = myPrefs.edit();
			myEditor.putBoolean("cbIgnoreBrackets", isChecked);
			myEditor.commit();
			}	else 	
				if (buttonView.getId() == R.id.cbIgnoreCase){
					myEditor = myPrefs.edit();
					myEditor.putBoolean("cbIgnoreCase", isChecked);
					myEditor.commit();				
					}
			
	}
	
	
}
