package com.mivavan.clockwiget.weather;

import android.content.Context;

import com.mivavan.clockwiget.model.Place;

public class WeatherUtils {

    public static WeatherInfo getWeatherInfo(Context context, Place place, String provider) {
        return null;
    }

    public static Place fromWOEIDToPlace(Context context, String woeid) {
        return null;
    }

    public static float getTimeOffset(float latitude, float longitude) {
        return 0;
    }
}
