package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Rebuilds sampleInterval in seconds from hours, minutes and seconds whenever the minutes text
 * changes.
 */
class MinutesTextWatcher implements TextWatcher {
	final StartMainFragment fragment;

	MinutesTextWatcher(StartMainFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text that cannot be parsed, such as empty or non-numeric input, is ignored, leaving the
		// previous values unchanged.
		try {
			MissionStartActivity.minutes = Long.parseLong(s.toString());
			MissionStartActivity.sampleInterval =
					MissionStartActivity.hours * 60L * 60L +
					MissionStartActivity.minutes * 60L +
					MissionStartActivity.seconds;
		} catch (Exception e) {}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
