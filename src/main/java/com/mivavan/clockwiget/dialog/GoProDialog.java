/*
 * Shows an AlertDialog prompting for the pro version; its OK button opens the market page for the
 * package named by R.string.pro_pkg through Intents.
 */
package com.mivavan.clockwiget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Intents;

public class GoProDialog extends AlertDialog {

	public GoProDialog(Context context, View.OnClickListener listener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(R.string.get_pro_version);
		setMessage(context.getString(R.string.get_pro_version_des));

		// AlertDialog dismisses itself after a button click, so the handler only has to launch the
		// market.
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intents.startMarketAppActivity(context, context.getString(R.string.pro_pkg));
			}
		});
	}

}
