package com.fenvania.tempnfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps MissionStartActivity.items equal to the items field.
 */
class ItemsTextWatcher implements TextWatcher {
	final StartUserFragment fragment;

	ItemsTextWatcher(StartUserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		MissionStartActivity.items = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
