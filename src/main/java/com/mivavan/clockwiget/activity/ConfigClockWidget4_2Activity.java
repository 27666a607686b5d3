/*
 * Configures the base widget screen after its onCreate with the 4_2 clock list, defaulting to its
 * first entry.
 */
package com.mivavan.clockwiget.activity;

import android.os.Bundle;

public class ConfigClockWidget4_2Activity extends
		ConfigClockWidgetBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = mAppCache.getClockInfos4_2(false);
		if (mChosenClock == null) {
			mChosenClock = mData.get(0);
		}
		setupView();
	}

}
