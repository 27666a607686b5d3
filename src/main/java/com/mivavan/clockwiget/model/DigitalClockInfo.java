package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class DigitalClockInfo extends ClockInfo {

    public TimeInfo getTimeInfo() {
        return null;
    }

    public DateInfo getDateInfo() {
        return null;
    }

    public DigitalClockInfo() {
    }

    public DigitalClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public DigitalClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<DigitalClockInfo> CREATOR = new Parcelable.Creator<DigitalClockInfo>() {
        @Override
        public DigitalClockInfo createFromParcel(Parcel source) {
            return new DigitalClockInfo(source);
        }

        @Override
        public DigitalClockInfo[] newArray(int size) {
            return new DigitalClockInfo[size];
        }
    };
}
