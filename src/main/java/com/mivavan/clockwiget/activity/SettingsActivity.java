/*
 * Shows the app's preference screen and reacts to a handful of its entries. Click entries open the
 * Facebook page, the help screen, the market page for this package, the website, or the
 * recommended apps list. Change entries reschedule weather updates or start location detection.
 * Both listeners are fields shared by several preferences and choose what to do by comparing the
 * preference key with string resources.
 */
package com.mivavan.clockwiget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Intents;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.common.recommedapps.RecommendApps;

public class SettingsActivity extends SherlockPreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        addPreferencesFromResource(R.xml.settings_layout);
        LocaleUtil.locale(this);
        // Each key used here must exist in settings_layout, since findPreference returns null for
        // a missing key and the chained setter would then throw.
        findPreference(getString(R.string.PREF_KEY_FB))
                .setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference(getString(R.string.PREF_KEY_HELP))
                .setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference(getString(R.string.PREF_KEY_MARKET))
                .setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference(getString(R.string.PREF_KEY_WEBSITE))
                .setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference(getString(R.string.PREF_KEY_OTHER_APPS))
                .setOnPreferenceClickListener(mOnPreferenceClickListener);

        findPreference(getString(R.string.PREF_KEY_WEATHER_UPDATE_TIME))
                .setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        findPreference(getString(R.string.PREF_KEY_WEATHER_PROVIDER))
                .setOnPreferenceChangeListener(mOnPreferenceChangeListener);
    }

    private Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.PREF_KEY_FB))) {
                Intents.openUrl(SettingsActivity.this,
                        getString(R.string.facebook_url));
            } else if (key.equals(getString(R.string.PREF_KEY_HELP))) {
                Intent intent = new Intent(SettingsActivity.this,
                        HelpActivity.class);
                startActivity(intent);
            } else if (key.equals(getString(R.string.PREF_KEY_MARKET))) {
                // The market link is built from a pattern resource formatted with this app's
                // package name.
                Intents.openUrl(
                        SettingsActivity.this,
                        getString(R.string.common_market_app_pattern,
                                getPackageName()));
            } else if (key.equals(getString(R.string.PREF_KEY_OTHER_APPS))) {
                RecommendApps.show(getApplicationContext(),
                        getString(R.string.recommend_app_url));
            } else if (key.equals(getString(R.string.PREF_KEY_WEBSITE))) {
                Intents.openUrl(SettingsActivity.this,
                        getString(R.string.website_url));
            }
            // Returning true marks the click as handled for every key, including keys that match
            // none of the branches.
            return true;
        }
    };

    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.PREF_KEY_WEATHER_UPDATE_TIME))) {
                // Updates are rescheduled only when weather is in use, and the existing schedule
                // is cancelled before a new one is started.
                if (PreferenceCache.getInstance(getApplicationContext())
                        .haveWeather()) {
                    WorkerService.cancelWeatherUpdate(getApplicationContext());
                    WorkerService.startWeatherUpdate(getApplicationContext());
                }
            } else if (key.equals(getString(R.string.PREF_KEY_WEATHER_PROVIDER))) {
                String value = (String) newValue;
                // Location detection starts only when the provider is switched to yahoo; any other
                // value triggers nothing here.
                if ("yahoo".equals(value)) {
                    LocationService.startDetectLocation(getApplicationContext());
                }
            }
            // Returning true lets the new value be saved for every key.
            return true;
        }
    };
}
