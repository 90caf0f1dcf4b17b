/*
 * Keeps the profile's rate in step with the seconds field; unparsable text is swallowed and leaves
 * rateSeconds and the rate unchanged.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class SecondsTimeWatcher implements TextWatcher {
	final ProfileEditActivity activity;
	SecondsTimeWatcher(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable text) {
		// new value of seconds is in text
		try {
			activity.rateSeconds = Long.parseLong(text.toString());
			// For example, 0 hours, 2 minutes and 30 seconds gives 120 + 30 = 150 seconds.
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
