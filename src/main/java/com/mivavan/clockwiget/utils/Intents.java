/*
 * Starts view activities for urls. openUrl sends ACTION_VIEW flagged as a new task, and the store
 * helper fills the package name into a string-resource pattern before handing the url to openUrl.
 */
package com.mivavan.clockwiget.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivavan.clockwiget.R;

public class Intents {

    /**
     * Opens the url in a new task, so a service or the application context may call it too.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMarketAppActivity(Context context, String packageName) {
        openUrl(context, context.getString(R.string.common_market_app_pattern, packageName));
    }
}
