/*
 * Stand-in for the ad library: no ad service can be reached here, so setup shows no ad and leaves
 * the ad container empty.
 */
package org.dalritro.ad;

import android.app.Activity;

public class AdUtil {

    public static void setup(Activity activity, int containerId) {
    }
}
