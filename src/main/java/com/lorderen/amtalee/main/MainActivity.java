/*
 * Shows the main menu and sends each of its five buttons to a screen: play, level choice, options,
 * help, or exit by finishing the activity. onCreate readies the sound player, sets the layout and
 * makes this activity the click listener of every button, and onClick switches on the clicked
 * view's id.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorderen.amtalee.block.SoundManager;

/**
 * The main menu, where the app starts.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before anything calls SoundManager.setSoundsOn, which the Options screen does.
		SoundManager.initPlayer(this);
		setContentView(R.layout.main);
		// Each id must exist in R.layout.main, or findViewById returns null and setting the
		// listener throws.
		for (int id : new int[] { R.id.Button02, R.id.Button04, R.id.ButtonOptions, R.id.ButtonHelp, R.id.ButtonExit })
			findViewById(id).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Button02:
			// Vortex plays the stored level.
			startActivity(new Intent(this, Vortex.class));
			break;
		case R.id.Button04:
			startActivity(new Intent(this, LevelChooser.class));
			break;
		case R.id.ButtonOptions:
			startActivity(new Intent(this, OptionsActivity.class));
			break;
		case R.id.ButtonHelp:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.ButtonExit:
			finish();
			break;
		}
	}
}
