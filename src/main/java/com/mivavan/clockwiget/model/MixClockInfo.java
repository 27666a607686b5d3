package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class MixClockInfo extends ClockInfo {

    public void setMainCLock(boolean isMain) {
    }

    public MixClockInfo() {
    }

    public MixClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public MixClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<MixClockInfo> CREATOR = new Parcelable.Creator<MixClockInfo>() {
        @Override
        public MixClockInfo createFromParcel(Parcel source) {
            return new MixClockInfo(source);
        }

        @Override
        public MixClockInfo[] newArray(int size) {
            return new MixClockInfo[size];
        }
    };
}
