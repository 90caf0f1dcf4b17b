/*
 * Keeps MissionStartActivity's mission length in step with the days input. Each edit parses the
 * text into lengthDays and recomputes maximumDuration in seconds from days, hours and minutes.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

class UserLengthDaysWatcher implements TextWatcher {
	final ValidationFragment fragment;

	UserLengthDaysWatcher(ValidationFragment parentFragment) {
		super();
		fragment = parentFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {

		try {
			MissionStartActivity.lengthDays = Long.parseLong(s.toString());
			// 2 days, 3 hours and 15 minutes give 172800 + 10800 + 900 = 184500. Text that will
			// not parse, such as an empty input, changes nothing.
			MissionStartActivity.maximumDuration =
					MissionStartActivity.lengthDays * 24L * 60L * 60L +
					MissionStartActivity.lengthHours * 60L * 60L +
					MissionStartActivity.lengthMinutes * 60L;
		} catch (Exception e) {}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
