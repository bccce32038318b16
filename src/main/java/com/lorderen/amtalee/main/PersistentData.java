/*
 * Wraps one private SharedPreferences file, "bloxPreferences", in a singleton created on first
 * use, with typed get and set methods for int, float and boolean values. Each read returns the
 * stored value or the given default and logs it under the "BLOX" tag. Each write commits at once,
 * so the value is saved when the call returns.
 */
package com.lorderen.amtalee.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PersistentData {

	private final static String name = "bloxPreferences";
	/**
	 * Static and assigned by the constructor; every method reads through it.
	 */
	private static SharedPreferences preferences;
	private static PersistentData instance = null;
	
	public PersistentData(Activity activity) {
		super();
		preferences = activity.getSharedPreferences(name,Context.MODE_PRIVATE);
	}

	/**
	 * The activity is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public static PersistentData getInstance(Activity activity) {
		if (instance == null)
		{
			instance = new PersistentData(activity);
		}
		return instance;
	}

	public int getPreferenceInt(String name, int defValue)
	{
		int value = preferences.getInt(name, defValue);
	    Log.v("BLOX", name + " read=" + value);
		return value;
	}
	
	public void setPreferenceInt(String name, int value)
	{
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putInt(name, value);
	    Log.v("BLOX", name + " write=" + value);
	    // commit() writes synchronously before it returns, unlike apply().
	    editor.commit();
	}
	
	public float getPreferenceFloat(String name, float defValue)
	{
		float value = preferences.getFloat(name, defValue);
	    Log.v("BLOX", name + " read=" + value);
		return value;
	}
	
	public void setPreferenceFloat(String name, float value)
	{
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putFloat(name, value);
	    Log.v("BLOX", name + " write=" + value);
	    editor.commit();
	}
	
	public boolean getPreferenceBoolean(String name, boolean defValue)
	{
		boolean value = preferences.getBoolean(name, defValue);
	    Log.v("BLOX", name + " read=" + value);
		return value;
	}
	
	public void setPreferenceBoolean(String name, boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putBoolean(name, value);
	    Log.v("BLOX", name + " write=" + value);
	    editor.commit();
	}
	
}
