/*
 * Wraps one key of the default shared preferences as an int. A key given as a resource id is
 * resolved once at construction. Reads fall back to the caller's default for an absent key, and
 * writes commit synchronously.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A int value in the default shared preferences, keyed by a string or a string resource id.
 */
public class MCIntegerPreference {

	private SharedPreferences mPreferences;
	private String mKey;

	public MCIntegerPreference(Context context, String key) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public MCIntegerPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}

	public int getValue(int defValue) {
		// A key stored earlier with another type, for example a string written by a
		// ListPreference, makes getInt throw ClassCastException.
		return mPreferences.getInt(mKey, defValue);
	}

	public void setValue(int value) {
		mPreferences.edit().putInt(mKey, value).commit();
	}
}
