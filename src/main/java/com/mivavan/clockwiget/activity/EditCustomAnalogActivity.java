/*
 * Lets the user recolor the parts of a custom analog clock and returns the edited clock to the
 * caller. onCreate takes the clock from the launching intent, or from saved state after
 * recreation, then inflates the layout and wires every swatch button in setupView. Each swatch
 * click opens a ColorPickerDialog seeded with the current color; confirming writes the color into
 * mClockInfo, regenerates the preview bitmap and recolors that swatch. Done returns mClockInfo as
 * the activity result, and Reset reloads the clock by id from AppCache and repaints all views
 * through setAnalogViews.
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
import com.mivavan.clockwiget.model.CustomAnalogClockInfo;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.view.NewButton;

public class EditCustomAnalogActivity extends SherlockActivity implements
		View.OnClickListener {
	/**
	 * The clock being edited; every confirmed color mutates it in place, and it is what Done
	 * returns and onSaveInstanceState parcels, so edits survive recreation.
	 */
	private CustomAnalogClockInfo mClockInfo;

	/**
	 * Swatch buttons: each background shows the current color of the clock part it edits, and
	 * setAnalogViews repaints them all from a clock info.
	 */
	private Button mAnalogDial;
	private Button mAnalogNumber;
	private Button mAnalogHourHand;
	private Button mAnalogMinuteHand;
	private Button mAnalogBGDay;
	private Button mAnalogDay;
	private Button mAnalogBGDate;
	private Button mAnalogDate;
	private Button mAnalogBGMonth;
	private Button mAnalogMonth;
	/**
	 * Shows the bitmap from genClock, refreshed after each confirmed color and on reset.
	 */
	private ImageView mAnalogPrototype;
	/**
	 * Kept as a plain View because the layout may supply a NewButton, which setupView gives its
	 * own done action.
	 */
	private View mDoneImageButton;
	private Button mResetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		
		// A fresh launch reads the clock from the intent extra; a recreated activity reads the
		// copy onSaveInstanceState wrote under the same key, so it keeps the edits rather than the
		// clock it started with.
		if (savedInstanceState == null) {
			ClockInfo tmp = getIntent().getParcelableExtra("clock_info");
			if (tmp == null) {
				// Without a clock there is nothing to edit, so the activity closes before any
				// layout is set; returning here keeps setupView from dereferencing a null
				// mClockInfo.
				finish();
				return;
			}
			// The cast requires the caller to pass a CustomAnalogClockInfo; any other ClockInfo
			// subtype throws ClassCastException here.
			mClockInfo = (CustomAnalogClockInfo) tmp;
		} else {
			ClockInfo tmp = savedInstanceState.getParcelable("clock_info");
			if (tmp == null) {
				finish();
				return;
			}
			mClockInfo = (CustomAnalogClockInfo) tmp;
		}
		

		setContentView(R.layout.edit_analog_layout);
		// Runs after setContentView, since it is handed the id of the ad container view inside
		// this layout.
		App.setupAds(this);

		setupView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving under the key onCreate restores from lets a rotation keep the in-progress colors.
		outState.putParcelable("clock_info", mClockInfo);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; every swatch branch follows the same pattern with its own
		// anonymous listener bound to one clock part.
		int id = v.getId();
		if (id == R.id.ivDial) {
			// On OK the listener writes the color into the model, regenerates the preview from the
			// whole model and recolors the pressed swatch so it matches the stored value; Cancel
			// only dismisses, leaving the model unchanged.
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {

					mClockInfo.setDialBackgroundColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogDial.setBackgroundColor(color);
					dialog.dismiss();

				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			// The picker opens on the part's current color, so confirming without changes rewrites
			// the same value.
			new ColorPickerDialog(this, mClockInfo.getBackgroundColor(),
					R.string.choose_dial_bg_color, colorPickListener).show();

		} else if (id == R.id.ivNum) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setDialNumberColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogNumber.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getNumberColor(),
					R.string.choose_dial_num_color, colorPickListener).show();

		} else if (id == R.id.ivHour) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setHourHandColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogHourHand.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getHourHandColor(),
					R.string.choose_hour_color, colorPickListener).show();
		} else if (id == R.id.ivMinute) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setMinuteHandColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogMinuteHand.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getMinuteHandColor(),
					R.string.choose_min_color, colorPickListener).show();
		} else if (id == R.id.ivBGDay) {
			// Day, date and month each keep their own background and text colors in sub-objects of
			// the clock info, edited here the same way as the hand colors.
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getDayInfo().setBackgroundColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogBGDay.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getDayInfo()
					.getBackgroundColor(), R.string.choose_day_bg_color,
					colorPickListener).show();
		} else if (id == R.id.ivDay) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getDayInfo().setTextColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogDay.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getDayInfo()
					.getTextColor(), R.string.choose_day_color,
					colorPickListener).show();
		} else if (id == R.id.ivBGDate) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getDateInfo().setBackgroundColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogBGDate.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getDateInfo()
					.getBackgroundColor(), R.string.choose_date_bg_color,
					colorPickListener).show();
		} else if (id == R.id.ivDate) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getDateInfo().setTextColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogDate.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getDateInfo()
					.getTextColor(), R.string.choose_date_color,
					colorPickListener).show();
		} else if (id == R.id.ivBGMonth) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getMonthInfo().setBackgroundColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogBGMonth.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getMonthInfo()
					.getBackgroundColor(), R.string.choose_month_bg_color,
					colorPickListener).show();
		} else if (id == R.id.ivMonth) {
			ColorPickerDialog.OnColorPickListener colorPickListener = new ColorPickerDialog.OnColorPickListener() {

				public void OnOk(Dialog dialog, int color) {
					mClockInfo.getMonthInfo().setTextColor(color);
					mAnalogPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mAnalogMonth.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};

			new ColorPickerDialog(this, mClockInfo.getMonthInfo()
					.getTextColor(), R.string.choose_month_color,
					colorPickListener).show();
		} else if (id == R.id.btDone) {
			// Hands the edited clock back as RESULT_OK under the same clock_info key used for
			// input.
			Intent intent = new Intent();
			intent.putExtra("clock_info", mClockInfo);
			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.btReset) {
			// Replaces mClockInfo with whatever AppCache returns for the same clock id, then
			// repaints every swatch and the preview from it; the cast again requires that id to
			// map to a custom analog clock, and later edits apply to the reloaded object.
			mClockInfo = (CustomAnalogClockInfo) AppCache
					.getInstance(getApplicationContext())
					.getClockInfo(mClockInfo.getClockId());
			setAnalogViews(mClockInfo);
		}
	}

	/**
	 * Must run after setContentView, since each findViewById here expects the edit_analog_layout
	 * views; it ends by painting the views from mClockInfo.
	 */
	private void setupView() {
		mDoneImageButton = findViewById(R.id.btDone);
		mDoneImageButton.setOnClickListener(this);

		// When the layout provides a NewButton, its action does what the btDone branch of onClick
		// does, returning mClockInfo as RESULT_OK and finishing, shown with the done string and
		// icon.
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

		mAnalogDial = (Button) findViewById(R.id.ivDial);
		mAnalogDial.setOnClickListener(this);

		mAnalogNumber = (Button) findViewById(R.id.ivNum);
		mAnalogNumber.setOnClickListener(this);

		mAnalogHourHand = (Button) findViewById(R.id.ivHour);
		mAnalogHourHand.setOnClickListener(this);

		mAnalogMinuteHand = (Button) findViewById(R.id.ivMinute);
		mAnalogMinuteHand.setOnClickListener(this);

		mAnalogBGDay = (Button) findViewById(R.id.ivBGDay);
		mAnalogBGDay.setOnClickListener(this);

		mAnalogBGDate = (Button) findViewById(R.id.ivBGDate);
		mAnalogBGDate.setOnClickListener(this);

		mAnalogBGMonth = (Button) findViewById(R.id.ivBGMonth);
		mAnalogBGMonth.setOnClickListener(this);

		mAnalogDay = (Button) findViewById(R.id.ivDay);
		mAnalogDay.setOnClickListener(this);

		mAnalogDate = (Button) findViewById(R.id.ivDate);
		mAnalogDate.setOnClickListener(this);

		mAnalogMonth = (Button) findViewById(R.id.ivMonth);
		mAnalogMonth.setOnClickListener(this);

		// The preview gets no click listener; it only displays genClock output.
		mAnalogPrototype = (ImageView) findViewById(R.id.ivAPrototype);

		setAnalogViews(mClockInfo);
	}

	/**
	 * Paints the four face swatches and the preview from the given clock, then picks which info
	 * swatches are shown and how they are labeled by clock id. It does not assign mClockInfo, so
	 * callers pass the object they want displayed.
	 */
	private void setAnalogViews(CustomAnalogClockInfo clockInfo) {

		mAnalogNumber.setBackgroundColor(clockInfo.getNumberColor());
		mAnalogDial.setBackgroundColor(clockInfo.getBackgroundColor());
		mAnalogHourHand.setBackgroundColor(clockInfo.getHourHandColor());
		mAnalogMinuteHand.setBackgroundColor(clockInfo.getMinuteHandColor());
		mAnalogPrototype.setImageBitmap(clockInfo
				.genClock(getApplicationContext(), false));
		// Clock ids choose the layout: 200 shows the day, date and month swatches; 201 reuses the
		// day pair, relabeled as date, and hides the rest; 202 hides every info swatch and the
		// dial swatch. Any other id keeps the layout's own visibility and labels.
		switch (clockInfo.getClockId()) {
		case 200:
			mAnalogBGDay.setBackgroundColor(clockInfo.getDayInfo()
					.getBackgroundColor());
			mAnalogBGDay.setText(R.string.day_of_week_bg);

			mAnalogBGDate.setBackgroundColor(clockInfo.getDateInfo()
					.getBackgroundColor());
			mAnalogBGDate.setVisibility(View.VISIBLE);

			mAnalogBGMonth.setBackgroundColor(clockInfo.getMonthInfo()
					.getBackgroundColor());
			mAnalogBGMonth.setVisibility(View.VISIBLE);

			mAnalogDay.setBackgroundColor(clockInfo.getDayInfo()
					.getTextColor());
			mAnalogDay.setText(R.string.day_of_week);

			mAnalogDate.setBackgroundColor(clockInfo.getDateInfo()
					.getTextColor());
			mAnalogDate.setVisibility(View.VISIBLE);

			mAnalogMonth.setBackgroundColor(clockInfo.getMonthInfo()
					.getTextColor());
			mAnalogMonth.setVisibility(View.VISIBLE);

			break;
		case 201:
			mAnalogBGDay.setBackgroundColor(clockInfo.getDayInfo()
					.getBackgroundColor());
			mAnalogBGDay.setText(R.string.date_bg);

			mAnalogBGDate.setVisibility(View.GONE);

			mAnalogBGMonth.setVisibility(View.GONE);

			mAnalogDay.setBackgroundColor(clockInfo.getDayInfo()
					.getTextColor());
			mAnalogDay.setText(R.string.date);

			mAnalogDate.setVisibility(View.GONE);

			mAnalogMonth.setVisibility(View.GONE);

			break;
		case 202:

			mAnalogBGDay.setVisibility(View.GONE);
			mAnalogBGDate.setVisibility(View.GONE);
			mAnalogBGMonth.setVisibility(View.GONE);
			mAnalogDay.setVisibility(View.GONE);
			mAnalogDate.setVisibility(View.GONE);
			mAnalogMonth.setVisibility(View.GONE);

			mAnalogDial.setVisibility(View.GONE);
			// With the dial swatch hidden, the number swatch is relabeled as dial, but clicks on
			// it still go through the ivNum branch.
			mAnalogNumber.setText(R.string.dial);

			break;

		default:
			break;
		}

	}
}
