/*
 * Handles a tap on a profile row by taking that DeviceProfile from the adapter, returning
 * RESULT_OK and closing the list.
 */
package com.fenvania.tempnfc;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.fenvania.device.DeviceProfile;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
	final ProfilesActivity activity;
	ProfileItemClickListener(ProfilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		ProfilesActivity.selectedProfile = (DeviceProfile) activity.adapter.getItem(position);
		// Both static fields now point to the same profile object, so edits made through
		// ProfileEditActivity.profile also change the selected profile.
		ProfileEditActivity.profile = ProfilesActivity.selectedProfile;
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
