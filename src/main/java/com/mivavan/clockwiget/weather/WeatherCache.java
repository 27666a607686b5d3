/*
 * Process-wide in-memory cache of WeatherInfo, keyed by a place's WOEID, or by its centroid string
 * when it has none. The map is loaded from the database on first use, and every update is also
 * written back to it. A lookup fetches live data for a place that is not cached. For an entry
 * older than two minutes it asks the worker service to refresh and still returns the old value.
 */
package com.mivavan.clockwiget.weather;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherCache {
    private HashMap<String, WeatherInfo> mCache;
    private static WeatherCache mInstance = null;
    private static Object syncLock = new Object();
    private DataHelper mHelper;
    private Context mContext;

    /**
     * Double-checked creation takes the lock only while no instance exists, and the context given
     * by the first caller is kept for the life of the cache.
     */
    public static WeatherCache getInstance(Context context) {
        if (mInstance == null) {
            synchronized (syncLock) {
                if (mInstance == null) {
                    mInstance = new WeatherCache(context);
                }
            }
        }
        return mInstance;
    }

    protected WeatherCache(Context context) {
        mCache = new HashMap<String, WeatherInfo>();
        mContext = context;
        mHelper = DataHelper.getInstance(mContext);
        ArrayList<WeatherInfo> list = mHelper.getAllWeatherInfos();
        for (WeatherInfo info : list) {
            // Stored rows are keyed by WOEID when one is present, otherwise by location string;
            // rows with neither are not loaded.
            if (!TextUtils.isEmpty(info.getWOEID())) {
                mCache.put(info.getWOEID(), info);
            } else if (!TextUtils.isEmpty(info.getLocationStr())) {
                mCache.put(info.getLocationStr(), info);
            }
        }
    }

    /**
     * The timestamp lets getWeatherInfo judge the entry's age. A null info still goes into the map
     * and to the helper.
     */
    public void updateWeatherInfo(Place p, WeatherInfo info) {
        if (info != null) {
            info.setUpdateTime(System.currentTimeMillis());
        }
        if (!TextUtils.isEmpty(p.getWOEID())) {
            mCache.put(p.getWOEID(), info);
        } else {
            mCache.put(p.getCentroidString(), info);
        }
        mHelper.insertOrUpdateWeatherInfo(p, info);
    }

    public WeatherInfo getWeatherInfo(Place p) {
        synchronized (mCache) {
            // Looks up the WOEID key first and then the centroid string, the same keys
            // updateWeatherInfo stores under.
            WeatherInfo winfo = mCache.get(p.getWOEID());
            if (winfo == null) {
                winfo = mCache.get(p.getCentroidString());
            }
            if (winfo == null) {
                // The fetch runs while the cache lock is held, so other lookups wait until it
                // finishes.
                winfo = WeatherUtils.getWeatherInfo(mContext, p,
                        PreferenceCache.getInstance(mContext).getWeatherProvider());
                if (winfo != null) {
                    updateWeatherInfo(p, winfo);
                }
            } else if (System.currentTimeMillis() - winfo.getUpdateTime() > 2 * DateUtils.MINUTE_IN_MILLIS) {
                // refresh when the cached info is older than 2 minutes
                WorkerService.updateWeather(mContext);
            }

            return winfo;
        }
    }
}
