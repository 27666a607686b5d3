/*
 * Handles weather and time-offset work for the clocks on a background worker thread, one intent at
 * a time, by dispatching on the intent's action. Repeating alarms drive the periodic jobs. The
 * start actions arm AlarmManager with PendingIntents that send this service ACTION_UPDATE_WEATHER
 * or ACTION_UPDATE_GMT. When the GMT update finds no connection, it arms an hourly
 * ACTION_REUPDATE_GMT retry, which cancels itself after a connected run. getPendingIntent builds
 * every alarm intent the same way, so a later cancel matches the alarm that an earlier call set.
 * The two public open actions come with a ClockInfo extra and open a weather page or the app
 * attached to the clock.
 */
package com.mivavan.clockwiget.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Intents;
import com.mivavan.clockwiget.utils.ToastUtil;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.weather.WeatherCache;
import com.mivavan.clockwiget.weather.WeatherInfo;
import com.mivavan.clockwiget.weather.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class WorkerService extends IntentService {
    private static final String ACTION_START_WEATHER_UPDATE = "com.mivavan.clock.ACTION_START_WEATHER_UPDATE";
    private static final String ACTION_UPDATE_WEATHER = "com.mivavan.clock.ACTION_UPDATE_WEATHER";
    private static final String ACTION_CANCEL_WEATHER_UPDATE = "com.mivavan.clock.ACTION_CANCEL_WEATHER_UPDATE";
    private static final String ACTION_START_UPDATE_GMT = "com.mivavan.clock.ACTION_START_UPDATE_GMT";
    private static final String ACTION_UPDATE_GMT = "com.mivavan.clock.ACTION_UPDATE_GMT";
    private static final String ACTION_REUPDATE_GMT = "com.mivavan.clock.ACTION_REUPDATE_GMT";

    public static void startWeatherUpdate ( Context context ) {
        Intent intent = new Intent(context , WorkerService.class);
        intent.setAction(ACTION_START_WEATHER_UPDATE);
        context.startService(intent);
    }

    public static void updateWeather ( Context context ) {
        Intent intent = new Intent(context , WorkerService.class);
        intent.setAction(ACTION_UPDATE_WEATHER);
        context.startService(intent);
    }

    public static void cancelWeatherUpdate ( Context context ) {
        Intent intent = new Intent(context , WorkerService.class);
        intent.setAction(ACTION_CANCEL_WEATHER_UPDATE);
        context.startService(intent);
    }

    public static void startGMTRequest ( Context context ) {
        Intent intent = new Intent(context , WorkerService.class);
        intent.setAction(ACTION_START_UPDATE_GMT);
        context.startService(intent);

    }

    public static final String ACTION_OPEN_WEATHER_SITE = "com.mivavan.clock.ACTION_OPEN_WEATHER_SITE";
    public static final String ACTION_OPEN_APP = "com.mivavan.clock.ACTION_OPEN_APP";

    public WorkerService () {
        super(WorkerService.class.getName());
    }

    @Override
    protected void onHandleIntent ( Intent intent ) {
        // Null intents, empty actions and unknown actions are ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_START_WEATHER_UPDATE)) {
                    startUpdatingWeather();
                } else if (action.equals(ACTION_UPDATE_WEATHER)) {
                    updateWeather();
                } else if (action.equals(ACTION_CANCEL_WEATHER_UPDATE)) {
                    // cancels the single shared weather alarm
                    cancelUpdatingWeather();
                } else if (ACTION_START_UPDATE_GMT.equals(action)) {
                    startGMTUpdate();
                } else if (ACTION_UPDATE_GMT.equals(action)) {
                    updateGMT();
                } else if (ACTION_REUPDATE_GMT.equals(action)) {
                    reupdateGMT();
                } else if (ACTION_OPEN_WEATHER_SITE.equals(action)) {
                    // The extra may be absent. openAttachedApp checks for null, but
                    // openWeatherSite passes it straight to Util.isUsingTimeZone.
                    ClockInfo info = intent.getParcelableExtra("clock_info");
                    openWeatherSite(info);
                } else if (ACTION_OPEN_APP.equals(action)) {
                    ClockInfo info = intent.getParcelableExtra("clock_info");
                    openAttachedApp(info);
                }
            }
        }
    }

    /**
     * Created when the service is constructed on the main thread, so posted runnables run there. A
     * toast needs a looper thread, which onHandleIntent's worker thread does not have.
     */
    private Handler handler = new Handler();

    private void openWeatherSite ( ClockInfo info ) {
        // Clocks using a plain time zone have no place, so a message is shown instead of a page.
        if (Util.isUsingTimeZone(info)) {
            ToastUtil.showToast(getApplicationContext() , R.string.weather_info , Gravity.CENTER , Toast.LENGTH_LONG);
            stopSelf();
            return;
        }
        Place p = info.getPlace();
        if (p == null)
            p = AppCache.getInstance(getApplicationContext()).getCurPlace();
        if (p != null) {
            // Puts the place name in the URL twice, then turns spaces into hyphens, for example
            // "New York" becomes "New-York".
            String url = String
                    .format("http://weather.yahoo.com/%s/%s/%s-%s/" , p.getCountry() , p.getName() , p.getName() ,
                            p.getWOEID()).replace(" " , "-");
            Intents.openUrl(getApplicationContext() , url);
        } else {
            ToastUtil.showToast(getApplicationContext() , R.string.cant_open , Gravity.CENTER , Toast.LENGTH_LONG);
        }
        stopSelf();
    }

    private void openAttachedApp ( ClockInfo info ) {
        if (info == null) {
            stopSelf();
            return;
        }
        PackageManager pm = getPackageManager();
        // Used only to check that the package is installed and launchable. The activity that
        // actually starts is the one stored in the clock.
        Intent in = pm.getLaunchIntentForPackage(info.getPackageName());
        if (in != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(info.getPackageName() , info.getActivityName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run () {
                    ToastUtil.showToast(getApplicationContext() , R.string.cant_open_app , Gravity.CENTER ,
                            Toast.LENGTH_LONG);
                }
            });

        }

    }

    private void startUpdatingWeather () {
        // schedule repeating weather updates
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Ends at one interval from now. For example, a preference of 30 gives 30 × 60000 =
        // 1,800,000 ms, both as the delay to the first run and as the period. RTC does not wake
        // the device, so an alarm that falls due while the device sleeps waits until it wakes.
        PendingIntent pending = getPendingIntent(ACTION_UPDATE_WEATHER);
        // The preference is in minutes, and the first run comes one interval from now.
        am.setRepeating(AlarmManager.RTC , PreferenceCache.getInstance(getApplicationContext()).getWeatherUpdateTime() *
                DateUtils.MINUTE_IN_MILLIS + System.currentTimeMillis() , PreferenceCache.getInstance(
                getApplicationContext()).getWeatherUpdateTime() * DateUtils.MINUTE_IN_MILLIS , pending);
    }

    private void updateWeather () {
        DataHelper helper = DataHelper.getInstance(getApplicationContext());
        ArrayList<ClockInfo> clockInfos = helper.getAllClockInfos();
        WeatherCache wc = WeatherCache.getInstance(getApplicationContext());
        WeatherInfo weatherInfo;
        Place p;
        boolean needCurPlace = false;
        // Each clock with a place triggers its own fetch, so several clocks sharing a place are
        // fetched once each. A null result leaves the cached weather for that place unchanged.
        for (ClockInfo info : clockInfos) {
            p = info.getPlace();
            if (p == null) {
                needCurPlace = true;
                continue;
            }
            weatherInfo = WeatherUtils.getWeatherInfo(getApplicationContext() , p , PreferenceCache.getInstance(getApplicationContext()).getWeatherProvider());
            if(weatherInfo != null){
                wc.updateWeatherInfo(p , weatherInfo);
            }
        }
        // Clocks without a place follow the current place. It is fetched once at most, and only if
        // at least one such clock was seen.
        Place curPlace = helper.getCurPlace();
        if(needCurPlace && curPlace != null){
            weatherInfo = WeatherUtils.getWeatherInfo(getApplicationContext() , curPlace , PreferenceCache.getInstance(getApplicationContext()).getWeatherProvider());
            if(weatherInfo != null){
                wc.updateWeatherInfo(curPlace, weatherInfo);
            }
        }
    }

    private void startGMTUpdate () {
        // schedule a daily GMT offset refresh in the 3 AM hour
        Calendar cal = Calendar.getInstance();
        // Only the hour is set, so the minutes and seconds stay those of now. At 10:15, 03:15
        // today is already past, so the alarm moves to 03:15 tomorrow. At 01:40 it stays at 03:40
        // today.
        cal.set(Calendar.HOUR_OF_DAY , 3);
        if (cal.before(Calendar.getInstance())) {
            // set next day
            cal.add(Calendar.HOUR , 24);
        }

        PendingIntent pending = getPendingIntent(ACTION_UPDATE_GMT);
        AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Clears any earlier schedule for this intent before the daily repeat is set.
        alarmService.cancel(pending);
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP , cal.getTimeInMillis() , AlarmManager.INTERVAL_DAY , pending);
    }

    private void doUpdateGMT () {
        DataHelper helper = DataHelper.getInstance(getApplicationContext());
        AppCache ac = AppCache.getInstance(getApplicationContext());
        ArrayList<Place> list = ac.getPlaceList();
        for (Place p : list) {
            if (p != null) {
                // A missing centroid, or one at exactly (0,0), counts as unknown and is looked up
                // again by WOEID before the offset is computed.
                if (p.getCentroid() == null || (p.getCentroid().x == 0 && p.getCentroid().y == 0)) {
                    Place placeFromWoeid = WeatherUtils.fromWOEIDToPlace(getApplicationContext() , p.getWOEID());
                    p.setCentroid(placeFromWoeid.getCentroid());

                }
                // Passes the centroid's y first and its x second. The place is saved after each
                // step, and the update time is recorded only after the whole list has been
                // processed.
                p.setTimeOffset(WeatherUtils.getTimeOffset(p.getCentroid().y, p.getCentroid().x));
                helper.insertOrUpdatePlace(p);
            }
        }
        helper.insertUpdateGMTTime();
    }

    private void reupdateGMT () {
        // If the device is still offline, nothing happens and the hourly alarm keeps firing.
        if (Util.isInternetAvailable(getApplicationContext())) {
            doUpdateGMT();
            // connected again: the hourly retries end
            PendingIntent pending = getPendingIntent(ACTION_REUPDATE_GMT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmService.cancel(pending);
        }
    }

    private void updateGMT () {
        if (Util.isInternetAvailable(getApplicationContext())) {
            doUpdateGMT();
        } else {
            // no internet connection
            PendingIntent pending = getPendingIntent(ACTION_REUPDATE_GMT);
            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR , 1);
            alarmService.cancel(pending);
            alarmService.setRepeating(AlarmManager.RTC , calendar.getTimeInMillis() , AlarmManager.INTERVAL_HOUR , pending);
        }
    }

    private void cancelUpdatingWeather () {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(ACTION_UPDATE_WEATHER));
    }

    private PendingIntent getPendingIntent ( String action ) {
        Intent intent = new Intent(getApplicationContext() , getClass());
        intent.setAction(action);
        // All alarms share request code 0 and this class, so only the action tells them apart.
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for the same action, which is
        // what lets cancel() find it.
        return PendingIntent.getService(getApplicationContext() , 0 , intent ,PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
