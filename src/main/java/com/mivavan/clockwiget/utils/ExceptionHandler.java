/*
 * Logs any uncaught exception with the app's package name as tag, then passes it on to the default
 * handler that existed when this object was built, so the platform's normal crash handling still
 * runs.
 */
package com.mivavan.clockwiget.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler it replaced.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public ExceptionHandler(Context context, boolean showDialog) {
        mContext = context;
        // Read once here, so this object has to be built before it is installed as the default, or
        // it would capture itself or a later handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(mContext.getPackageName(), "uncaught exception in " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
