/*
 * Static helpers the clock kinds call while they parcel, clone and draw themselves. Parcelling is
 * split in two: writeHead and writeTail wrap each kind's own fields, and readHead and readTail
 * must be called at the same points of the Parcel constructor. For drawing, getPlace picks a
 * place, getContent turns it and the cached weather into strings and an icon, and text, icon and
 * battery paint them. text and battery leave their size, colour and alignment on the shared Paint,
 * so every caller sets what it needs before its next draw.
 */
package com.mivavan.clockwiget.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Parcel;
import android.text.TextUtils;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.weather.WeatherCache;
import com.mivavan.clockwiget.weather.WeatherInfo;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * What the clock kinds share: the parcelling and cloning of the ClockInfo fields, and for the
 * weather clocks (digital, typography, custom typo and mix) the place they show, its weather as
 * text and icon, the battery level and a few drawing steps.
 */
class ClockUtil {

    /**
     * The clock's own place, else the detected one. Null while neither is known.
     */
    static Place getPlace(Context context, Place place) {
        return place != null ? place : AppCache.getInstance(context).getCurPlace();
    }

    /**
     * The place's name, and its weather when WeatherCache has some. Without it the temperatures,
     * text and icon stay null. Temperatures are kept in Celsius (WeatherInfo as the parsers fill
     * it) and written in the unit the settings choose: 0 Celsius, 1 Fahrenheit.
     */
    static ClockContent getContent(Context context, Place place) {
        ClockContent content = new ClockContent();
        if (place != null && !TextUtils.isEmpty(place.getName())) {
            content.location = place.getName();
        } else {
            // A null place or one without a name still gets a label.
            content.location = context.getString(R.string.current_location);
        }
        // With no place there is nothing to look weather up by, so the weather fields stay null;
        // callers test temp before drawing them.
        WeatherInfo info = place == null ? null : WeatherCache.getInstance(context).getWeatherInfo(place);
        if (info != null) {
            boolean fahrenheit = PreferenceCache.getInstance(context).getTemparatureUnit() == 1;
            content.temp = toUnit(info.getTemp(), fahrenheit) + (fahrenheit ? "°F" : "°C");
            content.lowTemp = toUnit(info.getLowTemp(), fahrenheit) + "°";
            content.highTemp = toUnit(info.getHighTemp(), fahrenheit) + "°";
            content.weatherInfo = info.getText() == null ? "" : info.getText();
            // mutate() gives this drawable its own state, so the tint that icon() sets does not
            // spread to other drawables loaded from the same resource.
            content.icon = context.getResources().getDrawable(getIconResId(info.getCode())).mutate();
        }
        return content;
    }

    private static int toUnit(int celsius, boolean fahrenheit) {
        // celsius * 9 is integer math before the float division, then Math.round gives an int: 20
        // becomes 180 / 5f + 32 = 68, and -40 stays -40.
        return fahrenheit ? Math.round(celsius * 9 / 5f + 32) : celsius;
    }

    /**
     * Yahoo condition codes (0 to 47, 3200 unknown) and the WWO codes (113 and up) the WWO parser
     * keeps as they come.
     */
    static int getIconResId(int code) {
        // Listed codes are matched first; anything else falls through to the range tests below.
        switch (code) {
            case 31: case 33:
                return R.drawable.wx_night;
            case 32: case 34: case 36: case 113:
                return R.drawable.wx_sun;
            case 29: case 30: case 44: case 116:
                return R.drawable.wx_partly;
            case 23: case 24: case 25: case 26: case 27: case 28: case 119: case 122:
                return R.drawable.wx_cloud;
            case 19: case 20: case 21: case 22: case 143: case 248: case 260:
                return R.drawable.wx_fog;
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
            case 200: case 386: case 389: case 392: case 395:
                return R.drawable.wx_storm;
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 17: case 18: case 41:
            case 42: case 43: case 46: case 179: case 182: case 227: case 230:
                return R.drawable.wx_snow;
        }
        // Runs before the rain test, so 317 to 352 and 360 to 377 are snow although they sit in
        // the rain range; 353 to 359 skip this test and become rain.
        if (code >= 317 && code <= 377 && !(code >= 353 && code <= 359)) {
            return R.drawable.wx_snow;
        }
        // What is left of 176 to 359 here is rain, for example 296; codes matched by neither test,
        // such as 3200, get the unknown icon.
        if ((code >= 8 && code <= 12) || code == 35 || code == 40 || (code >= 176 && code <= 359)) {
            return R.drawable.wx_rain;
        }
        return R.drawable.wx_unknown;
    }

    /**
     * Percent from the sticky battery broadcast, or -1 when there is none yet.
     */
    static int getBatteryLevel(Context context) {
        // Registering a null receiver for a sticky broadcast only returns its last Intent; nothing
        // stays registered.
        Intent battery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Example: level 37 on a scale of 50 gives 37 * 100 / 50 = 74; a missing level or a
        // non-positive scale gives -1.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * "7:05" in 12 hours, "19:05" in 24.
     */
    static String getTime(Calendar c, boolean is24) {
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (!is24) {
            // Hours 0 and 12 show as 12, and 13 shows as 1.
            hour = hour % 12 == 0 ? 12 : hour % 12;
        }
        int minute = c.get(Calendar.MINUTE);
        // Only the 24-hour form pads the hour: 7:05 stays "7:05" in 12 hours and becomes "07:05"
        // in 24.
        return (is24 && hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute;
    }

    static String getAmPm(Calendar c) {
        // AM_PM is 0 or 1, the index into the two-entry array of the default locale.
        return DateFormatSymbols.getInstance().getAmPmStrings()[c.get(Calendar.AM_PM)];
    }

    static String getDay(Calendar c) {
        // DAY_OF_WEEK runs from 1 to 7, matching the weekdays array, whose first entry is not a
        // day.
        return DateFormatSymbols.getInstance().getWeekdays()[c.get(Calendar.DAY_OF_WEEK)];
    }

    static String getMonth(Calendar c) {
        // MONTH is 0-based, matching the months array.
        return DateFormatSymbols.getInstance().getMonths()[c.get(Calendar.MONTH)];
    }

    /**
     * Draws text at the baseline y, shrunk until it fits maxWidth. Returns the width drawn.
     */
    static float text(Canvas canvas, Paint paint, String text, float x, float y, float size, int color,
            Paint.Align align, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            // Nothing is drawn and the Paint is left as it was.
            return 0;
        }
        paint.setTextSize(size);
        float width = paint.measureText(text);
        if (width > maxWidth) {
            // Scales the size by the overflow ratio so the text ends up about maxWidth wide: text
            // 300 wide at size 40 against a maxWidth of 200 draws at about 26.7. The returned
            // width is then maxWidth rather than a new measurement.
            paint.setTextSize(size * maxWidth / width);
            width = maxWidth;
        }
        paint.setColor(color);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
        return width;
    }

    /**
     * The icon in a square of the given side, tinted with color unless color is 0.
     */
    static void icon(Canvas canvas, Drawable icon, float left, float top, float side, int color) {
        if (icon == null) {
            return;
        }
        if (color != 0) {
            // SRC_IN keeps the icon's shape and paints it all in the one colour.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            // Clears any filter an earlier call may have left, so colour 0 draws the icon in its
            // own colours.
            icon.clearColorFilter();
        }
        icon.setBounds(Math.round(left), Math.round(top), Math.round(left + side), Math.round(top + side));
        icon.draw(canvas);
    }

    /**
     * A battery outline of height h, filled to the level, and the percentage after it ("--%" while
     * the level is unknown).
     */
    static void battery(Canvas canvas, Paint paint, float left, float top, float h, int color, int level) {
        // Example with h = 10: the body is 18 by 10 with a stroke of 1.25. The nub is about 1.67
        // wide and runs from y 2.5 to 7.5. The fill is inset by 2 and has up to 14 of width, so
        // level 50 fills 7.
        float w = h * 1.8f;
        Paint.Style style = paint.getStyle();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(h / 8);
        canvas.drawRect(new RectF(left, top, left + w, top + h), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(left + w, top + h / 4, left + w + h / 6, top + h * 3 / 4), paint);
        // Levels 0 and -1 leave the body empty.
        if (level > 0) {
            canvas.drawRect(new RectF(left + h / 5, top + h / 5, left + h / 5 + (w - 2 * h / 5) * level / 100,
                    top + h - h / 5), paint);
        }
        // Restores the caller's style before the text, so the percentage is not drawn stroked.
        paint.setStyle(style);
        // The text starts h/2 to the right of the body, leaving room for the nub, and is held to
        // 3h wide.
        text(canvas, paint, (level < 0 ? "--" : String.valueOf(level)) + "%", left + w + h / 2, top + h * 0.9f,
                h, color, Paint.Align.LEFT, h * 3);
    }

    /**
     * Canvas width of a battery drawn at height h, text included.
     */
    static float batteryWidth(float h) {
        // Body 1.8h, gap 0.5h and text up to 3h make 5.3h, with 0.1h of slack; callers subtract
        // this from the right edge to right-align the battery.
        return h * 5.4f;
    }

    /**
     * Writes app widget id, clock id, font path, then the place and the time zone, each after a
     * 1/0 flag. readHead reads them back in this order.
     */
    static void writeHead(Parcel dest, ClockInfo clock, int flags) {
        dest.writeInt(clock.getAppWidgetId());
        dest.writeInt(clock.getClockId());
        dest.writeString(clock.getFontPath());
        // The flag tells readHead whether a Place follows, because a null place cannot write
        // itself.
        if (clock.getPlace() != null) {
            dest.writeInt(1);
            clock.getPlace().writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        if (clock.getTimeZone() != null) {
            dest.writeInt(1);
            clock.getTimeZone().writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    static void readHead(Parcel in, ClockInfo clock) {
        clock.setAppWidgetId(in.readInt());
        clock.setClockId(in.readInt());
        clock.setFontPath(in.readString());
        // With a 0 flag nothing is read, and the clock keeps the place it was built with.
        if (in.readInt() == 1) {
            clock.setPlace(Place.CREATOR.createFromParcel(in));
        }
        if (in.readInt() == 1) {
            clock.setTimeZone(UTimeZone.CREATOR.createFromParcel(in));
        }
    }

    /**
     * Writes prototype id, pro flag, size factor, package and activity, as readTail reads them.
     */
    static void writeTail(Parcel dest, ClockInfo clock) {
        dest.writeInt(clock.getPrototypeId());
        dest.writeInt(clock.isProVersion() ? 1 : 0);
        dest.writeFloat(clock.getSizeFactor());
        dest.writeString(clock.getPackageName());
        dest.writeString(clock.getActivityName());
    }

    static void readTail(Parcel in, ClockInfo clock) {
        clock.setPrototypeId(in.readInt());
        clock.setProVersion(in.readInt() == 1);
        clock.setSizeFactor(in.readFloat());
        clock.setPackageName(in.readString());
        clock.setActivityName(in.readString());
    }

    /**
     * The fields every kind's clone() carries over. Place and prototype are shared.
     */
    static <T extends ClockInfo> T cloneBase(ClockInfo from, T to) {
        // Copies references, not objects, so the copy shares place, time zone and prototype with
        // the original; each kind clones its own nested holders itself.
        to.setAppWidgetId(from.getAppWidgetId());
        to.setClockId(from.getClockId());
        to.setPlace(from.getPlace());
        to.setTimeZone(from.getTimeZone());
        to.setFontPath(from.getFontPath());
        to.setPrototype(from.getPrototype());
        to.setPrototypeId(from.getPrototypeId());
        to.setProVersion(from.isProVersion());
        to.setIsChanged(from.isChanged());
        to.setSizeFactor(from.getSizeFactor());
        to.setPackageName(from.getPackageName());
        to.setActivityName(from.getActivityName());
        // Returning the typed target lets a caller pass a new instance in and keep using it as its
        // own type.
        return to;
    }
}
