/*
 * Shows a titleless yes/no dialog from dialog_location_confirm; both answers go to one caller
 * listener, which must tell them apart by view id, and the dialog does not close itself.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class LocationConfirmDialog extends Dialog {

	public LocationConfirmDialog(Context context, View.OnClickListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_location_confirm);

		// A missing id gives null and crashes here.
		Button bt1 = (Button) findViewById(R.id.btYes);
		bt1.setOnClickListener(listener);
		Button bt2 = (Button) findViewById(R.id.btNo);
		bt2.setOnClickListener(listener);
	}

}
