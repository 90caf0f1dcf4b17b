/*
 * Starts a barcode scan through the IntentIntegrator and records the items field as scanTarget, so
 * the activity knows where the returned scan text goes.
 */
package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ProfileItemsScanListener implements View.OnClickListener {
	final ProfileEditActivity activity;
	ProfileItemsScanListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.initiateScan();
		activity.scanTarget = activity.itemsTarget;
	}

}
