/*
 * Lets the user fill two location slots and returns them as the "location_one" and "location_two"
 * Parcelable extras. The cached place list can be filtered by typing, searched with PlaceLoader,
 * or refreshed by device location detection through LocationService and a broadcast receiver.
 * Tapping a place stores it in mChosenPlace and opens ChooseDualLocationDialog, whose buttons land
 * in onClick and copy it into slot 1 or 2. The slots come from the intent on first start and from
 * the saved state after recreation.
 */
package com.mivavan.clockwiget.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.adapter.CityAdapter;
import com.mivavan.clockwiget.dialog.ChooseDualLocationDialog;
import com.mivavan.clockwiget.model.Place;
import com.mivavan.clockwiget.model.PlaceLoader;
import com.mivavan.clockwiget.service.LocationService;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.utils.ToastUtil;
import com.mivavan.clockwiget.utils.Util;
import com.mivavan.clockwiget.view.NewButton;

import java.util.ArrayList;

public class SelectDualLocationActivity extends SherlockActivity implements View.OnClickListener {
	private CityAdapter mDualLocationAdapter;
	private ListView mDualLocations;
	private EditText mEditText;
	private ImageButton mMoreButton, mIBGPS;

	private TextView mTextEmptyView, mTextViewHint;
	private TextView mLocation1, mLocation2;
	private View mDoneButton;

	/**
	 * The id passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_ENABLE_LOCATION = 100;

	private Dialog mLocationDialog;

	private BroadcastReceiver mReceiver;
	
	/**
	 * Holds the place tapped in the list until a slot button in ChooseDualLocationDialog assigns
	 * it. It is reset to null afterwards.
	 */
	private Place mChosenPlace;
	private ChooseDualLocationDialog mDialog;
	
	private Place mDualChosenPlace1, mDualChosenPlace2;
	
	/**
	 * Set when the user is sent to the system location settings. On return, onResume clears it and
	 * starts detection only if a network or GPS provider has been enabled.
	 */
	private boolean mOnWait = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);

		// Saved state takes priority over the intent, so slot choices made before a rotation are
		// not replaced by the caller's original values.
		if (savedInstanceState != null) {
			mDualChosenPlace1 = savedInstanceState.getParcelable("location_one");
			mDualChosenPlace2 = savedInstanceState.getParcelable("location_two");
		} else {

			mDualChosenPlace1 = getIntent().getParcelableExtra("location_one");
			mDualChosenPlace2 = getIntent().getParcelableExtra("location_two");

		}

		setContentView(R.layout.location_dual_layout);
		App.setupAds(this);
		setupView();
	};

	@Override
	protected void onResume() {
		if (mOnWait) {
			mOnWait = false;
			if (Util.isNetworkLocationEnabled(getApplicationContext()) ||
						Util.isGpsLocationEnabled(getApplicationContext())) {
					// Detection starts before super.onResume, and it does not reopen the settings
					// prompt if the providers are still off.
					startDetectingLocation();
				}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mReceiver is only non-null after startDetectingLocation has registered it, so this
		// matches exactly one registration.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("location_one", mDualChosenPlace1);
		outState.putParcelable("location_two", mDualChosenPlace2);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIALOG_ENABLE_LOCATION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.location_setting_title).setMessage(R.string.location_setting_msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The flag is set before leaving for settings so that onResume knows
							// to try detection again.
							mOnWait = true;
							startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.ibMore) {
			mTextViewHint.setVisibility(View.GONE);
			String city = mEditText.getText().toString();
			// Searches places for the typed text and fills the adapter. mTextEmptyView is passed in
			// for the empty-result message.
			new PlaceLoader(mDualLocationAdapter, null, mTextEmptyView).execute(city);
		} else if (viewID == R.id.btSetLocation1) {
			// If no place was tapped, mChosenPlace is null, which blanks slot 1 and its label.
			mDualChosenPlace1 = mChosenPlace;
			if (mDualChosenPlace1 != null) {
				mLocation1.setText(mDualChosenPlace1.toReadableString());
			} else {
				mLocation1.setText("");
			}
			mChosenPlace = null;
			mDialog.dismiss();
		} else if (viewID == R.id.btSetLocation2) {
			mDualChosenPlace2 = mChosenPlace;
			if (mDualChosenPlace2 != null) {
				mLocation2.setText(mDualChosenPlace2.toReadableString());
			} else {
				mLocation2.setText("");
			}
			mChosenPlace = null;
			mDialog.dismiss();
		} else if (viewID == R.id.btDone) {
			// Either extra may be null if that slot was never filled. Detection is stopped after
			// finishing so that no location work keeps running for this screen.
			Intent intent = new Intent();
			intent.putExtra("location_one", mDualChosenPlace1);
			intent.putExtra("location_two", mDualChosenPlace2);
			setResult(RESULT_OK, intent);
			finish();
			LocationService.stop(this);
		} else if (viewID == R.id.ibGPS) {
			// Detection starts only if at least one location provider is on. Otherwise the dialog
			// asks the user to open the location settings.
			if (Util.isNetworkLocationEnabled(getApplicationContext()) ||
					Util.isGpsLocationEnabled(getApplicationContext())) {
				startDetectingLocation();
			} else {
				showDialog(DIALOG_ENABLE_LOCATION);
			}
		}
	}
	
	private void setupView() {
		mEditText = (EditText)findViewById(R.id.edtT);
		mEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, int start, int before,
					int count) {
				// When the filtered adapter is empty, the hint is swapped for a "no result" message
				// that includes the query.
				mDualLocationAdapter.getFilter().filter(s, new Filter.FilterListener() {
					public void onFilterComplete(int count) {
						if (count > 0) {
							mTextEmptyView.setVisibility(View.GONE);
							mTextViewHint.setVisibility(View.VISIBLE);
						} else {
							mTextEmptyView.setVisibility(View.VISIBLE);
							mTextViewHint.setVisibility(View.GONE);
							mTextEmptyView.setText(String.format(getString(R.string.no_result), s.toString()));
						}
					}
				});
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		});
		
		mDoneButton = findViewById(R.id.btDone);
		mDoneButton.setOnClickListener(this);
		
		// On a NewButton, the same result (both slots, RESULT_OK, finish) is also produced through
		// its action.
		if (mDoneButton instanceof NewButton) {
			NewButton.NAction action = new NewButton.NAction() {
				
				@Override
				public void perform() {
					Intent intent = new Intent();
					intent.putExtra("location_one", mDualChosenPlace1);
					intent.putExtra("location_two", mDualChosenPlace2);
					setResult(RESULT_OK, intent);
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
			
			((NewButton)mDoneButton).setAction(action);
		}
		
		mTextEmptyView = (TextView)findViewById(R.id.tvEmpty);
		mTextViewHint = (TextView)findViewById(R.id.tvHint);
		mDualLocations = (ListView)findViewById(R.id.lvLocations);
		// The cached places are copied into a new list for the adapter to own.
		ArrayList<Place> data = new ArrayList<Place>();
		data.addAll(AppCache.getInstance(this).getPlaceList());
		mDualLocationAdapter = new CityAdapter(this,data);
		mDualLocations.setAdapter(mDualLocationAdapter);
		// mChosenPlace is still null at this point in onCreate, so no row starts out marked.
		mDualLocationAdapter.setChosenPlace(mChosenPlace);
		mDualLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped row and opens the slot dialog. The dialog's buttons carry the
				// btSetLocation1 and btSetLocation2 ids handled in onClick.
				Place p = (Place) mDualLocations.getItemAtPosition(position);
				mChosenPlace = p;
				mDualLocationAdapter.setChosenPlace(p);
				mDialog.show();
			}
		});
		mMoreButton = (ImageButton)findViewById(R.id.ibMore);
		mMoreButton.setOnClickListener(this);
		mIBGPS = (ImageButton)findViewById(R.id.ibGPS);
		mIBGPS.setOnClickListener(this);

		mLocation1 = (TextView) findViewById(R.id.tvLocation1);
		
		// Restored or passed-in slots are shown at once. Empty slots keep the layout's default
		// text.
		if (mDualChosenPlace1 != null) {
			mLocation1.setText(mDualChosenPlace1.toReadableString());
		}
		
		mLocation2 = (TextView) findViewById(R.id.tvLocation2);
		if (mDualChosenPlace2 != null) {
			mLocation2.setText(mDualChosenPlace2.toReadableString());
		}
		
		// This activity is passed as the dialog's click listener, which is how the slot buttons
		// reach onClick.
		mDialog = new ChooseDualLocationDialog(this, this);
	}
	
	/**
	 * Shows a progress dialog, asks LocationService to detect the location, then makes sure the
	 * result receiver is registered. The receiver dismisses the progress dialog when the broadcast
	 * arrives.
	 */
	private void startDetectingLocation() {
		mLocationDialog = new ProgressDialog(this);
		mLocationDialog.show();
		((ProgressDialog) mLocationDialog).setMessage(getString(R.string.loading));
		
		LocationService.detectLocation(getApplicationContext());
		registerReceiver();
	}
	
	private void registerReceiver() {
		// The receiver is created and registered only once. Later detections reuse it, and
		// onDestroy unregisters it.
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (mLocationDialog != null) {
						mLocationDialog.dismiss();
					}

					// A place in the broadcast only triggers an adapter refresh. Without one, a
					// no-internet toast appears only when both internet and GPS are unavailable.
					Place p = intent.getParcelableExtra("location");
					if (p != null) {
						mDualLocationAdapter.notifyDataSetChanged();
					} else {
						if (!Util.isInternetAvailable(getApplicationContext()) && 
								!Util.isGpsLocationEnabled(getApplicationContext())) {
							ToastUtil.showToast(getApplicationContext(), R.string.no_internet, Gravity.CENTER, Toast.LENGTH_LONG);
						}
					}
				}
			};
			registerReceiver(mReceiver, new IntentFilter("com.mivavan.clock.widget.receiver.ACTION_RESET"));
		}
	}
}
