package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.weather.WeatherCache;
import com.mivavan.clockwiget.weather.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeatherClocksTest {
    private static final int[] IDS = { 300, 301, 302, 303, 304, 400, 401, 500, 501, 502, 503, 504, 505, 506,
            600, 602, 604, 700, 701, 703 };
    private static final int RAIN_ICON = 0xFF1E88E5;

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // each test has a fresh app and database: drop the singletons bound to the last one
        for (Class<?> c : new Class<?>[] { DataHelper.class, AppCache.class, PreferenceCache.class,
                WeatherCache.class }) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        mContext = RuntimeEnvironment.getApplication();
    }

    private static Place place(String name, String woeid, float offset) {
        Place p = new Place();
        p.setName(name);
        p.setWOEID(woeid);
        p.setTimeOffset(offset);
        return p;
    }

    private static void setPlaces(ClockInfo clock, Place one, Place two) {
        if (clock instanceof DualClockInfo) {
            ((DualClockInfo) clock).getClockInfo1().setPlace(one);
            ((DualClockInfo) clock).getClockInfo2().setPlace(two);
        } else {
            clock.setPlace(one);
        }
    }

    private Bitmap draw(int id, Place place, float factor) {
        ClockInfo clock = AppCache.getInstance(mContext).getClockInfo(id);
        setPlaces(clock, place, place);
        clock.setSizeFactor(factor);
        return clock.genClock(mContext, false);
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) == 255 && Math.abs(Color.red(p) - Color.red(color))
                        + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 12) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Drawn twice when a minute turned between the two drawings.
     */
    private boolean drawSame(ClockInfo a, ClockInfo b) {
        for (int i = 0; i < 2; i++) {
            if (a.genClock(mContext, false).sameAs(b.genClock(mContext, false))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachDesignDrawsWithoutWeatherThenWithItInBothUnitsAtItsSize() {
        Place oslo = place("Oslo", "862592", 1);
        Bitmap[] bare = new Bitmap[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            bare[i] = draw(IDS[i], oslo, 1f);
            assertEquals(IDS[i] + " draws no icon without weather", 0, count(bare[i], RAIN_ICON));
        }
        WeatherInfo info = new WeatherInfo("Light Rain", 11, 21);
        info.setLowTemp(15);
        info.setHighTemp(24);
        WeatherCache.getInstance(mContext).updateWeatherInfo(oslo, info);
        PreferenceCache pref = PreferenceCache.getInstance(mContext);
        for (int i = 0; i < IDS.length; i++) {
            int id = IDS[i];
            pref.setTemparetureUnit(0);
            Bitmap celsius = draw(id, oslo, 1f);
            pref.setTemparetureUnit(1);
            Bitmap fahrenheit = draw(id, oslo, 1f);
            assertFalse(id + " draws the weather", bare[i].sameAs(celsius));
            assertFalse(id + " follows the unit", celsius.sameAs(fahrenheit));
            // the custom typo clocks tint the icon, and 500 and 506 show none
            assertEquals(id + " rain icon", id < 500 || id >= 600, count(celsius, RAIN_ICON) > 0);
            if (id != 701 && id != 703) {
                assertEquals(id + " size factor", Math.round(celsius.getWidth() * 0.5f), draw(id, oslo, 0.5f).getWidth());
            }
        }
    }

    @Test
    public void eachKindSurvivesParcelAndDataHelper() {
        Place tokyo = place("Tokyo", "1118370", 9);
        Place lima = place("Lima", "418440", -5);
        AppCache cache = AppCache.getInstance(mContext);
        DigitalClockInfo digital = (DigitalClockInfo) cache.getClockInfo(302);
        digital.getTimeInfo().setTimeFormat("24");
        digital.getDateInfo().setFormat("mm/dd/yy");
        digital.getDateInfo().setTextEnabled(true);
        CustomTypoClockInfo typo = (CustomTypoClockInfo) cache.getClockInfo(503);
        typo.setBackgroundColor(0xFF123456);
        typo.setMonthColor(0xFF00FF00);
        typo.setNoteColor(0xFFFF00FF);
        ClockInfo[] clocks = { digital, cache.getClockInfo(401), typo, cache.getClockInfo(604), cache.getClockInfo(701) };
        DataHelper helper = DataHelper.getInstance(mContext);
        for (int i = 0; i < clocks.length; i++) {
            ClockInfo clock = clocks[i];
            setPlaces(clock, i % 2 == 0 ? tokyo : lima, tokyo);
            clock.setAppWidgetId(20 + i);
            clock.setPackageName("com.example.app");
            helper.insertOrUpdateClockInfo(clock);

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(clock, 0);
            parcel.setDataPosition(0);
            ClockInfo parcelled = parcel.readParcelable(getClass().getClassLoader());
            parcel.recycle();
            for (ClockInfo back : new ClockInfo[] { helper.getClockInfo(20 + i), parcelled }) {
                assertEquals(clock.getClass(), back.getClass());
                assertEquals(clock.getClockId(), back.getClockId());
                assertEquals("com.example.app", back.getPackageName());
                assertTrue(clock.getClockId() + " draws the same", drawSame(clock, back));
            }
        }
    }
}
