/*
 * Confirm handler that deletes one profile by removing its name from the application's profile
 * map, saving the map and refreshing the activity's list.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

import com.fenvania.device.DeviceProfile;

class DeleteProfileListener implements DialogInterface.OnClickListener {
	final ProfilesActivity activity;
	private final DeviceProfile profile;
	DeleteProfileListener(ProfilesActivity activity, DeviceProfile profile) {
		this.activity = activity;
		this.profile = profile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((MyApplication) activity.getApplication()).getProfiles().remove(profile.getName());
		((MyApplication) activity.getApplication()).saveProfiles();
		// The reload comes after the save, so the list is rebuilt from the map without the removed
		// entry.
		activity.reloadProfiles();
		dialog.dismiss();
	}
}
