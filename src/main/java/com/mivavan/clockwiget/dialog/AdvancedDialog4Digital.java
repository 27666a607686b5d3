/*
 * Shows a titleless dialog from dialog_digital whose format, location and app buttons all report
 * to one listener passed in by the caller.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4Digital extends Dialog {
	public AdvancedDialog4Digital(Context context, View.OnClickListener listener) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_digital);

		// The listener gets the clicked View and must switch on its id to tell the three buttons
		// apart.
		Button bt = (Button) findViewById(R.id.btChangeDigitalFormat);
		bt.setOnClickListener(listener);
		
		bt = (Button) findViewById(R.id.btChooseLocation);
		bt.setOnClickListener(listener);
		
		bt = (Button) findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
		
	}
}
