/*
 * Shows the launchable installed apps, plus a few built-in entries, in a list and returns the
 * tapped entry's package and class names to the caller as the activity result. onCreate loads the
 * app list on a background task, then binds it to AppAdapter and starts LoadAppIcon, which fills
 * in each entry's icon off the UI thread and refreshes the adapter after every one. Until its icon
 * arrives, a row shows the system default activity icon. Later steps use the pseudo-entries' name,
 * class and package strings to tell them apart from real apps.
 */
package com.mivavan.clockwiget.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.ArrayAdapter;
import com.mivavan.clockwiget.utils.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Needs the caller's intent to carry a boolean "need_weather" extra when the weather-site entry
 * should be left out. The result extras are "PACKAGE_NAME" and "ACTIVITY_NAME".
 */
public class SelectAppActivity extends SherlockActivity implements AdapterView.OnItemClickListener {
	private PackageManager mPm;
	private ListView mListView;
	private ArrayList<AppInfo> mData;
	private Drawable mDefaultIcon;
	private AppAdapter mAdapter;
	/**
	 * Stays false when getIntent() returns null. It is true when the intent has no "need_weather"
	 * extra.
	 */
	private boolean mNeedWeatherSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// progress spinner cannot be shown.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		LocaleUtil.setLocale(this);
		
		setContentView(R.layout.activity_select_app);
		setProgressBarIndeterminateVisibility(false);

		App.setupAds(this);

		Intent intent = getIntent();
		if (intent != null) {
			mNeedWeatherSite = intent.getBooleanExtra("need_weather", true);
		}

		// Used by AppAdapter for rows whose icon is still null.
		mDefaultIcon = getPackageManager().getDefaultActivityIcon();
		mPm = getPackageManager();

		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// Starts with mData still null, so the task returns at once.
		new LoadAppIcon(mData).execute();

		new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				setProgressBarIndeterminateVisibility(true);
			};

			@Override
			protected Void doInBackground(Void... params) {
				// Assigned on the worker thread and read in onPostExecute on the UI thread after
				// the task finishes.
				mData = loadLaunchableApps();
				return null;
			};

			protected void onPostExecute(Void result) {
				mAdapter = new AppAdapter(SelectAppActivity.this, mData);
				mListView.setAdapter(mAdapter);
				new LoadAppIcon(mData).execute();
			};
		}.execute();

	}

	/**
	 * Keeps only packages that have a launch intent, sorts them by label, then inserts fixed
	 * entries at the front. The resulting order is "do nothing" at 0, the widget editor at 1 and,
	 * when mNeedWeatherSite is set, the weather site at 2. For example, 40 launchable apps with
	 * the flag set give a list of 43.
	 */
	private ArrayList<AppInfo> loadLaunchableApps() {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		List<ApplicationInfo> ainfos = mPm.getInstalledApplications(0);

		if (ainfos != null) {
			AppInfo app;
			Intent intent;
			ComponentName cn;
			for (ApplicationInfo ainfo : ainfos) {
				intent = mPm.getLaunchIntentForPackage(ainfo.packageName);
				if (intent != null) {
					app = new AppInfo();
					app.mLaunchIntent = intent;
					cn = intent.getComponent();
					// A launch intent without a component leaves the class and package null.
					// LoadAppIcon then gives that app the launcher icon.
					if (cn != null) {
						app.mClassName = cn.getClassName();
						app.mPackageName = cn.getPackageName();
					}
					app.mName = ainfo.loadLabel(mPm);
					app.mInfo = ainfo;
					apps.add(app);
				}
			}
		}

		// Sorting happens before the pseudo-entries are inserted, so those entries stay at the top
		// whatever their labels.
		Collections.sort(apps, new AppInfoComparator());

		AppInfo info = new AppInfo();
		info.mName = getString(R.string.do_nothing);
		info.mClassName = getString(R.string.do_nothing);
		info.mPackageName = getString(R.string.do_nothing);
		
		apps.add(0, info);
		
		AppInfo editorInfo = new AppInfo();
		editorInfo.mName = getString(R.string.clock_widget_editor);
		// Empty class and package names mark the editor entry. LoadAppIcon gives it the launcher
		// icon, and the caller receives these empty strings.
		editorInfo.mClassName = "";
		editorInfo.mPackageName = "";
		apps.add(1, editorInfo);

		if (mNeedWeatherSite) {
			AppInfo weatherInfo = new AppInfo();
			weatherInfo.mName = getString(R.string.weather_site);
			weatherInfo.mClassName = getString(R.string.weather_site);
			weatherInfo.mPackageName = getString(R.string.weather_site);
			apps.add(2, weatherInfo);
		}

		
		return apps;
	}

	/**
	 * Walks the shared list in place and sets mIcon on each AppInfo. It must be given the list the
	 * adapter holds, because onProgressUpdate only notifies mAdapter.
	 */
	class LoadAppIcon extends AsyncTask<Void, Void, Void> {
		private ArrayList<AppInfo> mApps;

		public LoadAppIcon(ArrayList<AppInfo> apps) {
			mApps = apps;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The list is not loaded yet when started from onCreate
			if (mApps == null) {
				return null;
			}
			for (AppInfo app : mApps) {
				// Icon choice: an empty class name gets the launcher icon, a name equal to the
				// weather-site string gets the weather icon, and the "do nothing" package gets a
				// transparent image. Any other entry gets its own application icon, which needs a
				// non-null mInfo.
				if (!TextUtils.isEmpty(app.mClassName)) {
					if (app.mName.equals(getString(R.string.weather_site))) {
						app.mIcon = getResources().getDrawable(R.drawable.ic_weather_partly_cloud_no_edit);		
					} else if (!app.mPackageName.equals(getString(R.string.do_nothing))) {
						app.mIcon = app.mInfo.loadIcon(mPm);
					} else {
						app.mIcon = getResources().getDrawable(R.drawable.trans_small);
					}
				} else {
					app.mIcon = getResources().getDrawable(R.drawable.ic_launcher);
				}
				// Refreshes the list after every icon so rows update as icons load rather than all
				// at the end.
				publishProgress();
			}
			return null;
		}

		protected void onProgressUpdate(Void... values) {
			mAdapter.notifyDataSetChanged();
		};

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the spinner that the list-loading task showed in its onPreExecute.
			setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position != AdapterView.INVALID_POSITION) {
			// Pseudo-entries return their marker strings. For example, "do nothing" sends its
			// label string as both the package and the activity name.
			AppInfo appInfo = mAdapter.getItem(position);
			if (appInfo != null) {
				Intent data = new Intent();
				data.putExtra("PACKAGE_NAME", appInfo.mPackageName);
				data.putExtra("ACTIVITY_NAME", appInfo.mClassName);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	class AppAdapter extends ArrayAdapter<AppInfo> {

		public AppAdapter(Context context, ArrayList<AppInfo> objects) {
			super(context, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_select_app, null);
				holder = new ViewHolder();
				holder.mIconView = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.mNameView = (TextView) convertView.findViewById(R.id.text_name);
			} else {
				// A recycled row already carries its holder as a tag, so the child views are not
				// looked up again.
				holder = (ViewHolder) convertView.getTag();
			}

			convertView.setTag(holder);

			AppInfo app = getItem(position);
			if (app != null) {
				holder.mIconView.setImageDrawable(app.mIcon == null ? mDefaultIcon : app.mIcon);
				holder.mNameView.setText(app.mName);
			}

			return convertView;
		}

	}

	class ViewHolder {
		ImageView mIconView;
		TextView mNameView;
	}

	class AppInfo {
		CharSequence mName;
		Drawable mIcon;
		Intent mLaunchIntent;
		String mClassName;
		String mPackageName;
		ApplicationInfo mInfo;

	}

	/**
	 * Entries that are null or have a null name sort after all named entries. Named entries
	 * compare by label, ignoring case.
	 */
	class AppInfoComparator implements Comparator<AppInfo> {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {

			if (lhs == null || lhs.mName == null) {
				return 1;
			} else if (rhs == null || rhs.mName == null) {
				return -1;
			} else
				return lhs.mName.toString().compareToIgnoreCase(rhs.mName.toString());
		}
	}
}
