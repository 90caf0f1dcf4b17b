/*
 * Shares the receiver text through a static field of MissionStartActivity rather than through the
 * fragment.
 */
package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.receiver equal to the receiver field.
 */
class ReceiverTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	ReceiverTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Set on every change, so an emptied field gives an empty string and not the last value
		// typed.
		MissionStartActivity.receiver = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
