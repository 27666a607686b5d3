/*
 * Holds one simple clock's formats and four colours and hands them to SimpleClockInfo.drawSimple;
 * this class does no drawing of its own. The time and date holders and the colours travel through
 * a Parcel between ClockUtil's head and tail blocks, and clone copies them with fresh holders.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple clock in the user's colours: background, time, date and time zone. Design 102 has no
 * background and puts the date beside the time; 103 puts it under the time on a panel of the
 * background colour.
 */
public class CustomSimpleClockInfo extends ClockInfo {

    /**
     * These start non-null; the Parcel constructor fills these instances instead of replacing
     * them.
     */
    private TimeInfo mTimeInfo = new TimeInfo();
    private DateInfo mDateInfo = new DateInfo();
    /**
     * Colours default to 0, which is fully transparent.
     */
    private int mBackgroundColor = 0;
    private int mTimeColor = 0;
    private int mDateColor = 0;
    private int mTimeZoneColor = 0;

    public CustomSimpleClockInfo() {
    }

    public TimeInfo getTimeInfo() {
        return mTimeInfo;
    }

    public void setTimeInfo(TimeInfo timeInfo) {
        mTimeInfo = timeInfo;
    }

    public DateInfo getDateInfo() {
        return mDateInfo;
    }

    public void setDateInfo(DateInfo dateInfo) {
        mDateInfo = dateInfo;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getTimeColor() {
        return mTimeColor;
    }

    public void setTimeColor(int color) {
        mTimeColor = color;
    }

    public int getDateColor() {
        return mDateColor;
    }

    public void setDateColor(int color) {
        mDateColor = color;
    }

    public int getTimeZoneColor() {
        return mTimeZoneColor;
    }

    public void setTimeZoneColor(int color) {
        mTimeZoneColor = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor field for field: base fields, place
     * and time zone blocks, formats, the four colours, then prototype id, pro flag, size factor,
     * package and activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);

        dest.writeString(getTimeInfo().getTimeFormat());
        dest.writeString(getDateInfo().getFormat());
        // The date's text flag goes out as 1 or 0 and is read back as a test for 1.
        dest.writeInt(getDateInfo().isText() ? 1 : 0);
        dest.writeInt(getBackgroundColor());
        dest.writeInt(getTimeColor());
        dest.writeInt(getDateColor());
        dest.writeInt(getTimeZoneColor());

        ClockUtil.writeTail(dest, this);
    }

    public static final Parcelable.Creator<CustomSimpleClockInfo> CREATOR = new Parcelable.Creator<CustomSimpleClockInfo>() {
        @Override
        public CustomSimpleClockInfo createFromParcel(Parcel source) {
            return new CustomSimpleClockInfo(source);
        }

        @Override
        public CustomSimpleClockInfo[] newArray(int size) {
            return new CustomSimpleClockInfo[size];
        }
    };

    public CustomSimpleClockInfo(Parcel parcel) {
        ClockUtil.readHead(parcel, this);

        mTimeInfo.setTimeFormat(parcel.readString());
        mDateInfo.setFormat(parcel.readString());
        mDateInfo.setTextEnabled(parcel.readInt() == 1);
        setBackgroundColor(parcel.readInt());
        setTimeColor(parcel.readInt());
        setDateColor(parcel.readInt());
        setTimeZoneColor(parcel.readInt());

        ClockUtil.readTail(parcel, this);
    }

    /**
     * Place, time zone and prototype bitmap are shared with the copy. The format holders are
     * cloned.
     */
    @Override
    public CustomSimpleClockInfo clone() {
        // cloneBase copies the shared fields; the format holders get their own clones, so changing
        // a format on the copy leaves the original's alone.
        CustomSimpleClockInfo newClock = ClockUtil.cloneBase(this, new CustomSimpleClockInfo());
        newClock.setTimeInfo(mTimeInfo.clone());
        newClock.setDateInfo(mDateInfo.clone());
        newClock.setBackgroundColor(mBackgroundColor);
        newClock.setTimeColor(mTimeColor);
        newClock.setDateColor(mDateColor);
        newClock.setTimeZoneColor(mTimeZoneColor);
        return newClock;
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        // 102 has no background colour: its text stands on the home screen itself.
        if (mClockId == 102) {
            // For 102 the stored background colour is never passed; the call gets false and 0 in
            // its place.
            return SimpleClockInfo.drawSimple(context, this, mTimeInfo, mDateInfo, false, 0, mTimeColor,
                    mDateColor, mTimeZoneColor, false);
        }
        // Every other id, 103 included, passes true with the stored background colour.
        return SimpleClockInfo.drawSimple(context, this, mTimeInfo, mDateInfo, true, mBackgroundColor,
                mTimeColor, mDateColor, mTimeZoneColor, false);
    }
}
