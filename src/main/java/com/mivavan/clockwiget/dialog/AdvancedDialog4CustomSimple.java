/*
 * Shows a titleless dialog from dialog_custom_simple with colour, time-zone, app and
 * digital-format buttons, all feeding one caller listener that tells them apart by view id.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4CustomSimple extends Dialog {

	public AdvancedDialog4CustomSimple(Context context, View.OnClickListener listener) {
		super(context);
		
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_custom_simple);
		
		Button bt = (Button) this.findViewById(R.id.btChangeSimpleColor);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChooseSimpleTZ);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChangeDigitalFormat);
		bt.setOnClickListener(listener);
	}
	
}
