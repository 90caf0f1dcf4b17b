package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a barcode scan and marks field 2 as the one the result belongs to.
 */
class ScanTarget2Listener implements View.OnClickListener {
	final ProfileEditActivity activity;
	ScanTarget2Listener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
		// Set on the activity so its result handling can route the scanned text to this field.
		activity.scanTarget = 2;
	}

}
