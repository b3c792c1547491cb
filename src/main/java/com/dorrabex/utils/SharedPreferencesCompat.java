package com.dorrabex.utils;

import android.content.SharedPreferences;

/**
 * Saves an editor's changes: they are seen by every later read at once, and written to disk in
 * the background.
 */
public class SharedPreferencesCompat {
	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
