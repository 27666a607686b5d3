/*
 * Shows a titleless dialog from dialog_dual with a dual-location button and an app button, both
 * handled by one caller listener.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog4Dual extends Dialog {
	public AdvancedDialog4Dual(Context context, View.OnClickListener listener) {
		super(context);
		
		// Precedes setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_dual);
		
		Button bt = (Button) findViewById(R.id.btChooseDualLocation);
		bt.setOnClickListener(listener);
		
		bt = (Button) this.findViewById(R.id.btChooseApp);
		bt.setOnClickListener(listener);
	}
}
