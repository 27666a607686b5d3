/*
 * Sets the static mInstance field of DataHelper, AppCache, PreferenceCache and WeatherCache to
 * null by reflection; both test classes call reset() first in setUp.
 */
package com.mivavan.clockwiget;

import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.weather.WeatherCache;

import org.robolectric.util.ReflectionHelpers;

/**
 * Each test has a fresh app and database: reset() drops the singletons bound to the last one.
 */
public final class Singletons {
    public static void reset() {
        for (Class<?> c : new Class<?>[] { DataHelper.class, AppCache.class, PreferenceCache.class, WeatherCache.class }) {
            // ReflectionHelpers fails if a class has no static field named mInstance.
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
    }
}
