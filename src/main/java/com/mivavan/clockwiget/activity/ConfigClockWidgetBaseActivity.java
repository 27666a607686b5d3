/*
 * Configures a clock widget: the activity reads the widget id, a type code and an optional
 * clock_info parcelable from the launch intent (or from saved state), lets the user page through
 * clock previews, and writes the chosen clock to the widget. Chosen places, time zone, launch
 * target and widget id live in protected fields. onActivityResult updates those fields from picker
 * and editor activities and pushes them into the ClockAdapter preview. Pressing Done runs onDone,
 * which may show a pro dialog or a location confirm dialog. It then runs done(), which copies the
 * fields into mChosenClock, calls updateAppWidget, sets the result for the type code and finishes.
 * setupView must run after mData is filled and mChosenClock is set, because the pager, indicator
 * and adapter it builds are used by every click, result and lifecycle handler.
 */
package com.mivavan.clockwiget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.ClockAdapter;
import com.mivavan.clockwiget.dialog.AdvancedDialog;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Analog;
import com.mivavan.clockwiget.dialog.AdvancedDialog4CustomAnalog;
import com.mivavan.clockwiget.dialog.AdvancedDialog4CustomSimple;
import com.mivavan.clockwiget.dialog.AdvancedDialog4CustomTypo;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Digital;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Dual;
import com.mivavan.clockwiget.dialog.AdvancedDialog4Simple;
import com.mivavan.clockwiget.dialog.GoProDialog;
import com.mivavan.clockwiget.dialog.LocationConfirmDialog;
import com.mivavan.clockwiget.model.AnalogClockInfo;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.DualClockInfo;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.model.UTimeZone;
import com.mivavan.clockwiget.service.ClockUpdateService;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.service.WorkerService;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.storage.DataHelper;
import com.mivavan.clockwiget.storage.PreferenceCache;
import com.mivavan.clockwiget.utils.Intents;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.view.NewButton;
import com.mivavan.clockwiget.view.NumberFlowIndicator;
import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.recommedapps.IntentUtil;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.lib.LicenseChecker;

import java.util.ArrayList;

/**
 * Base activity for widget configuration; it listens for its own button clicks and for pager page
 * changes.
 */
public class ConfigClockWidgetBaseActivity extends SherlockActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Public key handed to the Market licensing check in checkLicensePlay, together with SALT.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Ids passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_GOPRO = 100;
    private static final int DIALOG_LOCATION_SETTINGS = 101;

    /**
     * Salt passed with BASE64_PUBLIC_KEY to MarketLicensingWrapper.doCheck.
     */
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Comes from the launch extra or from clock_info, and is written into mChosenClock by done()
     * and onSaveInstanceState.
     */
    protected int mAppWidgetId;
    /**
     * Type code from the "TYPE" extra, default 1; done() branches on the values 1, 11 and 111.
     */
    protected int mType;
    /**
     * The clock being configured: taken from clock_info at start, then replaced by the adapter's
     * current page in onDone, onAdvance and the editor buttons.
     */
    protected ClockInfo mChosenClock;
    protected Place mChosenPlace;
    /**
     * Places for the two halves of a dual clock; a null half makes useCurrentPlace return true.
     */
    protected Place mDualChosenPlace1, mDualChosenPlace2;
    protected UTimeZone mChosenTimeZone;
    protected AppCache mAppCache;
    protected View mImageButtonAndvance, mImageButtonDone;
    protected ViewPager mViewFlow;
    /**
     * Clock list backing the pager; setupView moves the chosen clock to index 0 before building
     * the adapter.
     */
    protected ArrayList<ClockInfo> mData = new ArrayList<ClockInfo>();
    protected ClockAdapter mClockAdapter;
    protected boolean mNeedScale = false;
    /**
     * Size factor given to the adapter and stamped onto the clock in updateAppWidget.
     */
    protected float mSize = 1.0f;
    private NumberFlowIndicator mIndicator;
    /**
     * Index of the page on screen, kept by onPageSelected and read when Done, Edit or an editor
     * result needs the current clock.
     */
    protected int mCurPage = 0;
    /**
     * Rebuilt on each onAdvance; every picker button dismisses it before starting its activity.
     */
    protected Dialog mAdvancedDialog;
    /**
     * Created lazily on the first onDone that needs a location and reused afterwards.
     */
    protected LocationConfirmDialog mConfirmDialog;
    /**
     * Unregistered in onDestroy only when non-null.
     */
    protected BroadcastReceiver mReceiver;

    protected AppWidgetManager mAppWidgetManager;

    protected DataHelper mHelper;

    /**
     * Launch target stored with the clock; empty unless clock_info or request 82 supplies one.
     */
    protected String mPackageName = "";
    protected String mActivityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleUtil.setLocale(this);

        setContentView(R.layout.widget_config_layout);

        App.setupAds(this);
        mAppCache = AppCache.getInstance(getApplicationContext());
        mHelper = DataHelper.getInstance(getApplicationContext());

        // A null bundle means a fresh launch read from the intent; otherwise the state saved by
        // onSaveInstanceState is restored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras == null) {
                finish();
            }
            // A missing "TYPE" extra falls back to 1.
            mType = intent.getIntExtra("TYPE", 1);

            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An invalid widget id ends the activity only for type 1; other types can continue,
            // and clock_info may supply the id just below.
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID && mType == 1) {
                finish();
            }

            // When clock_info is present, its widget id, launch target and places override the
            // values read above.
            ClockInfo clockInfo = intent.getParcelableExtra("clock_info");
            if (clockInfo != null) {
                mChosenClock = clockInfo;
                mAppWidgetId = clockInfo.getAppWidgetId();
                mPackageName = clockInfo.getPackageName();
                mActivityName = clockInfo.getActivityName();
                // A dual clock keeps one place per inner clock and its time zone is not read;
                // other clocks keep a single place and a time zone.
                if (clockInfo instanceof DualClockInfo) {
                    mDualChosenPlace1 = ((DualClockInfo) clockInfo).getClockInfo1().getPlace();
                    mDualChosenPlace2 = ((DualClockInfo) clockInfo).getClockInfo2().getPlace();
                } else {
                    mChosenPlace = clockInfo.getPlace();
                    mChosenTimeZone = clockInfo.getTimeZone();
                }
            }
        } else {
            // Restored state stores only the type and clock_info; every other field is rebuilt
            // from that clock, exactly as on a fresh launch.
            mType = savedInstanceState.getInt("TYPE", 1);
            ClockInfo clockInfo = savedInstanceState.getParcelable("clock_info");
            if (clockInfo != null) {
                mChosenClock = clockInfo;
                mAppWidgetId = clockInfo.getAppWidgetId();
                mPackageName = clockInfo.getPackageName();
                mActivityName = clockInfo.getActivityName();
                if (clockInfo instanceof DualClockInfo) {
                    mDualChosenPlace1 = ((DualClockInfo) clockInfo).getClockInfo1().getPlace();
                    mDualChosenPlace2 = ((DualClockInfo) clockInfo).getClockInfo2().getPlace();
                } else {
                    mChosenPlace = clockInfo.getPlace();
                    mChosenTimeZone = clockInfo.getTimeZone();
                }
            }
        }
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        // These run on each creation: the license check, the one-time install and GMT bookkeeping,
        // and the display metrics cache.
        checkLicense();
        firstRun();
        defineDensity();
    }

    @Override
    protected void onResume() {
        // Location detection is requested on every resume, before the superclass call; the method
        // itself throttles to once every two hours.
        requestDetectCurrentLocation();
        super.onResume();
    }

    /**
     * Picks the license check from a build resource; a store value other than "0" or "2" performs
     * no check.
     */
    protected void checkLicense() {
        String store = getString(R.string.mivavan_store_source);
        if ("0".equals(store)) {// play store
            checkLicensePlay();
        } else if ("2".equals(store)) {// sam store
            checkLicenseSam();
        }
    }

    /**
     * Records the install time only once; onCreateOptionsMenu uses it to decide when to show the
     * rate item.
     */
    protected void firstRun() {
        if (mHelper.getInstallTime() == -1) {
            mHelper.insertInstallTime();
        }
        // The config mark is written before the GMT request starts, so later launches find it and
        // do not start the request again.
        if (!mHelper.isThisConfigExist("request_gmt")) {
            mHelper.markRequestUpdateGMT();
            WorkerService.startGMTRequest(getApplicationContext());
        }
    }

    /**
     * A negative cached density counts as not yet measured, so the display is measured once and
     * the density and screen size are cached together.
     */
    protected void defineDensity() {
        if (mAppCache.getDensity() < 0) {
            DisplayMetrics met = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(met);
            mAppCache.setDensity(met.densityDpi);
            mAppCache.setScreenWidth(met.widthPixels);
            mAppCache.setScreenHeight(met.heightPixels);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves every field and the
        // preview unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
            case 76: // time zone picked
                mChosenTimeZone = data.getParcelableExtra("timezone");
                // Updates the preview only; the time zone reaches the clock when done() runs.
                mClockAdapter.setTimeZone(mChosenTimeZone);
                break;
            case 75: // location picked
                mChosenPlace = data.getParcelableExtra("location");
                // Places not yet in the AppCache are added to it, so a picked place is remembered.
                if (mAppCache.isNewPlace(mChosenPlace)) {
                    mAppCache.addPlace(mChosenPlace);
                }
                mClockAdapter.setLocation(mChosenPlace);
                break;
            case 74: // dual locations picked
                mDualChosenPlace1 = data.getParcelableExtra("location_one");
                if (mAppCache.isNewPlace(mDualChosenPlace1)) {
                    mAppCache.addPlace(mDualChosenPlace1);
                }
                mDualChosenPlace2 = data.getParcelableExtra("location_two");
                if (mAppCache.isNewPlace(mDualChosenPlace2)) {
                    mAppCache.addPlace(mDualChosenPlace2);
                }
                mClockAdapter.setDualLocations(mDualChosenPlace1, mDualChosenPlace2);
                break;
            case 77: // colors or format edited
            case 78:
            case 79:
                ClockInfo clockInfo = data.getParcelableExtra("clock_info");
                // Hands the edited clock back to the adapter at the current page index, so the
                // preview shows the new colors or format.
                mClockAdapter.add(mCurPage, clockInfo);
                break;
            case 80: // location picked from the confirm dialog
                mChosenPlace = data.getParcelableExtra("location");
                // Requests 80 and 81 start from the confirm dialog's Yes button, so the picked
                // place or places go straight into done(). Unlike requests 74 and 75, these places
                // are not added to the AppCache.
                done();
                break;
            case 81: // dual locations picked from the confirm dialog
                mDualChosenPlace1 = data.getParcelableExtra("location_one");
                mDualChosenPlace2 = data.getParcelableExtra("location_two");
                done();
                break;
            case 82: // app to launch picked
                // The launch target is only stored here; it reaches the clock through done() or
                // onSaveInstanceState.
                mPackageName = data.getStringExtra("PACKAGE_NAME");
                mActivityName = data.getStringExtra("ACTIVITY_NAME");
                break;
            }
        }
    }

    /**
     * Market licensing runs only for the pro build; the callback handles the outcome.
     */
    private void checkLicensePlay() {
        if (App.isProVersion(this)) {
            MarketLicensingWrapper.getInstance(this).doCheck(BASE64_PUBLIC_KEY, SALT,
                    new DefaultLicenseCheckerCallback(this));
        }
    }

    /**
     * Created when the activity is constructed, so posted runnables run on the thread that built
     * the activity rather than on the licensing listener's thread.
     */
    Handler handler = new Handler();

    /**
     * A valid result resets the stored counter to 0. Each invalid result raises the counter and
     * shows a toast.
     */
    private void checkLicenseSam() {
        LicenseChecker.checkLicense(this, new LicenseCheckListener() {
            @Override
            public void licenseCheckedAsValid() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("Zirconia", "License is valid");
                        MCIntegerPreference pre = new MCIntegerPreference(getApplicationContext(), "Zirconia_counter");
                        pre.setValue(0);
                    }
                });
            }

            @Override
            public void licenseCheckedAsInvalid() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("Zirconia", "License is invalid");
                        MCIntegerPreference pre = new MCIntegerPreference(getApplicationContext(), "Zirconia_counter");
                        int count = pre.getValue(0);
                        // The activity finishes once the counter exceeds 5. Starting from 0,
                        // invalid results six to one raise it up to 6, and the seventh sees 6 > 5
                        // and finishes without incrementing, still showing the toast.
                        if (count > 5) {
                            finish();
                        } else {
                            pre.setValue(count + 1);
                        }
                        Toast.makeText(getApplicationContext(), "License is invalid", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The type is saved separately because clock_info does not carry it.
        outState.putInt("TYPE", mType);

        // Writes the pending id, launcher target and places back into mChosenClock, so onCreate
        // can rebuild the same fields from the single "clock_info" parcelable. mChosenClock must
        // be non-null here. A clock that uses a time zone keeps mChosenTimeZone, as in done().
        mChosenClock.setAppWidgetId(mAppWidgetId);
        mChosenClock.setPackageName(mPackageName);
        mChosenClock.setActivityName(mActivityName);

        if (mChosenClock instanceof DualClockInfo) {
            ((DualClockInfo) mChosenClock).getClockInfo1().setPlace(mDualChosenPlace1);
            ((DualClockInfo) mChosenClock).getClockInfo2().setPlace(mDualChosenPlace2);
        } else {
            // The place is always written back, and the time zone only for time-zone clocks, so
            // both survive a restore.
            mChosenClock.setPlace(mChosenPlace);
            if (Util.isUsingTimeZone(mChosenClock)) {
                mChosenClock.setTimeZone(mChosenTimeZone);
            }
        }
        outState.putParcelable("clock_info", mChosenClock);
    }

    @Override
    protected void onDestroy() {
        // Assumes setupView has created the adapter; the adapter is released before the superclass
        // call.
        mClockAdapter.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mClockAdapter.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built once per id by the framework's managed dialogs; unknown ids go to the superclass.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_GOPRO:
            dialog = new GoProDialog(this, this);
            break;

        case DIALOG_LOCATION_SETTINGS:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.location_setting_title).setMessage(R.string.location_setting_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the system location settings so the user can turn on a
                            // location provider.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the action buttons and from the dialogs, which receive this
        // activity as their listener.
        final int id = v.getId();
        if (id == R.id.btAdvanced) {
            onAdvance();
        } else if (id == R.id.btDone) {
            onDone();
        } else if (id == R.id.btYes) {
            // Yes on the confirm dialog opens a location picker with the current choices. Request
            // code 81 (dual) or 80 (single) makes the result go straight into done().
            if (mChosenClock instanceof DualClockInfo) {
                Intent intent = new Intent(getApplicationContext(), SelectDualLocationActivity.class);
                intent.putExtra("location_one", mDualChosenPlace1);
                intent.putExtra("location_two", mDualChosenPlace2);
                startActivityForResult(intent, 81);
            } else if (mChosenClock instanceof AnalogClockInfo) {

            } else {
                Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
                intent.putExtra("location", mChosenPlace);
                startActivityForResult(intent, 80);
            }
            mConfirmDialog.dismiss();
        } else if (id == R.id.btNo) {
            // No finishes with the current choices; a null place is left as is, and done() stores
            // it.
            mConfirmDialog.dismiss();
            done();
        } else if (id == R.id.btChooseLocation) {
            // Request 75 only updates the preview; done() is not called from this path.
            Intent intent = new Intent(getApplicationContext(), SelectLocationActivity.class);
            intent.putExtra("location", mChosenPlace);
            startActivityForResult(intent, 75);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChooseAnalogTZ || id == R.id.btChooseSimpleTZ) {
            Intent intent = new Intent(getApplicationContext(), SelectTimeZoneActivity.class);
            intent.putExtra("timezone", mChosenTimeZone);
            startActivityForResult(intent, 76);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChooseDualLocation) {
            Intent intent = new Intent(getApplicationContext(), SelectDualLocationActivity.class);
            intent.putExtra("location_one", mDualChosenPlace1);
            intent.putExtra("location_two", mDualChosenPlace2);
            startActivityForResult(intent, 74);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChangeCAnalogColor) {
            Intent intent = new Intent(getApplicationContext(), EditCustomAnalogActivity.class);
            // mChosenClock is refreshed from the current page first, so the editor receives the
            // clock on screen. Custom analog and custom simple use code 77, custom typo uses 78
            // and digital uses 79, and all three results are handled alike.
            mChosenClock = mClockAdapter.getClockInfo(mCurPage);
            intent.putExtra("clock_info", mChosenClock);
            startActivityForResult(intent, 77);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChangeSimpleColor) {
            Intent intent = new Intent(getApplicationContext(), EditCustomSimpleActivity.class);
            mChosenClock = mClockAdapter.getClockInfo(mCurPage);
            intent.putExtra("clock_info", mChosenClock);
            startActivityForResult(intent, 77);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChangeCTypoColor) {
            Intent intent = new Intent(getApplicationContext(), EditCustomTypoActivity.class);
            mChosenClock = mClockAdapter.getClockInfo(mCurPage);
            intent.putExtra("clock_info", mChosenClock);
            startActivityForResult(intent, 78);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btChangeDigitalFormat) {
            Intent intent = new Intent(getApplicationContext(), EditDigitalActivity.class);
            mChosenClock = mClockAdapter.getClockInfo(mCurPage);
            intent.putExtra("clock_info", mChosenClock);
            startActivityForResult(intent, 79);
            mAdvancedDialog.dismiss();
        } else if (id == R.id.btGoPro) {
            Intents.startMarketAppActivity(this, getString(R.string.pro_pkg));
        } else if (id == R.id.btChooseApp) {
            Intent intent = new Intent(this, SelectAppActivity.class);
            // Weather is not needed for analog, custom analog, simple or custom simple clocks; the
            // picker receives this flag as "need_weather".
            boolean need = !(mChosenClock instanceof AnalogClockInfo) && !(mChosenClock instanceof CustomAnalogClockInfo)
                    && !(mChosenClock instanceof SimpleClockInfo)
                    && !(mChosenClock instanceof CustomSimpleClockInfo);
            intent.putExtra("need_weather", need);
            startActivityForResult(intent, 82);
            mAdvancedDialog.dismiss();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.menu_config_clock_widget, menu);
        // The rate item appears only once an install time is recorded (not -1) and more than three
        // days have passed since it.
        if (mHelper.getInstallTime() > -1L && System.currentTimeMillis() - mHelper.getInstallTime() > 3 * DateUtils.DAY_IN_MILLIS) {
            menu.findItem(R.id.action_rate).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item opens a URL, the store or the settings; the superclass result is returned in
        // every case.
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            Intents.openUrl(this, getString(R.string.common_market_app_pattern, getPackageName()));
        } else if (id == R.id.action_fatebook) {
            Intents.openUrl(this, getString(R.string.facebook_url));
        } else if (id == R.id.action_other_apps) {
            IntentUtil.openStore(this);
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires mData filled and mChosenClock non-null. The indicator count is taken before the
     * reorder, which keeps the list size unchanged.
     */
    protected void setupView() {
        mImageButtonAndvance = findViewById(R.id.btAdvanced);
        mImageButtonAndvance.setOnClickListener(this);

        if (mImageButtonAndvance instanceof NewButton) {
            NewButton.NAction action = new NewButton.NAction() {

                @Override
                public void perform() {
                    onAdvance();
                }

                @Override
                public int getTextString() {
                    return R.string.edit;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_edit;
                }
            };
            ((NewButton) mImageButtonAndvance).setAction(action);
        }

        mImageButtonDone = findViewById(R.id.btDone);
        mImageButtonDone.setOnClickListener(this);
        if (mImageButtonDone instanceof NewButton) {
            NewButton.NAction action = new NewButton.NAction() {

                @Override
                public void perform() {
                    onDone();
                }

                @Override
                public int getTextString() {
                    return R.string.done;
                }

                @Override
                public int getDrawable() {
                    return R.drawable.ic_done;
                }
            };
            ((NewButton) mImageButtonDone).setAction(action);
        }
        mViewFlow = (ViewPager) findViewById(R.id.viewflow);
        mIndicator = (NumberFlowIndicator) findViewById(R.id.cfiClocks);

        mIndicator.setCount(mData.size());
        mIndicator.setCurrentPosition(0);

        // Moves the chosen clock to the front so the pager opens on it. It puts the mChosenClock
        // instance in place of the list entry with the same clock id, which keeps restored
        // settings. Example: ids [3, 5, 7] with chosen id 5 become [chosen, 3, 7]. If no id
        // matches, the list is unchanged.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getClockId() == mChosenClock.getClockId()) {
                mData.remove(i);
                mData.add(0, mChosenClock);
                break;
            }
        }

        mClockAdapter = new ClockAdapter(getApplicationContext(), mData, this, mSize);
        mViewFlow.setAdapter(mClockAdapter);
        mViewFlow.setOnPageChangeListener(this);

        // The adapter gets all current selections at once; each clock type picks whichever
        // applies.
        mClockAdapter.setLocation(mChosenPlace);
        mClockAdapter.setTimeZone(mChosenTimeZone);
        mClockAdapter.setDualLocations(mDualChosenPlace1, mDualChosenPlace2);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Keeps mCurPage in step with the pager so later clicks and results target the visible
        // clock.
        mCurPage = pos;
        mIndicator.setCurrentPosition(pos);
    }

    /**
     * Non-pro builds are stopped by the pro dialog when the current page is a pro clock. Otherwise
     * a location prompt is needed only when a required place is missing and the AppCache has no
     * current place either. Example: a single non-time-zone clock with mChosenPlace null and no
     * cached current place shows the confirm dialog; with a cached place it goes straight to
     * done().
     */
    private void onDone() {
        mChosenClock = mClockAdapter.getClockInfo(mCurPage);
        if (!App.isProVersion(this) && mChosenClock.isProVersion()) {
            showDialog(DIALOG_GOPRO);
        } else {
            boolean needLocation = false;
            if (mChosenClock instanceof DualClockInfo) {
                if (mDualChosenPlace1 == null || mDualChosenPlace2 == null) {
                    if (AppCache.getInstance(getApplicationContext()).getCurPlace() == null) {
                        needLocation = true;
                    }
                }
            } else {
                if (!Util.isUsingTimeZone(mChosenClock) && mChosenPlace == null) {
                    if (AppCache.getInstance(getApplicationContext()).getCurPlace() == null) {
                        needLocation = true;
                    }
                }
            }
            if (needLocation) {
                if (mConfirmDialog == null) {
                    mConfirmDialog = new LocationConfirmDialog(this, this);
                }
                mConfirmDialog.setCanceledOnTouchOutside(true);
                mConfirmDialog.show();
            } else {
                done();
            }
        }
    }

    /**
     * Uses the same pro gate as onDone, then opens the dialog for the clock's type. The instanceof
     * checks run in order and the first match wins, so a type that extends one tested earlier
     * would get the earlier dialog. Unmatched types fall back to AdvancedDialog.
     */
    private void onAdvance() {
        mChosenClock = mClockAdapter.getClockInfo(mCurPage);
        if (!App.isProVersion(this) && mChosenClock.isProVersion()) {
            showDialog(DIALOG_GOPRO);
        } else {
            if (mChosenClock instanceof CustomAnalogClockInfo) {
                mAdvancedDialog = new AdvancedDialog4CustomAnalog(this, this);
            } else if (mChosenClock instanceof CustomTypoClockInfo) {
                mAdvancedDialog = new AdvancedDialog4CustomTypo(this, this);
            } else if (mChosenClock instanceof DigitalClockInfo) {
                mAdvancedDialog = new AdvancedDialog4Digital(this, this);
            } else if (mChosenClock instanceof AnalogClockInfo) {
                mAdvancedDialog = new AdvancedDialog4Analog(this, this);
            } else if (mChosenClock instanceof DualClockInfo) {
                mAdvancedDialog = new AdvancedDialog4Dual(this, this);
            } else if (mChosenClock instanceof SimpleClockInfo) {
                mAdvancedDialog = new AdvancedDialog4Simple(this, this);
            } else if (mChosenClock instanceof CustomSimpleClockInfo) {
                mAdvancedDialog = new AdvancedDialog4CustomSimple(this, this);
            } else {
                mAdvancedDialog = new AdvancedDialog(this, this);
            }
            mAdvancedDialog.setCanceledOnTouchOutside(true);
            mAdvancedDialog.show();
        }
    }

    /**
     * When a location provider is enabled, detection starts. When none is, the settings dialog is
     * shown, at most once while the App flag stays set.
     */
    protected void requestDetectCurrentLocation() {
        // detect again when no place was stored or the stored one is older than two hours
        if (mHelper.getInsertCurPlaceTime() == -1 || System.currentTimeMillis() - mHelper.getInsertCurPlaceTime() > 2 * DateUtils.HOUR_IN_MILLIS) {
            if (Util.isGpsLocationEnabled(this) || Util.isNetworkLocationEnabled(this)) {
                LocationService.detectLocation(getApplicationContext());
            } else {
                if (!App.hasAskLocationProvider()) {
                    App.setAskLocationProvider(true);
                    showDialog(DIALOG_LOCATION_SETTINGS);
                }
            }
        }
    }

    /**
     * Renders the widget with the alternative view when the main view is null, then saves the
     * clock. The update schedule is started only when the helper is empty, that is before the
     * first clock is stored.
     */
    protected void updateAppWidget() {
        mChosenClock.setSizeFactor(mSize);
        RemoteViews remoteViews = Util.getClockView(getApplicationContext(), mChosenClock, false);
        if (remoteViews == null) {
            remoteViews = Util.getAlternativeClockView(getApplicationContext(), mChosenClock);
        }
        mAppWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);
        if (mHelper.isEmpty()) {
            ClockUpdateService.setUpdate(getApplicationContext());
        }
        mHelper.insertOrUpdateClockInfo(mChosenClock);
        PreferenceCache pc = PreferenceCache.getInstance(getApplicationContext());
        // For place-based clocks, weather and location work starts only when its preference flag
        // is not yet set. The flag is then marked, so later configurations do not restart the
        // work.
        if (!Util.isUsingTimeZone(mChosenClock)) {
            if (!pc.haveWeather()) {
                WorkerService.startWeatherUpdate(getApplicationContext());
            }
            pc.markHaveWeather();
            if (useCurrentPlace()) {
                if (!pc.needLocation()) {
                    LocationService.startDetectLocation(getApplicationContext());
                }
                pc.markNeedLocation();
            }
        }
    }

    /**
     * True when the clock, or either half of a dual clock, has no place, meaning it depends on the
     * detected current place.
     */
    protected boolean useCurrentPlace() {
        if (mChosenClock instanceof DualClockInfo) {
            return ((DualClockInfo) mChosenClock).getClockInfo1().getPlace() == null
                    || ((DualClockInfo) mChosenClock).getClockInfo2().getPlace() == null;
        } else {
            return mChosenClock.getPlace() == null;
        }
    }

    /**
     * Copies the pending id, launch target and places into mChosenClock. A time-zone clock gets
     * only the time zone, and other clocks get only the place.
     */
    protected void done() {
        mChosenClock.setAppWidgetId(mAppWidgetId);
        mChosenClock.setPackageName(mPackageName);
        mChosenClock.setActivityName(mActivityName);
        if (mChosenClock instanceof DualClockInfo) {
            ((DualClockInfo) mChosenClock).getClockInfo1().setPlace(mDualChosenPlace1);
            ((DualClockInfo) mChosenClock).getClockInfo2().setPlace(mDualChosenPlace2);
        } else {
            if (Util.isUsingTimeZone(mChosenClock)) {
                mChosenClock.setTimeZone(mChosenTimeZone);
            } else {
                mChosenClock.setPlace(mChosenPlace);
            }
        }
        // Type 1 sets the widget id as the result, type 11 returns the finished clock as
        // clock_info, and type 111 only updates the widget. Any other type skips the widget
        // update. The activity finishes in every case.
        if (1 == mType) {
            updateAppWidget();
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(Activity.RESULT_OK, resultValue);
        } else if (11 == mType) {
            updateAppWidget();
            Intent restoreClockInfoIntent = new Intent();
            restoreClockInfoIntent.putExtra("clock_info", mChosenClock);
            setResult(Activity.RESULT_OK, restoreClockInfoIntent);
        } else if (111 == mType) {
            updateAppWidget();
        }
        finish();
    }

}
