/*
 * Holds one analog clock's colours and info boxes and renders them to a bitmap. genClock reads the
 * time in the clock's zone and sizes a square dial from dimension resources times mSizeFactor. It
 * adds a zone label strip below when a label is shown. It then paints with one Paint in a fixed
 * order: dial, numbers or dots, the boxes that mClockId calls for, the hands and the centre cap.
 * Later steps cover earlier ones, so the boxes sit over the dial and the hands over the boxes.
 * Parcelling and clone go through ClockUtil's head, tail and base helpers around this class's own
 * fields.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * Analog clock drawn in the user's colours: dial background, numbers, hour and minute hands, and
 * the day, date and month boxes (box and text colour each). Design 200 shows all three boxes, 201
 * one date box (kept in the day box) and 202 no box and no dial, only the numbers.
 */
public class CustomAnalogClockInfo extends ClockInfo {

    /**
     * All colours default to 0, which is fully transparent, so a clock whose colours were never
     * set shows nothing but its zone label.
     */
    private int mBackgroundColor = 0;
    private int mNumberColor = 0;
    private int mHourHandColor = 0;
    private int mMinuteHandColor = 0;

    /**
     * These start non-null; drawBox, clone and writeToParcel use them without a null check.
     */
    private MoreInfo mDayInfo = new MoreInfo();
    private MoreInfo mDateInfo = new MoreInfo();
    private MoreInfo mMonthInfo = new MoreInfo();

    public CustomAnalogClockInfo() {
    }

    public void setDialBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setDialNumberColor(int color) {
        mNumberColor = color;
    }

    public int getNumberColor() {
        return mNumberColor;
    }

    public int getHourHandColor() {
        return mHourHandColor;
    }

    public void setHourHandColor(int color) {
        mHourHandColor = color;
    }

    public int getMinuteHandColor() {
        return mMinuteHandColor;
    }

    public void setMinuteHandColor(int color) {
        mMinuteHandColor = color;
    }

    public MoreInfo getDayInfo() {
        return mDayInfo;
    }

    public void setDayInfo(MoreInfo moreInfo) {
        mDayInfo = moreInfo;
    }

    public MoreInfo getDateInfo() {
        return mDateInfo;
    }

    public void setDateInfo(MoreInfo moreInfo) {
        mDateInfo = moreInfo;
    }

    public MoreInfo getMonthInfo() {
        return mMonthInfo;
    }

    public void setMonthInfo(MoreInfo moreInfo) {
        mMonthInfo = moreInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor field for field, as in
     * AnalogClockInfo: base fields, place and time zone blocks, the four colours, the boxes in
     * day, date, month order (five values each), then prototype id, pro flag, size factor, package
     * and activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);

        dest.writeInt(getBackgroundColor());
        dest.writeInt(getNumberColor());
        dest.writeInt(getHourHandColor());
        dest.writeInt(getMinuteHandColor());
        getDayInfo().writeToParcel(dest, flags);
        getDateInfo().writeToParcel(dest, flags);
        getMonthInfo().writeToParcel(dest, flags);

        ClockUtil.writeTail(dest, this);
    }

    public static final Parcelable.Creator<CustomAnalogClockInfo> CREATOR = new Parcelable.Creator<CustomAnalogClockInfo>() {
        @Override
        public CustomAnalogClockInfo createFromParcel(Parcel source) {
            return new CustomAnalogClockInfo(source);
        }

        @Override
        public CustomAnalogClockInfo[] newArray(int size) {
            return new CustomAnalogClockInfo[size];
        }
    };

    public CustomAnalogClockInfo(Parcel parcel) {
        ClockUtil.readHead(parcel, this);

        setDialBackgroundColor(parcel.readInt());
        setDialNumberColor(parcel.readInt());
        setHourHandColor(parcel.readInt());
        setMinuteHandColor(parcel.readInt());
        setDayInfo(MoreInfo.CREATOR.createFromParcel(parcel));
        setDateInfo(MoreInfo.CREATOR.createFromParcel(parcel));
        setMonthInfo(MoreInfo.CREATOR.createFromParcel(parcel));

        ClockUtil.readTail(parcel, this);
    }

    /**
     * Place, time zone and prototype bitmap are shared with the copy. The three boxes are cloned.
     */
    @Override
    public CustomAnalogClockInfo clone() {
        CustomAnalogClockInfo newClock = ClockUtil.cloneBase(this, new CustomAnalogClockInfo());
        newClock.setDialBackgroundColor(mBackgroundColor);
        newClock.setDialNumberColor(mNumberColor);
        newClock.setHourHandColor(mHourHandColor);
        newClock.setMinuteHandColor(mMinuteHandColor);
        newClock.setDayInfo(mDayInfo.clone());
        newClock.setDateInfo(mDateInfo.clone());
        newClock.setMonthInfo(mMonthInfo.clone());
        return newClock;
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Bitmap imageBitmap;
        Canvas canvas;
        Resources r = context.getResources();
        PreferenceCache cache = PreferenceCache.getInstance(context);
        boolean showTimeZone = !cache.isTimezoneTurnOff();

        // The calendar follows the clock's own zone, and the date boxes read the same instant.
        Calendar rightNow = getClockCalendar(mTimeZone);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int dayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        int month = rightNow.get(Calendar.MONTH);

        // 13 becomes 1 and 12 becomes 0, so 0 to 11 covers one full turn.
        hour = (hour > 11 ? hour % 12 : hour); // 24 hour -> 12 hours
        // the hour hand advances in 12-minute steps, as on AnalogClockInfo
        float hDegree = (hour + (float) ((minute / 12) * 12) / 60);

        float factor = mSizeFactor;
        // Every length below is scaled by mSizeFactor, so one design can render at several sizes.
        int size = Math.round(r.getDimension(R.dimen.custom_analog_size) * factor);
        float center = size / 2f;
        // One pixel less than half keeps the dial's edge inside the bitmap.
        float radius = center - 1;
        int margin = Math.round(r.getDimension(R.dimen.draw_margin) * factor);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();

        // The label is skipped when there is no zone, when its display name is empty, or when the
        // user turned zone display off. In those cases the bitmap stays square.
        if (mTimeZone == null || TextUtils.isEmpty(mTimeZone.getDisplayName()) || !showTimeZone) {
            imageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(imageBitmap);
        } else {
            // The label always uses this bundled font, whatever mFontPath holds.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BELLB.TTF");
            paint.setColor(Color.WHITE);
            paint.setTypeface(tf);
            paint.setTextSize(r.getDimension(R.dimen.default_location_size) * factor);
            paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
            String timezone = getTimeZone().getDisplayName().toUpperCase();
            paint.getTextBounds(timezone, 0, timezone.length(), bounds);
            // The bitmap grows by the label's height plus a margin above and below, and the
            // label's baseline goes at size plus its height, under the dial.
            imageBitmap = Bitmap.createBitmap(size, size + 2 * margin + bounds.height(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(imageBitmap);

            // Truncates by average character width, as AnalogClockInfo does.
            if (size < bounds.width()) {
                // Example: size 200 with a label 300 wide in 20 characters gives 15 per character,
                // so 200 / 15 = 13, and the first 12 characters are kept before the dots.
                int length = size / (bounds.width() / timezone.length());
                timezone = timezone.substring(0, length - 1) + "...";
            }
            canvas.drawText(timezone, center, size + bounds.height(), paint);
            // Removes the label's shadow so it does not carry into the dial.
            paint.clearShadowLayer();
        }

        // Set after the label so the label keeps its own font; numbers and box text use the
        // clock's font, or the bold default when none is set.
        paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.DEFAULT_BOLD
                : Typeface.createFromAsset(context.getAssets(), mFontPath));

        // draw dial: 202 has none, its numbers stand alone
        if (mClockId != 202) {
            paint.setColor(mBackgroundColor);
            canvas.drawCircle(center, center, radius, paint);
        }

        // draw numbers: 201 leaves 3 o'clock to its date box and draws dots for the other hours
        paint.setColor(mNumberColor);
        paint.setTextSize(r.getDimension(R.dimen.custom_analog_number_size) * factor);
        paint.getTextBounds("0", 0, 1, bounds);
        float numberRadius = radius * 0.8f;
        for (int i = 1; i <= 12; i++) {
            // Angles run clockwise from 12 o'clock; sin gives x, and cos is subtracted because
            // canvas y grows downward. Example: i = 3 gives 90 degrees, so x = center +
            // numberRadius and y = center.
            double angle = Math.toRadians(i * 30);
            float x = center + (float) Math.sin(angle) * numberRadius;
            float y = center - (float) Math.cos(angle) * numberRadius;
            // For 201 only 6, 9 and 12 stay as numbers and the other hours become dots of radius
            // margin/2; every other design draws all twelve numbers.
            if (mClockId != 201 || i % 3 == 0) {
                if (mClockId != 201 || i != 3) {
                    // Lowering the baseline by half a digit's height centres the number on its
                    // point.
                    canvas.drawText(String.valueOf(i), x, y + bounds.height() / 2f, paint);
                }
            } else {
                canvas.drawCircle(x, y, margin / 2f, paint);
            }
        }

        // drawBox draws text at whatever size the paint holds, so this size must be set before the
        // switch.
        paint.setTextSize(r.getDimension(R.dimen.custom_analog_info_size) * factor);
        float boxWidth = r.getDimension(R.dimen.custom_analog_box_width) * factor;
        float boxHeight = r.getDimension(R.dimen.custom_analog_box_height) * factor;
        switch (mClockId) {
            // Day box above the center; date and month boxes below it, either side of center.
            case 200:
                // The day box is centred 0.45 of the radius above the centre; the two lower boxes
                // sit the same distance below it, a margin apart.
                float top = center - radius * 0.45f - boxHeight / 2;
                drawBox(context, canvas, paint, mDayInfo, center - boxWidth / 2, top, boxWidth, boxHeight,
                        Util.getShortDayString(context, dayOfWeek).toUpperCase());
                top = center + radius * 0.45f - boxHeight / 2;
                drawBox(context, canvas, paint, mDateInfo, center - boxWidth - margin / 2f, top, boxWidth,
                        boxHeight, String.valueOf(day));
                drawBox(context, canvas, paint, mMonthInfo, center + margin / 2f, top, boxWidth, boxHeight,
                        Util.getShortMonthString(context, month).toUpperCase());
                break;
            // One box at 3 o'clock holding the date, in the day box's colours.
            case 201:
                // Centred on the point where the skipped 3 would stand, numberRadius to the right
                // of the centre.
                drawBox(context, canvas, paint, mDayInfo, center + numberRadius - boxWidth / 2,
                        center - boxHeight / 2, boxWidth, boxHeight, String.valueOf(day));
                break;
            // 202 and any other id draw no box.
            default:
                break;
        }

        // draw hands, hour under minute
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke style for the hands; fill is restored below for the cap.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mHourHandColor);
        paint.setStrokeWidth(r.getDimension(R.dimen.custom_analog_hour_width) * factor);
        // Example: 3:47 gives hDegree 3 + 36 / 60 = 3.6, so 3.6 / 12 * 360 = 108 degrees; the hand
        // reaches half the radius.
        double angle = Math.toRadians((hDegree / 12) * 360);
        canvas.drawLine(center, center, center + (float) Math.sin(angle) * radius * 0.5f,
                center - (float) Math.cos(angle) * radius * 0.5f, paint);

        paint.setColor(mMinuteHandColor);
        paint.setStrokeWidth(r.getDimension(R.dimen.custom_analog_minute_width) * factor);
        // Example: minute 15 gives 15 / 60 * 360 = 90 degrees.
        angle = Math.toRadians((minute / 60f) * 360);
        // The minute hand reaches 0.72 of the radius, beyond the hour hand's 0.5.
        canvas.drawLine(center, center, center + (float) Math.sin(angle) * radius * 0.72f,
                center - (float) Math.cos(angle) * radius * 0.72f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mHourHandColor);
        // The cap's radius equals the hour hand's width, and it covers the point where the hands
        // meet.
        canvas.drawCircle(center, center, r.getDimension(R.dimen.custom_analog_hour_width) * factor, paint);

        return imageBitmap;
    }

    /**
     * A rounded box in the info's background colour with its text centred in the text colour.
     */
    private void drawBox(Context context, Canvas canvas, Paint paint, MoreInfo info, float left, float top,
            float width, float height, String text) {
        // The paint's text size and typeface are left as genClock set them before the call.
        float corner = context.getResources().getDimension(R.dimen.custom_analog_box_corner) * mSizeFactor;
        paint.setColor(info.getBackgroundColor());
        canvas.drawRoundRect(new RectF(left, top, left + width, top + height), corner, corner, paint);
        Rect bounds = new Rect();
        paint.getTextBounds("0", 0, 1, bounds);
        paint.setColor(info.getTextColor());
        // As with the numbers, the baseline drops by half a digit's height so the text sits in the
        // middle of the box.
        canvas.drawText(text, left + width / 2, top + height / 2 + bounds.height() / 2f, paint);
    }
}
