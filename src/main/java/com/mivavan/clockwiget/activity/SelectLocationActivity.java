/*
 * Lets the user pick a place for the clock widget and hands it back to the caller as the
 * "location" extra with RESULT_OK. The list starts from a copy of the cached place list and is
 * filtered live as the user types. The search button instead runs a PlaceLoader with the typed
 * text. The GPS button asks LocationService to detect the current location, first prompting to
 * open the system location settings when neither network nor GPS location is enabled. A broadcast
 * receiver, registered on the first detection and unregistered in onDestroy, closes the progress
 * dialog and refreshes the list when the service reports back, and the chosen place survives
 * recreation under the same "location" key.
 */
package com.mivavan.clockwiget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.CityAdapter;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.PlaceLoader;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.utils.ToastUtil;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.view.NewButton;
import com.mivavan.clockwiget.weather.WeatherUtils;

import java.util.ArrayList;

public class SelectLocationActivity extends SherlockActivity implements
        View.OnClickListener {
    /**
     * Id passed to showDialog and matched in onCreateDialog for the prompt that asks the user to
     * enable location providers.
     */
    private static final int DIALOG_ENABLE_LOCATION = 100;
    private ListView mListView;
    private View mDoneButton;
    private CityAdapter mAdapter;
    /**
     * Current selection: it starts as the caller's extra or the saved state, changes on list taps,
     * and is what Done returns; it is null if the caller passed no "location" extra.
     */
    private Place mChosenPlace;
    private EditText mEdtCity;
    private ImageButton mIBCity, mIBGPS;
    private Dialog mDialog;
    /**
     * Created lazily by registerReceiver, so repeated detections never register a second receiver;
     * null means there is nothing to unregister.
     */
    private BroadcastReceiver mReceiver;
    private TextView mTextEmptyView;

    /**
     * Set when the user leaves for the location settings screen, so onResume knows to retry
     * detection once on return.
     */
    private boolean onWait = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtil.setLocale(this);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.location_layout);

        setProgressBarIndeterminateVisibility(false);

        App.setupAds(this);

        // A fresh launch reads the caller's extra; a recreation restores the place saved in
        // onSaveInstanceState, which may differ from the extra if the user tapped another row.
        if (savedInstanceState == null) {
            mChosenPlace = getIntent().getParcelableExtra("location");
        } else {
            mChosenPlace = savedInstanceState.getParcelable("location");
        }
        setupView();
    }

    @Override
    protected void onResume() {
        // The flag is cleared first so later resumes do nothing, and detection starts only if the
        // user enabled at least one provider while away.
        if (onWait) {
            onWait = false;
            if (Util.isNetworkLocationEnabled(getApplicationContext())
                    || Util.isGpsLocationEnabled(getApplicationContext())) {
                startDetectingLocation();
            }
        }
        super.onResume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ENABLE_LOCATION: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.location_setting_title)
                    .setMessage(R.string.location_setting_msg)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Tells onResume to check the providers again when the user
                                    // comes back from the settings screen.
                                    onWait = true;
                                    startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
            dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("location", mChosenPlace);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibCity) {
            String str = mEdtCity.getText().toString();
            // Searches with the raw field text, which may be empty; the loader is given the
            // adapter and the empty view to fill.
            new PlaceLoader(mAdapter, null, mTextEmptyView).execute(str);
        } else if (id == R.id.btDone) {
            // Before returning, the time offset for the chosen place is looked up off the main
            // thread from its centroid, passing y as the first argument and x as the second.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    setProgressBarIndeterminateVisibility(true);
                };

                @Override
                protected Void doInBackground(Void... arg0) {
                    // Any exception or error is swallowed so Done still finishes; the place then
                    // keeps whatever time offset it already had.
                    try {
                        mChosenPlace.setTimeOffset(WeatherUtils.getTimeOffset(
                                mChosenPlace.getCentroid().y, mChosenPlace
                                        .getCentroid().x));
                    } catch (Throwable e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    setProgressBarIndeterminateVisibility(false);
                    Intent intent = new Intent();
                    intent.putExtra("location", mChosenPlace);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    LocationService.stop(getApplicationContext());
                };
            }.execute();
        } else if (id == R.id.ibGPS) {
            // With both providers off, the settings prompt is shown instead of starting detection.
            if (!Util.isNetworkLocationEnabled(getApplicationContext())
                    && !Util.isGpsLocationEnabled(getApplicationContext())) {
                showDialog(DIALOG_ENABLE_LOCATION);
            } else {
                startDetectingLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only a receiver created by registerReceiver is unregistered; if no detection ever ran,
        // there is nothing to release.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void setupView() {
        mEdtCity = (EditText) findViewById(R.id.edtCity);
        mEdtCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Clearing the field resets the filter with an empty string and leaves the
                // empty-view text as it was. Otherwise the empty view gets the no_result message
                // formatted with the query, so typing "Par" yields that message with "Par".
                if (TextUtils.isEmpty(s)) {
                    mAdapter.filter("");
                } else {
                    mAdapter.filter(s);
                    mTextEmptyView.setText(String.format(
                            getString(R.string.no_result), s.toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mDoneButton = findViewById(R.id.btDone);

        mDoneButton.setOnClickListener(this);

        // When the layout supplies a NewButton, its action returns the chosen place directly and
        // finishes, without the time offset lookup done by the click path.
        if (mDoneButton instanceof NewButton) {
            NewButton.NAction action = new NewButton.NAction() {

                @Override
                public void perform() {
                    Intent intent = new Intent();
                    intent.putExtra("location", mChosenPlace);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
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
            ((NewButton) mDoneButton).setAction(action);
        }

        mTextEmptyView = (TextView) findViewById(R.id.tvEmpty);
        mListView = (ListView) findViewById(R.id.lvTimeZones);
        // A copy of the cached places is handed to the adapter, so the adapter does not hold the
        // cache's own list object.
        ArrayList<Place> data = new ArrayList<Place>();
        data.addAll(AppCache.getInstance(this).getPlaceList());
        mAdapter = new CityAdapter(this, data);
        // Marks the incoming place in the adapter and keeps the returned position for scrolling to
        // it below.
        int pos = mAdapter.setChosenPlace(mChosenPlace);

        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mTextEmptyView);

        mAdapter.setChosenPlace(mChosenPlace);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A tap updates both the field that Done returns and the adapter's chosen place.
                Place p = (Place) mListView.getItemAtPosition(position);
                mChosenPlace = p;
                mAdapter.setChosenPlace(p);
            }
        });

        // Only a position above zero scrolls the list; zero is already at the top, and any other
        // value leaves the default scroll.
        if (pos > 0) {
            mListView.setSelection(pos);
        }

        mIBCity = (ImageButton) findViewById(R.id.ibCity);
        mIBCity.setOnClickListener(this);

        mIBGPS = (ImageButton) findViewById(R.id.ibGPS);
        mIBGPS.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog that can be cancelled with Back but not by touching outside it, asks
     * LocationService to detect the location, then makes sure the result receiver is registered.
     */
    private void startDetectingLocation() {
        mDialog = new ProgressDialog(this);
        mDialog.show();
        ((ProgressDialog) mDialog).setMessage(getString(R.string.loading));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);

        LocationService.detectLocation(getApplicationContext());
        registerReceiver();
    }

    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every broadcast closes the progress dialog, whether or not a place was
                    // found.
                    if (SelectLocationActivity.this.mDialog != null) {
                        SelectLocationActivity.this.mDialog.dismiss();
                    }
                    Place p = intent.getParcelableExtra("location");
                    // A detected place only triggers a list refresh and does not change the chosen
                    // place. With no place, a toast appears only when both internet and GPS are
                    // unavailable; otherwise nothing is shown.
                    if (p != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (!Util
                                .isInternetAvailable(getApplicationContext())
                                && !Util.isGpsLocationEnabled(getApplicationContext())) {
                            ToastUtil.showToast(getApplicationContext(),
                                    R.string.no_internet, Gravity.CENTER,
                                    Toast.LENGTH_LONG);
                        }
                    }
                };
            };
            // Listens for the reset action broadcast, whose "location" extra carries the detected
            // place or is absent.
            registerReceiver(mReceiver, new IntentFilter(
                    "com.mivavan.clock.widget.receiver.ACTION_RESET"));
        }
    }
}
