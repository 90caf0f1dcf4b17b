package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.email equal to the email field.
 */
class EmailTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	EmailTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		MissionStartActivity.email = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
