package com.mivavan.clockwiget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LocationService extends Service {

    public static void detectLocation(Context context) {
    }

    public static void startDetectLocation(Context context) {
    }

    public static void stop(Context context) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
