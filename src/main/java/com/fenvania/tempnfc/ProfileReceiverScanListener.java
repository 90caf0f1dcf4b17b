package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a barcode scan and marks the receiver field as the one the result belongs to.
 */
class ProfileReceiverScanListener implements View.OnClickListener {
	final ProfileEditActivity activity;
	ProfileReceiverScanListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the main thread; the scan result only arrives after this handler returns, so setting
	 * the target after initiateScan still works.
	 */
	@Override
	public void onClick(View v) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
		// Set on the activity so its result handling can route the scanned text to this field.
		activity.scanTarget = activity.receiverTarget;
	}

}
