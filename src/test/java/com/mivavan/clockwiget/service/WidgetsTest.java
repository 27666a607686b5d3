/*
 * Drives the widget lifecycle end to end under Robolectric. It binds widget ids for each size and
 * runs their configure screens, then covers the place prompt, the Go Pro dialog, provider updates,
 * ClockUpdateService's minute alarm, battery and screen broadcasts, deletion, taps on the widget,
 * the app picker, the main paging screen and licence refusals. Most checks compare what the widget
 * host shows with DataHelper's stored clock drawn now. swapWithoutRedraw first stores another
 * design, so a redraw shows up as a size change. Started services are not run by the framework
 * here, so the tests pull the started intents and run the services by hand, then idle the main
 * looper.
 */
package com.mivavan.clockwiget.service;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.Singletons;
import com.mivavan.clockwiget.activity.*;
import com.mivavan.clockwiget.adapter.ClockAdapter;
import com.mivavan.clockwiget.dialog.GoProDialog;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.widgetprovider.*;
import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.common.pref.MCIntegerPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application mApp;
    private AppWidgetManager mAwm;
    /**
     * Widget id bound by the latest placeClock call. Tests copy it into a local before placing
     * another widget.
     */
    private int mId;

    @Before
    public void setUp() {
        Singletons.reset();
        // MarketLicensingWrapper keeps a static instance; clearing it means no instance from an
        // earlier test is reused.
        ReflectionHelpers.setStaticField(MarketLicensingWrapper.class, "instance", null);
        mApp = RuntimeEnvironment.getApplication();
        mAwm = AppWidgetManager.getInstance(mApp);
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        // setup() takes the activity through create, start and resume to a visible window before
        // it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpens(Class<?> c, Intent intent) {
        // Only the target class name is compared. An intent with no component throws
        // NullPointerException here.
        assertEquals(c.getName(), intent.getComponent().getClassName());
    }

    private static void idle() {
        // Runs every task already posted to the main looper, including broadcasts sent with
        // sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String str(int id) {
        return mApp.getString(id);
    }

    private DataHelper db() {
        return DataHelper.getInstance(mApp);
    }

    private void detectParis() {
        // Stores Paris as the current place. The test that leaves this out is the one that gets
        // the ask-for-place dialog.
        db().insertOrUpdateCurPlace(place("Paris", "615702"));
    }

    private static Place place(String name, String woeid) {
        Place p = new Place();
        p.setName(name);
        // Country, name and WOEID are what the tap test's weather page address is expected to be
        // built from.
        p.setCountry("France");
        p.setWOEID(woeid);
        return p;
    }

    /** The host binds an id for the size's provider and opens its screen; the user pages to the design and presses Done. */
    private Activity placeClock(String size, int clockId) throws Exception {
        // size is the suffix shared by the provider and screen class names: "4_2" gives
        // ClockWidget4_2Provider and ConfigClockWidget4_2Activity. An unknown size throws
        // ClassNotFoundException.
        Class<?> provider = Class.forName("com.mivavan.clockwiget.widgetprovider.ClockWidget" + size + "Provider");
        mId = shadowOf(mAwm).createWidget(provider.asSubclass(AppWidgetProvider.class), R.layout.widget_layout);
        Intent host = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(EXTRA_APPWIDGET_ID, mId);
        Class<?> screen = Class.forName("com.mivavan.clockwiget.activity.ConfigClockWidget" + size + "Activity");
        return pageAndDone(open(screen.asSubclass(Activity.class), host), clockId);
    }

    private static Activity pageAndDone(Activity a, int clockId) {
        // Idles first so the adapter's pages are loaded. The last page with a matching design is
        // chosen; if none matches, the pager stays where it is and Done saves that page's design.
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewflow);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((ClockAdapter) pager.getAdapter()).getClockInfo(i).getClockId() == clockId) {
                pager.setCurrentItem(i);
            }
        }
        a.findViewById(R.id.btDone).performClick();
        return a;
    }

    /** Whether the widget shows the stored clock as it draws now; the sizes tell the designs apart. */
    private void assertShows(int id, boolean stored) {
        Bitmap expected = db().getClockInfo(id).genClock(mApp, false);
        Bitmap shown = ((BitmapDrawable) ((ImageView) shadowOf(mAwm).getViewFor(id).findViewById(R.id.ivClock))
                .getDrawable()).getBitmap();
        // Only width and height are compared, since the shown bitmap may have been drawn in an
        // earlier minute and pixels could differ.
        assertEquals(stored, expected.getWidth() == shown.getWidth() && expected.getHeight() == shown.getHeight());
    }

    /** Stores another design for the widget without drawing it, as if it changed since the last redraw. */
    private void swapWithoutRedraw(int id, int clockId) {
        // The AppCache catalogue object itself receives the widget id before it is stored.
        ClockInfo c = AppCache.getInstance(mApp).getClockInfo(clockId);
        c.setAppWidgetId(id);
        db().insertOrUpdateClockInfo(c);
    }

    @Test
    public void placingThroughEachScreenShowsStoresAndReturnsTheId() throws Exception {
        detectParis();
        Object[][] cases = { { "2_2", 0, 0.64f }, { "3_3", 400, 0.8f }, { "4_3", 600, 1f }, { "4_2", 500, 1f },
                { "4_1", 100, 1f } };
        for (Object[] c : cases) {
            Activity a = placeClock((String) c[0], (Integer) c[1]);
            assertEquals(c[1], db().getClockInfo(mId).getClockId());
            assertEquals((Float) c[2], db().getClockInfo(mId).getSizeFactor(), 0f);
            assertShows(mId, true);
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            // The result must echo the widget id the host passed, as a configure screen must for
            // the host to keep the widget.
            assertEquals(mId, shadowOf(a).getResultIntent().getIntExtra(EXTRA_APPWIDGET_ID, -1));
            assertTrue(a.isFinishing());
        }
        // opened with no extras at all, the screen ends without a result
        Activity bare = open(ConfigClockWidget4_3Activity.class, new Intent());
        assertTrue(bare.isFinishing());
        assertNull(shadowOf(bare).getResultIntent());
    }

    @Test
    public void placeClockWithoutPlaceAsksFirstAndProDesignOpensGoPro() throws Exception {
        // Yes: the picker, then saved with the pick
        Activity a = placeClock("4_2", 300);
        // Nothing is stored while the place dialog is waiting for an answer.
        assertNull(db().getClockInfo(mId));
        ShadowDialog.getLatestDialog().findViewById(R.id.btYes).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertOpens(SelectLocationActivity.class, picker);
        // The picker's answer arrives as a Place under the "location" extra.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("location", place("Lyon", "609125")));
        assertEquals("Lyon", db().getClockInfo(mId).getPlace().getName());
        assertShows(mId, true);
        // No: saved following the detected place
        a = placeClock("4_2", 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        // No stores the clock with a null place and raises needLocation.
        assertNull(db().getClockInfo(mId).getPlace());
        assertTrue(PreferenceCache.getInstance(mApp).needLocation());
        assertTrue(a.isFinishing());
        // a pro design in the free build: Go Pro, nothing saved
        a = placeClock("4_3", 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoProDialog);
        assertNull(db().getClockInfo(mId));
        // The screen stays open behind the Go Pro dialog.
        assertFalse(a.isFinishing());
    }

    /** The alarm set for this operation, or null. */
    private ScheduledAlarm alarm(PendingIntent operation) {
        // PendingIntent equality decides the match, so a PendingIntent rebuilt from a matching
        // intent finds the scheduled one.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            if (operation.equals(alarm.operation)) {
                return alarm;
            }
        }
        return null;
    }

    private ScheduledAlarm minuteAlarm() {
        // Found by the operation that ClockUpdateService.getPendingIntent returns.
        return alarm(ClockUpdateService.getPendingIntent(mApp));
    }

    /** WorkerService's repeating weather update, made as WorkerService makes it. */
    private ScheduledAlarm weatherAlarm() {
        // The component, action, request code 0 and flags must match for the alarm to be found.
        return alarm(PendingIntent.getService(mApp, 0, new Intent(mApp, WorkerService.class)
                .setAction("com.mivavan.clock.ACTION_UPDATE_WEATHER"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Runs the WorkerService intents that the app has started, as Android would. */
    private void runWorkers() {
        // Drains every started service intent. Those for other services are dropped, and
        // WorkerService's are handled at once on this thread.
        for (Intent i = shadowOf(mApp).getNextStartedService(); i != null; i = shadowOf(mApp).getNextStartedService()) {
            if (WorkerService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(WorkerService.class, i).create().get().onHandleIntent(i);
            }
        }
    }

    @Test
    public void providerAlarmBatteryAndScreenRedrawAndDeletingTheLastStopsUpdates() throws Exception {
        detectParis();
        placeClock("3_3", 400);
        int weather = mId;
        placeClock("4_3", 0);
        int first = mId;
        placeClock("2_2", 0);
        runWorkers();
        // The weather alarm exists only once WorkerService has handled what the placements
        // started.
        assertNotNull(weatherAlarm());
        // the provider's update draws the stored clock
        swapWithoutRedraw(first, 400);
        assertShows(first, false);
        // The provider's update broadcast names only the first widget, so only that widget needs
        // to show the stored clock.
        new ClockWidget4_3Provider().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { first }));
        assertShows(first, true);
        // the minute alarm redraws every widget
        swapWithoutRedraw(first, 0);
        swapWithoutRedraw(mId, 400);
        assertEquals(DateUtils.MINUTE_IN_MILLIS, minuteAlarm().getIntervalMs());
        // getSavedIntent recovers the intent the alarm would fire, and the service is started with
        // it as the alarm would start it.
        Intent fired = shadowOf(minuteAlarm().operation).getSavedIntent();
        Robolectric.buildService(ClockUpdateService.class, fired).create().startCommand(0, 1);
        assertShows(first, true);
        assertShows(mId, true);
        // a new battery level is drawn at once
        swapWithoutRedraw(mId, 0);
        // The level value itself is not checked; only the redraw it triggers is.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        idle();
        assertShows(mId, true);
        // screen off: no alarm, the watcher waits; screen on: redrawn and re-armed
        shadowOf(mApp).clearStartedServices();
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(minuteAlarm());
        Intent watch = shadowOf(mApp).getNextStartedService();
        assertOpens(ScreenWatcherService.class, watch);
        Robolectric.buildService(ScreenWatcherService.class, watch).create().startCommand(0, 1);
        // Stored without a redraw while the screen is off, so only the screen-on handling can make
        // it show.
        swapWithoutRedraw(mId, 400);
        mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertShows(mId, true);
        assertEquals(DateUtils.MINUTE_IN_MILLIS, minuteAlarm().getIntervalMs());
        // deleting drops the clocks, their image and counts; the last one stops the updates
        File img = mApp.getFileStreamPath("bwclock_" + first + ".png");
        Util.getAlternativeClockView(mApp, db().getClockInfo(first));
        assertTrue(img.exists());
        // Two ids from different sizes go to one provider's onDeleted, and both are dropped.
        new ClockWidget4_3Provider().onDeleted(mApp, new int[] { first, weather });
        assertNull(db().getClockInfo(first));
        assertNull(db().getClockInfo(weather));
        assertFalse(img.exists());
        // With the only weather widget gone, neither the weather flag nor needLocation stays set.
        assertFalse(PreferenceCache.getInstance(mApp).haveWeather() || PreferenceCache.getInstance(mApp).needLocation());
        runWorkers();
        // The weather alarm is cancelled once the workers run, but the minute alarm stays for the
        // remaining 2_2 widget.
        assertNull(weatherAlarm());
        assertNotNull(minuteAlarm());
        // The last widget is removed through the deleted broadcast with a single id, which empties
        // the database and stops the minute alarm.
        new ClockWidget2_2Provider().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(EXTRA_APPWIDGET_ID, mId));
        assertTrue(db().isEmpty());
        assertNull(minuteAlarm());
        // started while the screen is off (a restarted process), it hands over at once
        shadowOf((PowerManager) mApp.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ClockUpdateService.start(mApp);
        Robolectric.buildService(ClockUpdateService.class).create();
        assertNull(minuteAlarm());
    }

    private void installNotes() {
        // Registers a package with one launcher activity, so the app picker lists it and a tap can
        // start it.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.notes";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(mApp.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName(pkg.packageName, "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** The edit is redrawn, the user taps the widget, and WorkerService runs what the tap started. */
    private Intent tap(int id, String pkg, String activity) {
        // The edit is applied to a fresh copy read from the database, then handed to
        // ClockUpdateService.addClockInfo.
        ClockInfo c = db().getClockInfo(id);
        c.setPackageName(pkg);
        c.setActivityName(activity);
        ClockUpdateService.addClockInfo(mApp, c);
        // Cleared so only intents caused by the tap are seen.
        shadowOf(mApp).clearStartedServices();
        shadowOf(mApp).clearNextStartedActivities();
        shadowOf(mAwm).getViewFor(id).findViewById(R.id.ivClock).performClick();
        Intent started = shadowOf(mApp).getNextStartedService();
        // A tap that starts no service leaves nothing to run; the result is then whatever activity
        // the tap started directly, or null.
        if (started != null) {
            Robolectric.buildService(WorkerService.class, started).create().get().onHandleIntent(started);
            idle();
        }
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void tapOpensTheEditorTheAppTheWeatherPageOrNothing() throws Exception {
        detectParis();
        placeClock("4_2", 300);
        int weather = mId;
        placeClock("4_3", 0);
        // the editor: TYPE 111, and its Done updates only that widget
        Intent editor = tap(weather, "", "");
        assertOpens(ConfigClockWidget4_2Activity.class, editor);
        assertEquals(111, editor.getIntExtra("TYPE", 0));
        // The other widget gets another design, so the later assert shows that the editor's Done
        // left it alone.
        swapWithoutRedraw(mId, 400);
        Activity config = pageAndDone(open(ConfigClockWidget4_2Activity.class, editor), 500);
        assertEquals(500, db().getClockInfo(weather).getClockId());
        assertShows(weather, true);
        assertShows(mId, false);
        // Opened from a tap rather than by the host, the screen sets no result.
        assertNull(shadowOf(config).getResultIntent());
        // Puts design 0 back for the other widget before the remaining taps.
        swapWithoutRedraw(mId, 0);
        // the chosen app, the weather page of the place, the toast for a time-zone clock, nothing
        installNotes();
        assertEquals("com.example.notes.Main",
                tap(mId, "com.example.notes", "com.example.notes.Main").getComponent().getClassName());
        String site = str(R.string.weather_site);
        assertEquals("http://weather.yahoo.com/France/Paris/Paris-615702/", tap(weather, site, site).getDataString());
        // Design 0 with the weather site action starts no activity and shows the weather_info
        // toast instead.
        assertNull(tap(mId, site, site));
        assertEquals(str(R.string.weather_info), ShadowToast.getTextOfLatestToast());
        String nothing = str(R.string.do_nothing);
        assertNull(tap(weather, nothing, nothing));
        // The do-nothing tap starts no service either.
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    /** The picker's rows once its loader is done, as "|name|name|...|". */
    private static String names(ListView list) throws Exception {
        // The loader fills the list off the main thread, so this polls up to 100 times 50 ms,
        // about 5 s. If no adapter appears, the next loop throws NullPointerException.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        String names = "|";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_name)).getText() + "|";
        }
        return names;
    }

    @Test
    public void appPickerListsTheEntriesAndDoneStoresThePick() throws Exception {
        installNotes();
        // The first two rows every picker shows, in this order.
        String top = "|" + str(R.string.do_nothing) + "|" + str(R.string.clock_widget_editor) + "|";
        Activity picker = open(SelectAppActivity.class, new Intent());
        // Opened with no extras, the picker's third row is the weather site.
        assertTrue(names((ListView) picker.findViewById(R.id.list)).startsWith(top + str(R.string.weather_site) + "|"));
        // an analog clock's Edit dialog opens it without the weather site; Done stores the pick
        int id = shadowOf(mAwm).createWidget(ClockWidget4_3Provider.class, R.layout.widget_layout);
        // The host intent carries only the widget id, and the widget is a 4_3, an analog size.
        Activity config = open(ConfigClockWidget4_3Activity.class, new Intent().putExtra(EXTRA_APPWIDGET_ID, id));
        config.findViewById(R.id.btAdvanced).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btChooseApp).performClick();
        Intent request = shadowOf(config).getNextStartedActivity();
        picker = open(SelectAppActivity.class, request);
        ListView list = (ListView) picker.findViewById(R.id.list);
        String names = names(list);
        assertTrue(names, names.startsWith(top) && !names.contains(str(R.string.weather_site)));
        // Row index of Notes: for "|A|B|Notes|" the part before "|Notes|" is "|A|B". It splits
        // into "", "A" and "B", so the length is 3 and minus 1 gives 2.
        list.performItemClick(null, names.substring(0, names.indexOf("|Notes|")).split("\\|").length - 1, 0);
        shadowOf(config).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Done stores the app the picker returned, together with design 0.
        pageAndDone(config, 0);
        assertEquals("com.example.notes.Main", db().getClockInfo(id).getActivityName());
    }

    private static ImageView page(ViewPager pager, int id) {
        // Searches only the child pages the pager has created; each page's ImageView carries its
        // ClockInfo as its tag.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView iv = (ImageView) pager.getChildAt(i).findViewById(R.id.ivClock);
            if (((ClockInfo) iv.getTag()).getAppWidgetId() == id) {
                return iv;
            }
        }
        return null;
    }

    @Test
    public void mainScreenPagesTheClocksAndShowsTheEdit() throws Exception {
        detectParis();
        placeClock("4_3", 0);
        placeClock("2_2", 0);
        Activity main = open(ManageClockActivity.class, null);
        idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewflow);
        View indicator = main.findViewById(R.id.cfiClocks);
        // The indicator's count and position are read from its private fields by reflection.
        assertEquals(2, (int) getField(indicator, "mCount"));
        pager.setCurrentItem(1);
        // For pager index 1 the indicator reports position 2.
        assertEquals(2, (int) getField(indicator, "mCurPos"));
        // a tap on the page opens its size's configure screen; its Done returns the edit
        page(pager, mId).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertOpens(ConfigClockWidget2_2Activity.class, edit);
        // TYPE 11 here, while a tap on the widget itself gives 111.
        assertEquals(11, edit.getIntExtra("TYPE", 0));
        Activity config = pageAndDone(open(ConfigClockWidget2_2Activity.class, edit), 400);
        // Draws design 0 over the widget again, so the final assertShows proves that the main
        // screen's result handling redraws it with the stored 400.
        mAwm.updateAppWidget(mId, Util.getClockView(mApp, AppCache.getInstance(mApp).getClockInfo(0), false));
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, shadowOf(config).getResultIntent());
        idle();
        assertEquals(400, ((ClockInfo) page(pager, mId).getTag()).getClockId());
        assertShows(mId, true);
    }

    @Test
    public void licenceChecksRefuseAndTheirDialogEndsTheScreen() throws Exception {
        int id = shadowOf(mAwm).createWidget(ClockWidget4_3Provider.class, R.layout.widget_layout);
        Intent host = new Intent().putExtra(EXTRA_APPWIDGET_ID, id);
        // Both buttons end the screen, but only the positive one starts another activity.
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
            // Cleared each round, so the wrapper is made for the newly opened screen.
            ReflectionHelpers.setStaticField(MarketLicensingWrapper.class, "instance", null);
            Activity a = open(ConfigClockWidget4_3Activity.class, host);
            // as the pro build's checkLicensePlay runs it
            MarketLicensingWrapper.getInstance(a).doCheck("KEY", new byte[20], new DefaultLicenseCheckerCallback(a));
            idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(str(R.string.unlicensed_dialog_title), shadowOf(d).getTitle().toString());
            d.getButton(button).performClick();
            idle();
            assertTrue(a.isFinishing());
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, shadowOf(a).getNextStartedActivity() != null);
        }
        // the other store's check (store source "2") counts each refusal; the seventh ends the screen
        Activity a = open(ConfigClockWidget4_3Activity.class, host);
        // Reads the same stored counter that checkLicenseSam increments.
        MCIntegerPreference counter = new MCIntegerPreference(mApp, "Zirconia_counter");
        for (int i = 1; i <= 7; i++) {
            ReflectionHelpers.callInstanceMethod(ConfigClockWidgetBaseActivity.class, a, "checkLicenseSam");
            // Polls up to 100 times 20 ms. For calls 1 to 6 it waits for the counter to reach i;
            // for the seventh it waits for the screen to finish.
            for (int t = 0; t < 100 && (i < 7 ? counter.getValue(0) < i : !a.isFinishing()); t++) {
                Thread.sleep(20);
                idle();
            }
            // The counter stops at 6, and only the seventh refusal ends the screen.
            assertEquals(Math.min(i, 6), counter.getValue(0));
            assertEquals(i == 7, a.isFinishing());
        }
    }
}
