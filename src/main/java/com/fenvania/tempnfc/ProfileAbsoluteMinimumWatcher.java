package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the number in its field into the edited profile.
 */
class ProfileAbsoluteMinimumWatcher implements TextWatcher {
	final ProfileEditActivity activity;

	ProfileAbsoluteMinimumWatcher(ProfileEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text that cannot be parsed, such as empty or non-numeric input, is ignored, leaving the
		// previous values unchanged.
		try {
			ProfileEditActivity.profile.setAbsoluteMinimum(Float.parseFloat(s.toString()));
		} catch (Exception e) {}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
