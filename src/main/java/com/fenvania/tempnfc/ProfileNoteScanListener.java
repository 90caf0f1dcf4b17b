/*
 * Starts a barcode scan through the IntentIntegrator and records the note field as scanTarget, so
 * the activity knows where the returned result goes.
 */
package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ProfileNoteScanListener implements View.OnClickListener {
	final ProfileEditActivity activity;
	ProfileNoteScanListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
		activity.scanTarget = activity.noteTarget;
	}

}
