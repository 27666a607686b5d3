/*
 * Builds a time zone in which the clock currently reads 10:10, as a GMT offset id with its offset
 * in hours.
 */
package com.mivavan.clockwiget;

import com.mivavan.clockwiget.model.UTimeZone;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The analog clocks draw the real time, and their hands can cover the boxes and one another. In
 * the zone tenPastTen() gives it is now 10:10, so the hands stand clear of both.
 */
public final class Zones {
    public static UTimeZone tenPastTen(String name) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // minutes from UTC, from -12:00 to +11:59
        int offset = ((10 * 60 + 10 - now) % 1440 + 1440 + 720) % 1440 - 720;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60,
                Math.abs(offset) % 60);
        return new UTimeZone(id, name, offset / 60f);
    }
}
