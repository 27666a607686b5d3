/*
 * Draws a mix clock bitmap in one of three shapes chosen by mClockId, and parcels only the shared
 * head and tail. genClock resolves the place, calendar and weather content. It builds the time
 * from the device's 12/24-hour setting and the date in words, and takes its colours from mIsMain.
 * It then sizes the bitmap from dimension resources and lays out text, battery and weather through
 * ClockUtil before Util.retouch. mIsMain is set from outside through setMainClock, and it changes
 * the colours, the time size and whether the battery appears.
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
 * Mix clock: the time and date at its place with the place's name and weather, in a square (600),
 * a strip (602) or a band (604). DualClockInfo draws two of them; its second half is not the main
 * clock and is drawn as the lesser one, in other colours and without the battery level.
 */
public class MixClockInfo extends ClockInfo {

    /**
     * Defaults to true, so a clock read from a Parcel draws as the main one until setMainClock
     * says otherwise.
     */
    private boolean mIsMain = true;

    public void setMainClock(boolean isMain) {
        mIsMain = isMain;
    }

    public MixClockInfo() {
    }

    /**
     * Reads exactly what writeToParcel writes, since DualClockInfo reads two of these inline.
     */
    public MixClockInfo(Parcel parcel) {
        // Only the head and tail are read, matching writeToParcel, so mIsMain keeps its default.
        ClockUtil.readHead(parcel, this);
        ClockUtil.readTail(parcel, this);
    }

    @Override
    public Bitmap genClock(Context context, boolean big) {
        Resources r = context.getResources();
        Place place = ClockUtil.getPlace(context, mPlace);
        Calendar now = getClockCalendar(place);
        ClockContent content = ClockUtil.getContent(context, place);
        // This class holds no TimeInfo, so 12 or 24 hours follows the device setting, unlike
        // DigitalClockInfo.
        boolean is24 = DateFormat.is24HourFormat(context);
        String time = ClockUtil.getTime(now, is24);
        // The date is always in words with the day first, for example "Tue, 15 Dec"; there is no
        // setting for month order here.
        String date = Util.getShortDayString(context, now.get(Calendar.DAY_OF_WEEK)) + ", "
                + now.get(Calendar.DAY_OF_MONTH) + " " + Util.getShortMonthString(context, now.get(Calendar.MONTH));
        int level = ClockUtil.getBatteryLevel(context);

        // Each ternary picks from one of two palettes. The main and lesser clock share the layout
        // and differ only in colour, time size and the battery.
        int bg = mIsMain ? 0xCC263238 : 0xCC4E342E;
        int text = mIsMain ? Color.WHITE : 0xFFFFE0B2;
        int accent = mIsMain ? 0xFF80DEEA : 0xFFFFAB91;
        // The lesser clock's time is set smaller.
        float timeScale = mIsMain ? 1f : 0.85f;

        int w;
        int h;
        // Any id other than 602 or 604, 600 included, gives a square of wx_mix_size. The strip and
        // the band take the clock width with their own heights.
        switch (mClockId) {
            case 602:
                w = Math.round(r.getDimension(R.dimen.wx_clock_width));
                h = Math.round(r.getDimension(R.dimen.wx_mix_strip_height));
                break;
            case 604:
                w = Math.round(r.getDimension(R.dimen.wx_clock_width));
                h = Math.round(r.getDimension(R.dimen.wx_mix_band_height));
                break;
            default:
                w = h = Math.round(r.getDimension(R.dimen.wx_mix_size));
                break;
        }
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bg);
        // m follows the shorter side, so a wide strip gets margins sized by its height. The panel
        // is inset by m/4 on every side with corner radius m: a 280-pixel square gives m = 20, a
        // 5-pixel inset and 20-pixel corners.
        float m = Math.min(w, h) / 14f;
        canvas.drawRoundRect(new RectF(m / 4, m / 4, w - m / 4, h - m / 4), m, m, paint);
        paint.setTypeface(TextUtils.isEmpty(mFontPath) ? Typeface.DEFAULT_BOLD
                : Typeface.createFromAsset(context.getAssets(), mFontPath));

        switch (mClockId) {
            case 602:
                // The time on the left, the place, date and battery in the middle, the weather on
                // the right.
                float tw = ClockUtil.text(canvas, paint, time, m, h * 0.7f, h * 0.6f * timeScale, text,
                        Paint.Align.LEFT, w * 0.36f - m);
                // tw is declared in this case and reused by the others; it holds the drawn time's
                // width. AM/PM sits 2 pixels after the time, and its width limit ends it exactly
                // at 40% of the width, since m + tw + 2 plus that limit equals 0.4 w.
                if (!is24) {
                    ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), m + tw + 2, h * 0.7f,
                            h * 0.16f, accent, Paint.Align.LEFT, w * 0.4f - m - tw - 2);
                }
                // The middle block starts at 42% of the width, just past the time's limit at 36%.
                float x = w * 0.42f;
                ClockUtil.text(canvas, paint, content.location, x, h * 0.34f, h * 0.2f, accent,
                        Paint.Align.LEFT, w * 0.3f);
                ClockUtil.text(canvas, paint, date, x, h * 0.62f, h * 0.18f, text, Paint.Align.LEFT,
                        w * 0.3f);
                if (mIsMain) {
                    // Only the main clock shows the battery, below the date at 70% of the height.
                    ClockUtil.battery(canvas, paint, x, h * 0.7f, h * 0.14f, text, level);
                }
                // The icon is centred vertically at 74% of the width. The temperature and the
                // low/high pair are right-aligned at w - m, with their width capped at what the
                // icon leaves of the last 26%.
                if (content.temp != null) {
                    float s = h * 0.42f;
                    ClockUtil.icon(canvas, content.icon, w * 0.74f, (h - s) / 2, s, 0);
                    ClockUtil.text(canvas, paint, content.temp, w - m, h * 0.48f, h * 0.22f, text,
                            Paint.Align.RIGHT, w * 0.26f - s - m);
                    ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, w - m,
                            h * 0.76f, h * 0.15f, accent, Paint.Align.RIGHT, w * 0.26f - s - m);
                }
                break;
            case 604:
                // The place, time and date on the left, the battery and weather on the right.
                float lw = w * 0.6f;
                // Same split as DigitalClockInfo's column layout: the left 60% holds the place,
                // time and date, and the right part is centred on cx.
                ClockUtil.text(canvas, paint, content.location, m, m + h * 0.12f, h * 0.14f, accent,
                        Paint.Align.LEFT, lw - 2 * m);
                // Reuses tw from the 602 case. The time may fill the left part less both margins
                // and room for AM/PM.
                tw = ClockUtil.text(canvas, paint, time, m, h * 0.68f, h * 0.46f * timeScale, text,
                        Paint.Align.LEFT, lw - 2 * m - h * 0.2f);
                if (!is24) {
                    ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), m + tw + m / 3, h * 0.68f,
                            h * 0.12f, accent, Paint.Align.LEFT, h * 0.2f);
                }
                ClockUtil.text(canvas, paint, date, m, h - m, h * 0.13f, text, Paint.Align.LEFT, lw - 2 * m);
                float cx = (lw + w) / 2;
                float bh = h / 10f;
                // Only the main clock draws the battery, but the icon below is still placed bh
                // lower in both cases, so the weather sits at the same height in either half.
                if (mIsMain) {
                    ClockUtil.battery(canvas, paint, cx - ClockUtil.batteryWidth(bh) / 2, m, bh, text,
                            level);
                }
                if (content.temp != null) {
                    float s = h * 0.3f;
                    ClockUtil.icon(canvas, content.icon, cx - s / 2, m + bh * 1.4f, s, 0);
                    ClockUtil.text(canvas, paint, content.temp, cx, h * 0.72f, h * 0.16f, text,
                            Paint.Align.CENTER, w - lw - 2 * m);
                    ClockUtil.text(canvas, paint, content.lowTemp + "/" + content.highTemp, cx, h - m,
                            h * 0.12f, accent, Paint.Align.CENTER, w - lw - 2 * m);
                }
                break;
            default:
                // 600: the place and battery on top, the time and date in the middle, the weather
                // along the bottom.
                bh = h / 16f;
                // bh is reused from the 604 case, here a sixteenth of the height. The place's
                // width keeps room for the battery only when the battery is drawn: with w = 280
                // and m = 20 the lesser clock gets w - 2m = 240.
                ClockUtil.text(canvas, paint, content.location, m, m + h * 0.08f, h * 0.09f, accent,
                        Paint.Align.LEFT, mIsMain ? w - 3 * m - ClockUtil.batteryWidth(bh) : w - 2 * m);
                if (mIsMain) {
                    ClockUtil.battery(canvas, paint, w - m - ClockUtil.batteryWidth(bh), m, bh, text,
                            level);
                }
                // The time is centred at half the height and may span the width less both margins
                // and room for AM/PM, which starts 2 pixels after its right edge.
                tw = ClockUtil.text(canvas, paint, time, w / 2f, h * 0.5f, h * 0.3f * timeScale, text,
                        Paint.Align.CENTER, w - 2 * m - h * 0.2f);
                if (!is24) {
                    ClockUtil.text(canvas, paint, ClockUtil.getAmPm(now), w / 2f + tw / 2 + 2, h * 0.5f,
                            h * 0.07f, accent, Paint.Align.LEFT, h * 0.1f);
                }
                // The date is centred under the time and may use the full width between the
                // margins.
                ClockUtil.text(canvas, paint, date, w / 2f, h * 0.64f, h * 0.09f, text, Paint.Align.CENTER,
                        w - 2 * m);
                // The icon and temperatures form one row centred by hand. The text is measured at
                // the size it will be drawn in and capped to the same limit text gets, and the row
                // starts at half the leftover width. For example, w = 280, s about 50, m = 20 and
                // text 150 wide give a row of 210, x = 35, and text starting at 95.
                if (content.temp != null) {
                    float s = h * 0.18f;
                    String temps = content.temp + " " + content.lowTemp + "/" + content.highTemp;
                    paint.setTextSize(h * 0.08f);
                    float rowWidth = s + m / 2 + Math.min(paint.measureText(temps), w - 3 * m - s);
                    x = (w - rowWidth) / 2;
                    ClockUtil.icon(canvas, content.icon, x, h - m - s, s, 0);
                    ClockUtil.text(canvas, paint, temps, x + s + m / 2, h - m - s * 0.3f, h * 0.08f, text,
                            Paint.Align.LEFT, w - 3 * m - s);
                }
                break;
        }
        return Util.retouch(context, bm, this);
    }

    /**
     * Place and prototype are shared with the copy.
     */
    @Override
    public MixClockInfo clone() {
        // Unlike the Parcel, clone carries mIsMain over to the copy.
        MixClockInfo newClock = ClockUtil.cloneBase(this, new MixClockInfo());
        newClock.setMainClock(mIsMain);
        return newClock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The head (ids, font, place, zone), then the tail (prototype id, pro flag, size factor,
     * package, activity). Whether it is the main clock is not written: DualClockInfo sets it
     * before every drawing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClockUtil.writeHead(dest, this, flags);
        ClockUtil.writeTail(dest, this);
    }

    /**
     * Android finds this field by name to rebuild the clock from a Parcel, so it must stay public,
     * static, final and named CREATOR.
     */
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
