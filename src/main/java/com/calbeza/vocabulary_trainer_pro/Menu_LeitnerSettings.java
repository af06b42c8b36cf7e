/*
 * Settings screen for one Leitner option: whether a wrongly answered card moves back to box 1 or
 * to the box before. The choice is kept as the boolean "MoveToBox1" in the private "LeitnerPrefs"
 * file. onCreate checks the matching radio button, defaulting to box 1 when nothing is stored, and
 * onRadioButtonClicked saves each new choice at once.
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
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockActivity;

public class Menu_LeitnerSettings extends SherlockActivity implements
		View.OnClickListener {

	SharedPreferences leitnerPrefs;
	SharedPreferences.Editor myEditor;
	RadioButton radioBox1, radioBoxBefore;
	Boolean moveToBox1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu__leitner__settings);

		radioBox1 = (RadioButton) findViewById(R.id.radioBox1);
		radioBoxBefore = (RadioButton) findViewById(R.id.radioBoxBefore);
		
		leitnerPrefs = getSharedPreferences("LeitnerPrefs", MODE_PRIVATE);
		// Defaults to true, so box 1 is selected until the user picks the other option.
		moveToBox1 = leitnerPrefs.getBoolean("MoveToBox1", true);
		//// Layout changes for lollipop
		getSupportActionBar().setIcon(R.drawable.display_settings_light);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#009688")));
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.title_activity_menu_leitner_settings) + "</font>"));
		// Status bar colouring needs the Lollipop window API, so it is skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.parseColor("#009688"));

		    
		    
		}
		//// Layout changes for lollipop  - finish
		if(moveToBox1){
			radioBox1.setChecked(true);
		}
		else{
			radioBoxBefore.setChecked(true);
		}
				
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Called with the clicked radio button, and its id selects the value to store.
	 */
	public void onRadioButtonClicked(View view) {
	    myEditor = leitnerPrefs.edit();

	    // Check which radio button was clicked
	    switch(view.getId()) {
	        case R.id.radioBox1:

	        	myEditor.putBoolean("MoveToBox1", true);
	        	// commit writes synchronously, so the setting is saved before this method returns.
	        	myEditor.commit();
	            break;
	        case R.id.radioBoxBefore:
	        	myEditor.putBoolean("MoveToBox1", false);
	    		myEditor.commit();
	    		break;
	    }
	}

	

}
