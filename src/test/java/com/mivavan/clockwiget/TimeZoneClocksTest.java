package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.DateInfo;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.TimeInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.common.pref.MCBooleanPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneClocksTest {
    // colours of the parts: dial, numbers, hour hand, minute hand, then box and text of day, date, month
    private static final int[] PARTS = { 0xFF3949AB, 0xFFFFEB3B, 0xFFE91E63, 0xFF00C853, 0xFF8D6E63,
            0xFFFFFFFF, 0xFFFF6F00, 0xFF000000, 0xFF00ACC1, 0xFFCE93D8 };
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // each test has a fresh app and database: drop the singletons bound to the last one
        for (Class<?> c : new Class<?>[] { DataHelper.class, AppCache.class, PreferenceCache.class }) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        mContext = RuntimeEnvironment.getApplication();
        // the zone's name is drawn only with the label preference on
        new MCBooleanPreference(mContext, R.string.PREF_KEY_TURN_OFF_TZ_INDICATOR).setValue(false);
    }

    private static int count(Bitmap b, int color, int rows) {
        int n = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    private UTimeZone zone(String id) {
        for (UTimeZone tz : AppCache.getInstance(mContext).getTimeZones()) {
            if (tz != null && id.equals(tz.getId())) {
                return tz;
            }
        }
        return null;
    }

    private static TimeInfo time(ClockInfo c) {
        return c instanceof SimpleClockInfo ? ((SimpleClockInfo) c).getTimeInfo() : ((CustomSimpleClockInfo) c).getTimeInfo();
    }

    private static DateInfo date(ClockInfo c) {
        return c instanceof SimpleClockInfo ? ((SimpleClockInfo) c).getDateInfo() : ((CustomSimpleClockInfo) c).getDateInfo();
    }

    private static void recolour(CustomAnalogClockInfo c) {
        c.setDialBackgroundColor(PARTS[0]);
        c.setDialNumberColor(PARTS[1]);
        c.setHourHandColor(PARTS[2]);
        c.setMinuteHandColor(PARTS[3]);
        c.getDayInfo().setBackgroundColor(PARTS[4]);
        c.getDayInfo().setTextColor(PARTS[5]);
        c.getDateInfo().setBackgroundColor(PARTS[6]);
        c.getDateInfo().setTextColor(PARTS[7]);
        c.getMonthInfo().setBackgroundColor(PARTS[8]);
        c.getMonthInfo().setTextColor(PARTS[9]);
    }

    @Test
    public void designsDrawTheirZoneFormatsAndPartsAndSurviveParcelAndDataHelper() {
        AppCache cache = AppCache.getInstance(mContext);
        DataHelper helper = DataHelper.getInstance(mContext);
        UTimeZone tokyo = zone("Asia/Tokyo");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        int[] ids = { 100, 101, 102, 103, 200, 201, 202 };
        for (int i = 0; i < ids.length; i++) {
            ClockInfo clock = cache.getClockInfo(ids[i]);
            // one free design of each kind
            assertEquals(ids[i] != 100 && ids[i] != 102 && ids[i] != 200, clock.isProVersion());
            Bitmap phone = clock.genClock(mContext, false);
            clock.setTimeZone(tokyo);
            Bitmap b = clock.genClock(mContext, false);
            // the zone's name goes under the clock, and Tokyo's hour is not the phone's (UTC)
            assertTrue(b.getHeight() > phone.getHeight());
            assertFalse(phone.sameAs(Bitmap.createBitmap(b, 0, 0, phone.getWidth(), phone.getHeight())));

            if (clock instanceof CustomAnalogClockInfo) {
                recolour((CustomAnalogClockInfo) clock);
                b = clock.genClock(mContext, false);
                // 200 shows every part, 201 the dial and its one date box (the day box's colours),
                // 202 neither dial nor box
                for (int part = 0; part < PARTS.length; part++) {
                    boolean shown = ids[i] == 200 || (ids[i] == 201 && part < 6) || (part > 0 && part < 4);
                    assertEquals(ids[i] + " part " + part, shown, count(b, PARTS[part], b.getWidth()) > 4);
                }
            } else {
                // 12/24 hours, date order and dates in words each change the drawing
                time(clock).setTimeFormat("24");
                Bitmap h24 = clock.genClock(mContext, false);
                time(clock).setTimeFormat("12");
                assertFalse(h24.sameAs(clock.genClock(mContext, false)));
                date(clock).setFormat("mm/dd/yy");
                Bitmap mdy = clock.genClock(mContext, false);
                date(clock).setFormat("dd/mm/yy");
                assertEquals(now.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.MONTH) + 1,
                        mdy.sameAs(clock.genClock(mContext, false)));
                date(clock).setTextEnabled(true);
                assertFalse(mdy.sameAs(clock.genClock(mContext, false)));
            }
            if (clock instanceof CustomSimpleClockInfo) {
                CustomSimpleClockInfo custom = (CustomSimpleClockInfo) clock;
                custom.setBackgroundColor(PARTS[0]);
                custom.setTimeColor(PARTS[1]);
                custom.setDateColor(PARTS[2]);
                custom.setTimeZoneColor(PARTS[3]);
                b = clock.genClock(mContext, false);
                // 102 has no background
                assertEquals(ids[i] == 103, count(b, PARTS[0], b.getHeight()) > 0);
                for (int part = 1; part < 4; part++) {
                    assertTrue(ids[i] + " part " + part, count(b, PARTS[part], b.getHeight()) > 4);
                }
            }

            clock.setAppWidgetId(10 + i);
            clock.setSizeFactor(0.64f);
            // as an Intent extra between screens: read back field for field
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(clock, 0);
            parcel.setDataPosition(0);
            ClockInfo copy = parcel.readParcelable(ClockInfo.class.getClassLoader());
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            assertTrue(ids[i] + " parcelled", clock.genClock(mContext, false).sameAs(copy.genClock(mContext, false)));
            clock.setPackageName("com.example.app");
            helper.insertOrUpdateClockInfo(clock);
            ClockInfo read = helper.getClockInfo(10 + i);
            assertEquals(clock.getClass(), read.getClass());
            assertEquals(ids[i], read.getClockId());
            assertEquals("com.example.app", read.getPackageName());
            assertTrue(ids[i] + " reloaded", clock.genClock(mContext, false).sameAs(read.genClock(mContext, false)));
        }
        assertEquals(ids.length, helper.getAllClockInfos().size());
    }
}
