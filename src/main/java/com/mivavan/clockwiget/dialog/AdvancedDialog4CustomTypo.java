/*
 * Shows a titleless dialog from dialog_custom_typo whose colour, location and app buttons share
 * one caller listener; dismissing is left to that listener.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4CustomTypo extends Dialog {

	public AdvancedDialog4CustomTypo(Context context, View.OnClickListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_custom_typo);

		// Each lookup relies on the layout already being set; an absent id returns null and fails
		// here.
		Button bt = (Button) findViewById(R.id.btChangeCTypoColor);
		bt.setOnClickListener(listener);

		bt = (Button) findViewById(R.id.btChooseLocation);
		bt.setOnClickListener(listener);

		bt = (Button) findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
	}

}
