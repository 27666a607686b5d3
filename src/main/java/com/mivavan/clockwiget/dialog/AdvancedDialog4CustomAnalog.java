/*
 * Shows a titleless dialog from dialog_custom_analog and wires its colour, time-zone and app
 * buttons to one caller listener, which tells them apart by view id.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4CustomAnalog extends Dialog {
	
	public AdvancedDialog4CustomAnalog(Context context, View.OnClickListener listener) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_custom_analog);
		
		// findViewById only finds these buttons after setContentView; a missing id yields null and
		// a NullPointerException here.
		Button bt = (Button) this.findViewById(R.id.btChangeCAnalogColor);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChooseAnalogTZ);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
	}
}
