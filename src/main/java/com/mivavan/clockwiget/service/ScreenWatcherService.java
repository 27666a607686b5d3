/*
 * Runs as a foreground service that waits for the screen to turn on, then redraws every placed
 * clock widget and re-arms periodic clock updates. start() sends ACTION_START. onStartCommand
 * registers the screen-on receiver, and the mReceiver field keeps it to a single registration. The
 * receiver stops the service after handling one event, and onDestroy unregisters it through the
 * same field.
 */
package com.mivavan.clockwiget.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.activity.ManageClockActivity;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.utils.Util;

import java.util.ArrayList;

public class ScreenWatcherService extends Service {

    private static final String ACTION_START = "com.mivavan.clockwidget.screen.ACTION_START";

    /**
     * Starting the service runs onCreate on the first start, which puts it in the foreground, then
     * onStartCommand.
     */
    public static void start ( Context context ) {
        Intent intent = new Intent(context , ScreenWatcherService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    @Override
    public IBinder onBind ( Intent intent ) {
        return null;
    }

    @Override
    public void onCreate () {
        showNotification();
        super.onCreate();
    }

    @Override
    public int onStartCommand ( Intent intent , int flags , int startId ) {
        // A null intent is what a START_STICKY restart delivers, so the receiver is registered
        // again after the system kills and recreates the service.
        if (intent == null || ACTION_START.equals(intent.getAction()))
            registerScreenReceiver();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy () {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        stopForeground(true);
    }

    private BroadcastReceiver mReceiver;

    private void registerScreenReceiver () {
        if (mReceiver == null) {
            // Reads all clocks afresh on each screen-on. Clocks whose widget id is
            // INVALID_APPWIDGET_ID are not placed on the home screen and are skipped, and a null
            // view leaves that widget as it was.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive ( Context context , Intent intent ) {
                    DataHelper helper = DataHelper.getInstance(getApplicationContext());
                    ArrayList<ClockInfo> clockInfos = helper.getAllClockInfos();
                    if (!clockInfos.isEmpty()) {
                        setRepeatUpdateClocks(context);
                        AppWidgetManager awm = AppWidgetManager.getInstance(getApplicationContext());
                        for (ClockInfo info : clockInfos) {
                            if (info.getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID)
                                continue;
                            RemoteViews views = Util.getClockView(context , info , false);
                            if (views != null)
                                awm.updateAppWidget(info.getAppWidgetId() , views);
                        }

                    }
                    // Runs even when there are no clocks. Stopping triggers onDestroy, which
                    // unregisters this receiver, so only the first screen-on after each start is
                    // handled.
                    stopSelf();
                }
            };
            // ACTION_SCREEN_ON is registered here in code rather than declared in the manifest.
            registerReceiver(mReceiver , new IntentFilter(Intent.ACTION_SCREEN_ON));
        }
    }

    private void showNotification () {
        CharSequence contentTitle = "";
        CharSequence contentText = "";
        // The notification has an empty title and text with a transparent icon, and tapping it
        // opens ManageClockActivity. It exists only so startForeground can be called.
        Notification notification = new Notification(R.drawable.trans_small , contentText , 0);
        PendingIntent contentIntent = PendingIntent.getActivity(this , 0 , new Intent(this , ManageClockActivity.class) , 0);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(this , contentTitle , contentText , contentIntent);
        // The drawable resource value is reused as the notification id, which startForeground
        // needs to be nonzero.
        startForeground(R.drawable.ic_launcher , notification);
    }

    private void setRepeatUpdateClocks ( Context context ) {
        ClockUpdateService.setUpdate(context);
    }
}
