/*
 * Wraps one key of the app's default shared preferences as a boolean. The resource-id constructor
 * resolves the id to its string and delegates. A read returns the caller's default when the key is
 * absent. A write commits synchronously on the calling thread.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A boolean value in the default shared preferences, keyed by a string or a string resource id.
 */
public class MCBooleanPreference {

	private SharedPreferences mPreferences;
	private String mKey;

	public MCBooleanPreference(Context context, String key) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public MCBooleanPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}

	public boolean getValue(boolean defValue) {
		// A key stored earlier with a different type makes getBoolean throw ClassCastException
		// instead of returning the default.
		return mPreferences.getBoolean(mKey, defValue);
	}

	public void setValue(boolean value) {
		mPreferences.edit().putBoolean(mKey, value).commit();
	}
}
