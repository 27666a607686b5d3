package com.mivavan.clockwiget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.clockwiget.App;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.model.ClockInfo;
import com.mivavan.clockwiget.model.CustomSimpleClockInfo;
import com.mivavan.clockwiget.model.DigitalClockInfo;
import com.mivavan.clockwiget.model.SimpleClockInfo;
import com.mivavan.clockwiget.utils.LocaleUtil;
import com.mivavan.clockwiget.view.NewButton;

/**
 * Lets the user pick 12/24-hour time, day-month or month-day order, and text or number dates for
 * the ClockInfo passed in the "clock_info" extra. The edited info is returned under the same key
 * with RESULT_OK.
 */
public class EditDigitalActivity extends SherlockActivity {

	protected RadioGroup mDigitalTimeFormat;
	protected RadioGroup mDigitalDateNumberFormat;
	protected RadioGroup mDigitalDateFormat;

	private String mTimeFormat = "12";
	private String mDateFormat = "dd/mm/yy";
	private boolean mUseText = false;

	private ClockInfo mClockInfo;

	private View mDoneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		// A fresh start reads the intent. A recreated activity reads the bundle instead, which
		// holds the user's unsaved picks, so the screen finishes when either source has no info.
		if (savedInstanceState == null) {
			mClockInfo = getIntent().getParcelableExtra("clock_info");
			if (mClockInfo == null) {
				finish();
				return;
			}
		} else {
			mClockInfo = savedInstanceState.getParcelable("clock_info");
			if (mClockInfo == null) {
				finish();
				return;
			}
		}

		// Other ClockInfo types keep the field defaults "12", "dd/mm/yy" and number dates.
		if (mClockInfo instanceof DigitalClockInfo) {
			mTimeFormat = ((DigitalClockInfo) mClockInfo).getTimeInfo().getTimeFormat();
			mDateFormat = ((DigitalClockInfo) mClockInfo).getDateInfo().getFormat();
			mUseText = ((DigitalClockInfo) mClockInfo).getDateInfo().isText();
		} else if (mClockInfo instanceof SimpleClockInfo) {
			mTimeFormat = ((SimpleClockInfo) mClockInfo).getTimeInfo().getTimeFormat();
			mDateFormat = ((SimpleClockInfo) mClockInfo).getDateInfo().getFormat();
			mUseText = ((SimpleClockInfo) mClockInfo).getDateInfo().isText();
		} else if (mClockInfo instanceof CustomSimpleClockInfo) {
			mTimeFormat = ((CustomSimpleClockInfo) mClockInfo).getTimeInfo().getTimeFormat();
			mDateFormat = ((CustomSimpleClockInfo) mClockInfo).getDateInfo().getFormat();
			mUseText = ((CustomSimpleClockInfo) mClockInfo).getDateInfo().isText();
		}
		
		
		setContentView(R.layout.edit_digital_layout);
		App.setupAds(this);
		setupView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pending picks are written into the info before it is parceled, so a recreated screen
		// restores them instead of the original values.
		if (mClockInfo instanceof DigitalClockInfo) {
			((DigitalClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
			((DigitalClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
			((DigitalClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
		} else if (mClockInfo instanceof SimpleClockInfo) {
			((SimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
			((SimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
			((SimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
		} else if (mClockInfo instanceof CustomSimpleClockInfo) {
			((CustomSimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
			((CustomSimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
			((CustomSimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
		}
		
		outState.putParcelable("clock_info", mClockInfo);
		super.onSaveInstanceState(outState);
	}

	private void setupView() {
		// digital style
		mDigitalTimeFormat = (RadioGroup) findViewById(R.id.rdogTimeFormat);
		mDigitalTimeFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than rdo12H counts as 24-hour.
				if (R.id.rdo12H == checkedId) {
					mTimeFormat = "12";
				} else {
					mTimeFormat = "24";
				}
			}
		});
		mDigitalDateNumberFormat = (RadioGroup) findViewById(R.id.rdogDateNumerFormat);
		mDigitalDateNumberFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than rdoDMY gives "mm/dd/yy".
				if (R.id.rdoDMY == checkedId) {
					mDateFormat = "dd/mm/yy";
				} else {
					mDateFormat = "mm/dd/yy";
				}
			}
		});
		mDigitalDateFormat = (RadioGroup) findViewById(R.id.rdogDateFormat);
		mDigitalDateFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Text dates hide the number-order group, but mDateFormat keeps its last value and
				// is still saved.
				if (R.id.rdoText == checkedId) {
					mUseText = true;
					mDigitalDateNumberFormat.setVisibility(View.GONE);
				} else {
					mUseText = false;
					mDigitalDateNumberFormat.setVisibility(View.VISIBLE);
				}

			}
		});

		mDoneButton = findViewById(R.id.btDone);

		// Copies the three picks into the info and returns it; the NewButton action below repeats
		// this and must stay in step.
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClockInfo instanceof DigitalClockInfo) {
					((DigitalClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
					((DigitalClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
					((DigitalClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
				} else if (mClockInfo instanceof SimpleClockInfo) {
					((SimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
					((SimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
					((SimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
				} else if (mClockInfo instanceof CustomSimpleClockInfo) {
					((CustomSimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
					((CustomSimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
					((CustomSimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
				}
				Intent intent = new Intent();
				intent.putExtra("clock_info", mClockInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		if (mDoneButton instanceof NewButton) {
			NewButton.NAction action = new NewButton.NAction() {
				
				@Override
				public void perform() {
					if (mClockInfo instanceof DigitalClockInfo) {
						((DigitalClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
						((DigitalClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
						((DigitalClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
					} else if (mClockInfo instanceof SimpleClockInfo) {
						((SimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
						((SimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
						((SimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
					} else if (mClockInfo instanceof CustomSimpleClockInfo) {
						((CustomSimpleClockInfo) mClockInfo).getTimeInfo().setTimeFormat(mTimeFormat);
						((CustomSimpleClockInfo) mClockInfo).getDateInfo().setFormat(mDateFormat);
						((CustomSimpleClockInfo) mClockInfo).getDateInfo().setTextEnabled(mUseText);
					}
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
			((NewButton)mDoneButton).setAction(action);
		}

		// Must run after the listeners are attached, because check() fires them and that also sets
		// the number-order group's visibility for text dates.
		setDigitalView();
	}

	private void setDigitalView() {
		// Any value contained in "12" selects 12-hour; "24" or any other value selects 24-hour.
		if ("12".contains(mTimeFormat)) {
			mDigitalTimeFormat.check(R.id.rdo12H);
		} else {
			mDigitalTimeFormat.check(R.id.rdo24H);
		}

		if (mUseText) {
			mDigitalDateFormat.check(R.id.rdoText);
		} else {
			mDigitalDateFormat.check(R.id.rdoNumber);
		}

		// Only an exact "dd/mm/yy" selects day-month; any other format shows month-day.
		if ("dd/mm/yy".equals(mDateFormat)) {
			mDigitalDateNumberFormat.check(R.id.rdoDMY);
		} else {
			mDigitalDateNumberFormat.check(R.id.rdoMDY);
		}

	}
}
