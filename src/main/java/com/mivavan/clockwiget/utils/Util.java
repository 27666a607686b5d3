package com.mivavan.clockwiget.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.activity.ConfigClockWidget2_2Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget3_3Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_1Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_2Activity;
import com.mivavan.clockwiget.activity.ConfigClockWidget4_3Activity;

import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.AppCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.TimeZone;

public class Util {

    /**
     * The analog and simple families show a time zone; every other kind shows a place.
     */
    public static boolean isUsingTimeZone(ClockInfo info) {
        return info instanceof AnalogClockInfo || info instanceof CustomAnalogClockInfo
                || info instanceof SimpleClockInfo || info instanceof CustomSimpleClockInfo;
    }

    /**
     * dayOfWeek as Calendar.DAY_OF_WEEK gives it: 1 is Sunday.
     */
    public static String getShortDayString(Context context, int dayOfWeek) {
        return DateFormatSymbols.getInstance().getShortWeekdays()[dayOfWeek];
    }

    /**
     * month as Calendar.MONTH gives it: 0 is January.
     */
    public static String getShortMonthString(Context context, int month) {
        return DateFormatSymbols.getInstance().getShortMonths()[month];
    }

    /**
     * The phone's own offset now, as Place.getFullGMTString writes it.
     */
    public static String getCurGMTString() {
        Place place = new Place();
        place.setTimeOffset(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f);
        return place.getFullGMTString();
    }

    /**
     * The bitmap scaled by the clock's size factor.
     */
    public static Bitmap retouch(Context context, Bitmap bitmap, ClockInfo clock) {
        float factor = clock.getSizeFactor();
        if (bitmap == null || factor == 1.0f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    public static RemoteViews getClockView(Context context, ClockInfo clock, boolean big) {
        Bitmap bitmap = clock.genClock(context, big);
        if (bitmap == null) {
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setImageViewBitmap(R.id.ivClock, bitmap);
        setClickIntent(context, views, clock);
        return views;
    }

    /**
     * Shows the clock through the file bwclock_<widget id>.png, the same file the provider falls
     * back to when it gets no view.
     */
    public static RemoteViews getAlternativeClockView(Context context, ClockInfo clock) {
        File img = context.getFileStreamPath("bwclock_" + clock.getAppWidgetId() + ".png");
        Bitmap bitmap = clock.genClock(context, false);
        if (bitmap != null) {
            try {
                FileOutputStream out = new FileOutputStream(img);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setImageViewUri(R.id.ivClock, Uri.fromFile(img));
        setClickIntent(context, views, clock);
        return views;
    }

    /**
     * The tap follows the names SelectAppActivity returned: both empty for the editor, the "do
     * nothing" and weather-site labels for those entries, else a real app. The widget id is the
     * request code, so each widget keeps its own PendingIntent.
     */
    private static void setClickIntent(Context context, RemoteViews views, ClockInfo clock) {
        String packageName = clock.getPackageName();
        PendingIntent pending;
        if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(clock.getActivityName())) {
            // the editor of the clock's size, as ManageClockActivity picks it
            AppCache appCache = AppCache.getInstance(context);
            Class<?> screen;
            if (appCache.is4_2Widget(clock.getClockId())) {
                screen = ConfigClockWidget4_2Activity.class;
            } else if (appCache.is4_1Widget(clock.getClockId())) {
                screen = ConfigClockWidget4_1Activity.class;
            } else if (clock.getSizeFactor() == 0.64F) {
                screen = ConfigClockWidget2_2Activity.class;
            } else if (clock.getSizeFactor() == 0.8F) {
                screen = ConfigClockWidget3_3Activity.class;
            } else {
                screen = ConfigClockWidget4_3Activity.class;
            }
            Intent intent = new Intent(context, screen);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TYPE", 111);
            intent.putExtra("clock_info", clock);
            pending = PendingIntent.getActivity(context, clock.getAppWidgetId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (context.getString(R.string.do_nothing).equals(packageName)) {
            return;
        } else {
            Intent intent = new Intent(context, WorkerService.class);
            if (context.getString(R.string.weather_site).equals(packageName)) {
                intent.setAction(WorkerService.ACTION_OPEN_WEATHER_SITE);
            } else {
                intent.setAction(WorkerService.ACTION_OPEN_APP);
            }
            intent.putExtra("clock_info", clock);
            pending = PendingIntent.getService(context, clock.getAppWidgetId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setOnClickPendingIntent(R.id.ivClock, pending);
    }

    public static boolean isGpsLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
