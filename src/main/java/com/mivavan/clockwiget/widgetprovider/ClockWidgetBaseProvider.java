package com.mivavan.clockwiget.widgetprovider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.service.ClockUpdateService;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Util;

import java.io.File;

/**
 * Shared provider: draws each stored clock on update, and on delete removes its image file and
 * stored data and lowers the weather and location counts.
 */
public class ClockWidgetBaseProvider extends AppWidgetProvider{
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// this method will be invoke when widget is added to launcher and every
		// update period
		if (appWidgetIds == null || appWidgetIds.length < 1) {
			return;
		}
		
		DataHelper dataHelper = DataHelper.getInstance(context);
		RemoteViews view;
		// Stays true unless some id has a stored clock with a non-zero widget id; only then is the
		// update service started.
		boolean destroyed = true;
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			ClockInfo clockInfo = dataHelper.getClockInfo(appWidgetIds[i]);

			// Ids with no stored clock are skipped and left undrawn.
			if (clockInfo != null && clockInfo.getAppWidgetId() != 0) {
				destroyed = false;
				view = Util.getClockView(context, clockInfo, true);
				
				// With no view from Util, show the saved bwclock_<id>.png if present, else the
				// clock's prototype image. For id 7 the file is bwclock_7.png.
				if (view == null) {
					view = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
					
					// set for currentTime clock
					File img = context.getFileStreamPath("bwclock_" + clockInfo.getAppWidgetId() + ".png");

					if (img.exists()) {
						view.setImageViewUri(R.id.ivClock, Uri.fromFile(img));
					} else {
						view.setImageViewResource(R.id.ivClock, clockInfo.getPrototypeId());
					}
				}
				
				appWidgetManager.updateAppWidget(clockInfo.getAppWidgetId(), view);
			}
		}
		
		if (!destroyed) {
			//some widget still alive
			ClockUpdateService.start(context);	
		}
	}

	@Override
	public void onEnabled(Context context) {
		// this method will be invoke when the first instance of widget is added
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		// this method will be invoke when the last instance of widget is
		// destroyed
		ClockUpdateService.stop(context);
		
		super.onDisabled(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// this method will be invoke when a instance of widget is destroyed
		
		if (appWidgetIds == null || appWidgetIds.length < 1) {
			return;
		}
		DataHelper dataHelper = DataHelper.getInstance(context);
		PreferenceCache pc = PreferenceCache.getInstance(context);
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			// The image is removed before the clock lookup, so it goes even for ids with no stored
			// clock.
			File img = context.getFileStreamPath("bwclock_" + appWidgetIds[i] + ".png");
			if (img.exists()) {
				img.delete();
			}
			
			ClockInfo clockInfo = dataHelper.getClockInfo(appWidgetIds[i]);
			if (clockInfo == null) {
				continue;
			}
			
			// Any type other than these four counted toward weather; undo that count, and the
			// location count too when the clock has no place.
			if (!(clockInfo instanceof AnalogClockInfo || clockInfo instanceof CustomAnalogClockInfo || clockInfo instanceof SimpleClockInfo || clockInfo instanceof CustomSimpleClockInfo)) {
				//clock requires weather
				pc.subMarkHaveWeather();
				// check if required location?
				if (clockInfo.getPlace() == null) {
					pc.subMarkNeedLocation();
				}
			}
			
			// Deleted only after its type and place were read for the counters above.
			dataHelper.deleteClockInfo(appWidgetIds[i]);
		}
		
		// if there are no more clocks -> stop service
		if (dataHelper.isEmpty()) {
			ClockUpdateService.stop(context);
		}
		
		// Location and weather updates stop once the counters say nothing needs them.
		if (!pc.needLocation()) {
			LocationService.stop(context);
		}
		
		if (!pc.haveWeather()) {
			WorkerService.cancelWeatherUpdate(context);
		}
		
		super.onDeleted(context, appWidgetIds);
	}
}
