/*
 * Shows a titleless dialog from dialog_common_advanced whose location and app buttons both report
 * to one caller-supplied listener.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class AdvancedDialog extends Dialog {
	public AdvancedDialog(Context context, View.OnClickListener listener) {
		super(context);

		// Requested before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_common_advanced);

		Button bt1 = (Button) findViewById(R.id.btChooseLocation);
		bt1.setOnClickListener(listener);
		Button bt2 = (Button) findViewById(R.id.btChooseApp);
		bt2.setOnClickListener(listener);
	}

}
