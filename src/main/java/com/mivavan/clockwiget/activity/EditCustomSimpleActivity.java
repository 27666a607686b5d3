/*
 * Lets the user recolor a custom simple clock's time, date, timezone and background, previewing
 * each change, and hands the edited clock back to the caller. onCreate takes the clock from the
 * launching intent or from saved state and finishes at once if none is found; otherwise it
 * inflates the layout and wires the buttons through setupView. Each color button opens a
 * ColorPickerDialog seeded with the current color. Confirming writes the color into mClockInfo,
 * regenerates the preview bitmap and tints that button. Done returns mClockInfo as the
 * "clock_info" extra with RESULT_OK, while Reset reloads the stored clock by id from AppCache and
 * refreshes every view.
 */
package com.mivavan.clockwiget.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.dialog.ColorPickerDialog;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.view.NewButton;

public class EditCustomSimpleActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Working copy under edit: every dialog listener reads this field at confirm time, so after a
	 * reset later edits go to the reloaded object.
	 */
	private CustomSimpleClockInfo mClockInfo;
	private Button mResetButton;
	private Button mTimeColor;
	private Button mDateColor;
	private Button mTimezoneColor;
	private Button mBackgroundColor;
	private View mDoneImageButton;
	private ImageView mPrototype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		// On first launch the clock comes from the intent; after recreation the saved bundle is
		// used instead, so edits made before a rotation are not replaced by the intent's original
		// value.
		if (savedInstanceState == null) {
			ClockInfo info = getIntent().getParcelableExtra("clock_info");
			if (info == null) {
				// Returning right after finish keeps setupView from running against a null clock
				// and views that were never inflated.
				finish();
				return;
			} else
				mClockInfo = (CustomSimpleClockInfo) info;
		} else {
			ClockInfo info = savedInstanceState.getParcelable("clock_info");
			if (info == null) {
				finish();
				return;
			} else
				mClockInfo = (CustomSimpleClockInfo) info;
		}
		setContentView(R.layout.edit_simple_layout);
		App.setupAds(this);
		setupView();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Same "clock_info" key that onCreate reads back from savedInstanceState.
		outState.putParcelable("clock_info", mClockInfo);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btBGColor:
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {

				@Override
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setBackgroundColor(color);
					// The preview is regenerated from the whole updated clock rather than patched,
					// so it reflects all colors chosen so far.
					mPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mBackgroundColor.setBackgroundColor(color);
					dialog.dismiss();
				}

				@Override
				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			
			// The dialog opens on the current background color; Cancel only dismisses, leaving
			// mClockInfo and the button tint untouched.
			new ColorPickerDialog(this, mClockInfo.getBackgroundColor(), R.string.choose_bg_color,
					listener).show();
			
			
			break;
		case R.id.btTimeColor:
			listener = new ColorPickerDialog.OnColorPickListener() {

				@Override
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setTimeColor(color);
					mPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTimeColor.setBackgroundColor(color);
					dialog.dismiss();
				}

				@Override
				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			
			new ColorPickerDialog(this, mClockInfo.getTimeColor(), R.string.choose_time_color,
					listener).show();
			
			break;
		case R.id.btDateColor:
			listener = new ColorPickerDialog.OnColorPickListener() {

				@Override
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setDateColor(color);
					mPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mDateColor.setBackgroundColor(color);
					dialog.dismiss();
				}

				@Override
				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			
			new ColorPickerDialog(this, mClockInfo.getDateColor(), R.string.choose_day_date_month_color,
					listener).show();
			
			break;
		case R.id.btTZColor:
			listener = new ColorPickerDialog.OnColorPickListener() {

				@Override
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setTimeZoneColor(color);
					mPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTimezoneColor.setBackgroundColor(color);
					dialog.dismiss();
				}

				@Override
				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			
			new ColorPickerDialog(this, mClockInfo.getTimeZoneColor(), R.string.choose_tz_color,
					listener).show();
			
			break;
		// This click path and the NewButton action set up in setupView both return mClockInfo the
		// same way.
		case R.id.btDone:
			Intent intent = new Intent();
			intent.putExtra("clock_info", mClockInfo);
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btReset:
			// Replaces the working copy with the cached clock of the same id, discarding every
			// color change made in this screen.
			mClockInfo = (CustomSimpleClockInfo) AppCache.getInstance(getApplicationContext()).getClockInfo(mClockInfo.getClockId());
			setSimpleViews(mClockInfo);
			break;
		default:
			break;
		}
		
	}

	private void setupView() {
		mDoneImageButton = findViewById(R.id.btDone);
		mDoneImageButton.setOnClickListener(this);
		// When the done view is a NewButton, it also receives an action that supplies its label
		// and icon and returns the result like the click path.
		if (mDoneImageButton instanceof NewButton) {
			NewButton.NAction action = new NewButton.NAction() {
				
				@Override
				public void perform() {
					Intent intent = new Intent();
					intent.putExtra("clock_info", mClockInfo);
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
			((NewButton) mDoneImageButton).setAction(action);
		}
		mResetButton = (Button) findViewById(R.id.btReset);
		mResetButton.setOnClickListener(this);
		mTimeColor = (Button) findViewById(R.id.btTimeColor);
		mTimeColor.setOnClickListener(this);
		mDateColor = (Button) findViewById(R.id.btDateColor);
		mDateColor.setOnClickListener(this);
		mBackgroundColor = (Button) findViewById(R.id.btBGColor);
		mBackgroundColor.setOnClickListener(this);
		
		mTimezoneColor = (Button) findViewById(R.id.btTZColor);
		mTimezoneColor.setOnClickListener(this);
		mPrototype = (ImageView) findViewById(R.id.btPrototype);
		// Tints must be applied after all buttons are found, since setSimpleViews touches every
		// one of them.
		setSimpleViews(mClockInfo);
	}

	/**
	 * Syncs the four button tints and the preview with info; called on setup and after a reset.
	 */
	private void setSimpleViews(CustomSimpleClockInfo info) {
		mDateColor.setBackgroundColor(info.getDateColor());
		
		mTimeColor.setBackgroundColor(info.getTimeColor());
		
		mBackgroundColor.setBackgroundColor(info.getBackgroundColor());
		
		mTimezoneColor.setBackgroundColor(info.getTimeZoneColor());
		
		mPrototype.setImageBitmap(info.genClock(getApplicationContext(),
										false));
		
		switch (info.getClockId()) {
		// The button is only ever hidden here, never shown again, which holds because a reset
		// reloads a clock with the same id.
		case 102:
			// this clock has no editable background color
			mBackgroundColor.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
