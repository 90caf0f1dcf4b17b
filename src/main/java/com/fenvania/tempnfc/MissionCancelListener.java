package com.fenvania.tempnfc;

import android.content.DialogInterface;

/**
 * Cancelling also triggers any cancel listener set on the dialog.
 */
class MissionCancelListener implements DialogInterface.OnClickListener {
	final MissionArchive archive;
	MissionCancelListener(MissionArchive archive) {
		this.archive = archive;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
