/*
 * Wraps a ColorPickerView in a titleless dialog. The constructor seeds the picker with initColor
 * and sets a title from a string resource, and onClick turns OK and Cancel taps into listener
 * callbacks. With a listener set, closing the dialog is the listener's job; without one, either
 * button just dismisses it and the picked colour is discarded.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.view.ColorPickerView;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	private ColorPickerView mColorPicker;
	private TextView mTitle;
	private Button mOKButton;
	private Button mCancelButton;
	private OnColorPickListener mListener;

	public ColorPickerDialog(Context context, int initColor, int titleId, OnColorPickListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.color_picker_dialog_layout);
		mColorPicker = (ColorPickerView) findViewById(R.id.colorPickerView1);
		mColorPicker.setColor(initColor);
		mTitle = (TextView) findViewById(R.id.tvTitle);
		mTitle.setText(titleId);
		mOKButton = (Button) findViewById(R.id.btOk);
		mOKButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.btCancel);
		mCancelButton.setOnClickListener(this);

		mListener = listener;
	}

	/**
	 * Matches the clicked view against the stored button references, and any other view is
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(mOKButton)) {
			if (mListener != null) {
				mListener.OnOk(this, mColorPicker.getColor());
			} else {
				dismiss();
			}
		} else if (view.equals(mCancelButton)) {
			if (mListener != null) {
				mListener.OnCancel(this);
			} else {
				dismiss();
			}
		}
	}

	/**
	 * Both callbacks receive the dialog so that the receiver can dismiss it.
	 */
	public interface OnColorPickListener {
		public void OnOk(Dialog dialog, int newColor);

		public void OnCancel(Dialog dialog);
	}
}
