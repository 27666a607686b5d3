/*
 * Draws the two typography clock designs into a bitmap and carries them through a Parcel. genClock
 * reads the widget size from dimension resources and gets the clock's place, its calendar, weather
 * content and battery level through ClockUtil. It then lays out text at fractions of the height h:
 * 401 uses a left column with the weather on the right, and every other id uses the centred 400
 * layout. The Parcel constructor and writeToParcel both go through ClockUtil's head and tail
 * helpers in the same order, so the two stay in step.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Util;

import java.util.Calendar;

/**
 * Typography clock: the time, the day and the date at its place set as large type on no
 * background, with the place's name, its weather and the battery level.
 */
public class TypographyClockInfo extends ClockInfo {

    public TypographyClockInfo() {
    }

    /**
     * Reads the head before the tail, the order writeToParcel writes them; swapping either side
     * would misread every field.
     */
    public TypographyClockInfo(Parcel parcel) {
        ClockUtil.readHead(parcel, this);
        ClockUtil.readTail(parcel, this);
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Resources r = context.getResources();
        int w = Math.round(r.getDimension(R.dimen.wx_clock_width));
        int h = Math.round(r.getDimension(R.dimen.wx_typo_height));
        Place place = ClockUtil.getPlace(context, mPlace);
        Calendar now = getClockCalendar(place);
        ClockContent content = ClockUtil.getContent(context, place);
        // The hour format comes from the phone's 24-hour setting, and when that is off an AM/PM
        // marker is drawn after the time in both layouts.
        boolean is24 = DateFormat.is24HourFormat(context);
        String time = ClockUtil.getTime(now, is24);
        String day = ClockUtil.getDay(now).toUpperCase();
        int level = ClockUtil.getBatteryLevel(context);

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShadowLayer(2f, 1f, 1f, 0xAA000000);
        // Margin and battery height scale with h: for h = 320, m = 16 and bh = 20, so every
        // position below is a fraction of the widget height.
        float m = h / 20f;
        float bh = h / 16f;
        int text = Color.WHITE;
        switch (mClockId) {
            case 401:
                // Day over the time over the date, left aligned; the weather stands in a column
                // on the right.
                int accent = 0xFF80CBC4;
                paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.createFromAsset(context.getAssets(),
                        "fonts/BELLB.TTF") : Typeface.createFromAsset(context.getAssets(), mFontPath));
                // The left column is 62% of the width; at w = 400, lw = 248, and the weather
                // column centre below is cx = (248 + 400) / 2 = 324.
                float lw = w * 0.62f;
                ClockUtil.text(canvas, paint, day, m, h * 0.17f, h * 0.15f, accent, Paint.Align.LEFT,
                        lw - 2 * m);
                // ClockUtil.text returns a width that is used to place the AM/PM marker half a
                // margin past the time's right end; the time's width limit leaves h * 0.12f for
                // that marker.
                float tw = ClockUtil.text(canvas, paint, time, m, h * 0.6f, h * 0.42f, text,
                        Paint.Align.LEFT, lw - 3 * m - h * 0.12f);
                if (!is24) {
                    ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), m + tw + m / 2, h * 0.6f,
                            h * 0.08f, accent, Paint.Align.LEFT, h * 0.12f);
                }
                ClockUtil.text(canvas, paint, now.get(Calendar.DAY_OF_MONTH) + " "
                        + ClockUtil.getMonth(now).toUpperCase(), m, h * 0.75f, h * 0.11f, text,
                        Paint.Align.LEFT, lw - 2 * m);
                ClockUtil.text(canvas, paint, content.location, m, h * 0.9f, h * 0.09f, accent,
                        Paint.Align.LEFT, lw - 2 * m);
                float cx = (lw + w) / 2;
                // The weather block is drawn only when content carries a temperature; the battery
                // below is drawn either way.
                if (content.temp != null) {
                    float s = h * 0.26f;
                    ClockUtil.icon(canvas, content.icon, cx - s / 2, m, s, 0);
                    ClockUtil.text(canvas, paint, content.temp, cx, m + s + h * 0.15f, h * 0.15f, text,
                            Paint.Align.CENTER, w - lw - m);
                    ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, cx,
                            m + s + h * 0.27f, h * 0.09f, accent, Paint.Align.CENTER, w - lw - m);
                    ClockUtil.text(canvas, paint, content.weatherInfo, cx, m + s + h * 0.38f, h * 0.08f,
                            text, Paint.Align.CENTER, w - lw - m);
                }
                // Centres the battery under the weather column and sits it one margin above the
                // bottom edge.
                ClockUtil.battery(canvas, paint, cx - ClockUtil.batteryWidth(bh) / 2, h - m - bh, bh,
                        text, level);
                break;
            default:
                // 400: the time across the top, the day and the date centred under it, the
                // weather and the place along the bottom.
                accent = 0xFFFFCA28;
                paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.DEFAULT_BOLD
                        : Typeface.createFromAsset(context.getAssets(), mFontPath));
                // The battery sits in the top right corner, one margin in from both edges.
                ClockUtil.battery(canvas, paint, w - m - ClockUtil.batteryWidth(bh), m, bh, text, level);
                // The time is centred, and its width limit leaves h * 0.12f on each side so the
                // AM/PM marker after it still fits.
                tw = ClockUtil.text(canvas, paint, time, w / 2f, h * 0.46f, h * 0.4f, text,
                        Paint.Align.CENTER, w - 2 * m - h * 0.24f);
                if (!is24) {
                    // A centred time ends at w / 2 + tw / 2, so the marker starts half a margin
                    // past that.
                    ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), w / 2f + tw / 2 + m / 2,
                            h * 0.46f, h * 0.08f, accent, Paint.Align.LEFT, h * 0.12f);
                }
                ClockUtil.text(canvas, paint, day, w / 2f, h * 0.64f, h * 0.16f, accent, Paint.Align.CENTER,
                        w - 2 * m);
                ClockUtil.text(canvas, paint, ClockUtil.getMonth(now).toUpperCase() + " "
                        + now.get(Calendar.DAY_OF_MONTH), w / 2f, h * 0.78f, h * 0.11f, text,
                        Paint.Align.CENTER, w - 2 * m);
                if (content.temp != null) {
                    float s = h * 0.13f;
                    // The icon's square, s = 0.13 of h across, sits in the bottom left corner one
                    // margin in.
                    ClockUtil.icon(canvas, content.icon, m, h - m - s, s, 0);
                    ClockUtil.text(canvas, paint, content.temp + " " + content.lowTemp + "/"
                            + content.highTemp, m + s + m / 2, h - m - s * 0.2f, h * 0.08f, text,
                            Paint.Align.LEFT, w / 2f - s - m);
                }
                // The place name is right aligned one margin from the right edge and limited to
                // half the width minus a margin, which keeps it off the weather text on the left.
                ClockUtil.text(canvas, paint, content.location, w - m, h - m - h * 0.02f, h * 0.08f, accent,
                        Paint.Align.RIGHT, w / 2f - m);
                break;
        }
        // The drawn bitmap passes through Util.retouch before it is returned.
        return Util.retouch(context, bm, this);
    }

    @Override
    public TypographyClockInfo clone() {
        // cloneBase copies the shared ClockInfo fields onto a fresh instance of this class.
        return ClockUtil.cloneBase(this, new TypographyClockInfo());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The head (ids, font, place, zone), then the tail (prototype id, pro flag, size factor,
     * package, activity).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);
        ClockUtil.writeTail(dest, this);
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
