/*
 * Stand-in for the Play licensing library's checker: a licence server that always refuses.
 * checkAccess answers dontAllow on the main thread, as the real checker answers on its handler.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Ignores its arguments, while the library's constructor decodes the key and rejects an
     * invalid one.
     */
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        });
    }

    public synchronized void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
