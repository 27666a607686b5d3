/*
 * Detects the device's place and reports it to the rest of the app. Two actions reach
 * onStartCommand: a one-off detection from detectLocation, and the repeating alarm from
 * startDetectLocation, which first checks whether detection is still wanted. detect picks a last
 * known fix or asks for a single update, lookUp turns the fix into a Place on a background thread,
 * and finish broadcasts the result and stops the service. mDetecting and mListener are the state
 * shared across these steps, and onDestroy removes a listener that is still waiting.
 */
package com.mivavan.clockwiget.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.weather.CityXmlParser;
import com.mivavan.clockwiget.weather.WeatherUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the current place: a fix from the GPS or network provider, then the place nearest to it
 * from the place service. The place is stored as the current one and broadcast on ACTION_RESET
 * under "location", which is null when detection failed.
 */
public class LocationService extends Service {
    private static final String ACTION_DETECT_LOCATION = "com.mivavan.clock.ACTION_DETECT_LOCATION";
    private static final String ACTION_UPDATE_LOCATION = "com.mivavan.clock.ACTION_UPDATE_LOCATION";
    private static final String ACTION_RESET = "com.mivavan.clock.widget.receiver.ACTION_RESET";
    private static final String PLACE_URL = "http://where.yahooapis.com/v1/places.q('%s,%s');count=1?appid=YOUR_APP_ID";

    /**
     * Detects once, now.
     */
    public static void detectLocation(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_DETECT_LOCATION);
        context.startService(intent);
    }

    /**
     * Detects now and, when auto update is on, again every location update interval (minutes).
     */
    public static void startDetectLocation(Context context) {
        detectLocation(context);
        PreferenceCache pc = PreferenceCache.getInstance(context);
        if (pc.isAutoUpdateLocation()) {
            // Minutes become milliseconds: a setting of 30 gives 1800000 ms. The first alarm is
            // one interval away because detectLocation has just started a detection.
            long interval = pc.getLocationUpdateTime() * DateUtils.MINUTE_IN_MILLIS;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC alarms do not wake the device; a firing that falls due while it sleeps is
            // delivered when it next wakes.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                    getPendingIntent(context));
        }
    }

    /**
     * Ends a detection under way. The repeating detection ends itself once auto update is off or no
     * clock follows the current place.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, LocationService.class));
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction(ACTION_UPDATE_LOCATION);
        // The same request code and action on each call, so setRepeating replaces the schedule and
        // cancel finds it.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private LocationManager mLocationManager;
    private LocationListener mListener;
    /**
     * Requests that come while a detection is under way get its result.
     */
    private boolean mDetecting = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_UPDATE_LOCATION.equals(intent.getAction())) {
            PreferenceCache pc = PreferenceCache.getInstance(getApplicationContext());
            // When the alarm fires but detection is no longer wanted, it cancels itself here, so
            // turning the setting off needs no other call.
            if (!pc.isAutoUpdateLocation() || !pc.needLocation()) {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(getPendingIntent(getApplicationContext()));
                // A detection still under way keeps the service alive until finish stops it.
                if (!mDetecting) {
                    stopSelf();
                }
                return START_NOT_STICKY;
            }
        }
        // A second request during a detection starts nothing; it shares the result that finish
        // broadcasts.
        if (!mDetecting) {
            mDetecting = true;
            detect();
        }
        return START_NOT_STICKY;
    }

    /**
     * The newest last known fix of the enabled providers, else a single update from the network
     * provider, else from GPS.
     */
    private void detect() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        String provider = null;
        // Each enabled provider overwrites provider, so after the loop it holds the network
        // provider when that is enabled, else GPS.
        for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (mLocationManager.isProviderEnabled(p)) {
                provider = p;
                Location last = mLocationManager.getLastKnownLocation(p);
                // Compares fix timestamps so the newer of the two last known fixes wins.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        if (location != null) {
            lookUp(location);
        } else if (provider != null) {
            mListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Cleared before lookUp so onDestroy does not remove a single update that has
                    // already been delivered.
                    mListener = null;
                    lookUp(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mLocationManager.requestSingleUpdate(provider, mListener, null);
        } else {
            // With no enabled provider, a null place is broadcast at once.
            finish(null);
        }
    }

    /**
     * Looks up the place nearest to the fix, with its time offset, and stores it as the current
     * place.
     */
    private void lookUp(Location location) {
        new AsyncTask<Location, Void, Place>() {
            @Override
            protected Place doInBackground(Location... params) {
                try {
                    // Locale.US keeps a decimal point in the coordinates whatever the phone's
                    // locale is.
                    URL u = new URL(String.format(Locale.US, PLACE_URL, params[0].getLatitude(),
                            params[0].getLongitude()));
                    ArrayList<Place> places = new CityXmlParser().parse(u.openStream());
                    // Only the first result is used; an empty list throws here and, like any
                    // network or parse failure, ends in a null result.
                    Place place = places.get(0);
                    // The centroid's y is passed before its x.
                    place.setTimeOffset(WeatherUtils.getTimeOffset(place.getCentroid().y,
                            place.getCentroid().x));
                    // The place is stored from the background thread, before onPostExecute
                    // broadcasts it.
                    DataHelper.getInstance(getApplicationContext()).insertOrUpdateCurPlace(place);
                    return place;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Place result) {
                // onPostExecute runs on the main thread, so finish and its reset of mDetecting
                // stay on the thread onStartCommand uses.
                finish(result);
            }
        }.execute(location);
    }

    private void finish(Place place) {
        Intent intent = new Intent(ACTION_RESET);
        intent.putExtra("location", place);
        sendBroadcast(intent);
        // mDetecting is cleared before stopSelf so that a later start request begins a new
        // detection.
        mDetecting = false;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
