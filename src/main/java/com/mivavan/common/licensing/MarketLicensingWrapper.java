package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.mivavan.clockwiget.R;
import com.mivavan.clockwiget.utils.Intents;

public class MarketLicensingWrapper {

	Activity activity = null;

	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	private static MarketLicensingWrapper instance = null;

	/**
	 * While an instance exists, the activity passed on later calls is ignored. Dialogs and the
	 * checker keep using the first activity until onDestroy clears the instance.
	 */
	public static final MarketLicensingWrapper getInstance(
			Activity activity){
		if(instance == null){
			synchronized (MarketLicensingWrapper.class) {
				instance = new MarketLicensingWrapper();
				instance.activity = activity;
			}
		}
		
		return instance;
	}

	public void doCheck(String BASE64_PUBLIC_KEY, byte[] SALT, LicenseCheckerCallback callback) {
	    String deviceId = "deviceId";
	    try{
	    	deviceId = Settings.Secure.getString(activity.getContentResolver(),
	    			Settings.Secure.ANDROID_ID);
		}catch(Throwable e){}
		
		mLicenseCheckerCallback = callback;
		// A null callback falls back to the inner callback, which shows the buy-or-quit dialog on
		// refusal and does nothing on allow or error.
		if (mLicenseCheckerCallback == null) {
			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		}

		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(activity.getApplicationContext(),
				new ServerManagedPolicy(activity.getApplicationContext(),
						new AESObfuscator(SALT, activity.getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);

		doCheck();
	}

	private void doCheck() {
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * The shared instance is cleared only when a checker exists. If doCheck was never called, the
	 * instance and its stored activity remain.
	 */
	public synchronized void onDestroy() {
		if (mChecker != null) {
			mChecker.onDestroy();
			mChecker = null;
			instance = null;
		}
	}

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

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
	    
		public void allow() {
		}

		public void dontAllow() {
			if (activity.isFinishing()) {
				// Don't update the UI if the Activity is finishing.
				return;
			}
			// Should not allow access: show a dialog that takes the user to Market.
			showDialog();
		}

		/**
		 * This fallback ignores errors entirely: no dialog and no log, unlike
		 * DefaultLicenseCheckerCallback.
		 */
		public void applicationError(ApplicationErrorCode errorCode) {
			if (activity.isFinishing()) {
				// Don't update the UI if the Activity is finishing.
				return;
			}
		}
	}
}
