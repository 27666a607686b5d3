/*
 * Draws a simple clock as a bitmap sized to fit its text, and carries its time and date formats
 * through a Parcel. genClock only chooses the panel, shadow and colours by mClockId and hands
 * everything to the static drawSimple. drawSimple builds the time and date strings and measures
 * them to size the bitmap. When the zone label is shown, it adds the label and shortens it if
 * needed. It then draws the panel, time, AM/PM, date and label in that order. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Util;

import java.util.Calendar;

/**
 * Simple clock: the time in 12 or 24 hours, the date in numbers or words and the time zone's name,
 * as white text. Design 100 puts the date beside the time, 101 under it on a dark panel.
 */
public class SimpleClockInfo extends ClockInfo {

    private TimeInfo mTimeInfo = new TimeInfo();
    private DateInfo mDateInfo = new DateInfo();

    public SimpleClockInfo() {
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor field for field, as in
     * AnalogClockInfo: base fields, place and time zone blocks, the formats, then prototype id,
     * pro flag, size factor, package and activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);

        dest.writeString(getTimeInfo().getTimeFormat());
        dest.writeString(getDateInfo().getFormat());
        // The text flag is written as 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeInt(getDateInfo().isText() ? 1 : 0);

        ClockUtil.writeTail(dest, this);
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

    public SimpleClockInfo(Parcel parcel) {
        // A Parcel has no field names, so any change to this sequence must also be made in
        // writeToParcel, or every later value shifts.
        ClockUtil.readHead(parcel, this);

        mTimeInfo.setTimeFormat(parcel.readString());
        mDateInfo.setFormat(parcel.readString());
        mDateInfo.setTextEnabled(parcel.readInt() == 1);

        ClockUtil.readTail(parcel, this);
    }

    /**
     * Place, time zone and prototype bitmap are shared with the copy. The format holders are
     * cloned.
     */
    @Override
    public SimpleClockInfo clone() {
        SimpleClockInfo newClock = ClockUtil.cloneBase(this, new SimpleClockInfo());
        newClock.setTimeInfo(mTimeInfo.clone());
        newClock.setDateInfo(mDateInfo.clone());
        return newClock;
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        // Every id other than 101, 100 included, takes the form without a panel and with a shadow.
        // All three text colours use the same resource colour.
        int white = context.getResources().getColor(R.color.simple_text);
        // 101 sits on a dark panel; 100 has none, so its text carries a shadow.
        if (mClockId == 101) {
            return drawSimple(context, this, mTimeInfo, mDateInfo, true,
                    context.getResources().getColor(R.color.simple_panel), white, white, white, false);
        }
        return drawSimple(context, this, mTimeInfo, mDateInfo, false, 0, white, white, white, true);
    }

    /**
     * Draws a simple clock, shared with CustomSimpleClockInfo. stacked puts the date under the
     * time, otherwise it stands right of it. A background colour of 0 draws no panel. Every size
     * is multiplied by the clock's size factor. The zone's name is added under the rest when the
     * clock has one with a display name and the user has not turned the label off.
     */
    static Bitmap drawSimple(Context context, ClockInfo clock, TimeInfo timeInfo, DateInfo dateInfo,
            boolean stacked, int bgColor, int timeColor, int dateColor, int tzColor, boolean shadow) {
        Resources r = context.getResources();
        float factor = clock.getSizeFactor();
        PreferenceCache cache = PreferenceCache.getInstance(context);
        UTimeZone timeZone = clock.getTimeZone();
        // The label needs three things: the preference not turned off, a zone set on the clock,
        // and a non-empty display name. A null zone stops the check before getDisplayName is
        // called.
        boolean showTimeZone = !cache.isTimezoneTurnOff() && timeZone != null
                && !TextUtils.isEmpty(timeZone.getDisplayName());

        // Every field below is read from this one Calendar, so they all describe the same instant.
        Calendar rightNow = clock.getClockCalendar(timeZone);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int dayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        int month = rightNow.get(Calendar.MONTH);
        int year = rightNow.get(Calendar.YEAR) % 100;

        String time;
        String ampm = "";
        if (timeInfo.is24Hours()) {
            time = twoDigits(hour) + ":" + twoDigits(minute);
        } else {
            // 0 and 12 both read 12, as on a 12-hour watch
            ampm = hour < 12 ? "AM" : "PM";
            // Hour 0 gives "12:05" AM and hour 13 gives "1:05" PM. In 12-hour form the hour is not
            // padded, unlike the 24-hour "13:05".
            time = (hour % 12 == 0 ? 12 : hour % 12) + ":" + twoDigits(minute);
        }

        String date;
        if (dateInfo.isText()) {
            String monthName = Util.getShortMonthString(context, month);
            date = Util.getShortDayString(context, dayOfWeek) + ", "
                    + (dateInfo.isMonthFirst() ? monthName + " " + day : day + " " + monthName);
            // Worded dates are set in capitals, so a day "Tue" and a month "Dec" give "TUE, 15
            // DEC".
            date = date.toUpperCase();
        } else if (dateInfo.isMonthFirst()) {
            // Calendar.MONTH counts from 0, hence month + 1; the year holds only its last two
            // digits.
            date = twoDigits(month + 1) + "/" + twoDigits(day) + "/" + twoDigits(year);
        } else {
            date = twoDigits(day) + "/" + twoDigits(month + 1) + "/" + twoDigits(year);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Without a font path the paint keeps its default typeface.
        if (!TextUtils.isEmpty(clock.getFontPath())) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), clock.getFontPath()));
        }
        // The size factor scales every dimension, so a factor of 2 doubles the margins, the text
        // sizes and the minimum width alike.
        int margin = Math.round(r.getDimension(R.dimen.simple_margin) * factor);
        float timeSize = r.getDimension(R.dimen.simple_time_size) * factor;
        float ampmSize = r.getDimension(R.dimen.simple_ampm_size) * factor;
        float dateSize = r.getDimension(R.dimen.simple_date_size) * factor;

        // Heights come from the digit "0", so the baselines stay put whatever the text.
        Rect bounds = new Rect();
        paint.setTextSize(timeSize);
        float timeWidth = paint.measureText(time);
        paint.getTextBounds("0", 0, 1, bounds);
        int timeHeight = bounds.height();
        paint.setTextSize(ampmSize);
        // The AM/PM width includes its half-margin gap and is 0 in 24-hour mode, so the width sums
        // below need no special case.
        float ampmWidth = ampm.length() == 0 ? 0 : margin / 2 + paint.measureText(ampm);
        paint.setTextSize(dateSize);
        float dateWidth = paint.measureText(date);
        paint.getTextBounds("0", 0, 1, bounds);
        int dateHeight = bounds.height();

        int width = Math.round(r.getDimension(R.dimen.simple_width) * factor);
        int height;
        if (stacked) {
            // The width never falls below the resource width; it grows to fit the wider of the
            // time with AM/PM and the date, plus two margins. The height is the time, the date and
            // three margins: heights 40 and 16 with margin 8 give 80.
            width = Math.max(width, Math.round(Math.max(timeWidth + ampmWidth, dateWidth)) + 2 * margin);
            height = timeHeight + dateHeight + 3 * margin;
        } else {
            // Side by side, the three widths plus three margins (left, between, right) set the
            // minimum. The height is the time plus two margins, since the date is placed within
            // the time's height.
            width = Math.max(width, Math.round(timeWidth + ampmWidth + dateWidth) + 3 * margin);
            height = timeHeight + 2 * margin;
        }

        String label = null;
        Paint tzPaint = null;
        int labelTop = height;
        if (showTimeZone) {
            tzPaint = new Paint(paint);
            // The label has its own paint: a copy of the text paint with a fixed asset font,
            // centred alignment, its own size and, when shadowed, the same shadow colour as the
            // text.
            tzPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/BELLB.TTF"));
            tzPaint.setTextAlign(Paint.Align.CENTER);
            tzPaint.setTextSize(r.getDimension(R.dimen.default_location_size) * factor);
            tzPaint.setColor(tzColor);
            if (shadow) {
                tzPaint.setShadowLayer(1f, 1f, 1f, r.getColor(R.color.simple_shadow));
            }
            label = timeZone.getDisplayName().toUpperCase();
            tzPaint.getTextBounds(label, 0, label.length(), bounds);
            // Truncates by average character width, as AnalogClockInfo does.
            if (width - 2 * margin < bounds.width()) {
                int length = (width - 2 * margin) / (bounds.width() / label.length());
                label = label.substring(0, length - 1) + "...";
            }
            // The label adds its height and one more margin to the bitmap, so it sits below
            // everything else.
            height += bounds.height() + margin;
        }

        Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageBitmap);

        // A zero colour skips the panel and leaves the bitmap transparent behind the text.
        if (bgColor != 0) {
            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(bgColor);
            float corner = r.getDimension(R.dimen.simple_panel_corner) * factor;
            canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, bgPaint);
        }

        if (shadow) {
            // The shadow goes on the shared text paint, so the time, AM/PM and date all carry it.
            paint.setShadowLayer(1f, 1f, 1f, r.getColor(R.color.simple_shadow));
        }

        // Stacked, the time and AM/PM are centred as one run; side by side, the time starts at the
        // left margin. Its baseline is one margin plus the digit height below the top.
        float timeLeft = stacked ? (width - timeWidth - ampmWidth) / 2 : margin;
        int timeBottom = margin + timeHeight;
        paint.setColor(timeColor);
        paint.setTextSize(timeSize);
        canvas.drawText(time, timeLeft, timeBottom, paint);
        if (ampm.length() > 0) {
            paint.setTextSize(ampmSize);
            // AM/PM shares the time's baseline, half a margin after the time, in its smaller size.
            canvas.drawText(ampm, timeLeft + timeWidth + margin / 2, timeBottom, paint);
        }

        paint.setColor(dateColor);
        paint.setTextSize(dateSize);
        if (stacked) {
            // Stacked, the date is centred, with its baseline one margin plus its digit height
            // under the time's baseline.
            canvas.drawText(date, (width - dateWidth) / 2, timeBottom + margin + dateHeight, paint);
        } else {
            // right-aligned, centred on the time's height
            canvas.drawText(date, width - margin - dateWidth, margin + (timeHeight + dateHeight) / 2, paint);
        }

        if (label != null) {
            // tzPaint's centred alignment centres the label on width / 2, with its baseline one
            // margin above the bottom.
            canvas.drawText(label, width / 2, height - margin, tzPaint);
        }
        return imageBitmap;
    }

    /**
     * Pads 0 to 9 with one zero: 5 gives "05", while 12 stays "12".
     */
    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
