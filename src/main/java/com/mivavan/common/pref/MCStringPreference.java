/*
 * Wraps one key of the default shared preferences as a String. A resource-id key is resolved once
 * at construction. Reads return the caller's default, which may be null, for an absent key, and
 * writes commit synchronously.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A String value in the default shared preferences, keyed by a string or a string resource id.
 */
public class MCStringPreference {

	private SharedPreferences mPreferences;
	private String mKey;

	public MCStringPreference(Context context, String key) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mKey = key;
	}

	public MCStringPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}

	public String getValue(String defValue) {
		return mPreferences.getString(mKey, defValue);
	}

	public void setValue(String value) {
		// commit on the calling thread means a read made straight afterwards sees the new value.
		mPreferences.edit().putString(mKey, value).commit();
	}
}
