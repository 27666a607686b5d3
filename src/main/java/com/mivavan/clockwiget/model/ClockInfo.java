/*
 * Holds the state every clock face shares: widget id, clock id, place, time zone, font path,
 * prototype bitmap and flags. Rendering, cloning and parcelling are left to subclasses. Subclasses
 * call getClockCalendar to get the time to draw, either from a UTimeZone id or from a place's GMT
 * string. copy transfers only part of this state, so subclasses extend it for their own fields.
 */
package com.mivavan.clockwiget.model;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class ClockInfo implements Parcelable {
    /**
     * Holds AppWidgetManager.INVALID_APPWIDGET_ID until a widget id is set.
     */
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * -1 until a face is chosen; AnalogClockInfo uses 0 to 3 to select its date panel layout.
     */
    protected int mClockId = -1;
    protected Place mPlace;
    protected UTimeZone mTimeZone;
    protected Bitmap mPrototype;
    protected int mPrototypeId;
    protected boolean mIsPro = true;
    protected boolean mIsChanged = false;
    protected float mSizeFactor = 1.0f;

    protected String mPackageName = "";
    protected String mActivityName = "";

    protected String mFontPath = "";

    /**
     * Gives every instance a default UTimeZone, so mTimeZone is non-null unless setTimeZone(null)
     * is called.
     */
    public ClockInfo() {
        mTimeZone = new UTimeZone();
    }

    public void setAppWidgetId(int id) {
        mAppWidgetId = id;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    public void setClockId(int clockId) {
        mClockId = clockId;
    }

    public int getClockId() {
        return mClockId;
    }

    public String getFontPath() {
        return mFontPath;
    }

    public void setFontPath(String fontPath) {
        mFontPath = fontPath;
    }

    public Place getPlace() {
        return this.mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public void setPrototype(Bitmap prototype) {
        mPrototype = prototype;
    }

    public Bitmap getPrototype() {
        return mPrototype;
    }

    public void setPrototypeId(int prototypeId) {
        mPrototypeId = prototypeId;
    }

    public int getPrototypeId() {
        return mPrototypeId;
    }

    public void setTimeZone(UTimeZone timezone) {
        mTimeZone = timezone;
    }

    public UTimeZone getTimeZone() {
        return mTimeZone;
    }

    public boolean isProVersion() {
        return mIsPro;
    }

    public void setProVersion(boolean isPro) {
        mIsPro = isPro;
    }

    public boolean isChanged() {
        return mIsChanged;
    }

    public void setIsChanged(boolean isChanged) {
        mIsChanged = isChanged;
    }

    public void setSizeFactor(float factor) {
        mSizeFactor = factor;
    }

    public float getSizeFactor() {
        return mSizeFactor;
    }

    protected Calendar getClockCalendar(UTimeZone timeZone) {
        Calendar rightNow;
        // A null zone or empty id falls back to the device default. TimeZone.getTimeZone returns
        // GMT for ids it does not recognise.
        if (timeZone != null && !TextUtils.isEmpty(timeZone.getId())) {
            rightNow = Calendar.getInstance(TimeZone.getTimeZone(timeZone.getId()));
        } else {
            rightNow = Calendar.getInstance();
        }
        return rightNow;
    }

    protected Calendar getClockCalendar(Place place) {
        Calendar rightNow;
        if (place != null && !TextUtils.isEmpty(place.getFullGMTString())) {
            TimeZone timeZone = TimeZone.getTimeZone(place.getFullGMTString());
            rightNow = Calendar.getInstance(timeZone);
            // When the zone observes daylight time and it is in effect now, the DST saving (e.g.
            // 3600000 ms) is added, moving the calendar's fields one hour forward.
            if (timeZone.useDaylightTime() && timeZone.inDaylightTime(rightNow.getTime())) {
                int dstOffset = timeZone.getDSTSavings();
                rightNow.add(Calendar.MILLISECOND, dstOffset);
            }
        } else {
            rightNow = Calendar.getInstance();
        }
        return rightNow;
    }

    public abstract Bitmap genClock(Context context, boolean big);

    /**
     * Copies only widget id, place, font path and prototype; place and prototype are shared by
     * reference.
     */
    public void copy(ClockInfo clock) {
        setAppWidgetId(clock.getAppWidgetId());
        setPlace(clock.getPlace());
        setFontPath(clock.getFontPath());
        setPrototype(clock.getPrototype());
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    @Override
    public abstract ClockInfo clone();
}
