/*
 * Both locale calls do nothing, so resources stay in the system locale whenever callers invoke
 * them.
 */
package com.mivavan.clockwiget.utils;

import android.content.Context;

/**
 * The app has no language setting of its own, so both keep the phone's locale.
 */
public class LocaleUtil {

    public static void setLocale(Context context) {
    }

    public static void locale(Context context) {
    }
}
