/*
 * Mutable holder for one place's weather: description, condition code, current, low and high
 * temperatures, and sunrise and sunset as minutes after midnight. It also carries the update time
 * and the identifiers used as cache keys. refine switches the code between paired day and night
 * values based on the current local time.
 */
package com.mivavan.clockwiget.weather;

import java.util.Calendar;

public class WeatherInfo {
    private String mText;
    private int mCode = 3200; //assume unknown 
    private int mTemp;

    private int mLowTemp;
    private int mHighTemp;
    /**
     * Minutes after midnight, so 6:30 am is stored as 390.
     */
    private int mSunrise;
    private int mSunset;
    /**
     * Epoch milliseconds set by WeatherCache when the info is stored; 0 until then.
     */
    private long mUpdateTime;

    /**
     * Empty strings rather than null, so TextUtils.isEmpty checks treat unset identifiers as
     * missing.
     */
    private String mWOEID = "";
    private String mLocationStr = "";

    public WeatherInfo() {
        super();
    }

    public WeatherInfo(String text, int code, int temp) {
        super();
        mText = text;
        mCode = code;
        mTemp = temp;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public int getTemp() {
        return mTemp;
    }

    public void setTemp(int temp) {
        mTemp = temp;
    }

    public int getLowTemp() {
        return mLowTemp;
    }

    public void setLowTemp(int temp) {
        mLowTemp = temp;
    }

    public int getHighTemp() {
        return mHighTemp;
    }

    public void setHighTemp(int temp) {
        mHighTemp = temp;
    }

    public int getSunrise() {
        return mSunrise;
    }

    public void setSunrise(int sr) {
        mSunrise = sr;
    }

    public int getSunset() {
        return mSunset;
    }

    public void setSunset(int ss) {
        mSunset = ss;
    }

    public void setLocationStr(String loc) {
        this.mLocationStr = loc;
    }

    public String getLocationStr() {
        return mLocationStr;
    }

    /**
     * Turns the current local time into minutes and compares it with sunrise and sunset. At 21:15
     * (1275) with a sunset of 1200, the night branch applies. Codes outside the four listed pairs
     * are left as they are.
     */
    public void refine() {

        Calendar cal = Calendar.getInstance();
        int nowMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);

        // A time exactly at sunrise or sunset counts as day; with both left at 0, every minute
        // after midnight counts as night.
        if (nowMinutes < mSunrise || nowMinutes > mSunset) {
            // night: switch day codes to their night variants
            if (28 == mCode)
                mCode = 27;
            if (30 == mCode)
                mCode = 29;
            if (32 == mCode)
                mCode = 31;
            if (34 == mCode)
                mCode = 33;
        } else {
            // day: switch night codes to their day variants
            if (27 == mCode)
                mCode = 28;
            if (29 == mCode)
                mCode = 30;
            if (31 == mCode)
                mCode = 32;
            if (33 == mCode)
                mCode = 34;
        }
    }

    public void setWOEID(String mWOEID) {
        this.mWOEID = mWOEID;
    }

    public String getWOEID() {
        return mWOEID;
    }

    public void setUpdateTime(long mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    @Override
    public String toString() {
        return "WeatherInfo [mText=" + mText + ", mCode=" + mCode + ", mTemp=" + mTemp
                + ", mLowTemp=" + mLowTemp + ", mHighTemp=" + mHighTemp + ", mSunrise=" + mSunrise
                + ", mSunset=" + mSunset + ", mUpdateTime=" + mUpdateTime + ", mWOEID=" + mWOEID
                + ", mLocationStr=" + mLocationStr + "]";
    }

}
