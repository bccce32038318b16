/*
 * Plays the game's short sound effects and looping background music with MediaPlayer, keeping the
 * on/off choices in the default shared preferences. initPlayer must run first: it sets the
 * context, creates one player per effect and loads prefs, which setSoundsOn and playMusic() rely
 * on.
 */
package com.lorderen.amtalee.block;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorderen.amtalee.main.R;

public class SoundManager {
	public static Context context;
	private static SharedPreferences prefs;
	private static boolean soundsOn = true;
	private static boolean musicOn = true;

	private static MediaPlayer music;

	/**
	 * Order matters: the SOUND_* constants below index this array and player.
	 */
	private static final int[] sounds = { R.raw.clank, R.raw.teleport,
			R.raw.bridge, R.raw.button, R.raw.fall,R.raw.goal};

	private static MediaPlayer[] player = new MediaPlayer[sounds.length];

	public static final int SOUND_GROUND_MOVE = 0;
	public static final int SOUND_TELEPORT = 1;
	public static final int SOUND_BRIDGE_OPEN = 2;
	public static final int SOUND_BUTTON_PRESSED = 3;
	public static final int SOUND_FALL = 4;
	public static final int SOUND_GOAL = 5;
	
	public static void setSoundsOn(boolean isOn) {
		SoundManager.soundsOn = isOn;
		prefs.edit().putBoolean("pref_sounds", soundsOn).commit();
	}
	
	public static boolean isSoundsOn() {
		return SoundManager.soundsOn;
	}

	public static void initPlayer(Context theContext) {
		context = theContext;
		for (int i = 0; i < sounds.length; i++) {
			player[i] = MediaPlayer.create(context, sounds[i]);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		soundsOn = prefs.getBoolean("pref_sounds", true);
		musicOn = prefs.getBoolean("pref_music", true);
	}

	public static void play(final int i) {
		if (soundsOn) {
			try {
			    // Rewinding first makes a sound restart from its beginning when it is played again
			    // before it ends.
			    player[i].seekTo(0);
	            player[i].start();
			}
			catch (Exception e) {
                Log.v("BLOX", e.getMessage());
			}
		}
	}

	/**
	 * Unlike setSoundsOn, this does not save the choice. Turning music off stops, releases and
	 * drops the player, so the next call creates a fresh looping one.
	 */
	public static void playMusic(boolean isOn) {
		musicOn = isOn;
		if (musicOn) {
			if (music == null) {
				music = MediaPlayer.create(context, R.raw.music);
				music.setLooping(true);
			}
			
			try {
                if (!music.isPlaying()) {
                    music.seekTo(0);            
                    music.start();
                }
			}
			catch (Exception e) {
                Log.v("BLOX", e.getMessage());
			}
		} else {
			if (music != null) {
				try {
					music.stop();
					music.release();
					music = null;
				}
				catch (IllegalStateException e) {
				}
				catch (Exception e) {
	                Log.v("BLOX", e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Can only start music: when the preference is off, nothing is stopped.
	 */
	public static void playMusic() {
		musicOn = prefs.getBoolean("pref_music", true);
		if (musicOn)
			playMusic(musicOn);
	}
	
	/**
	 * Reports actual playback, not the musicOn flag.
	 */
	public static boolean isMusicOn() {
		return music != null && music.isPlaying();
	}
	
}
