package com.mivavan.clockwiget.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.common.pref.MCBooleanPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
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
    }

    private static int count(Bitmap b, int color, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++) {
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

    private UTimeZone zone(String id) {
        for (UTimeZone tz : AppCache.getInstance(mContext).getTimeZones()) {
            if (tz != null && tz.getId().equals(id)) {
                return tz;
            }
        }
        return null;
    }

    @Test
    public void analogDesignsDrawDialBoxesHandsAndZoneLabel() {
        // per design: dial, its boxes (the sport overlay for 3), the text on them
        int[][] colors = { { 0xdfe6ee, 0x333333, 0x333333, 0x333333, 0xffffff },
                { 0xf3e3c3, 0x2e7d32, 0x1565c0, 0xc62828, 0xffffff },
                { 0x37474f, 0xffb300, 0x00acc1, 0xce93d8, 0x202020 },
                { 0x263238, 0xffd54f, 0xaed581, 0x4fc3f7, 0x202020 } };
        for (int label = 0; label < 2; label++) {
            new MCBooleanPreference(mContext, R.string.PREF_KEY_TURN_OFF_TZ_INDICATOR).setValue(label == 0);
            for (int id = 0; id < 4; id++) {
                ClockInfo clock = AppCache.getInstance(mContext).getClockInfo(id);
                assertTrue(clock instanceof AnalogClockInfo);
                assertEquals(id != 0, clock.isProVersion());
                clock.setTimeZone(zone("Asia/Tokyo"));
                Bitmap b = clock.genClock(mContext, false);
                int size = b.getWidth();
                assertTrue(count(b, colors[id][0], 0, size) > 15000);
                for (int box = 1; box < 4; box++) {
                    assertTrue("design " + id + " box " + box, count(b, colors[id][box], 0, size) > 150);
                }
                assertTrue(count(b, colors[id][4], 0, size) > 20);
                assertTrue(count(b, 0xe91e63, 0, size) > 40);
                assertTrue(count(b, 0x00c853, 0, size) > 100);
                // the label under the dial only when the preference is on
                assertEquals(label == 1, b.getHeight() > size);
                if (label == 1) {
                    assertTrue(count(b, Color.WHITE, size, b.getHeight()) > 50);
                }
            }
        }
    }

    @Test
    public void clockSavedReadBackAndDeleted() {
        DataHelper helper = DataHelper.getInstance(mContext);
        assertTrue(helper.isEmpty());
        AnalogClockInfo saved = (AnalogClockInfo) AppCache.getInstance(mContext).getClockInfo(2);
        saved.setAppWidgetId(42);
        saved.setSizeFactor(0.8f);
        saved.setTimeZone(zone("Asia/Kolkata"));
        saved.setPackageName("com.example.app");
        saved.setActivityName("com.example.app.Main");
        helper.insertOrUpdateClockInfo(saved);
        assertFalse(helper.isEmpty());

        AnalogClockInfo read = (AnalogClockInfo) helper.getClockInfo(42);
        assertEquals(2, read.getClockId());
        assertEquals(42, read.getAppWidgetId());
        assertEquals(0.8f, read.getSizeFactor(), 0);
        assertEquals("Asia/Kolkata", read.getTimeZone().getId());
        assertEquals(saved.getTimeZone().getDisplayName(), read.getTimeZone().getDisplayName());
        assertEquals(5.5f, read.getTimeZone().getOffset(), 0);
        assertEquals("com.example.app", read.getPackageName());
        assertEquals("com.example.app.Main", read.getActivityName());
        assertEquals(R.drawable.analog_dial_2, read.getDialResId());
        assertEquals(R.drawable.analog_proto_2, read.getPrototypeId());
        assertEquals(R.drawable.analog_box2_date, read.getDateInfo().getBackgroundResId());
        assertEquals(1, helper.getAllClockInfos().size());

        // saved again with the phone's zone: replaced, not added
        saved.setTimeZone(null);
        helper.insertOrUpdateClockInfo(saved);
        assertNull(helper.getClockInfo(42).getTimeZone());
        assertEquals(1, helper.getAllClockInfos().size());

        helper.deleteClockInfo(42);
        assertNull(helper.getClockInfo(42));
        assertTrue(helper.isEmpty());
    }

    @Test
    public void installTimeAndGmtRequestRecordedOnce() throws Exception {
        DataHelper helper = DataHelper.getInstance(mContext);
        assertEquals(-1, helper.getInstallTime());
        assertFalse(helper.isThisConfigExist("request_gmt"));
        long first = 0;
        for (int run = 0; run < 2; run++) {
            // as ConfigClockWidgetBaseActivity.firstRun does it
            if (helper.getInstallTime() == -1) {
                helper.insertInstallTime();
                first = helper.getInstallTime();
                Thread.sleep(5);
            }
            if (!helper.isThisConfigExist("request_gmt")) {
                assertEquals(0, run);
                helper.markRequestUpdateGMT();
            }
        }
        assertTrue(first > 0);
        assertEquals(first, helper.getInstallTime());
    }
}
