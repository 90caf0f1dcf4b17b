/*
 * Keeps the profile's rate in step with the minutes field; text that fails to parse leaves
 * rateMinutes and the rate unchanged.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class MinutesTimeWatcher implements TextWatcher {
	final ProfileEditActivity activity;
	MinutesTimeWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// new value of minutes is in text
		try {
			activity.rateMinutes = Long.parseLong(text.toString());
			// For example, 0 hours, 10 minutes and 5 seconds gives 600 + 5 = 605 seconds.
			ProfileEditActivity.profile.setRate(activity.rateHours * 60 * 60 + activity.rateMinutes * 60 + activity.rateSeconds);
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
