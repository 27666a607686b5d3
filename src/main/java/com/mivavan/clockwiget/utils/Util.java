package com.mivavan.clockwiget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;

import java.text.DateFormatSymbols;
import java.util.TimeZone;

public class Util {

    /**
     * The analog and simple families show a time zone; every other kind shows a place.
     */
    public static boolean isUsingTimeZone(ClockInfo info) {
        return info instanceof AnalogClockInfo || info instanceof CustomAnalogClockInfo
                || info instanceof SimpleClockInfo || info instanceof CustomSimpleClockInfo;
    }

    /**
     * dayOfWeek as Calendar.DAY_OF_WEEK gives it: 1 is Sunday.
     */
    public static String getShortDayString(Context context, int dayOfWeek) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[dayOfWeek];
    }

    /**
     * month as Calendar.MONTH gives it: 0 is January.
     */
    public static String getShortMonthString(Context context, int month) {
        return DateFormatSymbols.getInstance().getShortMonths()[month];
    }

    /**
     * The phone's own offset now, as Place.getFullGMTString writes it.
     */
    public static String getCurGMTString() {
        Place place = new Place();
        place.setTimeOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f);
        return place.getFullGMTString();
    }

    /**
     * The bitmap scaled by the clock's size factor.
     */
    public static Bitmap retouch(Context context, Bitmap bitmap, ClockInfo clock) {
        float factor = clock.getSizeFactor();
        if (bitmap == null || factor == 1.0f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    public static RemoteViews getClockView(Context context, ClockInfo clock, boolean big) {
        return null;
    }

    public static RemoteViews getAlternativeClockView(Context context, ClockInfo clock) {
        return null;
    }

    public static boolean isGpsLocationEnabled(Context context) {
        return false;
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        return false;
    }

    public static boolean isInternetAvailable(Context context) {
        return false;
    }
}
