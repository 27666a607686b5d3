/*
 * Drives place search, location detection, weather updates and the daily time-offset job end to
 * end under Robolectric, with WebServiceStub answering the network calls. setUp starts the server,
 * drops the storage singletons, clears the services App.onCreate queued, keeps the online
 * NetworkInfo so setConnected can toggle it, and makes AsyncTask bodies run inline. The tests
 * click through real activities and run each service the app queued by taking the next
 * started-service Intent. They then check DataHelper, the scheduled alarms and drawn bitmaps.
 * runWorker, fire and fireDetection take whatever service Intent is next, so each test clears that
 * queue before the step whose service it runs.
 */
package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.clockwiget.activity.ConfigClockWidget4_2Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_3Activity;
import com.mivavan.clockwiget.activity.SelectLocationActivity;
import com.mivavan.clockwiget.adapter.ClockAdapter;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.weather.WeatherInfo;
import com.mivavan.clockwiget.weather.WeatherUtils;
import com.mivavan.clockwiget.widgetprovider.ClockWidget4_2Provider;
import com.mivavan.clockwiget.widgetprovider.ClockWidget4_3Provider;
import com.mivavan.stub.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * Places, location detection, weather and time offsets, through the app's classes and the
 * stand-in web services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesWeatherTest {
    /**
     * The Robolectric application; every system service and started-service queue used here is
     * read from it.
     */
    private Application mApp;
    private ConnectivityManager mConnectivity;
    /**
     * The network the device reports at start; setConnected(true) puts this same object back, so
     * it has to be captured before any test goes offline.
     */
    private NetworkInfo mOnline;

    @Before
    public void setUp() {
        // Started before any search, lookup or weather request below, so each of them gets an
        // answer.
        WebServiceStub.start();
        // Cleared before the application is used, so helpers bound to an earlier test's database
        // are not reused.
        Singletons.reset();
        mApp = RuntimeEnvironment.getApplication();
        // the clock updates that App.onCreate starts are not under test here
        shadowOf(mApp).clearStartedServices();
        mConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        mOnline = mConnectivity.getActiveNetworkInfo();
        // AsyncTask work (searches, place lookups) runs at once on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                // The task body runs inside the click that started it; results posted back to the
                // main looper still wait for settle() or an idle.
                command.run();
            }
        });
    }

    /** Lets posted work, the list filter's thread included, finish. */
    private static void settle() throws InterruptedException {
        // Idling alone does not wait for work on other threads, so each round sleeps 5 ms to let
        // such a thread post back, and the next round runs what it posted; twenty rounds bound the
        // wait at about 100 ms plus the posted work.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the WorkerService the app started last, as Android would, and waits for its worker. */
    private void runWorker() {
        // Takes and removes the oldest queued start request, so WorkerService must have been
        // started since the last clear with nothing queued ahead of it.
        Intent intent = shadowOf(mApp).getNextStartedService();
        // create() then startCommand with flags 0 and start id 1 replays the calls the system
        // makes when a service is started.
        WorkerService s = Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1).get();
        // Work queued on the service's own looper, read from the private field mServiceLooper,
        // runs only when that looper is idled; idling the main looper would leave it pending.
        shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
    }

    private void setConnected(boolean connected) {
        // A null active network is how the app sees being offline; true restores the NetworkInfo
        // saved in setUp.
        shadowOf(mConnectivity).setActiveNetworkInfo(connected ? mOnline : null);
    }

    private static float offsetNow(String zone) {
        // Hours from UTC at this moment, daylight saving included, as a float: -18,000,000 ms
        // divides to -5.0, and an offset of +05:30 gives 5.5.
        return TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /**
     * Types a name, clicks the search button and settles. It returns the empty view's message when
     * that view is shown, or null when results fill the list. The two pickers use different field
     * and button ids, so callers pass them.
     */
    private static String search(Activity a, int edit, int button, String name) throws InterruptedException {
        ((EditText) a.findViewById(edit)).setText(name);
        a.findViewById(button).performClick();
        settle();
        TextView empty = (TextView) a.findViewById(R.id.tvEmpty);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    @Test
    public void searchListsMatchingPlacesAndDoneReturnsThePickWithItsOffset() throws Exception {
        // setup() runs create, start and resume, so the list and its adapter exist before the
        // search.
        SelectLocationActivity a = Robolectric.buildActivity(SelectLocationActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lvTimeZones);

        search(a, R.id.edtCity, R.id.ibCity, "london");
        // the current-location row, then both Londons
        assertEquals(3, list.getCount());
        assertEquals("London, Greater London, England, United Kingdom", ((Place) list.getItemAtPosition(1)).toReadableString());
        assertEquals("London, Middlesex, Ontario, Canada", ((Place) list.getItemAtPosition(2)).toReadableString());
        // letters outside ASCII reach the service intact
        search(a, R.id.edtCity, R.id.ibCity, "zürich");
        assertEquals("Zürich, Zurich, Zurich, Switzerland", ((Place) list.getItemAtPosition(list.getCount() - 1)).toReadableString());

        // An unknown name with the network up yields the no-result message, formatted with the
        // typed name.
        assertEquals(a.getString(R.string.no_result_from_internet, "atlantis"), search(a, R.id.edtCity, R.id.ibCity, "atlantis"));
        setConnected(false);
        // Offline, the same search yields the no-internet message rather than the no-result one.
        assertEquals(a.getString(R.string.no_internet), search(a, R.id.edtCity, R.id.ibCity, "atlantis"));
        setConnected(true);

        search(a, R.id.edtCity, R.id.ibCity, "london");
        // Position 2 picks the Ontario London, row 0 being the current-location row.
        list.performItemClick(null, 2, 2);
        a.findViewById(R.id.btDone).findViewById(R.id.tvText).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The pick comes back as the Parcelable extra "location"; comparing its offset with
        // Toronto's offset right now keeps the check true in summer and winter.
        Place picked = shadowOf(a).getResultIntent().getParcelableExtra("location");
        assertEquals("4063", picked.getWOEID());
        assertEquals(offsetNow("America/Toronto"), picked.getTimeOffset(), 0.001f);
    }

    /** The network provider on, with this fix as its last known location. */
    private void setFix(double latitude, double longitude) {
        // Only the network provider is switched on here; GPS keeps whatever state the test gave
        // it.
        ShadowLocationManager locations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time, so the reading is as recent as a new one.
        fix.setTime(System.currentTimeMillis());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** The configure screen of a new widget, paged to this design. */
    private Activity configure(Class<? extends Activity> screen, Class<? extends AppWidgetProvider> provider, int clockId) {
        // Binds a new widget id to the provider, as a launcher does before opening the configure
        // screen.
        int id = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(provider, R.layout.widget_layout);
        Activity config = Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ViewPager pager = (ViewPager) config.findViewById(R.id.viewflow);
        // Pages to each design whose clock id matches; with no match the pager stays where the
        // activity put it, and with several the last match wins.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((ClockAdapter) pager.getAdapter()).getClockInfo(i).getClockId() == clockId) {
                pager.setCurrentItem(i);
            }
        }
        return config;
    }

    /** The clock drawn with this place instead of its own. */
    private Bitmap drawnAt(ClockInfo clock, Place place) {
        // The place is set on a clone and the clone is drawn; on a DualClockInfo only its first
        // clock gets the place, the half that follows the detected location in the test below.
        ClockInfo copy = clock.clone();
        (copy instanceof DualClockInfo ? ((DualClockInfo) copy).getClockInfo1() : copy).setPlace(place);
        return copy.genClock(mApp, false);
    }

    @Test
    public void gpsButtonDetectsTheCurrentPlaceAndItsRowFollowsItInBothPickers() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE));
        // Round 0 uses the 4_3 configure screen with design 600 and a one-place picker, round 1
        // the 4_2 screen with design 700 and a two-place picker; every array below is indexed by
        // round.
        Activity[] configs = { configure(ConfigClockWidget4_3Activity.class, ClockWidget4_3Provider.class, 600),
                configure(ConfigClockWidget4_2Activity.class, ClockWidget4_2Provider.class, 700) };
        int[] choose = { R.id.btChooseLocation, R.id.btChooseDualLocation };
        int[] lists = { R.id.lvTimeZones, R.id.lvLocations };
        double[][] fixes = { { 21.1, 105.7 }, { 35.6, 139.8 } };
        String[] expected = { "Hanoi, Ha Noi, Vietnam", "Tokyo, Tokyo Prefecture, Japan" };
        float[] offsets = { 7, 9 };
        for (int i = 0; i < 2; i++) {
            // Both providers go off at the start of each round, so the GPS button first offers the
            // location settings.
            locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            Activity config = configs[i];
            config.findViewById(R.id.btAdvanced).performClick();
            ShadowDialog.getLatestDialog().findViewById(choose[i]).performClick();
            // The picker is whichever activity the configure screen asked for; its class is loaded
            // from the request's component name, so one loop serves both screens.
            Intent request = shadowOf(config).getNextStartedActivityForResult().intent;
            @SuppressWarnings("unchecked")
            Class<Activity> picker = (Class<Activity>) Class.forName(request.getComponent().getClassName());
            ActivityController<Activity> c = Robolectric.buildActivity(picker, request).setup();
            Activity a = c.get();
            // Cleared so the started service read below is one the picker itself started.
            shadowOf(mApp).clearStartedServices();

            // both providers off: the location settings are offered
            a.findViewById(R.id.ibGPS).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
            // No detection service was started while both providers were off.
            assertNull(shadowOf(mApp).getNextStartedService());

            setFix(fixes[i][0], fixes[i][1]);
            if (i == 0) {
                // back from the settings with a provider on, detection starts by itself
                c.pause().resume();
            } else {
                // In round 1 the button starts detection directly.
                a.findViewById(R.id.ibGPS).performClick();
            }
            // Runs the service the picker started, which must be LocationService; its outcome
            // reaches the picker through main-looper work that settle() lets finish.
            Robolectric.buildService(LocationService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
            settle();

            // The detected place is stored as the current place; fixed offsets are expected
            // because neither zone changes its offset during the year, unlike the offsetNow checks
            // elsewhere.
            Place current = DataHelper.getInstance(mApp).getCurPlace();
            assertEquals(expected[i], current.toReadableString());
            assertEquals(offsets[i], current.getTimeOffset(), 0.001f);
            ListView list = (ListView) a.findViewById(lists[i]);
            // Row 0 of either list is the current-location row; building its view anew shows it
            // now names the detected place.
            TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvGMT);
            assertEquals(expected[i], row.getText().toString());

            // the current-location row is picked; the dual picker's second half takes a searched,
            // not yet cached place
            list.performItemClick(null, 0, 0);
            if (i == 1) {
                // The two-place picker asks which half takes the row: btSetLocation1 gives the
                // current place to the first clock.
                ShadowDialog.getLatestDialog().findViewById(R.id.btSetLocation1).performClick();
                search(a, R.id.edtT, R.id.ibMore, "london");
                // Row 2 of the results, after the current-location row and the first match, goes
                // to the second clock.
                list.performItemClick(null, 2, 2);
                ShadowDialog.getLatestDialog().findViewById(R.id.btSetLocation2).performClick();
            }
            a.findViewById(R.id.btDone).findViewById(R.id.tvText).performClick();
            // Hands the picker's result to the configure screen under the same request Intent, as
            // returning from the picker does.
            shadowOf(config).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            ViewPager pager = (ViewPager) config.findViewById(R.id.viewflow);
            ClockAdapter adapter = (ClockAdapter) pager.getAdapter();
            ClockInfo clock = adapter.getClockInfo(pager.getCurrentItem());
            // drawn either side of the preview, should a minute turn in between
            Bitmap before = drawnAt(clock, current);
            // A fresh view for the current page; after the idle its ImageView holds the preview
            // bitmap.
            ImageView preview = (ImageView) adapter.getView(pager.getCurrentItem(), null).findViewById(R.id.ivClock);
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            assertTrue(shown.sameAs(before) || shown.sameAs(drawnAt(clock, current)));

            // Cleared so the drain below sees only services started by the configure screen's
            // Done.
            shadowOf(mApp).clearStartedServices();
            config.findViewById(R.id.btDone).findViewById(R.id.tvText).performClick();
            // The saved clock is looked up under the widget id the configure screen returned.
            ClockInfo saved = DataHelper.getInstance(mApp).getClockInfo(
                    shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            if (i == 0) {
                assertNull(saved.getPlace());
                // it follows the detected place: detection starts, as after the location question's No
                Intent service;
                // Skips started services until LocationService's Intent or the end of the queue; a
                // null afterwards means it was never started.
                while ((service = shadowOf(mApp).getNextStartedService()) != null
                        && !LocationService.class.getName().equals(service.getComponent().getClassName())) {
                }
                assertNotNull(service);
            } else {
                // The first clock follows detection, while the second keeps the searched place,
                // which saving has added to the stored places.
                assertNull(((DualClockInfo) saved).getClockInfo1().getPlace());
                assertTrue(DataHelper.getInstance(mApp).getAllPlaces().contains(((DualClockInfo) saved).getClockInfo2().getPlace()));
                // Drawing the saved clock must match drawing it with the current place set
                // explicitly, again bracketed by two draws in case a minute turns.
                before = drawnAt(saved, current);
                Bitmap own = saved.genClock(mApp, false);
                assertTrue(own.sameAs(before) || own.sameAs(drawnAt(saved, current)));
            }
        }
    }

    /**
     * Linear scan of every stored WeatherInfo by WOEID; null when none was stored for it.
     */
    private WeatherInfo stored(String woeid) {
        for (WeatherInfo info : DataHelper.getInstance(mApp).getAllWeatherInfos()) {
            if (woeid.equals(info.getWOEID())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Tells whether now, in the JVM's default zone, falls outside sunrise to sunset, both given as
     * minutes after midnight. For example, 389 is 06:29 and 1039 is 17:19, and those end minutes
     * count as day. The expected weather codes below switch on this.
     */
    private static boolean night(int sunrise, int sunset) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes < sunrise || minutes > sunset;
    }

    /**
     * commit() writes at once, so the next worker run reads the new provider.
     */
    private void setProvider(String provider) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.PREF_KEY_WEATHER_PROVIDER), provider).commit();
    }

    @Test
    public void weatherUpdateStoresEachPlacesWeatherWithEitherProvider() throws Exception {
        DataHelper helper = DataHelper.getInstance(mApp);
        // Design 300 gets widget id 1 and a fixed place looked up by its WOEID.
        ClockInfo hanoiClock = AppCache.getInstance(mApp).getClockInfo(300);
        hanoiClock.setAppWidgetId(1);
        hanoiClock.setPlace(WeatherUtils.fromWOEIDToPlace(mApp, "1252431"));
        helper.insertOrUpdateClockInfo(hanoiClock);
        // Design 400 gets widget id 2 and no place; weather is still expected for the current
        // place stored two lines down.
        ClockInfo currentClock = AppCache.getInstance(mApp).getClockInfo(400);
        currentClock.setAppWidgetId(2);
        helper.insertOrUpdateClockInfo(currentClock);
        helper.insertOrUpdateCurPlace(WeatherUtils.fromWOEIDToPlace(mApp, "615702"));

        // Queues a WorkerService start; runWorker then runs it, and both places' weather must be
        // stored by that single run.
        WorkerService.updateWeather(mApp);
        runWorker();
        WeatherInfo hanoi = stored("1252431");
        // The expected code depends on the time of day, so night() picks between the two values;
        // the temperatures do not.
        assertEquals(night(389, 1039) ? 29 : 30, hanoi.getCode());
        assertEquals(24, hanoi.getTemp());
        assertEquals(19, hanoi.getLowTemp());
        assertEquals(27, hanoi.getHighTemp());
        WeatherInfo current = stored("615702");
        assertEquals(night(518, 1014) ? 27 : 28, current.getCode());
        assertEquals(6, current.getTemp());

        // With the other provider the same places get different stored codes and temperatures, so
        // each run overwrites the entry for a WOEID.
        setProvider("wwo");
        WorkerService.updateWeather(mApp);
        runWorker();
        assertEquals(116, stored("1252431").getCode());
        assertEquals(119, stored("615702").getCode());
        assertEquals(8, stored("615702").getHighTemp());

        // the clock draws it: unlike the same clock at a place no service knows
        Bitmap drawn = hanoiClock.genClock(mApp, false);
        hanoiClock.getPlace().setWOEID("1");
        // The provider is set back, so the difference in the drawing comes from the place alone.
        setProvider("yahoo");
        assertFalse(drawn.sameAs(hanoiClock.genClock(mApp, false)));
    }

    /**
     * First scheduled alarm whose repeat interval equals the given one, or null; the daily and
     * hourly alarms are told apart only by interval.
     */
    private ScheduledAlarm alarm(long interval) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == interval) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Fires the alarm and runs the WorkerService it started; nothing else may be queued ahead of
     * that start.
     */
    private void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        runWorker();
    }

    @Test
    public void dailyGmtUpdateRecomputesEachCachedOffsetAndRetriesHourlyOffline() {
        DataHelper helper = DataHelper.getInstance(mApp);
        // Mumbai's offset is zeroed before storing, so any later non-zero value was written by the
        // update.
        Place mumbai = WeatherUtils.fromWOEIDToPlace(mApp, "2295411");
        mumbai.setTimeOffset(0);
        helper.insertOrUpdatePlace(mumbai);
        Place newYork = WeatherUtils.fromWOEIDToPlace(mApp, "2459115");
        assertEquals("New York, Manhattan, New York County, New York, United States", newYork.toReadableString());
        // without a centroid it is looked up by its WOEID first
        newYork.setCentroid(0, 0);
        newYork.setTimeOffset(0);
        helper.insertOrUpdatePlace(newYork);

        // After this run a daily alarm has to be in the schedule, as the firing below looks it up.
        WorkerService.startGMTRequest(mApp);
        runWorker();
        // Offline from here, so the daily run cannot reach the time-zone service.
        setConnected(false);
        fire(alarm(AlarmManager.INTERVAL_DAY));
        // Index 0 is Mumbai; its offset is still 0, so the failed run wrote nothing.
        assertEquals(0, helper.getAllPlaces().get(0).getTimeOffset(), 0);
        // still offline an hour later: it keeps retrying
        fire(alarm(AlarmManager.INTERVAL_HOUR));
        assertNotNull(alarm(AlarmManager.INTERVAL_HOUR));

        setConnected(true);
        // Back online, the hourly retry succeeds and removes itself, leaving no alarm with that
        // interval.
        fire(alarm(AlarmManager.INTERVAL_HOUR));
        assertNull(alarm(AlarmManager.INTERVAL_HOUR));
        ArrayList<Place> places = helper.getAllPlaces();
        // Mumbai's offset is the constant 5.5; New York is compared with its offset right now,
        // which moves with daylight saving.
        assertEquals(5.5f, places.get(0).getTimeOffset(), 0.001f);
        assertEquals(offsetNow("America/New_York"), places.get(1).getTimeOffset(), 0.001f);
    }

    @Test
    public void placingTheFirstPlaceClockStartsDetectionAndWeatherUpdatesOnce() {
        DataHelper.getInstance(mApp).insertOrUpdateCurPlace(WeatherUtils.fromWOEIDToPlace(mApp, "615702"));
        // Two widgets of the same design: only the first placement may start the weather update
        // and location detection.
        for (int i = 0; i < 2; i++) {
            // digital 300 follows the current place
            Activity config = configure(ConfigClockWidget4_2Activity.class, ClockWidget4_2Provider.class, 300);
            // Cleared after setup, so only what Done starts is collected.
            shadowOf(mApp).clearStartedServices();
            config.findViewById(R.id.btDone).findViewById(R.id.tvText).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
            ArrayList<String> started = new ArrayList<String>();
            Intent service;
            // Drains the queue into "short class name, action" strings, so each check covers both
            // the service and the action it was started with.
            while ((service = shadowOf(mApp).getNextStartedService()) != null) {
                started.add(service.getComponent().getShortClassName() + " " + service.getAction());
            }
            assertEquals(i == 0, started.contains(".service.WorkerService com.mivavan.clock.ACTION_START_WEATHER_UPDATE"));
            assertEquals(i == 0, started.contains(".service.LocationService com.mivavan.clock.ACTION_DETECT_LOCATION"));
        }
        // detection repeats on the user's interval, 60 minutes by default, while auto update is on
        setFix(-23.5, -46.6);
        // The hourly alarm is the detection repeat; firing it runs LocationService against the
        // location set above.
        fireDetection(alarm(AlarmManager.INTERVAL_HOUR));
        assertEquals("Sao Paulo", DataHelper.getInstance(mApp).getCurPlace().getName());
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.PREF_KEY_AUTO_UPDATE), false).commit();
        // With auto update off, this firing runs detection once more and afterwards no hourly
        // alarm remains.
        fireDetection(alarm(AlarmManager.INTERVAL_HOUR));
        assertNull(alarm(AlarmManager.INTERVAL_HOUR));
    }

    /**
     * Fires the alarm, runs the LocationService it started and idles the main looper once so the
     * detected place is stored; nothing may be queued ahead of that service.
     */
    private void fireDetection(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Robolectric.buildService(LocationService.class, shadowOf(mApp).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
