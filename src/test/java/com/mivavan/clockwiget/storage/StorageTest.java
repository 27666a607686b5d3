/*
 * Robolectric tests for the clock widget, covering three areas. First, that analog clock designs
 * from AppCache render their expected colours. Second, that clock infos written through DataHelper
 * read back, replace and delete as expected. Third, that the configure activity records an install
 * time and one GMT update request, and that the time zone and location pickers list, filter and
 * return a choice. Each test starts from Singletons.reset() and works through the shared
 * getInstance objects.
 */
package com.mivavan.clockwiget.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.Singletons;
import com.mivavan.clockwiget.Zones;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_3Activity;
import com.mivavan.clockwiget.activity.SelectLocationActivity;
import com.mivavan.clockwiget.activity.SelectTimeZoneActivity;
import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.common.pref.MCBooleanPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Application context from Robolectric, assigned fresh in setUp before every test.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // Reset runs before anything is fetched, so checks such as helper.isEmpty() in the storage
        // test see a fresh state rather than rows left by an earlier test.
        Singletons.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Counts pixels in rows top up to bottom (exclusive), across the full width, that are fully
     * opaque and whose summed red, green and blue differences from color are under 12. The alpha
     * of color is ignored. For example, 0x343434 against 0x333333 differs by 3 and counts, while a
     * pixel with alpha 254 never counts.
     */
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

    /**
     * Scans AppCache's time zone list for an exact id match, skipping null entries, and returns
     * null when nothing matches.
     */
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
        // On pass 0 the preference is set to true and on pass 1 to false, so the zone label should
        // appear only on pass 1.
        for (int label = 0; label < 2; label++) {
            new MCBooleanPreference(mContext, R.string.PREF_KEY_TURN_OFF_TZ_INDICATOR).setValue(label == 0);
            for (int id = 0; id < 4; id++) {
                ClockInfo clock = AppCache.getInstance(mContext).getClockInfo(id);
                assertTrue(clock instanceof AnalogClockInfo);
                // Design 0 is the only one that is not pro.
                assertEquals(id != 0, clock.isProVersion());
                clock.setTimeZone(Zones.tenPastTen("Tokyo"));
                Bitmap b = clock.genClock(mContext, false);
                // The width is taken as the square clock size, so rows 0 to size are the dial area
                // and any rows below it belong to the label.
                int size = b.getWidth();
                // The dial colour must cover a large share of the square, over 15000 pixels, while
                // each box colour needs only 150.
                assertTrue(count(b, colors[id][0], 0, size) > 15000);
                for (int box = 1; box < 4; box++) {
                    assertTrue("design " + id + " box " + box, count(b, colors[id][box], 0, size) > 150);
                }
                assertTrue(count(b, colors[id][4], 0, size) > 20);
                assertTrue(count(b, 0xe91e63, 0, size) > 40);
                assertTrue(count(b, 0x00c853, 0, size) > 100);
                // the label under the dial only when the preference is on
                assertEquals(label == 1, b.getHeight() > size);
                // White is counted only in the rows below the square, so white pixels on the dial
                // cannot satisfy this check.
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
        // Taken from the cache and then persisted under widget id 42, which is the key later used
        // by getClockInfo and deleteClockInfo.
        AnalogClockInfo saved = (AnalogClockInfo) AppCache.getInstance(mContext).getClockInfo(2);
        saved.setAppWidgetId(42);
        saved.setSizeFactor(0.8f);
        saved.setTimeZone(zone("Asia/Kolkata"));
        saved.setPackageName("com.example.app");
        saved.setActivityName("com.example.app.Main");
        helper.insertOrUpdateClockInfo(saved);
        assertFalse(helper.isEmpty());

        // Lookup is by widget id, yet the clock id 2 and the drawables tied to design 2 come back
        // intact.
        AnalogClockInfo read = (AnalogClockInfo) helper.getClockInfo(42);
        assertEquals(2, read.getClockId());
        assertEquals(42, read.getAppWidgetId());
        assertEquals(0.8f, read.getSizeFactor(), 0);
        assertEquals("Asia/Kolkata", read.getTimeZone().getId());
        assertEquals(saved.getTimeZone().getDisplayName(), read.getTimeZone().getDisplayName());
        // Asia/Kolkata is UTC+5:30, so a stored half-hour offset must survive as 5.5.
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
        // A null zone is stored as null and read back as null.
        assertNull(helper.getClockInfo(42).getTimeZone());
        assertEquals(1, helper.getAllClockInfos().size());

        // a dual clock keeps both places, each read back from PLACE
        DualClockInfo dual = (DualClockInfo) AppCache.getInstance(mContext).getClockInfo(703);
        dual.setAppWidgetId(43);
        dual.getClockInfo1().setPlace(place("1", "Hanoi", 7));
        dual.getClockInfo2().setPlace(place("2", "Paris", 1));
        dual.setPackageName("com.example.app");
        helper.insertOrUpdateClockInfo(dual);
        DualClockInfo dualRead = (DualClockInfo) helper.getClockInfo(43);
        assertEquals(703, dualRead.getClockId());
        // The size factor and activity name were never set on the dual clock, so the defaults come
        // back: 1.0 and an empty string.
        assertEquals(1.0f, dualRead.getSizeFactor(), 0);
        assertEquals("com.example.app", dualRead.getPackageName());
        assertEquals("", dualRead.getActivityName());
        assertEquals("Hanoi", dualRead.getClockInfo1().getPlace().getName());
        assertEquals(7f, dualRead.getClockInfo1().getPlace().getTimeOffset(), 0);
        assertEquals("Paris", dualRead.getClockInfo2().getPlace().getName());
        // 2.35 is the fixed centroid x written by the place helper, so this checks that
        // coordinates round-trip.
        assertEquals(2.35f, dualRead.getClockInfo2().getPlace().getCentroid().x, 0.001);
        assertEquals(602, dualRead.getClockInfo2().getClockId());
        assertEquals(2, helper.getAllClockInfos().size());

        // Both widget rows must be removed before the helper reports empty again.
        helper.deleteClockInfo(42);
        helper.deleteClockInfo(43);
        assertNull(helper.getClockInfo(42));
        assertTrue(helper.isEmpty());
    }

    /**
     * Only the WOEID, name and offset vary; every place gets the same centroid (2.35, 48.85).
     */
    private static Place place(String woeid, String name, float offset) {
        Place p = new Place();
        p.setWOEID(woeid);
        p.setName(name);
        p.setTimeOffset(offset);
        p.setCentroid(2.35f, 48.85f);
        return p;
    }

    @Test
    public void installTimeAndGmtRequestRecordedOnce() {
        // Uses the Application itself so shadowOf can read the services it started.
        Application app = RuntimeEnvironment.getApplication();
        DataHelper helper = DataHelper.getInstance(app);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        long installed = 0;
        // Launches the configure activity twice with the same intent. The first launch must start
        // exactly one service with the GMT action and store a positive install time. The second
        // must start none and leave that time unchanged, while "request_gmt" exists after both
        // launches.
        for (int run = 0; run < 2; run++) {
            Robolectric.buildActivity(ConfigClockWidget4_3Activity.class, configure).setup();
            int requests = 0;
            // Drains the started-service queue completely, so each run counts only the services
            // started by its own launch.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
                if ("com.mivavan.clock.ACTION_START_UPDATE_GMT".equals(i.getAction())) {
                    requests++;
                }
            }
            assertEquals(run == 0 ? 1 : 0, requests);
            assertTrue(helper.isThisConfigExist("request_gmt"));
            if (run == 0) {
                installed = helper.getInstallTime();
                assertTrue(installed > 0);
            }
        }
        assertEquals(installed, helper.getInstallTime());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        // Reports 0 when a row has no background; otherwise it reads the colour of a
        // ColorDrawable.
        return row.getBackground() == null ? 0 : ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Clicks the row as the user would, then Done, and gives what the picker returned. */
    private static Intent pick(Activity activity, ListView list, int pos) {
        // Builds a fresh row view, since convertView is null, and clicks it with position and id
        // both equal to pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        activity.findViewById(R.id.btDone).findViewById(R.id.tvText).performClick();
        // Idles the main looper so any work posted by the Done click finishes before the result
        // code and intent are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void timeZonePickerListsEveryZoneHighlightsAndReturnsThePick() {
        Intent intent = new Intent(mContext, SelectTimeZoneActivity.class).putExtra("timezone", zone("Europe/Paris"));
        Activity activity = Robolectric.buildActivity(SelectTimeZoneActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvTZs);
        // Row 0 is the extra "phone zone" entry, so every TimeZone id sits one position later than
        // its index in getAvailableIDs.
        assertEquals(TimeZone.getAvailableIDs().length + 1, list.getAdapter().getCount());
        View phone = list.getAdapter().getView(0, null, list);
        assertEquals(mContext.getString(R.string.phone_tz), text(phone, R.id.tvDisplay));
        // The phone row has no background because Paris, passed in the extra, is the preselected
        // zone; only that row gets location_bg.
        assertEquals(0, background(phone));
        int paris = Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Europe/Paris") + 1;
        View row = list.getAdapter().getView(paris, null, list);
        assertEquals("Europe/Paris", text(row, R.id.tvDisplay));
        assertEquals(mContext.getResources().getColor(R.color.location_bg), background(row));

        int tokyo = Arrays.asList(TimeZone.getAvailableIDs()).indexOf("Asia/Tokyo") + 1;
        UTimeZone picked = pick(activity, list, tokyo).getParcelableExtra("timezone");
        assertEquals("Asia/Tokyo", picked.getId());
        // Asia/Tokyo is UTC+9 with no daylight saving, so the returned offset is exactly 9.
        assertEquals(9f, picked.getOffset(), 0);
    }

    /**
     * Twenty rounds of a 20 ms sleep followed by a looper idle, about 400 ms in total, give the
     * filter thread time to post its results.
     */
    private static void settle() throws InterruptedException {
        // the filter works on its own thread and publishes on the main one
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void locationPickerListsFiltersAndReturnsThePick() throws Exception {
        AppCache cache = AppCache.getInstance(mContext);
        cache.addPlace(place("615702", "Paris", 1));
        cache.addPlace(place("1252431", "Hanoi", 7));
        // A place with the same WOEID but an empty name and zero offset still counts as known, so
        // the name and offset do not make it new.
        assertFalse(cache.isNewPlace(place("615702", "", 0)));
        // The current place is stored through DataHelper rather than the cache. It shows as row 0,
        // ahead of the two saved places, which gives 3 rows.
        DataHelper.getInstance(mContext).insertOrUpdateCurPlace(place("638242", "Berlin", 1));

        Activity activity = Robolectric.buildActivity(SelectLocationActivity.class,
                new Intent(mContext, SelectLocationActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lvTimeZones);
        assertEquals(3, list.getAdapter().getCount());
        View current = list.getAdapter().getView(0, null, list);
        assertEquals(mContext.getString(R.string.current_location), text(current, R.id.tvDisplay));
        assertEquals("Berlin", text(current, R.id.tvGMT));
        assertEquals(mContext.getResources().getColor(R.color.location_bg), background(current));
        // The saved places follow the current-location row in the order they were added: Paris at
        // 1, Hanoi at 2.
        assertEquals("Hanoi", text(list.getAdapter().getView(2, null, list), R.id.tvDisplay));

        EditText city = (EditText) activity.findViewById(R.id.edtCity);
        TextView empty = (TextView) activity.findViewById(R.id.tvEmpty);
        // "han" matches "Hanoi" despite the capital H. The result is 2 rows: row 0 plus Hanoi at
        // position 1.
        city.setText("han");
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hanoi", ((Place) list.getItemAtPosition(1)).getName());
        assertEquals(View.GONE, empty.getVisibility());
        // With no match, even the current-location row disappears, and the empty view shows
        // no_result formatted with the query.
        city.setText("zzz");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(String.format(mContext.getString(R.string.no_result), "zzz"), empty.getText().toString());

        // Clearing the text restores the full list, so position 2 is Hanoi again; the pick comes
        // back under the "location" extra.
        city.setText("");
        settle();
        Place picked = pick(activity, list, 2).getParcelableExtra("location");
        assertEquals("1252431", picked.getWOEID());
        assertEquals(7f, picked.getTimeOffset(), 0);
    }
}
