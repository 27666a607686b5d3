/*
 * Application subclass that installs an uncaught exception handler and starts ClockUpdateService
 * when the process starts. Its static helpers read boolean resources to decide on ads and the pro
 * build, and hold a location-provider prompt flag.
 */
package com.mivavan.clockwiget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.mivavan.clockwiget.service.ClockUpdateService;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.ExceptionHandler;

import org.dalritro.ad.AdUtil;

public class App extends Application {

	/**
	 * Static, so it lives only as long as the process and is false again after a restart.
	 */
	private static boolean mAskLocationProvider = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this,
				false));
		
		ClockUpdateService.start(getApplicationContext());
	}

	public static final void setupAds(Activity c) {
		if (c.getResources().getBoolean(R.bool.has_ads)) {
			// Ads are set up only when has_ads is true and the cached preferences do not report
			// version 1 or older.
			if (!PreferenceCache.getInstance(c).isVersion1OrOlder()) {
				AdUtil.setup(c, R.id.ad_container);
			}
		}
	}
	
	public static final boolean isProVersion(Context context) {
		return context.getResources().getBoolean(R.bool.pro_version);
	}

	public static boolean hasAskLocationProvider() {
		return mAskLocationProvider;
	}

	public static void setAskLocationProvider(boolean mAskLocationProvider) {
		App.mAskLocationProvider = mAskLocationProvider;
	}
}
