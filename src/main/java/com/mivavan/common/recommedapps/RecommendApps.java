/*
 * Both entry points go straight to Intents.openUrl. The back-key variant takes an Activity only as
 * the context to start from and does nothing else, so finishing the screen is left to its caller.
 */
package com.mivavan.common.recommedapps;

import android.app.Activity;
import android.content.Context;

import com.mivavan.clockwiget.utils.Intents;

/**
 * The recommended apps live on a page of their own, opened at the url given.
 */
public class RecommendApps {

	public static void show(Context context, String url) {
		Intents.openUrl(context, url);
	}

	/**
	 * Called when back leaves the main screen of the free build.
	 */
	public static void showBackKeyPressed(Activity activity, String url) {
		show(activity, url);
	}
}
