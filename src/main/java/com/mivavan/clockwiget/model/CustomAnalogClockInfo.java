package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomAnalogClockInfo extends ClockInfo {

    public void setDialBackgroundColor(int color) {
    }

    public int getBackgroundColor() {
        return 0;
    }

    public void setDialNumberColor(int color) {
    }

    public int getNumberColor() {
        return 0;
    }

    public int getHourHandColor() {
        return 0;
    }

    public void setHourHandColor(int color) {
    }

    public int getMinuteHandColor() {
        return 0;
    }

    public void setMinuteHandColor(int color) {
    }

    public MoreInfo getDayInfo() {
        return null;
    }

    public MoreInfo getDateInfo() {
        return null;
    }

    public MoreInfo getMonthInfo() {
        return null;
    }

    public CustomAnalogClockInfo() {
    }

    public CustomAnalogClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public CustomAnalogClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<CustomAnalogClockInfo> CREATOR = new Parcelable.Creator<CustomAnalogClockInfo>() {
        @Override
        public CustomAnalogClockInfo createFromParcel(Parcel source) {
            return new CustomAnalogClockInfo(source);
        }

        @Override
        public CustomAnalogClockInfo[] newArray(int size) {
            return new CustomAnalogClockInfo[size];
        }
    };
}
