package com.calbeza.vocabulary_trainer_pro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of the start: Robolectric launches MainMenu as Android would, and this prints
 * what the screen shows. Not a test; run it with mvn test -Dtest=MainMenuHost.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuHost {

	@Test
	public void start() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		System.out.println("== " + menu.getTitle() + " ==");
		print((ViewGroup) menu.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button) {
				System.out.println("[ " + ((Button) v).getText() + " ]");
			} else if (v instanceof ViewGroup) {
				print((ViewGroup) v);
			}
		}
	}
}
