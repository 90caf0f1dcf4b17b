package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The field shows minutes; the profile keeps seconds.
 */
class ProfileIgnoreEndWatcher implements TextWatcher {
	final ProfileEditActivity activity;

	ProfileIgnoreEndWatcher(ProfileEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text that cannot be parsed, such as empty or non-numeric input, is ignored, leaving the
		// previous values unchanged.
		try {
			// Example: "5" minutes is stored as 300 seconds. Decimal text such as "1.5" fails to
			// parse and is ignored; negative values are kept.
			ProfileEditActivity.profile.setIgnoreLast(Long.parseLong(s.toString()) * 60L);
		} catch (Exception e) {}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
