/*
 * Lets the user recolour each element of a custom typography clock, shows a live preview, and
 * hands the edited clock back to the caller. onCreate takes the clock from the launch intent or
 * the saved state, inflates the layout, and calls setupView, which wires every button to onClick
 * and then runs setTypoView to paint them. Each colour button opens a ColorPickerDialog;
 * confirming writes the colour into mClockInfo, redraws the preview and tints the button. Done
 * returns mClockInfo as the activity result, and Reset reloads the stored copy from AppCache.
 * setTypoView also chooses the dialog titles kept in mDateString and mDayString, so it must run
 * before those buttons are clicked.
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
import com.mivavan.clockwiget.model.CustomTypoClockInfo;
import com.mivavan.clockwiget.storage.AppCache;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.view.NewButton;

public class EditCustomTypoActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * The clock being edited. Colour picks change it in place, and the same object is what Done
	 * returns and what onSaveInstanceState stores.
	 */
	private CustomTypoClockInfo mClockInfo;
	/**
	 * String resource used as the title of the date colour dialog. setTypoView picks it by clock
	 * id, and it keeps its last value (0 at first) if the id matches no case there.
	 */
	private int mDateString;
	/**
	 * Title resource for the day-of-week dialog, set only for clock ids 501 to 504; for the other
	 * handled ids the day button is hidden.
	 */
	private int mDayString;

	private Button mResetButton;
	protected Button mTypoBackground;
	protected Button mTypoBattery;
	protected Button mTypoTime;
	protected Button mTypoDayOfWeek;
	protected Button mTypoDateMonth;
	protected Button mTypoTemp;
	protected Button mTypoLocation;
	protected Button mTypoLowHighTemp;
	protected Button mTypoWeatherIcon;
	protected Button mTypoWeatherText;

	/**
	 * Separate month colour button, made visible only for clock ids 502 and 503.
	 */
	protected Button mTypoMonth;

	/**
	 * Preview image, rebuilt with genClock after every colour change and on reset.
	 */
	protected ImageView mTypoPrototype;

	/**
	 * Kept as a plain View because the layout may supply a NewButton, which gets extra setup in
	 * setupView.
	 */
	private View mDoneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LocaleUtil.setLocale(this);
		
		// A fresh launch reads the clock from the intent. After recreation the saved bundle is
		// used instead, so edits made before a rotation are kept.
		if (savedInstanceState == null) {
			ClockInfo info = getIntent().getParcelableExtra("clock_info");
			// With no clock there is nothing to edit, so the activity closes before any view is
			// built. The cast below requires the parcel to be a CustomTypoClockInfo, or it throws
			// ClassCastException.
			if (info == null) {
				finish();
				return;
			}
			mClockInfo = (CustomTypoClockInfo) info;
		} else {
			ClockInfo info = savedInstanceState.getParcelable("clock_info");
			if (info == null) {
				finish();
				return;
			}
			mClockInfo = (CustomTypoClockInfo) info;
		}

		// Must come before setupView, which looks up every button by id in this layout.
		setContentView(R.layout.edit_typo_layout);

		App.setupAds(this);
		
		setupView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same "clock_info" key that onCreate reads back.
		outState.putParcelable("clock_info", mClockInfo);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each colour branch reads the element's current colour to seed the picker. OK sets it on the
	 * model, regenerates the preview from the model, and tints the matching button. Cancel only
	 * dismisses, leaving the model unchanged.
	 */
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.ivBackground) {
			int currentColor = mClockInfo.getBackgroundColor();

			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setBackgroundColor(color);
					// The bitmap is regenerated after the setter, so the preview always reflects
					// the colour just chosen.
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoBackground.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_bg_color, listener).show();

		} else if (id == R.id.ivTime) {
			int currentColor = mClockInfo.getTimeColor();

			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setTimeColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoTime.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_time_color, listener).show();

		} else if (id == R.id.ivDayMonth) {
			int currentColor = mClockInfo.getDateColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setDateColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoDateMonth.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			// The title is not fixed: it is the date or date-and-month prompt that setTypoView
			// chose for this clock id.
			new ColorPickerDialog(this, currentColor, mDateString, listener).show();

		} else if (id == R.id.ivBattery) {
			int currentColor = mClockInfo.getBatteryColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setBatteryColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoBattery.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_battery_color, listener).show();

		} else if (id == R.id.ivTimeZone) {
			int currentColor = mClockInfo.getLocationColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setLocationColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoLocation.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_location_color, listener).show();

		} else if (id == R.id.ivDayofWeek) {
			int currentColor = mClockInfo.getDayColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setDayColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoDayOfWeek.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			// Uses the title set in setTypoView. The day button is visible only for ids 501 to
			// 504, which are the cases that set it.
			new ColorPickerDialog(this, currentColor, mDayString, listener).show();

		} else if (id == R.id.ivTemp) {
			int currentColor = mClockInfo.getTemperatureColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setTemperatureColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoTemp.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_temp_color, listener).show();

		} else if (id == R.id.btLowHighTemp) {
			int currentColor = mClockInfo.getLowHighColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setLowHighColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoLowHighTemp.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_low_high_color, listener).show();

		} else if (id == R.id.btWeatherIcon) {
			int currentColor = mClockInfo.getIconColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setIconColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoWeatherIcon.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_weather_icon_color, listener).show();

		} else if (id == R.id.btWeatherText) {
			int currentColor = mClockInfo.getNoteColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setNoteColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoWeatherText.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_weather_text_color, listener).show();

		} else if (id == R.id.btMonth) {
			int currentColor = mClockInfo.getMonthColor();
			ColorPickerDialog.OnColorPickListener listener = new ColorPickerDialog.OnColorPickListener() {
				public void OnOk(Dialog dialog, int color) {
					mClockInfo.setMonthColor(color);
					mTypoPrototype.setImageBitmap(mClockInfo.genClock(getApplicationContext(), false));
					mTypoMonth.setBackgroundColor(color);
					dialog.dismiss();
				}

				public void OnCancel(Dialog dialog) {
					dialog.dismiss();
				}
			};
			new ColorPickerDialog(this, currentColor, R.string.choose_month_color, listener).show();

		} else if (id == R.id.btDone) {
			// The edited clock goes back under "clock_info" with RESULT_OK. The NewButton action
			// in setupView builds the identical result.
			Intent intent = new Intent();
			intent.putExtra("clock_info", mClockInfo);
			setResult(RESULT_OK, intent);
			finish();

		} else if (id == R.id.btReset) {
			// Discards all edits by replacing mClockInfo with the cached clock of the same id,
			// then repaints every button and the preview. The cast requires the cached entry to be
			// a CustomTypoClockInfo.
			mClockInfo = (CustomTypoClockInfo) AppCache.getInstance(getApplicationContext()).getClockInfo(
					mClockInfo.getClockId());
			setTypoView(mClockInfo);
		}
	}

	/**
	 * Binds every element button to onClick and then paints the initial state. It relies on
	 * setContentView having run.
	 */
	private void setupView() {
		mDoneButton = findViewById(R.id.btDone);
		mDoneButton.setOnClickListener(this);
		
		// When the layout provides a NewButton, it also gets an action that returns the result
		// like the btDone click, plus its label and icon resources.
		if (mDoneButton instanceof NewButton) {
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
			((NewButton) mDoneButton).setAction(action); 
		}
		
		mResetButton = (Button) findViewById(R.id.btReset);
		mResetButton.setOnClickListener(this);

		mTypoBackground = (Button) findViewById(R.id.ivBackground);
		mTypoBackground.setOnClickListener(this);

		mTypoDayOfWeek = (Button) findViewById(R.id.ivDayofWeek);
		mTypoDayOfWeek.setOnClickListener(this);

		mTypoDateMonth = (Button) findViewById(R.id.ivDayMonth);
		mTypoDateMonth.setOnClickListener(this);

		mTypoTime = (Button) findViewById(R.id.ivTime);
		mTypoTime.setOnClickListener(this);

		mTypoBattery = (Button) findViewById(R.id.ivBattery);
		mTypoBattery.setOnClickListener(this);

		mTypoTemp = (Button) findViewById(R.id.ivTemp);
		mTypoTemp.setOnClickListener(this);

		mTypoLocation = (Button) findViewById(R.id.ivTimeZone);
		mTypoLocation.setOnClickListener(this);

		mTypoLowHighTemp = (Button) findViewById(R.id.btLowHighTemp);
		mTypoLowHighTemp.setOnClickListener(this);

		mTypoWeatherIcon = (Button) findViewById(R.id.btWeatherIcon);
		mTypoWeatherIcon.setOnClickListener(this);

		mTypoWeatherText = (Button) findViewById(R.id.btWeatherText);
		mTypoWeatherText.setOnClickListener(this);

		mTypoMonth = (Button) findViewById(R.id.btMonth);
		mTypoMonth.setOnClickListener(this);

		// Looked up before setTypoView, which draws the preview into it.
		mTypoPrototype = (ImageView) findViewById(R.id.ivBPrototype);
		setTypoView(mClockInfo);
	}

	/**
	 * Tints the eight buttons shown for every layout and renders the preview. The switch then sets
	 * visibility, labels and dialog titles for the day, date and month buttons per clock id. Each
	 * case sets visibility explicitly in both directions, so the outcome does not depend on
	 * earlier calls. An id outside 500 to 506 leaves those three buttons and both title fields as
	 * they were.
	 */
	protected void setTypoView(CustomTypoClockInfo info) {
		mTypoBackground.setBackgroundColor(info.getBackgroundColor());
		mTypoTime.setBackgroundColor(info.getTimeColor());
		mTypoBattery.setBackgroundColor(info.getBatteryColor());
		mTypoTemp.setBackgroundColor(info.getTemperatureColor());
		mTypoLocation.setBackgroundColor(info.getLocationColor());
		mTypoLowHighTemp.setBackgroundColor(info.getLowHighColor());
		mTypoWeatherIcon.setBackgroundColor(info.getIconColor());
		mTypoWeatherText.setBackgroundColor(info.getNoteColor());

		mTypoPrototype.setImageBitmap(info.genClock(getApplicationContext(), false));

		// Which colour buttons are shown depends on the typo clock layout
		switch (info.getClockId()) {

		// For ids 500 and 506, the day, month and weather icon buttons are hidden. The date button
		// is labelled "date", and its dialog asks for the date colour.
		case 500:
		case 506:
			mTypoDayOfWeek.setVisibility(View.GONE);
			mTypoDateMonth.setBackgroundColor(info.getDateColor());
			mTypoDateMonth.setText(R.string.date);
			mDateString = R.string.choose_date_color;

			mTypoMonth.setVisibility(View.GONE);
			
			mTypoWeatherIcon.setVisibility(View.GONE);
			break;
		// For ids 501 and 504, the day and weather icon buttons are shown and the month button is
		// hidden. The date button is labelled as day and month, so one colour covers both.
		case 501:
		case 504:
			mTypoDayOfWeek.setVisibility(View.VISIBLE);
			mDayString = R.string.choose_day_color;
			mTypoDayOfWeek.setBackgroundColor(info.getDayColor());
			mTypoDateMonth.setBackgroundColor(info.getDateColor());
			mTypoDateMonth.setText(R.string.day_n_month);
			mDateString = R.string.choose_date_month_color;

			mTypoMonth.setVisibility(View.GONE);
			
			mTypoWeatherIcon.setVisibility(View.VISIBLE);
			break;
		// For ids 502 and 503, all three date parts are separate: day, day of month and month each
		// get their own button and colour. The weather icon is shown as well.
		case 502:
		case 503:
			mTypoDayOfWeek.setVisibility(View.VISIBLE);
			mDayString = R.string.choose_day_color;
			mTypoDayOfWeek.setBackgroundColor(info.getDayColor());
			mTypoDateMonth.setBackgroundColor(info.getDateColor());
			mTypoDateMonth.setText(R.string.day_of_month);
			mDateString = R.string.choose_date_month_color;

			mTypoMonth.setVisibility(View.VISIBLE);
			mTypoMonth.setBackgroundColor(info.getMonthColor());
			
			mTypoWeatherIcon.setVisibility(View.VISIBLE);
			break;
		// Same as 500 and 506, except that the weather icon button stays visible.
		case 505:
			mTypoDayOfWeek.setVisibility(View.GONE);
			mTypoDateMonth.setBackgroundColor(info.getDateColor());
			mTypoDateMonth.setText(R.string.date);
			mDateString = R.string.choose_date_color;
			
			mTypoMonth.setVisibility(View.GONE);

			mTypoWeatherIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

}
