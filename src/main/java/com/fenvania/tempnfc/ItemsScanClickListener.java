/*
 * Click handler that sets MissionStartActivity.pendingField to 6 and then starts a ZXing barcode
 * scan from the host activity of the given fragment.
 */
package com.fenvania.tempnfc;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;

class ItemsScanClickListener implements View.OnClickListener {
	
	final StartUserFragment parentFragment;
	
	ItemsScanClickListener(StartUserFragment parent) {
		super();
		parentFragment = parent;
		
	}
	

	@Override
	public void onClick(View v) {
		MissionStartActivity.pendingField = 6;
		IntentIntegrator scan = new IntentIntegrator(parentFragment.getActivity());
		scan.initiateScan();
	}

}
