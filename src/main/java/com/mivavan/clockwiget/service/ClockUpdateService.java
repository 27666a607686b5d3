package com.mivavan.clockwiget.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mivavan.clockwiget.model.ClockInfo;

public class ClockUpdateService extends Service {

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }

    public static void setUpdate(Context context) {
    }

    public static void addClockInfo(Context context, ClockInfo info) {
    }

    public static PendingIntent getPendingIntent(Context context) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
