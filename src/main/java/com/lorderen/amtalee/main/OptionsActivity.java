/*
 * Shows the preference screen from R.xml.options and pushes changes straight into the running
 * game. Turning sounds or dialogs on or off updates SoundManager or World.showDialogs as the
 * framework saves the new value. Tapping the sensitivity entry opens a dialog with a 0 to 100 seek
 * bar; on OK its value is saved under "sensitivity" and passed to MovePublisher.
 */
package com.lorderen.amtalee.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.lorderen.amtalee.block.MovePublisher;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.block.World;

public class OptionsActivity extends PreferenceActivity {
	
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_ADJUST_SENSITIVITY = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
        
        Preference pref = findPreference("pref_sounds");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is cast to Boolean, so pref_sounds must be a two-state preference.
				// Returning true lets the framework save the value.
				SoundManager.setSoundsOn((Boolean)newValue);
				return true;
			}
		});
        pref = findPreference("pref_dialogs");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same pattern as the sounds listener: the live flag changes at once and the
				// framework saves the value.
				World.showDialogs = (Boolean)newValue;
				return true;
			}
		});
        pref = findPreference("screen_sensitivity");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// showDialog builds the dialog through onCreateDialog only the first time for this
            	// id. Later taps reuse it rather than reading the stored value again.
            	showDialog(DIALOG_ADJUST_SENSITIVITY);
            	return false;
            }
        });
    }

	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        // final so the OK listener can read the bar's position when it is clicked.
        final SeekBar mSeekBar;
        switch(id) {
        case DIALOG_ADJUST_SENSITIVITY:
            builder = new AlertDialog.Builder(OptionsActivity.this);
            LayoutInflater inflater = LayoutInflater.from(OptionsActivity.this);
            View calibrateView = inflater.inflate(R.layout.sensitivity, null);
        	mSeekBar = (SeekBar) calibrateView.findViewById(R.id.SeekBar01);
            // Uses the stored value, or 80 if none is stored.
            mSeekBar.setProgress(PersistentData.getInstance(OptionsActivity.this).getPreferenceInt("sensitivity", 80));
            mSeekBar.setIndeterminate(false);
            mSeekBar.setMax(100);
            builder.setTitle(R.string.options_screen_sensitivity)
                   .setView(calibrateView )
                   .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                       	int progress = mSeekBar.getProgress();
                           PersistentData.getInstance(OptionsActivity.this).setPreferenceInt("sensitivity", progress);
                           // Saving and applying together keep the stored and the live sensitivity
                           // the same.
                           MovePublisher.setScreenSensitivity(progress);
                       }
                   })
                   .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           /* User clicked Cancel */
                       }
                   });
            dialog = builder.create();
            break;
        }
        // Stays null for any id other than DIALOG_ADJUST_SENSITIVITY.
        return dialog;
    }
}
