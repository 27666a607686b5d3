/*
 * Keeps every stored clock widget current while the screen is on. start launches the service and
 * arms a repeating alarm whose PendingIntent starts this same service, so each firing reaches
 * onStartCommand, which redraws all clocks from DataHelper through Util.getClockView. A receiver
 * registered in onCreate redraws when the battery level changes; on screen off it cancels the
 * alarm and starts ScreenWatcherService. The alarm PendingIntent is the one piece of state shared
 * across these paths, and when no clock is stored, updateClocks stops both the alarm and the
 * service.
 */
package com.mivavan.clockwiget.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Redraws every stored clock widget on a per-minute alarm. While it runs it watches the battery
 * level the clocks draw, and when the screen goes off it cancels the alarm and hands over to
 * ScreenWatcherService, which redraws and re-arms the alarm when the screen comes on.
 */
public class ClockUpdateService extends Service {

    private static final String ACTION_UPDATE = "com.mivavan.clockwidget.ACTION_UPDATE_CLOCKS";

    private BroadcastReceiver mReceiver;
    /**
     * The last battery level seen, -1 while unknown; comparing against it limits redraws to real
     * level changes.
     */
    private int mBatteryLevel = -1;

    public static void start(Context context) {
        context.startService(new Intent(context, ClockUpdateService.class));
        // The alarm is armed from the caller's side, so it is set even before the service is
        // created.
        setUpdate(context);
    }

    public static void stop(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled before the service stops; otherwise its next firing would start
        // the service again.
        am.cancel(getPendingIntent(context));
        context.stopService(new Intent(context, ClockUpdateService.class));
    }

    /**
     * Aims the first alarm about 10 ms past the next whole minute, then repeats every minute. At
     * 12:00:42.300, delta = 60000 - (42000 + 300 - 10) = 17710 ms, so it fires at 12:01:00.010.
     * Setting it again replaces the earlier schedule.
     */
    public static void setUpdate(Context context) {
        Calendar now = Calendar.getInstance();
        long delta = DateUtils.MINUTE_IN_MILLIS - (now.get(Calendar.SECOND) * DateUtils.SECOND_IN_MILLIS + now.get(Calendar.MILLISECOND) - 10);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delta, DateUtils.MINUTE_IN_MILLIS,
                getPendingIntent(context));
    }

    /**
     * Redraws the edited clock's widget at once; the caller has already stored it.
     */
    public static void addClockInfo(Context context, ClockInfo info) {
        RemoteViews views = Util.getClockView(context, info, false);
        if (views != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(info.getAppWidgetId(), views);
        }
    }

    /**
     * The one alarm PendingIntent, shared with ScreenWatcherService so either can replace it.
     */
    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, ClockUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        // Request code 0 and the same action give the same PendingIntent on each call, which lets
        // cancel find the armed alarm; FLAG_UPDATE_CURRENT keeps a single instance.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onScreenOff();
                } else {
                    // The clocks read the level when drawn, so a new level is drawn at once.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // ACTION_BATTERY_CHANGED also arrives for changes other than the level, so an
                    // equal level causes no redraw.
                    if (level != mBatteryLevel) {
                        mBatteryLevel = level;
                        updateClocks();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // The sticky level comes back at once; onStartCommand draws it, so the receiver need not.
        Intent battery = registerReceiver(mReceiver, filter);
        mBatteryLevel = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Created while the screen is off (the process restarted, say), it hands over at once.
        if (!((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            onScreenOff();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateClocks();
        // START_STICKY has the system recreate the service after it is killed, with a null intent,
        // which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is registered in onCreate, so it is removed exactly once per instance.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Nothing is seen while the screen is off, so the minute alarm stops until ScreenWatcherService
     * redraws and re-arms it at screen on. This service keeps running to see the next screen off.
     */
    private void onScreenOff() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(this));
        ScreenWatcherService.start(this);
    }

    private void updateClocks() {
        ArrayList<ClockInfo> clockInfos = DataHelper.getInstance(getApplicationContext()).getAllClockInfos();
        // Stored clocks are read again on every pass, so a clock removed from storage stops being
        // drawn at the next minute.
        if (clockInfos.isEmpty()) {
            // no clock left: no alarm and no service
            stop(this);
            return;
        }
        AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
        for (ClockInfo info : clockInfos) {
            // A clock not yet bound to a widget carries the invalid id and is skipped.
            if (info.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
                continue;
            }
            RemoteViews views = Util.getClockView(this, info, false);
            // A null view from getClockView skips that widget and leaves its last image in place.
            if (views != null) {
                awm.updateAppWidget(info.getAppWidgetId(), views);
            }
        }
    }
}
