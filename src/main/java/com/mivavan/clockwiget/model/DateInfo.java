/*
 * Holds a clock's date settings: a format string, where only an exact "mm/dd/yy" puts the month
 * first and any other value gives day first, and a flag for words instead of numbers; clone copies
 * both into a new holder.
 */
package com.mivavan.clockwiget.model;

/**
 * How a clock writes its date: "dd/mm/yy" or "mm/dd/yy" in numbers, or in words when text is on.
 */
public class DateInfo {
    private String mFormat = "dd/mm/yy";
    private boolean mIsText = false;

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public boolean isText() {
        return mIsText;
    }

    public void setTextEnabled(boolean isText) {
        mIsText = isText;
    }

    public boolean isMonthFirst() {
        return "mm/dd/yy".equals(mFormat);
    }

    @Override
    public DateInfo clone() {
        DateInfo info = new DateInfo();
        info.setFormat(mFormat);
        info.setTextEnabled(mIsText);
        return info;
    }
}
