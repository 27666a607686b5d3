/*
 * Holds a clock's hour format as the string "12" or "24"; is24Hours is true only for "24", so null
 * or any other value counts as 12 hours.
 */
package com.mivavan.clockwiget.model;

/**
 * How a clock writes its time: "12" or "24" hours.
 */
public class TimeInfo {
    private String mTimeFormat = "12";

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        mTimeFormat = timeFormat;
    }

    public boolean is24Hours() {
        return "24".equals(mTimeFormat);
    }

    @Override
    public TimeInfo clone() {
        TimeInfo info = new TimeInfo();
        info.setTimeFormat(mTimeFormat);
        return info;
    }
}
