/*
 * Keeps the edited profile's maximum duration in step with the hours field; empty or non-numeric
 * text throws, and the catch leaves the previous values in place.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class HoursFieldWatcher implements TextWatcher {
	final ProfileEditActivity activity;
	HoursFieldWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// new value of hours is in text
		try {
			activity.lengthHours = Long.parseLong(text.toString());
			// For example, 0 days, 5 hours and 15 minutes gives 18000 + 900 = 18900 seconds.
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
