/*
 * Dialog button handler that only cancels its dialog, which then runs any cancel listener that
 * dialog has.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ProfilesActivity activity;
	CancelDialogListener(ProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
