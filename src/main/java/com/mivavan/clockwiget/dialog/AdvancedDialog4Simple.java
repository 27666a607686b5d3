/*
 * Shows a titleless dialog from dialog_simple whose time-zone, app and digital-format buttons
 * share one caller listener; the dialog does not close itself on their clicks.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4Simple extends Dialog {
	public AdvancedDialog4Simple(Context context, View.OnClickListener listener) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_simple);
		
		// Lookups must follow setContentView, since before it they return null.
		Button bt = (Button) findViewById(R.id.btChooseSimpleTZ);
		bt.setOnClickListener(listener);
		
		bt = (Button) findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
		
		bt = (Button) findViewById(R.id.btChangeDigitalFormat);
		bt.setOnClickListener(listener);
		
	}
}
