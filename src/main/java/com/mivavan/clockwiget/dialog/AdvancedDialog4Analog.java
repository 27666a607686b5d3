/*
 * Shows a titleless dialog from dialog_analog whose time-zone and app buttons report to one shared
 * listener; the dialog does not dismiss itself on these clicks.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4Analog extends Dialog {
	
	public AdvancedDialog4Analog(Context context, View.OnClickListener listener) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_analog);
		
		Button bt = (Button) this.findViewById(R.id.btChooseAnalogTZ);
		bt.setOnClickListener(listener);
		// Reassigning bt is harmless because the first button keeps its listener.
		bt = (Button) this.findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
	}
}
