/*
 * Reacts to a license check result for one activity. A licensed result is only logged. A refusal,
 * or any error other than a check still in progress, shows a dialog: its buy button opens the
 * app's market page, and its quit button or a cancel closes the activity. Each result handler
 * first skips all UI work if the activity is already finishing.
 */
package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Intents;

public class DefaultLicenseCheckerCallback implements LicenseCheckerCallback {
	
	Activity activity;

	public DefaultLicenseCheckerCallback(Activity act){
		activity = act;
	}
	
	@Override
	public void allow() {
		Log.e("licensing checker", "app is licensed");
	}

	@Override
	public void dontAllow() {
		if (activity.isFinishing()) {
			// Don't update the UI if the Activity is finishing.
			return;
		}

		Log.e("licensing checker", "app is NOT licensed");
		
		showDialog();
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		if (activity.isFinishing()) {
			// Don't update the UI if the Activity is finishing.
			return;
		}

		// A CHECK_IN_PROGRESS code gets no dialog, but every error code, that one included, is
		// still logged below.
		if(errorCode != ApplicationErrorCode.CHECK_IN_PROGRESS){
			showDialog();
		}
		Log.e("licensing checker", "applicationError: " + errorCode);
	}


	/**
	 * Buy, quit and cancel all finish the activity, so it never stays open once this dialog has
	 * been answered.
	 */
	protected void showDialog() {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.unlicensed_dialog_title)
			.setMessage(R.string.unlicensed_dialog_body)
			.setPositiveButton(R.string.buy_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intents.startMarketAppActivity(activity, activity.getPackageName());
						activity.finish();
					}
				})
			.setNegativeButton(R.string.quit_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
			.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						activity.finish();
					}
				})
			.create()
			.show();
	}
	
}
