/*
 * Checks the clock designs end to end: drawing in a chosen zone, surviving a Parcel and a
 * DataHelper round trip, and the configure screens' Edit flow through the zone picker, colour
 * editors and format editor. Each flow builds a configure screen paged to one design and opens
 * that design's advanced dialog. It then starts the editor the dialog asks for, drives it and
 * hands its result back with returnResult. Finally it compares the preview bitmap with a fresh
 * genClock of the expected clock. Bitmaps are compared pixel for pixel, so setUp waits out the end
 * of a minute and makes AsyncTask previews draw inline.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavan.clockwiget.activity.ConfigClockWidget4_1Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_3Activity;
import com.mivavan.clockwiget.activity.EditCustomAnalogActivity;
import com.mivavan.clockwiget.activity.EditCustomSimpleActivity;
import com.mivavan.clockwiget.activity.EditDigitalActivity;
import com.mivavan.clockwiget.activity.SelectTimeZoneActivity;
import com.mivavan.clockwiget.adapter.ClockAdapter;
import com.mivavan.clockwiget.adapter.TimeZoneAdapter;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Analog;
import com.mivavan.clockwiget.dialog.AdvancedDialog4CustomAnalog;
import com.mivavan.clockwiget.dialog.AdvancedDialog4CustomSimple;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Simple;
import com.mivavan.clockwiget.dialog.ColorPickerDialog;
import com.mivavan.clockwiget.view.ColorPickerView;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.DateInfo;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.TimeInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.common.pref.MCBooleanPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneClocksTest {
    // colours of the parts: dial, numbers, hour hand, minute hand, then box and text of day, date, month
    private static final int[] PARTS = { 0xFF3949AB, 0xFFFFEB3B, 0xFFE91E63, 0xFF00C853, 0xFF8D6E63,
            0xFFFFFFFF, 0xFFFF6F00, 0xFF000000, 0xFF00ACC1, 0xFFCE93D8 };
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // Storage singletons tied to the previous test's database are dropped before any is read.
        Singletons.reset();
        mContext = RuntimeEnvironment.getApplication();
        // the clocks draw the real time: start early in a minute, so no draw compared with another
        // crosses into the next one
        long second = System.currentTimeMillis() / 1000 % 60;
        if (second > 40) {
            Thread.sleep((61 - second) * 1000);
        }
        // the zone's name is drawn only with the label preference on
        new MCBooleanPreference(mContext, R.string.PREF_KEY_TURN_OFF_TZ_INDICATOR).setValue(false);
        // the previews' AsyncTasks draw at once; their results land on the next idle()
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private static void idle() {
        // Runs everything posted to the main looper, including the previews' AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a configure screen as the launcher opens it, paged to the design
    private Activity config(Class<? extends Activity> cls, int clockId, ClockInfo saved) {
        // The Intent carries widget id 7 and, under "clock_info", a previously saved clock or null
        // for none.
        Activity a = Robolectric.buildActivity(cls, new Intent(mContext, cls)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("clock_info", saved)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewflow);
        ClockAdapter adapter = (ClockAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getClockInfo(i).getClockId() == clockId) {
                // No smooth scroll, so the page changes at once; the idle below lets that page's
                // preview land.
                pager.setCurrentItem(i, false);
            }
        }
        idle();
        return a;
    }

    private static ClockInfo shown(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewflow);
        // Reads the ClockInfo object from the adapter for the current page, not from any view.
        return ((ClockAdapter) pager.getAdapter()).getClockInfo(pager.getCurrentItem());
    }

    // the bitmap the current page shows
    private static Bitmap preview(Activity a) {
        // Idles first so a pending preview result is already in its view.
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewflow);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView iv = (ImageView) pager.getChildAt(i).findViewById(R.id.ivClock);
            // The tag is matched by reference, so a view is found only if its tag is that same
            // ClockInfo instance; null when no child matches.
            if (iv.getTag() == shown(a)) {
                return ((BitmapDrawable) iv.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    // Edit, then the dialog's button: what it started for a result
    private static ShadowActivity.IntentForResult edit(Activity a, Class<?> dialog, int button) {
        a.findViewById(R.id.btAdvanced).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Exact class match: a subclass of the expected dialog fails.
        assertEquals(dialog, d.getClass());
        d.findViewById(button).performClick();
        // Takes the next request the configure screen started for a result.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    // hands the finished screen's result back to the configure screen
    private static void returnResult(Activity config, ShadowActivity.IntentForResult started, Activity screen) {
        // The screen must have finished itself with RESULT_OK; receiveResult then finds the
        // request by the started Intent and delivers the result under its code.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(config).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    private static int pick(Activity editor, int button, int color) {
        editor.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ColorPickerDialog);
        ColorPickerView picker = (ColorPickerView) d.findViewById(R.id.colorPickerView1);
        picker.setColor(color);
        d.findViewById(R.id.btOk).performClick();
        // Returns the colour the picker holds after setColor, which the button's background must
        // equal, rather than the value requested.
        assertEquals(picker.getColor(), ((ColorDrawable) editor.findViewById(button).getBackground()).getColor());
        return picker.getColor();
    }

    /**
     * Counts pixels whose ARGB value, alpha included, equals the colour over the first rows rows
     * of every column; callers take more than 4 hits as the colour being drawn.
     */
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
        // Null entries in the cached zone list are skipped; an id not listed gives null.
        for (UTimeZone tz : AppCache.getInstance(mContext).getTimeZones()) {
            if (tz != null && id.equals(tz.getId())) {
                return tz;
            }
        }
        return null;
    }

    private static TimeInfo time(ClockInfo c) {
        // Anything that is not a SimpleClockInfo is cast to CustomSimpleClockInfo, so other kinds
        // throw ClassCastException.
        return c instanceof SimpleClockInfo ? ((SimpleClockInfo) c).getTimeInfo() : ((CustomSimpleClockInfo) c).getTimeInfo();
    }

    private static DateInfo date(ClockInfo c) {
        return c instanceof SimpleClockInfo ? ((SimpleClockInfo) c).getDateInfo() : ((CustomSimpleClockInfo) c).getDateInfo();
    }

    @Test
    public void designsDrawTheirZoneAndPartsAndSurviveParcelAndDataHelper() {
        AppCache cache = AppCache.getInstance(mContext);
        DataHelper helper = DataHelper.getInstance(mContext);
        UTimeZone tokyo = zone("Asia/Tokyo");
        int[] ids = { 100, 101, 102, 103, 200, 201, 202 };
        for (int i = 0; i < ids.length; i++) {
            ClockInfo clock = cache.getClockInfo(ids[i]);
            // one free design of each kind
            assertEquals(ids[i] != 100 && ids[i] != 102 && ids[i] != 200, clock.isProVersion());
            // Drawn first in the phone's own zone, then in Tokyo.
            Bitmap phone = clock.genClock(mContext, false);
            clock.setTimeZone(tokyo);
            Bitmap b = clock.genClock(mContext, false);
            // the zone's name goes under the clock, and Tokyo's hour is not the phone's (UTC)
            assertTrue(b.getHeight() > phone.getHeight());
            // Only the top part, the size of the phone-zone drawing, is compared, so the added
            // name row does not decide the result.
            assertFalse(phone.sameAs(Bitmap.createBitmap(b, 0, 0, phone.getWidth(), phone.getHeight())));

            // 200 has a date box, 201 only its day box, 202 no dial; 102 has no background, 103 has
            if (clock instanceof CustomAnalogClockInfo) {
                ((CustomAnalogClockInfo) clock).setDialBackgroundColor(PARTS[0]);
                ((CustomAnalogClockInfo) clock).getDateInfo().setBackgroundColor(PARTS[6]);
                b = clock.genClock(mContext, false);
                assertEquals(ids[i] != 202, count(b, PARTS[0], b.getWidth()) > 4);
                assertEquals(ids[i] == 200, count(b, PARTS[6], b.getWidth()) > 4);
            } else if (clock instanceof CustomSimpleClockInfo) {
                ((CustomSimpleClockInfo) clock).setBackgroundColor(PARTS[0]);
                b = clock.genClock(mContext, false);
                assertEquals(ids[i] == 103, count(b, PARTS[0], b.getHeight()) > 4);
            }

            // Widget id 10 + i keeps each design's stored row separate.
            clock.setAppWidgetId(10 + i);
            // A size factor is set so both round trips below must carry it too.
            clock.setSizeFactor(0.64f);
            // as an Intent extra between screens: read back field for field
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(clock, 0);
            parcel.setDataPosition(0);
            ClockInfo copy = parcel.readParcelable(ClockInfo.class.getClassLoader());
            // The reader consumed exactly the bytes the writer wrote; a field left unread or read
            // twice would leave the position elsewhere.
            assertEquals(parcel.dataSize(), parcel.dataPosition());
            assertTrue(ids[i] + " parcelled", clock.genClock(mContext, false).sameAs(copy.genClock(mContext, false)));
            // Stored under widget id 10 + i and read back by that id.
            helper.insertOrUpdateClockInfo(clock);
            ClockInfo read = helper.getClockInfo(10 + i);
            assertTrue(ids[i] + " reloaded", clock.genClock(mContext, false).sameAs(read.genClock(mContext, false)));
        }
        // Seven distinct widget ids give seven stored clocks; an overwrite would show as fewer.
        assertEquals(ids.length, helper.getAllClockInfos().size());
    }

    @Test
    public void editOpensEachKindsDialogAndAZoneRedrawsThePreview() {
        // Each row holds the configure screen, the design id, the advanced dialog class that
        // design opens and that dialog's zone button.
        Object[][] cases = { { ConfigClockWidget4_3Activity.class, 0, AdvancedDialog4Analog.class, R.id.btChooseAnalogTZ },
                { ConfigClockWidget4_3Activity.class, 200, AdvancedDialog4CustomAnalog.class, R.id.btChooseAnalogTZ },
                { ConfigClockWidget4_1Activity.class, 100, AdvancedDialog4Simple.class, R.id.btChooseSimpleTZ },
                { ConfigClockWidget4_1Activity.class, 102, AdvancedDialog4CustomSimple.class, R.id.btChooseSimpleTZ } };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity a = config((Class<? extends Activity>) c[0], (Integer) c[1], null);
            ShadowActivity.IntentForResult started = edit(a, (Class<?>) c[2], (Integer) c[3]);
            // All four kinds start the zone picker with the same request code.
            assertEquals(76, started.requestCode);

            Activity select = Robolectric.buildActivity(SelectTimeZoneActivity.class, started.intent).setup().get();
            ListView list = (ListView) select.findViewById(R.id.lvTZs);
            TimeZoneAdapter zones = (TimeZoneAdapter) list.getAdapter();
            // Starts at 1, so row 0 is never compared; clicking Tokyo's row selects it before
            // Done.
            for (int i = 1; i < zones.getCount(); i++) {
                if ("Asia/Tokyo".equals(zones.getTimeZone(i).getId())) {
                    list.performItemClick(null, i, i);
                }
            }
            select.findViewById(R.id.btDone).performClick();
            returnResult(a, started, select);

            // drawn in Tokyo, with the zone's name under the clock
            assertEquals("Asia/Tokyo", shown(a).getTimeZone().getId());
            // The preview must equal a fresh draw of the shown clock, so it was redrawn after the
            // zone changed.
            assertTrue(preview(a).sameAs(shown(a).genClock(mContext, false)));
        }
    }

    @Test
    public void colourEditorsRecolourShowTheirRowsResetAndReturnTheClock() {
        // Each row holds the configure screen, the design, its dialog, the dialog's colour button,
        // the editor's preview view id and its colour buttons in the order of PARTS.
        Object[][] cases = { { ConfigClockWidget4_3Activity.class, 200, AdvancedDialog4CustomAnalog.class,
                        R.id.btChangeCAnalogColor, R.id.ivAPrototype, new int[] { R.id.ivDial, R.id.ivNum, R.id.ivHour,
                        R.id.ivMinute, R.id.ivBGDay, R.id.ivDay, R.id.ivBGDate, R.id.ivDate, R.id.ivBGMonth, R.id.ivMonth } },
                { ConfigClockWidget4_1Activity.class, 102, AdvancedDialog4CustomSimple.class, R.id.btChangeSimpleColor,
                        R.id.btPrototype, new int[] { R.id.btTimeColor, R.id.btDateColor, R.id.btTZColor } } };
        for (Object[] c : cases) {
            // a saved clock with a zone, so its zone's name shows too
            ClockInfo saved = AppCache.getInstance(mContext).getClockInfo((Integer) c[1]);
            saved.setTimeZone(Zones.tenPastTen("Tokyo"));
            @SuppressWarnings("unchecked")
            Activity a = config((Class<? extends Activity>) c[0], (Integer) c[1], saved);
            ShadowActivity.IntentForResult started = edit(a, (Class<?>) c[2], (Integer) c[3]);
            // Both custom kinds start the colour editor with one shared request code.
            assertEquals(77, started.requestCode);
            // The editor class follows the configure screen: 4_3 opens the analog editor, 4_1 the
            // simple one.
            Activity editor = Robolectric.buildActivity((Class<? extends Activity>) (c[0] == ConfigClockWidget4_3Activity.class
                    ? EditCustomAnalogActivity.class : EditCustomSimpleActivity.class), started.intent).setup().get();
            ImageView preview = (ImageView) editor.findViewById((Integer) c[4]);
            int[] buttons = (int[]) c[5];
            if (c[1].equals(102)) { // no background row
                assertEquals(View.GONE, editor.findViewById(R.id.btBGColor).getVisibility());
            }
            for (int i = 0; i < buttons.length; i++) {
                assertEquals(View.VISIBLE, editor.findViewById(buttons[i]).getVisibility());
                // Each button gets its own PARTS colour, so one part's pixels are not mistaken for
                // another's in the preview.
                int picked = pick(editor, buttons[i], PARTS[i]);
                Bitmap b = ((BitmapDrawable) preview.getDrawable()).getBitmap();
                assertTrue(c[1] + " part " + i, count(b, picked, b.getHeight()) > 4);
            }
            // Done: the configure screen shows the edited clock
            Bitmap edited = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            editor.findViewById(R.id.btDone).performClick();
            returnResult(a, started, editor);
            // The configure preview must match the editor's last preview bitmap pixel for pixel.
            assertTrue(preview(a).sameAs(edited));

            // Reset on a fresh editor: the design as the catalogue holds it
            editor = Robolectric.buildActivity(editor.getClass(), started.intent).setup().get();
            int picked = pick(editor, buttons[0], PARTS[0]);
            editor.findViewById(R.id.btReset).performClick();
            Bitmap design = AppCache.getInstance(mContext).getClockInfo((Integer) c[1]).genClock(mContext, false);
            assertTrue(design.sameAs(((BitmapDrawable) ((ImageView) editor.findViewById((Integer) c[4])).getDrawable()).getBitmap()));
            // After Reset the first button no longer shows the picked colour.
            assertFalse(picked == ((ColorDrawable) editor.findViewById(buttons[0]).getBackground()).getColor());
        }

        // the rows of 201 (one date box, kept in the day box) and 202 (numbers only)
        for (int id = 201; id <= 202; id++) {
            // Built straight from the catalogue clock, with no configure screen in between.
            Activity editor = Robolectric.buildActivity(EditCustomAnalogActivity.class, new Intent(mContext,
                    EditCustomAnalogActivity.class).putExtra("clock_info", AppCache.getInstance(mContext).getClockInfo(id))).setup().get();
            assertEquals(View.GONE, editor.findViewById(R.id.ivBGMonth).getVisibility());
            assertEquals(id == 201 ? View.VISIBLE : View.GONE, editor.findViewById(R.id.ivBGDay).getVisibility());
            assertEquals(id == 201 ? View.VISIBLE : View.GONE, editor.findViewById(R.id.ivDial).getVisibility());
            // Labels are checked by resource string: for 201 the day-box row reads
            // R.string.date_bg, and for 202 the numbers row reads R.string.dial.
            assertEquals(mContext.getString(id == 201 ? R.string.date_bg : R.string.dial),
                    ((Button) editor.findViewById(id == 201 ? R.id.ivBGDay : R.id.ivNum)).getText().toString());
        }
    }

    @Test
    public void formatEditorSwitchesHoursDateOrderAndWordsOnSimpleClocks() {
        // Runs for designs 100 and 102 only, stepping by 2.
        for (int id = 100; id <= 102; id += 2) {
            Activity a = config(ConfigClockWidget4_1Activity.class, id, null);
            Bitmap before = preview(a);
            ShadowActivity.IntentForResult started = edit(a, id == 100 ? AdvancedDialog4Simple.class
                    : AdvancedDialog4CustomSimple.class, R.id.btChangeDigitalFormat);
            assertEquals(79, started.requestCode);
            Activity editor = Robolectric.buildActivity(EditDigitalActivity.class, started.intent).setup().get();
            editor.findViewById(R.id.rdo24H).performClick();
            editor.findViewById(R.id.rdoMDY).performClick();
            editor.findViewById(R.id.rdoText).performClick();
            // Choosing words for the date hides the numeric date-format group.
            assertEquals(View.GONE, editor.findViewById(R.id.rdogDateNumerFormat).getVisibility());
            editor.findViewById(R.id.btDone).performClick();
            returnResult(a, started, editor);

            // the preview is the design drawn in those formats
            ClockInfo expected = AppCache.getInstance(mContext).getClockInfo(id);
            time(expected).setTimeFormat("24");
            date(expected).setFormat("mm/dd/yy");
            date(expected).setTextEnabled(true);
            Bitmap after = preview(a);
            assertTrue(after.sameAs(expected.genClock(mContext, false)));
            // The preview after editing must also differ from the one before it.
            assertFalse(after.sameAs(before));
        }
    }
}
