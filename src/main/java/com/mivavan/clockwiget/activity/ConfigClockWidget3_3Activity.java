/*
 * Configures the base widget screen after its onCreate with the 4_3 clock list, scaled to 0.8,
 * defaulting to the first entry.
 */
package com.mivavan.clockwiget.activity;

import android.os.Bundle;

public class ConfigClockWidget3_3Activity extends ConfigClockWidgetBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mData = mAppCache.getClockInfos4_3();
		mNeedScale = true;
		mSize = 0.8f;
		if (mChosenClock == null) {
			mChosenClock = mData.get(0);
		}
		setupView();
	}
}
