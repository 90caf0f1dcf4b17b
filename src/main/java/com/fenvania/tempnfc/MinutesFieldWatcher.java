/*
 * Keeps the edited profile's maximum duration in step with the minutes field; unparsable text,
 * such as an empty field, is ignored and the last good values stay.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class MinutesFieldWatcher implements TextWatcher {
	final ProfileEditActivity activity;
	MinutesFieldWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// new value of minutes is in text
		try {
			activity.lengthMinutes = Long.parseLong(text.toString());
			// For example, 0 days, 0 hours and 45 minutes gives 45 * 60 = 2700 seconds.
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
