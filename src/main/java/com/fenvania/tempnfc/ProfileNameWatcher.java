/*
 * Mirrors each edit of a text field into the name of the static profile that ProfileEditActivity
 * holds.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the name field into the edited profile.
 */
class ProfileNameWatcher implements TextWatcher {
	final ProfileEditActivity activity;

	ProfileNameWatcher(ProfileEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change and stores the whole current text, so clearing the field leaves
		// an empty string.
		ProfileEditActivity.profile.setName(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
