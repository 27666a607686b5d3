/*
 * Stand-in for the other store's licence checker: a licence server that always refuses, so every
 * check ends in licenseCheckedAsInvalid, answered from a worker thread as the real one answers.
 */
package com.samsung.zirconia.lib;

import android.content.Context;

import com.samsung.zirconia.LicenseCheckListener;

public class LicenseChecker {

    public static void checkLicense(Context context, final LicenseCheckListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.licenseCheckedAsInvalid();
            }
        }).start();
    }
}
