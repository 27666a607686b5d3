/*
 * Configures the base widget screen after its onCreate with the 4_1 clock list, defaulting to its
 * first entry.
 */
package com.mivavan.clockwiget.activity;

import android.os.Bundle;

public class ConfigClockWidget4_1Activity extends
		ConfigClockWidgetBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = mAppCache.getClockInfos4_1();
		if (mChosenClock == null) {
			mChosenClock = mData.get(0);
		}
		setupView();
	}

}
