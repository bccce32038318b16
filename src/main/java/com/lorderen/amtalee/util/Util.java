/*
 * Static helpers for sound playback, dialogs requested from any thread, and float arrays packed
 * into buffers for GL. initSounds creates the static audio state that playSound reads, so it must
 * run first. The show overloads wrap dialog work in a Runnable and hand it to the main looper or
 * the activity's UI thread, so a GL renderer thread can ask for a dialog.
 */
package com.lorderen.amtalee.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

public class Util {
		
	public static Integer flag=new Integer(1); 
	
	private static AudioManager  mAudioManager;
	private static SoundPool mSoundPool;
	public static  boolean isLoad=false;
	/**
	 * Maps the caller's sound key to the SoundPool sound id; initSounds replaces it with an empty
	 * map.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	
	private static Context mContext; 
	
	//sound player *******************************
	static MediaPlayer player;	
	public static void initPlayer(Context theContext){
		mContext = theContext;
	}
	public static void play(){
		try {
            // Rewinding makes each call replay from the start; any exception is swallowed so play
            // never throws.
            player.seekTo(0);
            player.start();
    } catch (Exception e) {
    }		
		
		
	}
	
	
	// sounds*************************************
	public static void initSounds(Context theContext) { 
		 mContext = theContext;
	     // At most four sounds play at once, on the music stream, with the default sample-rate
	     // quality 0.
	     mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	     mSoundPoolMap = new HashMap<Integer, Integer>(); 
	     mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
	}
	
	public static void playSound(int sound) {
		 
	     float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	     
	     // Loop 0 plays the sound once at normal rate 1f, with priority 1 and the same volume on
	     // both sides.
	     mSoundPool.play(mSoundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, 1f); 
	}
	//alert----------------------------------------
	 public static void showAlert(String message, Context ctx) {

		 AlertDialog.Builder b = new AlertDialog.Builder(ctx);
	     b.setTitle("Alert Window");
	     b.setMessage(message);
		 
	     AlertDialog ad = b.create();
		 ad.show();
	}
	 
	 
	 public static void show(final String message, final Context ctx) {
		
		 Runnable r = new Runnable() {
		
			 public void run() {
				 showAlert(message, ctx);
			}
		
		};
		// The builder and dialog need a Looper; the main thread's dispatches their messages.
		new Handler(Looper.getMainLooper()).post(r);
	
	}
	 
	 /**
	  * The activity builds the managed dialog for this id itself.
	  */
	 public static void show(final int dialog_index, final Activity activity) {

		 Runnable r = new Runnable() {
		
			 public void run() {
				 activity.showDialog(dialog_index);
		
		}
		
		};
		
		activity.runOnUiThread(r);
	
	}
	 public static void show(final String message, final Activity activity) {

		 Runnable r = new Runnable() {
		
			 public void run() {
				activity.showDialog(1);
		
			}
		
		};
		
		activity.runOnUiThread(r);
	
	}
	 
	 public static void show(final String message, final GLSurfaceView view, final Activity activity) {

		 Runnable r = new Runnable() {
		
			 public void run() {
				activity.showDialog(0);
		
			}
		
		};
		
		// showDialog must run on the UI thread, not on the view's GL rendering thread.
		activity.runOnUiThread(r);
	
	}
	 
	 //activites' alert(dialog)**********************************************
	 public static void showAlert(final String message, final Activity activity) {

		 // Adds an OK button and sets the owner activity; the Builder and show must run on a
		 // thread with a Looper.
		 AlertDialog.Builder b = new AlertDialog.Builder(activity);
	     b.setTitle("Alert Window Activity version");
	     b.setMessage(message);

	     // add an OK button to the dialog
	     
	     DialogInterface.OnClickListener ocl = new EmptyListener();
	     b.setPositiveButton("OK", ocl);
	     
	     AlertDialog ad = b.create();
	     ad.setOwnerActivity(activity);
		 ad.show();
	     
	}
	 
	 
	 
	 
	
	public static FloatBuffer getFloatBuffer(float[] list) {

		FloatBuffer result;

		// Direct, native-order storage at 4 bytes per float, the layout GL reads; 6 floats take 24
		// bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(list.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		result = vbb.asFloatBuffer();
		// put leaves the position at list.length, so it is reset to zero for readers.
		result.put(list);
		((Buffer) result).position(0);

		return result;
	}

	/**
	 * Writes list into result, or into a new buffer when result is too small, and returns that
	 * buffer rewound for GL to read.
	 */
	public static FloatBuffer getFloatBuffer(FloatBuffer result, float[] list) {
		// Keep the returned reference: capacity 8 with 10 floats gives a new buffer and leaves the
		// passed one untouched, while with capacity 12 the last two slots keep their old values.
		if (result.capacity() < list.length) {
			result = FloatBuffer.allocate(list.length);
		}

		((Buffer) result).position(0);
		result.put(list, 0, list.length);
		((Buffer) result).position(0);
		return result;
	}
	 

}
