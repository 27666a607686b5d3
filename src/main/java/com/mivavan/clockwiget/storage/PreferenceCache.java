/*
 * Gives the app one shared object that reads and writes user settings through MCStringPreference
 * and MCBooleanPreference wrappers, most of them keyed by string resource ids. Numeric settings
 * are stored as strings and parsed back to ints, with their defaults taken from string resources.
 * Two string settings act as counters: each mark call appends a slash, each sub call removes one,
 * and the matching query is true while any slash remains.
 */
package com.mivavan.clockwiget.storage;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.clockwiget.R;
import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCStringPreference;

public class PreferenceCache {
    private static final String VERSION_1_OLDER = "VERSION_1_OLDER";
	/**
	 * Created on the first getInstance call, with no lock. Later calls return this same object and
	 * ignore the Context they pass.
	 */
	private static PreferenceCache mInstance = null;
	private Context mContext;

	private MCStringPreference mWeatherUpdateTime;
	private MCStringPreference mLocationUpdateTime;
	private MCStringPreference mTemperatureUnit;
	private MCBooleanPreference mAutoUpdateLocation;
	private MCBooleanPreference mWatchLocation;
	private MCBooleanPreference mTurnOffTimezone;
	private MCStringPreference mMarkNeedLocation;
	private MCStringPreference mMarkHaveWeather;
	private MCStringPreference mWorkAroundMethod;
    private MCStringPreference mWeatherProvider;

	public static PreferenceCache getInstance(Context c) {
	    if (mInstance == null) {
	        mInstance = new PreferenceCache(c);
	    }
	    
	    return mInstance;
	}
	
	/**
	 * Each wrapper is built once here and kept for the life of the object.
	 */
	protected PreferenceCache(Context c) {
		mContext = c;

		mWeatherUpdateTime = new MCStringPreference(c,
				R.string.PREF_KEY_WEATHER_UPDATE_TIME);
		mLocationUpdateTime = new MCStringPreference(c,
				R.string.PREF_KEY_LOCATION_UPDATE_TIME);
		mTemperatureUnit = new MCStringPreference(c,
				R.string.PREF_KEY_TEMPERATURE_UNIT);
		mAutoUpdateLocation = new MCBooleanPreference(c,
				R.string.PREF_KEY_AUTO_UPDATE);
		mWatchLocation = new MCBooleanPreference(c,
				R.string.PREF_KEY_WATCH_LOCATION);
		mTurnOffTimezone = new MCBooleanPreference(c, R.string.PREF_KEY_TURN_OFF_TZ_INDICATOR);
		
		mMarkHaveWeather = new MCStringPreference(c, R.string.PREF_KEY_HAVE_WEATHER);
		mMarkNeedLocation = new MCStringPreference(c, R.string.PREF_KEY_NEED_LOCATION);
		
		mWorkAroundMethod = new MCStringPreference(c, R.string.PREF_KEY_WORKAROUND);
		mWeatherProvider = new MCStringPreference(c, R.string.PREF_KEY_WEATHER_PROVIDER);
	}

	public void setWeatherUpdateTime(int value) {
		mWeatherUpdateTime.setValue(String.valueOf(value));
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the stored value or the
	 * dedault_weather_update_time default is not a whole number.
	 */
	public int getWeatherUpdateTime() {
		return Integer.parseInt(mWeatherUpdateTime.getValue(mContext
				.getString(R.string.dedault_weather_update_time)));
	}

	public void setTemparetureUnit(int value) {
		mTemperatureUnit.setValue(String.valueOf(value));
	}

	public int getTemparatureUnit() {
		return Integer.parseInt(mTemperatureUnit.getValue(mContext
				.getString(R.string.dedault_temp_unit)));
	}

	public void setWatchLocation(boolean value) {
		mWatchLocation.setValue(value);
	}

	/**
	 * The defaults differ: watch location falls back to false, while auto update and the timezone
	 * flag fall back to true.
	 */
	public boolean isWatchLocation() {
		return mWatchLocation.getValue(false);
	}

	public boolean isAutoUpdateLocation() {
		return mAutoUpdateLocation.getValue(true);
	}

	public boolean isTimezoneTurnOff() {
	    return mTurnOffTimezone.getValue(true);
	}
	
	public int getLocationUpdateTime() {
		return Integer.parseInt(mLocationUpdateTime.getValue(mContext
				.getString(R.string.default_auto_update_location)));
	}

	/**
	 * Keeps a count in the string's length. Two calls give "//", and needLocation stays true until
	 * two subMarkNeedLocation calls empty it.
	 */
	public void markNeedLocation() {
	    String marks = mMarkNeedLocation.getValue("");
	    marks += "/";
	    mMarkNeedLocation.setValue(marks);
	}
	
	public void markHaveWeather() {
	    String marks = mMarkHaveWeather.getValue("");
        marks += "/";
        mMarkHaveWeather.setValue(marks);
	}
	
   /**
    * Drops the last character. When the value is already empty nothing is written, so the count
    * never goes below zero.
    */
   public void subMarkNeedLocation() {
        String marks = mMarkNeedLocation.getValue("");
        if (!TextUtils.isEmpty(marks)) {
            marks = marks.substring(0, marks.length() - 1);
            mMarkNeedLocation.setValue(marks);
        }
    }
   
   public void subMarkHaveWeather() {
       String marks = mMarkHaveWeather.getValue("");
       if (!TextUtils.isEmpty(marks)) {
           marks = marks.substring(0, marks.length() - 1);
           mMarkHaveWeather.setValue(marks);
       }
   }
   
   /**
    * True while at least one mark remains. For example, after mark, mark, sub the value is "/" and
    * this returns true.
    */
   public boolean needLocation() {
       return !TextUtils.isEmpty(mMarkNeedLocation.getValue(""));
   }
   
   public boolean haveWeather() {
       return !TextUtils.isEmpty(mMarkHaveWeather.getValue(""));
   }
   
   /**
    * Unlike the other int getters, any failure while reading or parsing is caught here and the
    * method returns 0, which is also the default.
    */
   public int getWorkaroundMethod() {
       int workaround = 0;
       try {
          workaround = Integer.parseInt(mWorkAroundMethod.getValue("0"));
       } catch (Throwable ignored) {
       }
       
       return workaround;
   }
   
   /**
    * Uses the literal key VERSION_1_OLDER instead of a resource id, and builds a new wrapper on
    * every call.
    */
   public void setVersion1OrOlder(boolean value) {
       new MCBooleanPreference(mContext, VERSION_1_OLDER).setValue(value);
   }
   
   public boolean isVersion1OrOlder() {
       return new MCBooleanPreference(mContext, VERSION_1_OLDER).getValue(false);    
   }
   
   public String getWeatherProvider() {
       return mWeatherProvider.getValue("yahoo");
   }
}
