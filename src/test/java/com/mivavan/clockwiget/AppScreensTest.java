/*
 * Robolectric tests that drive real screens. Each test resets Singletons and fetches the
 * application, then builds activities through Robolectric and idles the main looper. Started
 * activities and services are then popped from the shadow application in the order they were
 * started. Later steps depend on those queues, so every action is followed by exactly one pop.
 */
package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.clockwiget.activity.HelpActivity;
import com.mivavan.clockwiget.activity.ManageClockActivity;
import com.mivavan.clockwiget.activity.SettingsActivity;
import com.mivavan.clockwiget.service.ClockUpdateService;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.Data;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;


/**
 * The app starts, the main screen with its menu and back key, and Settings with its links, help
 * page and weather interval.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        Singletons.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    private ManageClockActivity launch() {
        // A launcher intent, as the home screen sends it. setup() runs create, start and resume,
        // so the views and the menu exist afterwards.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(ManageClockActivity.class, intent).setup().get();
    }

    private Intent nextActivity() {
        // Idling first lets posted work start its activity; each call takes one intent off the
        // queue and gives null once the queue is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    private void assertOpens(String url) {
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void appStartsOnAnEmptyMainScreen() {
        // Application start runs before the test, so the handler and the first ClockUpdateService
        // start are already in place.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(ClockUpdateService.class.getName(), service.getComponent().getClassName());

        ManageClockActivity main = launch();
        TextView empty = (TextView) main.findViewById(R.id.tvEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.no_clock_yet), empty.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.viewflow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cfiClocks).getVisibility());
    }

    @Test
    public void mainMenuOpensSettingsAndPages() {
        ManageClockActivity main = launch();
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertFalse(menu.findItem(R.id.action_rate).isVisible());

        // the rate item shows once three days have passed since the first launch
        ContentValues cv = new ContentValues();
        // The install day is stored as milliseconds in a string; three days plus one minute ago
        // keeps it past the three-day mark however long the test runs.
        cv.put(Data.CONFIG_DATA.DATA_DATA, String.valueOf(System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS));
        // The update only works if the INSTALL_DAY row already exists; with zero rows changed, the
        // rate item would stay hidden.
        DataHelper.getInstance(mApp).getWritableDatabase().update(Data.CONFIG_DATA.TABLE, cv,
                Data.CONFIG_DATA.DATA_KEY + "=?", new String[] { Data.CONFIG_DATA.INSTALL_DAY });
        // A fresh menu is needed because visibility is decided when the menu is created.
        menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_rate).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_fatebook);
        assertOpens(main.getString(R.string.facebook_url));
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertOpens("https://play.google.com/store/apps/details?id=com.mivavan.clockwiget");
        shadowOf(main).clickMenuItem(R.id.action_other_apps);
        assertOpens(main.getString(R.string.recommend_app_url));
    }

    @Test
    public void backOnTheFreeMainScreenOpensRecommendedApps() {
        ManageClockActivity main = launch();
        main.onBackPressed();
        assertOpens(main.getString(R.string.recommend_app_url));
        // The main screen finishes itself after opening the url.
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsLinksHelpAndWeatherInterval() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();

        click(settings, list, R.string.PREF_KEY_HELP);
        Intent help = nextActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Built from the intent the settings screen sent, so any extras it carried reach the help
        // screen.
        Activity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView web = (WebView) helpScreen.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Clock Widgets help</h2>"));

        click(settings, list, R.string.PREF_KEY_FB);
        assertOpens(settings.getString(R.string.facebook_url));
        click(settings, list, R.string.PREF_KEY_MARKET);
        assertOpens("https://play.google.com/store/apps/details?id=com.mivavan.clockwiget");
        click(settings, list, R.string.PREF_KEY_WEBSITE);
        assertOpens(settings.getString(R.string.website_url));
        click(settings, list, R.string.PREF_KEY_OTHER_APPS);
        assertOpens(settings.getString(R.string.recommend_app_url));

        // the interval the code reads comes from the screen's default until the user picks one
        ListPreference interval = (ListPreference) settings.findPreference(settings.getString(R.string.PREF_KEY_WEATHER_UPDATE_TIME));
        // The list's stored value and the cache both report the default until the user picks
        // another interval.
        assertEquals("60", interval.getValue());
        assertEquals(60, PreferenceCache.getInstance(mApp).getWeatherUpdateTime());

        // without a weather clock nothing is rescheduled
        shadowOf(mApp).clearStartedServices();
        choose(interval, "30");
        assertNull(shadowOf(mApp).getNextStartedService());
        assertEquals(30, PreferenceCache.getInstance(mApp).getWeatherUpdateTime());

        PreferenceCache.getInstance(mApp).markHaveWeather();
        choose(interval, "120");
        // Cancel must come before start, since services pop in the order they were started.
        assertEquals("com.mivavan.clock.ACTION_CANCEL_WEATHER_UPDATE", nextWorkerAction());
        assertEquals("com.mivavan.clock.ACTION_START_WEATHER_UPDATE", nextWorkerAction());
        assertEquals(120, PreferenceCache.getInstance(mApp).getWeatherUpdateTime());

        // picking Yahoo detects the place again, its weather goes by place
        choose((ListPreference) settings.findPreference(settings.getString(R.string.PREF_KEY_WEATHER_PROVIDER)), "yahoo");
        assertEquals(LocationService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Taps the preference's row in the settings list.
     */
    private static void click(SettingsActivity settings, ListView list, int keyId) {
        @SuppressWarnings("deprecation")
        Preference pref = settings.findPreference(settings.getString(keyId));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by identity with the adapter item; a preference not shown in this list ends
            // in the AssertionError below.
            if (list.getAdapter().getItem(i) == pref) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + pref.getKey());
    }

    /**
     * What the list dialog does with the entry the user taps.
     */
    private static void choose(ListPreference pref, String value) {
        // Mirrors the dialog: a listener returning false vetoes the change, and the value is
        // stored only when no listener exists or it accepts.
        Preference.OnPreferenceChangeListener listener = pref.getOnPreferenceChangeListener();
        if (listener == null || listener.onPreferenceChange(pref, value)) {
            pref.setValue(value);
        }
    }

    private String nextWorkerAction() {
        // Fails if the next started service is not WorkerService; no service at all gives a null
        // intent and a NullPointerException here.
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertEquals(WorkerService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }
}
