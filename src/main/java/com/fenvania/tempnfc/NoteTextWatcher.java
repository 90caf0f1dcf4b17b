package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.note equal to the note field.
 */
class NoteTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	NoteTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		MissionStartActivity.note = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
