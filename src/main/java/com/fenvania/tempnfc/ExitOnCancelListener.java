/*
 * Dialog cancel handler that finishes the profiles activity it holds when the dialog is cancelled.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	final ProfilesActivity activity;
	ExitOnCancelListener(ProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
