/*
 * Opens the url held in the recommend_app_url string resource through Intents.openUrl, so it
 * always starts in a new task.
 */
package com.mivavan.common.recommedapps;

import android.content.Context;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Intents;

public class IntentUtil {

	/**
	 * Opens the maker's page in the store.
	 */
	public static void openStore(Context context) {
		Intents.openUrl(context, context.getString(R.string.recommend_app_url));
	}
}
