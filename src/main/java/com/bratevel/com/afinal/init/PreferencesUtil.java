/*
 * Keeps the image cache directory in a private SharedPreferences file so AFinalUtil can recover it
 * when needInit has not run. getImagePath returns null until saveImagePath stores a value, and
 * commit writes it synchronously.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private final static String SAVE_IMA_PATH = "image_path";
	private static final String SAVE_IMA_PATH_VALUE = "image_path_value";

	public static String getImagePath(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(SAVE_IMA_PATH, Context.MODE_PRIVATE);
		return preferences.getString(SAVE_IMA_PATH_VALUE, null);
	}

	public static void saveImagePath(Context context, String path) {
		SharedPreferences preferences = context.getSharedPreferences(SAVE_IMA_PATH, Context.MODE_PRIVATE);
		preferences.edit().putString(SAVE_IMA_PATH_VALUE, path).commit();
	}
}
