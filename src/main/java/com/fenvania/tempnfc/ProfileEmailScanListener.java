/*
 * Starts a barcode scan through the IntentIntegrator and records the email field as scanTarget.
 */
package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ProfileEmailScanListener implements View.OnClickListener {
	final ProfileEditActivity activity;
	ProfileEmailScanListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
		// The scan result arrives later through the activity's result callback, so scanTarget is
		// already set by then and tells the activity which field gets the scanned text.
		activity.scanTarget = activity.emailTarget;
	}

}
