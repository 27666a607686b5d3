/*
 * Shows a toast built from a string resource at the given gravity, with zero x and y offsets, for
 * the given duration.
 */
package com.mivavan.clockwiget.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int resId, int gravity, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
