/*
 * Holds the colours of one weather typo clock and draws it into a fixed-size bitmap. genClock
 * first gathers the place, the time in that place, the weather content and the battery level. It
 * then picks the date segments and their colours from mClockId and paints in one pass: a rounded
 * background, the place name and battery on the top row, then one of two layouts. segments draws
 * the multi-coloured date, and ClockUtil.text draws everything else. The eleven colours travel
 * through a Parcel between ClockUtil's head and tail blocks, in one order shared by writeToParcel
 * and the Parcel constructor.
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
import android.text.format.DateFormat;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Util;

import java.util.Calendar;

/**
 * Custom typo clock: the time, date, place, weather and battery level, each part in a colour the
 * user picks in EditCustomTypoActivity. The date part follows the clock id: 500, 505 and 506 the
 * date, 501 and 504 the day of week and day-and-month, 502 and 503 day of week, day of month and
 * month. 501, 502, 503, 504 and 505 show the weather icon in the icon colour.
 */
public class CustomTypoClockInfo extends ClockInfo {

    /**
     * Starting colours, kept until a setter or the Parcel constructor replaces them; the
     * background's alpha byte is below 0xFF, so it is partly see-through.
     */
    private int mBackgroundColor = 0xCC263238;
    private int mTimeColor = Color.WHITE;
    private int mDayColor = 0xFFFFCA28;
    private int mDateColor = Color.WHITE;
    private int mMonthColor = 0xFFFFCA28;
    private int mBatteryColor = Color.WHITE;
    private int mTemperatureColor = 0xFF4FC3F7;
    private int mLocationColor = 0xFFB0BEC5;
    private int mLowHighColor = 0xFFB0BEC5;
    private int mIconColor = 0xFF4FC3F7;
    private int mNoteColor = Color.WHITE;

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

    public int getDayColor() {
        return mDayColor;
    }

    public void setDayColor(int color) {
        mDayColor = color;
    }

    public int getDateColor() {
        return mDateColor;
    }

    public void setDateColor(int color) {
        mDateColor = color;
    }

    public int getMonthColor() {
        return mMonthColor;
    }

    public void setMonthColor(int color) {
        mMonthColor = color;
    }

    public int getBatteryColor() {
        return mBatteryColor;
    }

    public void setBatteryColor(int color) {
        mBatteryColor = color;
    }

    public int getTemperatureColor() {
        return mTemperatureColor;
    }

    public void setTemperatureColor(int color) {
        mTemperatureColor = color;
    }

    public int getLocationColor() {
        return mLocationColor;
    }

    public void setLocationColor(int color) {
        mLocationColor = color;
    }

    public int getLowHighColor() {
        return mLowHighColor;
    }

    public void setLowHighColor(int color) {
        mLowHighColor = color;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public void setIconColor(int color) {
        mIconColor = color;
    }

    public int getNoteColor() {
        return mNoteColor;
    }

    public void setNoteColor(int color) {
        mNoteColor = color;
    }
    public CustomTypoClockInfo() {
    }

    /**
     * Reads what writeToParcel writes, in its order.
     */
    public CustomTypoClockInfo(Parcel parcel) {
        ClockUtil.readHead(parcel, this);
        mBackgroundColor = parcel.readInt();
        mTimeColor = parcel.readInt();
        mDayColor = parcel.readInt();
        mDateColor = parcel.readInt();
        mMonthColor = parcel.readInt();
        mBatteryColor = parcel.readInt();
        mTemperatureColor = parcel.readInt();
        mLocationColor = parcel.readInt();
        mLowHighColor = parcel.readInt();
        mIconColor = parcel.readInt();
        mNoteColor = parcel.readInt();
        ClockUtil.readTail(parcel, this);
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Resources r = context.getResources();
        // The size comes from the dimensions alone; mSizeFactor is not applied here.
        int w = Math.round(r.getDimension(R.dimen.wx_clock_width));
        int h = Math.round(r.getDimension(R.dimen.wx_clock_height));
        // A clock without its own place follows the detected one, and both the time and the
        // weather come from that place; with neither known, content has no weather.
        Place place = ClockUtil.getPlace(context, mPlace);
        Calendar now = getClockCalendar(place);
        ClockContent content = ClockUtil.getContent(context, place);
        boolean is24 = DateFormat.is24HourFormat(context);
        String time = ClockUtil.getTime(now, is24);
        // This is -1 while no battery broadcast has arrived, and it is drawn as "--%".
        int level = ClockUtil.getBatteryLevel(context);

        // The date part and whether the icon shows, by layout.
        String[] date;
        int[] colors;
        boolean showIcon = true;
        int day = now.get(Calendar.DAY_OF_MONTH);
        switch (mClockId) {
            case 501:
            case 504:
                // The full weekday name, then day and short month, as two segments in the day and
                // date colours.
                date = new String[] { ClockUtil.getDay(now),
                        day + " " + Util.getShortMonthString(context, now.get(Calendar.MONTH)) };
                colors = new int[] { mDayColor, mDateColor };
                break;
            case 502:
            case 503:
                date = new String[] { Util.getShortDayString(context, now.get(Calendar.DAY_OF_WEEK)),
                        String.valueOf(day), Util.getShortMonthString(context, now.get(Calendar.MONTH)) };
                colors = new int[] { mDayColor, mDateColor, mMonthColor };
                break;
            default:
                // Ids 500, 505 and 506 land here, with one segment of day and full month name;
                // only 505 keeps the icon.
                date = new String[] { day + " " + ClockUtil.getMonth(now) };
                colors = new int[] { mDateColor };
                showIcon = mClockId == 505;
                break;
        }

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mBackgroundColor);
        // The corner radius is a tenth of the height.
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 10f, h / 10f, paint);
        paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.DEFAULT_BOLD
                : Typeface.createFromAsset(context.getAssets(), mFontPath));

        // m is the edge margin and bh the battery height; both are used throughout the layout.
        float m = h / 14f;
        float bh = h / 10f;
        // The place name sits at the top left, held to 55% of the width so it stops before the
        // battery at the top right.
        ClockUtil.text(canvas, paint, content.location, m, m + h * 0.11f, h * 0.13f, mLocationColor,
                Paint.Align.LEFT, w * 0.55f);
        // Subtracting batteryWidth from the right margin right-aligns the battery and its
        // percentage.
        ClockUtil.battery(canvas, paint, w - m - ClockUtil.batteryWidth(bh), m, bh, mBatteryColor,
                level);
        if (mClockId == 503 || mClockId == 504 || mClockId == 506) {
            // The time and the date centred, the weather along the bottom.
            float tw = ClockUtil.text(canvas, paint, time, w / 2f, h * 0.56f, h * 0.38f, mTimeColor,
                    Paint.Align.CENTER, w - 2 * m - h * 0.4f);
            // Only the 12-hour form gets the small AM/PM mark.
            if (!is24) {
                ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), w / 2f + tw / 2 + m / 3,
                        h * 0.56f, h * 0.11f, mTimeColor, Paint.Align.LEFT, h * 0.2f);
            }
            segments(canvas, paint, date, colors, w / 2f, h * 0.73f, h * 0.13f, true, w - 2 * m);
            // temp is null when no weather is cached, and then the whole weather row is skipped.
            if (content.temp != null) {
                float s = h * 0.16f;
                float x = m;
                if (showIcon) {
                    ClockUtil.icon(canvas, content.icon, x, h - m - s * 0.9f, s, mIconColor);
                    x += s + m / 2;
                }
                // Each text returns its drawn width, so x moves along the row; the weather text is
                // right-aligned at w - m and gets whatever room is left.
                x += ClockUtil.text(canvas, paint, content.temp, x, h - m, h * 0.12f, mTemperatureColor,
                        Paint.Align.LEFT, w / 4f) + m / 2;
                x += ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, x, h - m,
                        h * 0.1f, mLowHighColor, Paint.Align.LEFT, w / 5f) + m;
                ClockUtil.text(canvas, paint, content.weatherInfo, w - m, h - m, h * 0.1f, mNoteColor,
                        Paint.Align.RIGHT, w - m - x);
            }
        } else {
            // The time and the date on the left, the weather in a column on the right.
            float lw = w * 0.62f;
            // The left block takes 62% of the width, and the time leaves 0.15h of it for AM/PM.
            float tw = ClockUtil.text(canvas, paint, time, m, h * 0.62f, h * 0.42f, mTimeColor,
                    Paint.Align.LEFT, lw - 2 * m - h * 0.15f);
            if (!is24) {
                ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), m + tw + m / 3, h * 0.62f,
                        h * 0.11f, mTimeColor, Paint.Align.LEFT, h * 0.15f);
            }
            segments(canvas, paint, date, colors, m, h - m, h * 0.14f, false, lw - m);
            if (content.temp != null) {
                // cx centres the weather column in the space right of the left block, and the
                // column starts below the battery.
                float cx = (lw + w) / 2;
                float y = m + bh * 1.4f;
                if (showIcon) {
                    float s = h * 0.28f;
                    ClockUtil.icon(canvas, content.icon, cx - s / 2, y, s, mIconColor);
                    y += s;
                }
                // Without the icon, the temperature uses the freed room at nearly twice the size.
                float ts = showIcon ? h * 0.15f : h * 0.26f;
                ClockUtil.text(canvas, paint, content.temp, cx, y + ts, ts, mTemperatureColor,
                        Paint.Align.CENTER, w - lw - m);
                ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, cx,
                        y + ts + h * 0.14f, h * 0.11f, mLowHighColor, Paint.Align.CENTER, w - lw - m);
                ClockUtil.text(canvas, paint, content.weatherInfo, cx, h - m, h * 0.1f, mNoteColor,
                        Paint.Align.CENTER, w - lw - m);
            }
        }
        // The bitmap passes through Util.retouch, and that result is what genClock returns.
        return Util.retouch(context, bm, this);
    }

    /**
     * Draws the texts one after another on one baseline, each in its colour, shrunk together to
     * fit maxWidth; centred on x, or from x.
     */
    private void segments(Canvas canvas, Paint paint, String[] texts, int[] colors, float x, float y, float size,
            boolean center, float maxWidth) {
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        // The gap between segments is one space at the full size.
        float space = paint.measureText(" ");
        float width = space * (texts.length - 1);
        for (String text : texts) {
            width += paint.measureText(text);
        }
        // Example: segment widths 30, 10 and 25 with a space of 5 total 75; against a maxWidth of
        // 60 the scale is 0.8, and when centred the row starts 30 to the left of x.
        float scale = width > maxWidth ? maxWidth / width : 1f;
        paint.setTextSize(size * scale);
        x = center ? x - width * scale / 2 : x;
        for (int i = 0; i < texts.length; i++) {
            // colors needs at least as many entries as texts.
            paint.setColor(colors[i]);
            canvas.drawText(texts[i], x, y, paint);
            // Measured again at the scaled size, so each segment starts right after the previous
            // one plus a scaled space.
            x += paint.measureText(texts[i]) + space * scale;
        }
    }

    /**
     * Place and prototype are shared with the copy.
     */
    @Override
    public CustomTypoClockInfo clone() {
        CustomTypoClockInfo newClock = ClockUtil.cloneBase(this, new CustomTypoClockInfo());
        newClock.setBackgroundColor(mBackgroundColor);
        newClock.setTimeColor(mTimeColor);
        newClock.setDayColor(mDayColor);
        newClock.setDateColor(mDateColor);
        newClock.setMonthColor(mMonthColor);
        newClock.setBatteryColor(mBatteryColor);
        newClock.setTemperatureColor(mTemperatureColor);
        newClock.setLocationColor(mLocationColor);
        newClock.setLowHighColor(mLowHighColor);
        newClock.setIconColor(mIconColor);
        newClock.setNoteColor(mNoteColor);
        return newClock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The head (ids, font, place, zone), the eleven colours in the order of the accessors above,
     * then the tail (prototype id, pro flag, size factor, package, activity).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTimeColor);
        dest.writeInt(mDayColor);
        dest.writeInt(mDateColor);
        dest.writeInt(mMonthColor);
        dest.writeInt(mBatteryColor);
        dest.writeInt(mTemperatureColor);
        dest.writeInt(mLocationColor);
        dest.writeInt(mLowHighColor);
        dest.writeInt(mIconColor);
        dest.writeInt(mNoteColor);
        ClockUtil.writeTail(dest, this);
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
