/*
 * Pause screen with two buttons, each of which plays the button sound and then finishes the
 * activity. Resume first reopens Vortex at the level stored under "lastlevel", or 1 if none is
 * stored. Menu only finishes, which returns to the screen below.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorderen.amtalee.block.SoundManager;

public class PauseActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.pause);
        
        Button resumeGame = (Button) findViewById(R.id.ButtonResume);
        resumeGame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SoundManager.initPlayer(PauseActivity.this);
            	SoundManager.play(SoundManager.SOUND_BUTTON_PRESSED);
                // Resume passes the level as an intent extra, while LevelChooser stores it under
                // "level" instead.
                int level = PersistentData.getInstance(PauseActivity.this).getPreferenceInt("lastlevel", 1);
                openLevel(level);
                PauseActivity.this.finish();
            }
        });
        
        Button exitToMenu = (Button) findViewById(R.id.ButtonMenu);
        exitToMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	SoundManager.initPlayer(PauseActivity.this);
            	SoundManager.play(SoundManager.SOUND_BUTTON_PRESSED);
                PauseActivity.this.finish();
            }
        });
	}
	
	/**
	 * Starts Vortex with request code 1 and the level in the "level" extra.
	 */
	private void openLevel(int level) {
        Intent myIntent = new Intent(this, Vortex.class);
        myIntent.putExtra("level", level);
        startActivityForResult(myIntent, 1);
    }

}
