package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class SimpleClockInfo extends ClockInfo {

    public TimeInfo getTimeInfo() {
        return null;
    }

    public DateInfo getDateInfo() {
        return null;
    }

    public SimpleClockInfo() {
    }

    public SimpleClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public SimpleClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SimpleClockInfo> CREATOR = new Parcelable.Creator<SimpleClockInfo>() {
        @Override
        public SimpleClockInfo createFromParcel(Parcel source) {
            return new SimpleClockInfo(source);
        }

        @Override
        public SimpleClockInfo[] newArray(int size) {
            return new SimpleClockInfo[size];
        }
    };
}
