/*
 * Draws the catalogue's clock designs under Robolectric and compares them pixel by pixel: bare,
 * then with cached weather, in both temperature units and at half size. It then round-trips clocks
 * through Parcel and DataHelper, drives the custom typo and digital editors, and runs the dual
 * location picker from ConfigClockWidget4_2Activity through to the stored widget. Each test begins
 * after Singletons.reset() and takes its designs from AppCache. Clocks are drawn by genClock at
 * the real time, so comparisons between two separate drawings retry once in case a minute turns
 * between them.
 */
package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavan.clockwiget.activity.ConfigClockWidget4_2Activity;
import com.mivavan.clockwiget.activity.EditCustomTypoActivity;
import com.mivavan.clockwiget.activity.EditDigitalActivity;
import com.mivavan.clockwiget.activity.SelectDualLocationActivity;
import com.mivavan.clockwiget.adapter.ClockAdapter;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.MixClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.view.ColorPickerView;
import com.mivavan.clockwiget.widgetprovider.ClockWidget4_2Provider;
import com.mivavan.clockwiget.weather.WeatherCache;
import com.mivavan.clockwiget.weather.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherClocksTest {
    /**
     * Catalogue design ids drawn by the first test. Ids 500 to 506 are CustomTypoClockInfo
     * designs, as the editor test's cast shows, and the rain icon rule treats them apart from the
     * rest.
     */
    private static final int[] IDS = { 300, 301, 302, 303, 304, 400, 401, 500, 501, 502, 503, 504, 505, 506,
            600, 602, 604, 700, 701, 703 };
    /**
     * Exact ARGB value that count() looks for; a design drawn with Light Rain cached must contain
     * at least one pixel of this value unless its id is 500 to 506.
     */
    private static final int RAIN_ICON = 0xFF1E88E5;

    /**
     * Application context, fetched again for each test after the reset.
     */
    private Context mContext;

    @Before
    public void setUp() {
        Singletons.reset();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Only name, WOEID and time offset are set; every other Place field keeps its default.
     */
    private static Place place(String name, String woeid, float offset) {
        Place p = new Place();
        p.setName(name);
        p.setWOEID(woeid);
        p.setTimeOffset(offset);
        return p;
    }

    /**
     * A dual clock holds two ClockInfo halves, each with its own place. Any other kind takes only
     * the first place, and the second is ignored.
     */
    private static void setPlaces(ClockInfo clock, Place one, Place two) {
        if (clock instanceof DualClockInfo) {
            ((DualClockInfo) clock).getClockInfo1().setPlace(one);
            ((DualClockInfo) clock).getClockInfo2().setPlace(two);
        } else {
            clock.setPlace(one);
        }
    }

    /**
     * Changes the object AppCache hands back for id, setting its place and size factor, and draws
     * it at the current time. The same place goes to both halves of a dual design.
     */
    private Bitmap draw(int id, Place place, float factor) {
        ClockInfo clock = AppCache.getInstance(mContext).getClockInfo(id);
        setPlaces(clock, place, place);
        clock.setSizeFactor(factor);
        return clock.genClock(mContext, false);
    }

    /**
     * Only pixels equal to color in all four channels, alpha included, are counted.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                n += b.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Drawn twice when a minute turned between the two drawings.
     */
    private boolean drawSame(ClockInfo a, ClockInfo b) {
        // Returns on the first pair of drawings that match. False only when both pairs differ, so
        // a single minute change between a and b cannot fail the check.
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
        // The weather is cached against the same oslo Place that draw() sets on every design.
        WeatherCache.getInstance(mContext).updateWeatherInfo(oslo, info);
        PreferenceCache pref = PreferenceCache.getInstance(mContext);
        for (int i = 0; i < IDS.length; i++) {
            int id = IDS[i];
            // The unit is set on every pass because the previous pass leaves it at 1.
            pref.setTemparetureUnit(0);
            Bitmap celsius = draw(id, oslo, 1f);
            pref.setTemparetureUnit(1);
            Bitmap fahrenheit = draw(id, oslo, 1f);
            assertFalse(id + " draws the weather", bare[i].sameAs(celsius));
            assertFalse(id + " follows the unit", celsius.sameAs(fahrenheit));
            // the custom typo clocks tint the icon, and 500 and 506 show none
            assertEquals(id + " rain icon", id < 500 || id >= 600, count(celsius, RAIN_ICON) > 0);
            if (id != 701 && id != 703) {
                // Half the factor must give half the width, rounded. A design 401 pixels wide must
                // come out 201 wide at 0.5, since Math.round(200.5) is 201. Ids 701 and 703 are
                // left out of this check.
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
        // Non-default formats and colours let the drawing comparison notice any field that the
        // parcel or the database drops.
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
            // i % 2 gives Tokyo for i = 0, 2 and 4 and Lima for 1 and 3, so both a positive and a
            // negative offset are stored. The second place matters only to a dual clock.
            setPlaces(clock, i % 2 == 0 ? tokyo : lima, tokyo);
            // 20 + i gives the five clocks widget ids 20 to 24, so no insertOrUpdate overwrites an
            // earlier one.
            clock.setAppWidgetId(20 + i);
            clock.setPackageName("com.example.app");
            helper.insertOrUpdateClockInfo(clock);

            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(clock, 0);
            // The parcel must be rewound before reading. The test's class loader is passed so
            // readParcelable can find the ClockInfo subclasses.
            parcel.setDataPosition(0);
            ClockInfo parcelled = parcel.readParcelable(getClass().getClassLoader());
            parcel.recycle();
            // The database copy and the parcel copy face the same checks.
            for (ClockInfo back : new ClockInfo[] { helper.getClockInfo(20 + i), parcelled }) {
                assertEquals(clock.getClass(), back.getClass());
                assertEquals(clock.getClockId(), back.getClockId());
                assertEquals("com.example.app", back.getPackageName());
                assertTrue(clock.getClockId() + " draws the same", drawSame(clock, back));
            }
        }
    }

    private static Bitmap shown(Activity a, int id) {
        // The ImageView's drawable is cast to BitmapDrawable, so any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    // picks a colour for one part in the editor's colour picker
    private static void pick(Activity editor, int part, int color) {
        editor.findViewById(part).performClick();
        // The click opens the picker, and getLatestDialog takes the newest dialog, so each pick
        // has to finish before the next part is clicked.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.colorPickerView1)).setColor(color);
        picker.findViewById(R.id.btOk).performClick();
    }

    private static int swatch(Activity a, int id) {
        // The editor keeps each part's colour as a ColorDrawable background on that part's view.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void customTypoEditorRecoloursEachShownPartResetsAndReturns() {
        Place tokyo = place("Tokyo", "1118370", 9);
        // Weather is cached first, so the weather parts are drawn and recolouring them can change
        // the preview.
        WeatherCache.getInstance(mContext).updateWeatherInfo(tokyo, new WeatherInfo("Sunny", 32, 28));
        int[] parts = { R.id.ivBackground, R.id.ivTime, R.id.ivDayofWeek, R.id.ivDayMonth, R.id.btMonth,
                R.id.ivBattery, R.id.ivTemp, R.id.ivTimeZone, R.id.btLowHighTemp, R.id.btWeatherIcon,
                R.id.btWeatherText };
        // how many parts each of 500 to 506 shows
        int[] shownParts = { 8, 10, 11, 11, 10, 9, 8 };
        // shownParts[id - 500] holds the expected count. For example, 502 must show 11 parts and
        // 506 must show 8.
        for (int id = 500; id <= 506; id++) {
            CustomTypoClockInfo design = (CustomTypoClockInfo) AppCache.getInstance(mContext).getClockInfo(id);
            design.setPlace(tokyo);
            Activity editor = Robolectric.buildActivity(EditCustomTypoActivity.class,
                    new Intent(mContext, EditCustomTypoActivity.class).putExtra("clock_info", design)).setup().get();
            int shown = 0;
            for (int part : parts) {
                // Hidden parts are counted neither here nor in shownParts.
                if (editor.findViewById(part).getVisibility() != View.VISIBLE) {
                    continue;
                }
                shown++;
                // Preview taken before the pick, so the change can be compared against it.
                Bitmap before = shown(editor, R.id.ivBPrototype);
                pick(editor, part, 0xFF00FF00);
                assertEquals(0xFF00FF00, swatch(editor, part));
                assertFalse(id + " recolours part " + shown, before.sameAs(shown(editor, R.id.ivBPrototype)));
            }
            assertEquals(shownParts[id - 500], shown);
            // Reset puts every swatch back to the catalogue design's colours.
            editor.findViewById(R.id.btReset).performClick();
            // the editor may have edited the very clock it was given: compare with the catalogue
            design = (CustomTypoClockInfo) AppCache.getInstance(mContext).getClockInfo(id);
            assertEquals(design.getTimeColor(), swatch(editor, R.id.ivTime));
            assertEquals(design.getNoteColor(), swatch(editor, R.id.btWeatherText));
            // Only one colour changes after the reset, so the result must carry that change while
            // untouched colours, such as the background, still equal the catalogue's.
            pick(editor, R.id.ivTemp, 0xFFFF0000);
            editor.findViewById(R.id.btDone).performClick();
            // Done returns RESULT_OK with the edited clock under "clock_info", the same extra key
            // the editor was started with.
            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            CustomTypoClockInfo result = shadowOf(editor).getResultIntent().getParcelableExtra("clock_info");
            assertEquals(0xFFFF0000, result.getTemperatureColor());
            assertEquals(design.getBackgroundColor(), result.getBackgroundColor());
            assertEquals(id, result.getClockId());
        }
    }

    @Test
    public void formatEditorSetsTheDigitalClocksFormats() {
        DigitalClockInfo clock = (DigitalClockInfo) AppCache.getInstance(mContext).getClockInfo(301);
        Bitmap before = clock.genClock(mContext, false);
        Activity editor = Robolectric.buildActivity(EditDigitalActivity.class,
                new Intent(mContext, EditDigitalActivity.class).putExtra("clock_info", clock)).setup().get();
        // Each radio click updates the clock the editor holds; Done returns that clock.
        editor.findViewById(R.id.rdo24H).performClick();
        editor.findViewById(R.id.rdoMDY).performClick();
        editor.findViewById(R.id.rdoText).performClick();
        editor.findViewById(R.id.btDone).performClick();
        DigitalClockInfo result = shadowOf(editor).getResultIntent().getParcelableExtra("clock_info");
        assertEquals("24", result.getTimeInfo().getTimeFormat());
        assertEquals("mm/dd/yy", result.getDateInfo().getFormat());
        assertTrue(result.getDateInfo().isText());
        assertFalse(before.sameAs(result.genClock(mContext, false)));
    }

    @Test
    public void dualPickerPlacesReachBothHalvesWhichDrawTheirOwnTime() {
        Place tokyo = place("Tokyo", "1118370", 9);
        Place lima = place("Lima", "418440", -5);
        // Both places are added to AppCache so the location picker can list them.
        AppCache.getInstance(mContext).addPlace(tokyo);
        AppCache.getInstance(mContext).addPlace(lima);
        // createWidget binds a widget id to ClockWidget4_2Provider; the configure screen reads
        // that id from EXTRA_APPWIDGET_ID.
        int widgetId = shadowOf(AppWidgetManager.getInstance(mContext)).createWidget(ClockWidget4_2Provider.class,
                R.layout.widget_layout);
        Activity config = Robolectric.buildActivity(ConfigClockWidget4_2Activity.class, new Intent(
                AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
        ViewPager pager = (ViewPager) config.findViewById(R.id.viewflow);
        ClockAdapter adapter = (ClockAdapter) pager.getAdapter();
        int dual = -1;
        // Walks every page to check the badges and remember the index of design 700. If 700 were
        // absent, dual would stay -1.
        for (int i = 0; i < adapter.getCount(); i++) {
            // the pager's badges: battery, weather and colour
            View page = adapter.getView(i, null);
            ClockInfo clock = adapter.getClockInfo(i);
            // The battery badge is hidden only for 304, the weather badge shows on every page, and
            // the colour badge shows only on custom typo designs.
            assertEquals(clock.getClockId() != 304, page.findViewById(R.id.ivDesBattery).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.ivDesWeather).getVisibility());
            assertEquals(clock instanceof CustomTypoClockInfo, page.findViewById(R.id.ivDesColor).getVisibility() == View.VISIBLE);
            dual = clock.getClockId() == 700 ? i : dual;
        }
        pager.setCurrentItem(dual);
        // Advanced opens a dialog whose button starts SelectDualLocationActivity for a result.
        // That request is captured so the picker can be built from it and its answer fed back.
        config.findViewById(R.id.btAdvanced).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btChooseDualLocation).performClick();
        Intent request = shadowOf(config).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectDualLocationActivity.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lvLocations);
        Place[] chosen = { tokyo, lima };
        int[] slots = { R.id.btSetLocation1, R.id.btSetLocation2 };
        for (int k = 0; k < 2; k++) {
            // Clicks the row that Place.equals matches to the wanted place. That opens a dialog
            // whose slot button assigns the place to half one or half two.
            for (int i = 0; i < list.getCount(); i++) {
                if (chosen[k].equals(list.getItemAtPosition(i))) {
                    list.performItemClick(list, i, i);
                }
            }
            ShadowDialog.getLatestDialog().findViewById(slots[k]).performClick();
        }
        picker.findViewById(R.id.btDone).performClick();
        // The picker's result goes back to the configure screen as onActivityResult would deliver
        // it.
        shadowOf(config).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        config.findViewById(R.id.btDone).performClick();
        // Runs the main-thread work that Done posted, so the clock is stored before it is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();

        DualClockInfo saved = (DualClockInfo) DataHelper.getInstance(mContext).getClockInfo(widgetId);
        assertEquals(700, saved.getClockId());
        assertEquals("Tokyo", saved.getClockInfo1().getPlace().getName());
        assertEquals("Lima", saved.getClockInfo2().getPlace().getName());
        // the left half is Tokyo's main clock, the right half Lima's lesser one
        MixClockInfo one = new MixClockInfo();
        // The expected halves are built apart from the stored clock: a main 600 clock for Tokyo
        // and a clone that is not main, set to Lima.
        one.setClockId(600);
        one.setPlace(tokyo);
        MixClockInfo two = one.clone();
        two.setPlace(lima);
        two.setMainClock(false);
        // Two tries, because the stored clock and the expected halves are drawn separately and a
        // minute may turn in between.
        for (int i = 0; i < 2; i++) {
            Bitmap both = saved.genClock(mContext, false);
            // Integer halves: for a width of 801, left takes columns 0 to 399 and right takes 400
            // to 799, so an odd last column is left out.
            Bitmap left = Bitmap.createBitmap(both, 0, 0, both.getWidth() / 2, both.getHeight());
            Bitmap right = Bitmap.createBitmap(both, both.getWidth() / 2, 0, both.getWidth() / 2, both.getHeight());
            if (left.sameAs(one.genClock(mContext, false)) && right.sameAs(two.genClock(mContext, false))) {
                return;
            }
        }
        // Reached only when both tries differ.
        throw new AssertionError("the halves draw other places' times");
    }
}
