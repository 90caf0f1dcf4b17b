/*
 * Dialog cancel handler that finishes the profiles activity it was given once the dialog is
 * cancelled.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class CloseOnCancelListener implements DialogInterface.OnCancelListener {
	final ProfilesActivity activity;
	CloseOnCancelListener(ProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
