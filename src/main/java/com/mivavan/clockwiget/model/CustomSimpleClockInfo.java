package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomSimpleClockInfo extends ClockInfo {

    public TimeInfo getTimeInfo() {
        return null;
    }

    public DateInfo getDateInfo() {
        return null;
    }

    public int getBackgroundColor() {
        return 0;
    }

    public void setBackgroundColor(int color) {
    }

    public int getTimeColor() {
        return 0;
    }

    public void setTimeColor(int color) {
    }

    public int getDateColor() {
        return 0;
    }

    public void setDateColor(int color) {
    }

    public int getTimeZoneColor() {
        return 0;
    }

    public void setTimeZoneColor(int color) {
    }
    public CustomSimpleClockInfo() {
    }

    public CustomSimpleClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public CustomSimpleClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
}
