/*
 * Draws a digital clock as a bitmap and carries its settings through a Parcel. genClock resolves
 * the place, its calendar and its weather content, then picks colours and one of two layouts by
 * mClockId. It draws the text, battery and weather icon through ClockUtil, and Util.retouch
 * finishes the bitmap. The clock's own TimeInfo decides 12 or 24 hours, and getDateString builds
 * the date from DateInfo. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Util;

import java.util.Calendar;

/**
 * Digital clock: the time at its place in the format of its TimeInfo, the date as its DateInfo
 * writes it, the place's name, its weather and the battery level (except 304).
 */
public class DigitalClockInfo extends ClockInfo {

    /**
     * Each clock owns its format holders, and clone gives the copy new ones, so changing one
     * clock's format leaves the other as it was.
     */
    private TimeInfo mTimeInfo = new TimeInfo();
    private DateInfo mDateInfo = new DateInfo();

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

    public DigitalClockInfo() {
    }

    /**
     * Reads what writeToParcel writes, in its order.
     */
    public DigitalClockInfo(Parcel parcel) {
        // Head, formats, then tail: a Parcel has no field names, so reading in any other order
        // would shift every later value.
        ClockUtil.readHead(parcel, this);
        mTimeInfo.setTimeFormat(parcel.readString());
        mDateInfo.setFormat(parcel.readString());
        // The flag travels as an int and reads as text only when it is 1; any other value gives a
        // number date.
        mDateInfo.setTextEnabled(parcel.readInt() == 1);
        ClockUtil.readTail(parcel, this);
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Resources r = context.getResources();
        int w = Math.round(r.getDimension(R.dimen.wx_clock_width));
        int h = Math.round(r.getDimension(R.dimen.wx_clock_height));
        Place place = ClockUtil.getPlace(context, mPlace);
        Calendar now = getClockCalendar(place);
        ClockContent content = ClockUtil.getContent(context, place);
        // Whether the clock shows 12 or 24 hours comes from this clock's TimeInfo, not from the
        // device setting.
        boolean is24 = mTimeInfo.is24Hours();

        // Each design is a background, a text and an accent colour in one of two layouts: the
        // time across the middle, or the time on the left and the weather in a column on the right.
        int bg = 0xCC202020, text = Color.WHITE, accent = 0xFF4FC3F7;
        boolean column = false;
        // Ids other than 301 to 304 keep the defaults set above: the default background, white
        // text, the default accent and the centred layout.
        switch (mClockId) {
            case 301:
                bg = 0xCC0D47A1;
                accent = 0xFFFFD54F;
                column = true;
                break;
            case 302:
                bg = 0xE6F5F5F5;
                text = 0xFF212121;
                accent = 0xFFD32F2F;
                break;
            case 303:
                bg = 0xCC1B5E20;
                accent = 0xFFC5E1A5;
                column = true;
                break;
            case 304:
                bg = Color.TRANSPARENT;
                accent = 0xFFFFAB40;
                break;
        }

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bg);
        // The corner radius is a tenth of the height, so a 140-pixel-high clock gets 14-pixel
        // corners.
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 10f, h / 10f, paint);
        paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.DEFAULT_BOLD
                : Typeface.createFromAsset(context.getAssets(), mFontPath));
        // With no background the text has nothing behind it, so a shadow sets it off. The shadow
        // layer stays on the paint for every later text call.
        if (bg == Color.TRANSPARENT) {
            paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        }

        // The margin and battery height scale with the height: h = 140 gives m = 10 and bh = 14,
        // and every position below is a fraction of h or w.
        float m = h / 14f;
        float bh = h / 10f;
        int level = ClockUtil.getBatteryLevel(context);
        String time = ClockUtil.getTime(now, is24);
        String date = getDateString(context, now);
        if (!column) {
            ClockUtil.text(canvas, paint, content.location, m, m + h * 0.11f, h * 0.13f, accent,
                    Paint.Align.LEFT, w / 2f);
            // clock 304 has no battery indicator
            if (mClockId != 304) {
                ClockUtil.battery(canvas, paint, w - m - ClockUtil.batteryWidth(bh), m, bh, text, level);
            }
            // The time is centred and capped to the width less both margins and half the height,
            // which leaves room for AM/PM. tw, the value text returns, puts that marker just past
            // the time's right edge at w/2 + tw/2.
            float tw = ClockUtil.text(canvas, paint, time, w / 2f, h * 0.66f, h * 0.46f, text,
                    Paint.Align.CENTER, w - 2 * m - h * 0.5f);
            if (!is24) {
                ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), w / 2f + tw / 2 + m / 3,
                        h * 0.66f, h * 0.13f, accent, Paint.Align.LEFT, h * 0.25f);
            }
            ClockUtil.text(canvas, paint, date, m, h - m, h * 0.13f, text, Paint.Align.LEFT, w / 2f - m);
            // Weather is drawn only when the content has a temperature. The row is right-aligned
            // at w - m, and its returned width ww moves the icon to the row's left, so a longer
            // temperature string pushes the icon further in.
            if (content.temp != null) {
                float s = h * 0.2f;
                float ww = ClockUtil.text(canvas, paint, content.temp + "  " + content.lowTemp + "/"
                        + content.highTemp, w - m, h - m, h * 0.13f, text, Paint.Align.RIGHT, w / 2f - s - 2 * m);
                ClockUtil.icon(canvas, content.icon, w - m - ww - s - m / 2, h - m - s * 0.85f, s, 0);
            }
        } else {
            // The left 60% holds the place, time and date; the right 40% is a column centred on
            // cx.
            float lw = w * 0.6f;
            ClockUtil.text(canvas, paint, content.location, m, m + h * 0.11f, h * 0.13f, accent,
                    Paint.Align.LEFT, lw - 2 * m);
            float tw = ClockUtil.text(canvas, paint, time, m, h * 0.64f, h * 0.4f, text,
                    Paint.Align.LEFT, lw - 2 * m - h * 0.2f);
            if (!is24) {
                ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), m + tw + m / 3, h * 0.64f,
                        h * 0.12f, accent, Paint.Align.LEFT, h * 0.2f);
            }
            ClockUtil.text(canvas, paint, date, m, h - m, h * 0.13f, text, Paint.Align.LEFT, lw - 2 * m);
            paint.setColor(accent);
            // A two-pixel accent line at lw divides the two parts, running from the top margin to
            // the bottom one.
            canvas.drawRect(lw, m, lw + 2, h - m, paint);
            float cx = (lw + w) / 2;
            // In this layout the battery is always drawn, centred at the top of the column.
            ClockUtil.battery(canvas, paint, cx - ClockUtil.batteryWidth(bh) / 2, m, bh, text, level);
            if (content.temp != null) {
                float s = h * 0.3f;
                // The battery starts at m with height bh and ends at m + bh. The icon starts at m
                // + 1.5 bh, leaving a gap of half a battery height between them.
                ClockUtil.icon(canvas, content.icon, cx - s / 2, m + bh * 1.5f, s, 0);
                ClockUtil.text(canvas, paint, content.temp, cx, h * 0.66f, h * 0.15f, text,
                        Paint.Align.CENTER, w - lw - 2 * m);
                ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, cx, h * 0.8f,
                        h * 0.1f, accent, Paint.Align.CENTER, w - lw - 2 * m);
                ClockUtil.text(canvas, paint, content.weatherInfo, cx, h - m, h * 0.1f, text,
                        Paint.Align.CENTER, w - lw - 2 * m);
            }
        }
        // Util.retouch receives the finished bitmap and this clock; callers get its result, not bm
        // itself.
        return Util.retouch(context, bm, this);
    }

    /**
     * Text dates: "Tue, 15 Dec" or "Tue, Dec 15". Number dates: "15/12/26" or "12/15/26".
     */
    private String getDateString(Context context, Calendar c) {
        // Calendar.MONTH counts from 0, so the printed month is month + 1.
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        if (mDateInfo.isText()) {
            String dayName = Util.getShortDayString(context, c.get(Calendar.DAY_OF_WEEK));
            String monthName = Util.getShortMonthString(context, month);
            return dayName + ", " + (mDateInfo.isMonthFirst() ? monthName + " " + day : day + " " + monthName);
        }
        // Padding by hand: day 5 with month index 0 gives dd "05" and mm "01". month < 9 tests the
        // index, so index 8 prints "09" and index 9 prints "10".
        String dd = (day < 10 ? "0" : "") + day;
        String mm = (month < 9 ? "0" : "") + (month + 1);
        // Only the last two digits of the year are kept, so a year ending in 07 gives 7 and prints
        // as "07".
        int year = c.get(Calendar.YEAR) % 100;
        String yy = (year < 10 ? "0" : "") + year;
        return (mDateInfo.isMonthFirst() ? mm + "/" + dd : dd + "/" + mm) + "/" + yy;
    }

    /**
     * Place and prototype are shared with the copy; the formats are cloned.
     */
    @Override
    public DigitalClockInfo clone() {
        DigitalClockInfo newClock = ClockUtil.cloneBase(this, new DigitalClockInfo());
        newClock.setTimeInfo(mTimeInfo.clone());
        newClock.setDateInfo(mDateInfo.clone());
        return newClock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The head (ids, font, place, zone), the time format, the date format and its text flag, then
     * the tail (prototype id, pro flag, size factor, package, activity).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);
        dest.writeString(mTimeInfo.getTimeFormat());
        dest.writeString(mDateInfo.getFormat());
        dest.writeInt(mDateInfo.isText() ? 1 : 0);
        ClockUtil.writeTail(dest, this);
    }

    /**
     * Android finds this field by name to rebuild the clock from a Parcel, so it must stay public,
     * static, final and named CREATOR.
     */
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
