/*
 * Keeps the edited profile's maximum duration in step with the days field by parsing each new
 * text, storing it on the activity and recomputing total seconds.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class DaysFieldWatcher implements TextWatcher {
	final ProfileEditActivity activity;
	DaysFieldWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// new value of days is in text
		try {
			activity.lengthDays = Long.parseLong(text.toString());
			// For example, 1 day, 2 hours and 30 minutes gives 86400 + 7200 + 1800 = 89400
			// seconds.
			ProfileEditActivity.profile.setMaximumDuration(activity.lengthDays * 24 * 60 * 60 + activity.lengthHours * 60 * 60 + activity.lengthMinutes * 60);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
