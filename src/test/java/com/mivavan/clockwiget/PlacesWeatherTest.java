package com.mivavan.clockwiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.weather.WeatherCache;
import com.mivavan.clockwiget.weather.WeatherInfo;
import com.mivavan.clockwiget.weather.WeatherUtils;
import com.mivavan.stub.WebServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * Places, location and weather (issue 7), through the app's classes and the stand-in web services.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesWeatherTest {
    private Application mApp;

    @Before
    public void setUp() {
        WebServiceStub.start();
        // each test has a fresh app and database: drop the singletons bound to the last one
        for (Class<?> c : new Class<?>[] { DataHelper.class, AppCache.class, PreferenceCache.class, WeatherCache.class }) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Runs the service the app just started, as Android would, and waits for its worker. */
    private void runWorker() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        WorkerService s = Robolectric.buildService(WorkerService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
    }

    private WeatherInfo stored(String woeid) {
        for (WeatherInfo info : DataHelper.getInstance(mApp).getAllWeatherInfos()) {
            if (woeid.equals(info.getWOEID())) {
                return info;
            }
        }
        return null;
    }

    private static boolean night(int sunrise, int sunset) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes < sunrise || minutes > sunset;
    }

    @Test
    public void weatherUpdateStoresEachPlacesWeatherWithEitherProvider() throws Exception {
        DataHelper helper = DataHelper.getInstance(mApp);
        ClockInfo hanoiClock = AppCache.getInstance(mApp).getClockInfo(300);
        hanoiClock.setAppWidgetId(1);
        hanoiClock.setPlace(WeatherUtils.fromWOEIDToPlace(mApp, "1252431"));
        helper.insertOrUpdateClockInfo(hanoiClock);
        ClockInfo currentClock = AppCache.getInstance(mApp).getClockInfo(400);
        currentClock.setAppWidgetId(2);
        helper.insertOrUpdateClockInfo(currentClock);
        Place paris = WeatherUtils.fromWOEIDToPlace(mApp, "615702");
        helper.insertOrUpdateCurPlace(paris);

        WorkerService.updateWeather(mApp);
        runWorker();
        WeatherInfo hanoi = stored("1252431");
        assertEquals(night(389, 1039) ? 29 : 30, hanoi.getCode());
        assertEquals(24, hanoi.getTemp());
        assertEquals(19, hanoi.getLowTemp());
        assertEquals(27, hanoi.getHighTemp());
        WeatherInfo current = stored("615702");
        assertEquals(night(518, 1014) ? 27 : 28, current.getCode());
        assertEquals(6, current.getTemp());

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.PREF_KEY_WEATHER_PROVIDER), "wwo").commit();
        WorkerService.updateWeather(mApp);
        runWorker();
        assertEquals(116, stored("1252431").getCode());
        assertEquals(119, stored("615702").getCode());
        assertEquals(8, stored("615702").getHighTemp());

        // the clock draws it: unlike the same clock at a place no service knows
        Bitmap drawn = hanoiClock.genClock(mApp, false);
        hanoiClock.getPlace().setWOEID("1");
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.PREF_KEY_WEATHER_PROVIDER), "yahoo").commit();
        Bitmap without = hanoiClock.genClock(mApp, false);
        assertFalse(drawn.sameAs(without));
    }
}
