/*
 * Shows a titleless pop_up_layout dialog offering two location buttons, both routed to one caller
 * listener that tells them apart by view id.
 */
package com.mivavan.clockwiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mivavan.clockwiget.R;

public class ChooseDualLocationDialog extends Dialog {
	public ChooseDualLocationDialog(Context context, View.OnClickListener listener)
	{
		super(context);
		
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_up_layout);
		
		Button bt = (Button)findViewById(R.id.btSetLocation1);
		bt.setOnClickListener(listener);
		bt = (Button)findViewById(R.id.btSetLocation2);
		bt.setOnClickListener(listener);
	}
}
