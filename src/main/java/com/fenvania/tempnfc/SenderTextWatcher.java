package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.sender equal to the sender field.
 */
class SenderTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	SenderTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/**
	 * Writes a static field, so the value outlives this fragment; an empty field stores an empty
	 * string.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		MissionStartActivity.sender = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
