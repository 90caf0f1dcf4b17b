/*
 * Mirrors each edit of a text field into the note of the static profile that ProfileEditActivity
 * holds.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the note field into the edited profile.
 */
class ProfileNoteWatcher implements TextWatcher {
	final ProfileEditActivity activity;

	ProfileNoteWatcher(ProfileEditActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every change and stores the whole current text, so clearing the field leaves
		// an empty string.
		ProfileEditActivity.profile.setNote(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
