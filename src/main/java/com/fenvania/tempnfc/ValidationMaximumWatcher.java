/*
 * Parses a number field into MissionStartActivity.maximum, a static value shared without the
 * fragment.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.maximum equal to the number in its field.
 */
class ValidationMaximumWatcher implements TextWatcher {
	final ValidationFragment fragment;

	ValidationMaximumWatcher(ValidationFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Double.parseDouble throws on empty or partial text such as "-"; the catch keeps the last
		// parsed maximum.
		try {
			MissionStartActivity.maximum = Double.parseDouble(s.toString());
		} catch (Exception e) {}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
