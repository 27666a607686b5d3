/*
 * Models an analog clock widget face and renders it to a bitmap. It adds dial, hour-hand and
 * minute-hand drawable ids, a text size and three MoreInfo style records (day, date, month) to the
 * shared ClockInfo state. writeToParcel and the Parcel constructor flatten the whole state to a
 * Parcel and back, and both must follow one fixed field order. genClock reads the current time in
 * the clock's time zone and draws the dial, then an optional time zone caption below it. It then
 * draws a date panel whose layout is chosen by the clock id, and finally the two hands rotated
 * about the dial centre.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Util;

import java.util.Calendar;

public class AnalogClockInfo extends ClockInfo {

    /**
     * Drawable resource ids for the dial face and the two hands; genClock passes each to
     * Resources.getDrawable, so all three must be set before rendering.
     */
    private int mDialResId = 0;
    private int mHourResId = 0;
    private int mMinuteResId = 0;
    /**
     * Text size for the date panel text in layouts 0, 1 and 2; layout 3 takes its sizes from
     * dimension resources instead.
     */
    private float mTextSize = 0;

    /**
     * Each style record starts as a default MoreInfo, so the getters return an object until a
     * setter is handed null.
     */
    private MoreInfo mDateInfo = new MoreInfo();
    private MoreInfo mMonthInfo = new MoreInfo();
    private MoreInfo mDayInfo = new MoreInfo();

    public AnalogClockInfo() {
    }

    public AnalogClockInfo(int dialResId, int hourResId, int minuteResId) {
        setDialResId(dialResId);
        setHourResId(hourResId);
        setMinuteResId(minuteResId);
    }

    /**
     * The base copy takes the widget id, place, font path and prototype; this method then takes
     * the resource ids and text size, and replaces each MoreInfo with the result of its clone().
     * The clock id, time zone and flags keep their current values.
     */
    public void copy(AnalogClockInfo clock) {
        super.copy(clock);
        setDialResId(clock.getDialResId());
        setHourResId(clock.getHourResId());
        setMinuteResId(clock.getMinuteResId());
        setTextSize(clock.getTextSize());
        setDateInfo(clock.getDateInfo().clone());
        setMonthInfo(clock.getMonthInfo().clone());
        setDayInfo(clock.getDayInfo().clone());
    }

    public void setDialResId(int dialResId) {
        mDialResId = dialResId;
    }

    public int getDialResId() {
        return mDialResId;
    }

    public void setHourResId(int hourResId) {
        mHourResId = hourResId;
    }

    public int getHourResId() {
        return mHourResId;
    }

    public void setMinuteResId(int minuteResId) {
        mMinuteResId = minuteResId;
    }

    public int getMinuteResId() {
        return mMinuteResId;
    }

    public void setDateInfo(MoreInfo moreInfo) {
        mDateInfo = moreInfo;
    }

    public MoreInfo getDateInfo() {
        return mDateInfo;
    }

    public void setMonthInfo(MoreInfo moreInfo) {
        mMonthInfo = moreInfo;
    }

    public MoreInfo getMonthInfo() {
        return mMonthInfo;
    }

    public void setDayInfo(MoreInfo moreInfo) {
        mDayInfo = moreInfo;
    }

    public MoreInfo getDayInfo() {
        return mDayInfo;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the wire format. The Parcel constructor reads the same fields
        // in the same sequence, so adding, removing or reordering a write needs the matching
        // change there, or every later field is read shifted.
        dest.writeInt(getAppWidgetId());
        dest.writeInt(getClockId());

        // The font path is written here and again after the text size; the constructor reads it at
        // both positions, and the second read is the value kept.
        dest.writeString(getFontPath());

        // Each optional value is preceded by an int flag, 1 when present and 0 when absent, which
        // the reader tests before reading the payload. Each of the three admin levels gets its own
        // flag inside the place block.
        if (getPlace() != null) {
            dest.writeInt(1);
            dest.writeString(getPlace().getCountry());
            dest.writeString(getPlace().getName());
            dest.writeString(getPlace().getWOEID());
            dest.writeFloat(getPlace().getTimeOffset());
            dest.writeFloat(getPlace().getCentroid().x);
            dest.writeFloat(getPlace().getCentroid().y);
            if (getPlace().getAdmin1() != null) {
                dest.writeInt(1);
                dest.writeString(getPlace().getAdmin1().mType);
                dest.writeString(getPlace().getAdmin1().mName);
            } else {
                dest.writeInt(0);
            }
            if (getPlace().getAdmin2() != null) {
                dest.writeInt(1);
                dest.writeString(getPlace().getAdmin2().mType);
                dest.writeString(getPlace().getAdmin2().mName);
            } else {
                dest.writeInt(0);
            }
            if (getPlace().getAdmin3() != null) {
                dest.writeInt(1);
                dest.writeString(getPlace().getAdmin3().mType);
                dest.writeString(getPlace().getAdmin3().mName);
            } else {
                dest.writeInt(0);
            }
        } else {
            dest.writeInt(0);
        }

        if (getTimeZone() != null) {
            dest.writeInt(1);
            dest.writeString(getTimeZone().getId());
            dest.writeString(getTimeZone().getDisplayName());
            dest.writeFloat(getTimeZone().getOffset());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(getDialResId());
        dest.writeInt(getHourResId());
        dest.writeInt(getMinuteResId());
        dest.writeFloat(getTextSize());
        dest.writeString(getFontPath());
        // Each MoreInfo is written as four ints then a float, matching the argument order of the
        // five-argument MoreInfo constructor used when reading.
        dest.writeInt(getDayInfo().getBackgroundResId());
        dest.writeInt(getDayInfo().getBackgroundColor());
        dest.writeInt(getDayInfo().getTextColor());
        dest.writeInt(getDayInfo().getTextShadow());
        dest.writeFloat(getDayInfo().getTextSize());
        dest.writeInt(getDateInfo().getBackgroundResId());
        dest.writeInt(getDateInfo().getBackgroundColor());
        dest.writeInt(getDateInfo().getTextColor());
        dest.writeInt(getDateInfo().getTextShadow());
        dest.writeFloat(getDateInfo().getTextSize());
        dest.writeInt(getMonthInfo().getBackgroundResId());
        dest.writeInt(getMonthInfo().getBackgroundColor());
        dest.writeInt(getMonthInfo().getTextColor());
        dest.writeInt(getMonthInfo().getTextShadow());
        dest.writeFloat(getMonthInfo().getTextSize());

        dest.writeInt(getPrototypeId());

        // The pro flag travels as an int, 1 for true and 0 for false.
        dest.writeInt(isProVersion() ? 1 : 0);
        dest.writeFloat(getSizeFactor());

        dest.writeString(getPackageName());
        dest.writeString(getActivityName());
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static Parcelable.Creator<AnalogClockInfo> CREATOR = new Creator<AnalogClockInfo>() {

        @Override
        public AnalogClockInfo[] newArray(int size) {
            return new AnalogClockInfo[size];
        }

        @Override
        public AnalogClockInfo createFromParcel(Parcel source) {
            return new AnalogClockInfo(source);
        }
    };

    /**
     * The implicit ClockInfo constructor runs first. When the time zone flag is 0 the clock keeps
     * the default UTimeZone created there rather than null, while a place flag of 0 leaves mPlace
     * null.
     */
    protected AnalogClockInfo(Parcel parcel) {
        setAppWidgetId(parcel.readInt());
        setClockId(parcel.readInt());

        setFontPath(parcel.readString());

        if (parcel.readInt() == 1) {
            Place place = new Place();
            place.setCountry(parcel.readString());
            place.setName(parcel.readString());
            place.setWOEID(parcel.readString());
            place.setTimeOffset(parcel.readFloat());
            // Java evaluates constructor arguments left to right, so x is read before y, as they
            // were written.
            place.setCentroid(new PointF(parcel.readFloat(), parcel.readFloat()));

            if (parcel.readInt() == 1) {
                place.setAdmin1(parcel.readString(), parcel.readString());
            }

            if (parcel.readInt() == 1) {
                place.setAdmin2(parcel.readString(), parcel.readString());
            }

            if (parcel.readInt() == 1) {
                place.setAdmin3(parcel.readString(), parcel.readString());
            }

            setPlace(place);
        }

        if (parcel.readInt() == 1) {
            setTimeZone(new UTimeZone(parcel.readString(), parcel.readString(), parcel.readFloat()));
        }

        setDialResId(parcel.readInt());
        setHourResId(parcel.readInt());
        setMinuteResId(parcel.readInt());
        setTextSize(parcel.readFloat());
        setFontPath(parcel.readString());
        // Left-to-right argument evaluation makes these reads consume background id, background
        // colour, text colour, shadow colour and text size in the order they were written.
        setDayInfo(new MoreInfo(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readFloat()));
        setDateInfo(new MoreInfo(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readFloat()));
        setMonthInfo(new MoreInfo(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readFloat()));

        setPrototypeId(parcel.readInt());

        setProVersion(parcel.readInt() == 1);
        setSizeFactor(parcel.readFloat());

        setPackageName(parcel.readString());
        setActivityName(parcel.readString());
    }

    /**
     * Builds a new clock field by field. Place and prototype bitmap are shared by reference, while
     * the three MoreInfo records go through their own clone().
     */
    @Override
    public ClockInfo clone() {
        AnalogClockInfo newClock = new AnalogClockInfo();
        newClock.setAppWidgetId(mAppWidgetId);
        newClock.setClockId(mClockId);
        newClock.setDialResId(mDialResId);
        newClock.setHourResId(mHourResId);
        newClock.setMinuteResId(mMinuteResId);
        newClock.setPlace(mPlace);
        newClock.setDayInfo(mDayInfo.clone());
        newClock.setDateInfo(mDateInfo.clone());
        newClock.setMonthInfo(mMonthInfo.clone());
        newClock.setTextSize(mTextSize);
        newClock.setFontPath(mFontPath);
        newClock.setPrototype(mPrototype);
        newClock.setPrototypeId(mPrototypeId);
        newClock.setProVersion(mIsPro);
        newClock.setIsChanged(mIsChanged);
        newClock.setSizeFactor(mSizeFactor);
        newClock.setPackageName(mPackageName);
        newClock.setActivityName(mActivityName);
        return newClock;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("app widget - ").append(getAppWidgetId()).append("\n");
        sb.append("clock id - ").append(getClockId());
        return sb.toString();
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Bitmap imageBitmap;
        Canvas canvas;
        // The preference cache setting can suppress the caption even when this clock has a named
        // time zone.
        PreferenceCache cache = PreferenceCache.getInstance(context);
        boolean showTimeZone = !cache.isTimezoneTurnOff();

        // Uses the UTimeZone overload, so a zone with an empty id falls back to the device's
        // default zone.
        Calendar rightNow = getClockCalendar(mTimeZone);
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int minute = rightNow.get(Calendar.MINUTE);
        int w;
        int h;
        int dayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        int month = rightNow.get(Calendar.MONTH);
        int margin;
        float hDegree;

        // For example 15 becomes 3 and 12 becomes 0, so noon and midnight share the unrotated hand
        // position.
        hour = (hour > 11 ? hour % 12 : hour); // 24 hour -> 12 hours

        // the hour hand advances in 12-minute steps
        hDegree = (hour + (float) ((minute / 12) * 12) / 60);

        // hDegree is measured in hours. At 3:47, 47 / 12 = 3 in integer arithmetic, 3 * 12 = 36
        // and 36 / 60 = 0.6, so hDegree = 3.6.
        Resources r = context.getResources();
        Paint paint = new Paint();
        paint.setAntiAlias(true);// khử nhiễu răng cưa
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // draw base
        Drawable d = r.getDrawable(getDialResId());
        // Clears any colour filter on the drawable so it is drawn in its own colours.
        d.clearColorFilter();
        w = d.getIntrinsicWidth();
        h = d.getIntrinsicHeight();
        MoreInfo moreInfo = getDateInfo();
        // The face is a square whose side is the larger intrinsic dimension of the dial, e.g. a
        // 240×220 dial gives a 240×240 face; every later position is measured from this size.
        int size = h > w ? h : w;
        // Without a zone, with an empty display name, or with captions switched off, the bitmap is
        // just the dial square. Otherwise it grows downward to make room for the caption.
        if (mTimeZone == null || TextUtils.isEmpty(mTimeZone.getDisplayName()) || !showTimeZone) {
            imageBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(imageBitmap);
        } else {
            Rect bounds = new Rect();
            margin = Math.round(r.getDimension(R.dimen.draw_margin));
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BELLB.TTF");
            paint.setColor(Color.WHITE);
            paint.setTypeface(tf);
            paint.setTextSize(r.getDimension(R.dimen.default_location_size));
            paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
            String timezone = getTimeZone().getDisplayName().toUpperCase();
            paint.getTextBounds(timezone, 0, timezone.length(), bounds);
            // The extra height is one margin above and one below the caption, plus the measured
            // caption height.
            imageBitmap = Bitmap.createBitmap(size, size + 2 * margin + bounds.height(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(imageBitmap);

            // A caption wider than the dial is cut using the average character width. A 300 px,
            // 20-character caption on a 200 px dial gives 300 / 20 = 15 and 200 / 15 = 13, so the
            // first 12 characters plus "..." are kept.
            if (size < bounds.width()) {
                int length = size / (bounds.width() / timezone.length());
                timezone = timezone.substring(0, length - 1) + "...";
            }
            // The baseline works out to size + bounds.height(), just under the dial; the caption
            // is horizontally centred because the paint aligns text to the centre.
            canvas.drawText(timezone, size / 2, size + margin + bounds.height() - margin, paint);
            // The shadow is cleared so it does not carry over to the panel text; layout 0 sets its
            // own shadow again.
            paint.clearShadowLayer();
        }

        // The custom font is applied only after the caption is drawn, so the caption keeps the
        // bundled BELLB asset font while the panel text uses mFontPath.
        if (!TextUtils.isEmpty(mFontPath)) {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), mFontPath));
        }

        // The dial is stretched to fill the whole square, so a non-square dial is scaled to fit.
        d.setBounds(0, 0, size, size);
        d.draw(canvas);

        Rect bounds = new Rect();
        int left, top, right, bottom;
        // The clock id picks the date panel layout; ids other than 0 to 3 draw no panel, only dial
        // and hands.
        switch (mClockId) {
            // Layout 0 places the date record's background against the right edge of the dial,
            // inset by a margin and vertically centred. It holds one upper-case line of short day,
            // short month and day number.
            case 0:
                // draw top bar
                d = r.getDrawable(moreInfo.getBackgroundResId());
                d.clearColorFilter();
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
                // With size 240, margin 10 and a 60×30 background, the box spans x 170–230 and y
                // 105–135.
                margin = Math.round(r.getDimension(R.dimen.analog_classic_margin_info_bg));
                right = size - margin;
                left = right - w;
                top = (size - h) / 2;
                bottom = top + h;
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);

                paint.setColor(moreInfo.getTextColor());
                paint.setShadowLayer(1f, 0f, 0.4f, moreInfo.getTextShadow());
                paint.setTextSize(mTextSize);
                String string = Util.getShortDayString(context, dayOfWeek) + " "
                        + Util.getShortMonthString(context, month)
                        + " " + day;
                string = string.toUpperCase();
                paint.getTextBounds(string, 0, string.length(), bounds);
                // (top + bottom + textHeight) / 2 puts the baseline half a text height below the
                // box centre. For example, 105, 135 and 14 give 127, so the letters sit centred
                // around y 120.
                canvas.drawText(string, (left + right) / 2,
                        (top + bottom + bounds.height()) / 2, paint);
                break;
            case 1:
            case 2:
                // Layouts 1 and 2 put a day box above the dial centre, ending one margin above it.
                // Directly beneath it, the date and month boxes sit side by side, separated by one
                // margin around the vertical centre line.
                margin = Math.round(r.getDimension(R.dimen.draw_margin));
                // draw day background
                d = r.getDrawable(mDayInfo.getBackgroundResId());
                d.clearColorFilter();
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
                left = size / 2 - w / 2;
                right = left + w;
                bottom = size / 2 - margin;
                top = bottom - h;
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);
                paint.setColor(mDayInfo.getTextColor());
                paint.setTextSize(mTextSize);
                // The height of the glyph "l" serves as a shared text height, so all three labels
                // are centred the same way in their boxes.
                paint.getTextBounds("l", 0, 1, bounds);
                int height = bounds.height();
                canvas.drawText(Util.getShortDayString(context, dayOfWeek), left + w / 2, top + h / 2
                        + height / 2, paint);

                // draw date background
                d = r.getDrawable(mDateInfo.getBackgroundResId());
                d.clearColorFilter();
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
                left = size / 2 - w - margin / 2;
                right = left + w;
                // The date box starts where the day box ends, and its top and bottom are reused
                // for the month box.
                top = bottom;
                bottom = top + h;
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);

                paint.setColor(mDateInfo.getTextColor());
                canvas.drawText("" + day, left + w / 2, top + h / 2 + height / 2, paint);

                // draw month
                d = r.getDrawable(mMonthInfo.getBackgroundResId());
                d.clearColorFilter();
                w = d.getIntrinsicWidth();
                h = d.getIntrinsicHeight();
                // The month box starts half a margin right of centre, mirroring the date box that
                // ends half a margin left of it. Its vertical bounds come from the date box, while
                // its text position uses the month drawable's own height.
                left = size / 2 + margin / 2;
                right = left + w;
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);

                paint.setColor(mMonthInfo.getTextColor());
                canvas.drawText(Util.getShortMonthString(context, month), left + w / 2, top + h / 2
                        + height / 2, paint);
                break;
            // Layout 3 stretches a fixed info drawable over the whole dial. It places the day,
            // month and date text at positions and sizes from dimension resources, not from the
            // MoreInfo records or mTextSize.
            case 3:
                paint.setColor(r.getColor(R.color.analog_sport_text));
                d = r.getDrawable(R.drawable.analog_sport_info);
                left = top = 0;
                right = size;
                bottom = size;
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);

                String text = Util.getShortDayString(context, dayOfWeek).toUpperCase();

                paint.setTextSize(r.getDimension(R.dimen.analog_sport_day));
                canvas.drawText(text, r.getDimension(R.dimen.analog_sport_day_center),
                        r.getDimension(R.dimen.analog_sport_day_bot), paint);

                text = Util.getShortMonthString(context, month).toUpperCase();

                paint.setTextSize(r.getDimension(R.dimen.analog_sport_month));
                canvas.drawText(text, r.getDimension(R.dimen.analog_sport_month_center),
                        r.getDimension(R.dimen.analog_sport_month_bot), paint);

                text = String.valueOf(day);
                // Pads single-digit dates, so 7 is drawn as "07".
                if (day < 10) {
                    text = "0" + day;
                }

                paint.setTextSize(r.getDimension(R.dimen.analog_sport_date));
                canvas.drawText(text, r.getDimension(R.dimen.analog_sport_date_center),
                        r.getDimension(R.dimen.analog_sport_date_bot), paint);
        }

        // save and restore keep each rotation local, so the minute hand is not turned by the hour
        // hand's angle.
        canvas.save();
        // The hour hand turns hDegree / 12 of a full turn about the dial centre: 3.6 hours gives
        // 108 degrees.
        canvas.rotate((hDegree / 12) * 360, size / 2, size / 2);
        d = r.getDrawable(mHourResId);
        d.clearColorFilter();
        w = d.getIntrinsicWidth();
        h = d.getIntrinsicHeight();
        d.setBounds(size / 2 - w / 2, size / 2 - h / 2, size / 2 + w / 2, size / 2 + h / 2);
        d.draw(canvas);
        canvas.restore();

        canvas.save();
        // At minute 47 the minute hand turns 47 / 60 × 360 = 282 degrees.
        canvas.rotate((minute / 60f) * 360, size / 2, size / 2);
        d = r.getDrawable(mMinuteResId);
        d.clearColorFilter();
        w = d.getIntrinsicWidth();
        h = d.getIntrinsicHeight();
        d.setBounds(size / 2 - w / 2, size / 2 - h / 2, size / 2 + w / 2, size / 2 + h / 2);
        d.draw(canvas);
        canvas.restore();

        return imageBitmap;
    }

}
