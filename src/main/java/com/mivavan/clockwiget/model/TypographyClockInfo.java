package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class TypographyClockInfo extends ClockInfo {

    public TypographyClockInfo() {
    }

    public TypographyClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public TypographyClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<TypographyClockInfo> CREATOR = new Parcelable.Creator<TypographyClockInfo>() {
        @Override
        public TypographyClockInfo createFromParcel(Parcel source) {
            return new TypographyClockInfo(source);
        }

        @Override
        public TypographyClockInfo[] newArray(int size) {
            return new TypographyClockInfo[size];
        }
    };
}
