/*
 * Every getter and saver opens the same private file again through getPreferencesName and reads or
 * writes one typed key. A getter returns the caller's default when the key is missing.
 */
package com.JalriZo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file for the whole application
 *
 */
public class PrefUtils {

	/**
	 * With the package name in front this is the file PreferenceManager uses by default.
	 */
	private static final String PREFERENCES_SUFFIX = "_preferences";


	public static String getPreferencesName(Context context) {
		return context.getPackageName() + PREFERENCES_SUFFIX;
	}


	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
	}


	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}


	/**
	 * Each save commits at once, so a reader sees the value as soon as the call returns.
	 */
	public static void saveString(Context context, String key, String value) {
		// commit writes on the calling thread before it returns, so a save made from the UI thread
		// holds that thread until the write finishes.
		getPreferences(context).edit().putString(key, value).commit();
	}


	public static int getInt(Context context, String key, int defaultValue) {
		// Reading a key that was stored with another type, such as a string, throws
		// ClassCastException rather than returning the default.
		return getPreferences(context).getInt(key, defaultValue);
	}


	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}


	public static long getLong(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}


	public static void saveLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

}
