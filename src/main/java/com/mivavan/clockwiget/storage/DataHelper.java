package com.mivavan.clockwiget.storage;

import android.content.Context;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.weather.WeatherInfo;

import java.util.ArrayList;

public class DataHelper {

    public static DataHelper getInstance(Context context) {
        return null;
    }

    public long getInstallTime() {
        return -1;
    }

    public void insertInstallTime() {
    }

    public boolean isThisConfigExist(String key) {
        return false;
    }

    public void markRequestUpdateGMT() {
    }

    public void insertUpdateGMTTime() {
    }

    public long getInsertCurPlaceTime() {
        return -1;
    }

    public Place getCurPlace() {
        return null;
    }

    public void insertOrUpdateCurPlace(Place place) {
    }

    public ArrayList<ClockInfo> getAllClockInfos() {
        return null;
    }

    public ClockInfo getClockInfo(int appWidgetId) {
        return null;
    }

    public void insertOrUpdateClockInfo(ClockInfo info) {
    }

    public void deleteClockInfo(int appWidgetId) {
    }

    public boolean isEmpty() {
        return true;
    }

    public void insertOrUpdatePlace(Place place) {
    }

    public ArrayList<WeatherInfo> getAllWeatherInfos() {
        return null;
    }

    public void insertOrUpdateWeatherInfo(Place place, WeatherInfo info) {
    }
}
