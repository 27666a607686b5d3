package com.mivavan.clockwiget.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomTypoClockInfo extends ClockInfo {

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

    public int getDayColor() {
        return 0;
    }

    public void setDayColor(int color) {
    }

    public int getDateColor() {
        return 0;
    }

    public void setDateColor(int color) {
    }

    public int getMonthColor() {
        return 0;
    }

    public void setMonthColor(int color) {
    }

    public int getBatteryColor() {
        return 0;
    }

    public void setBatteryColor(int color) {
    }

    public int getTemperatureColor() {
        return 0;
    }

    public void setTemperatureColor(int color) {
    }

    public int getLocationColor() {
        return 0;
    }

    public void setLocationColor(int color) {
    }

    public int getLowHighColor() {
        return 0;
    }

    public void setLowHighColor(int color) {
    }

    public int getIconColor() {
        return 0;
    }

    public void setIconColor(int color) {
    }

    public int getNoteColor() {
        return 0;
    }

    public void setNoteColor(int color) {
    }
    public CustomTypoClockInfo() {
    }

    public CustomTypoClockInfo(Parcel parcel) {
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        return null;
    }

    @Override
    public CustomTypoClockInfo clone() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<CustomTypoClockInfo> CREATOR = new Parcelable.Creator<CustomTypoClockInfo>() {
        @Override
        public CustomTypoClockInfo createFromParcel(Parcel source) {
            return new CustomTypoClockInfo(source);
        }

        @Override
        public CustomTypoClockInfo[] newArray(int size) {
            return new CustomTypoClockInfo[size];
        }
    };
}
