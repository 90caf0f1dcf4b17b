package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.operator equal to the operator field.
 */
class OperatorTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	OperatorTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		MissionStartActivity.operator = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
