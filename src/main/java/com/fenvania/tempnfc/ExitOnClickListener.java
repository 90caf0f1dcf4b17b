/*
 * Dialog button handler that finishes the profiles activity it holds, whatever button index it
 * receives.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
	final ProfilesActivity activity;
	ExitOnClickListener(ProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
