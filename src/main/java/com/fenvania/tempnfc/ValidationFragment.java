/*
 * Shows the validation limits and the mission length on one page, bound to static fields of
 * MissionStartActivity. onCreateView inflates the layout, keeps its root and binds it. bindFields
 * writes each static value into its input and attaches a watcher for later edits. refreshFields
 * rebinds the kept root and does nothing before the view exists.
 */
package com.fenvania.tempnfc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

public class ValidationFragment extends Fragment {
	
	/**
	 * Null until onCreateView runs, so refreshFields does nothing before then.
	 */
	private View rootView = null;
	
	public void refreshFields() {
		bindFields(rootView);
	}
	
	
	/**
	 * Each call adds a new watcher to every input beside any added before. setText fires those
	 * earlier watchers, while each new watcher is attached only after its input's text is set.
	 */
	public void bindFields(View theView) {
		if (theView != null) {
			EditText theEditText;
			
			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_absolute_maximum_value);
			theEditText.setText(Double.toString(MissionStartActivity.absoluteMaximum));
			theEditText.addTextChangedListener(new ValidationAbsoluteMaximumWatcher(this));
			
			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_maximum_value);
			theEditText.setText(Double.toString(MissionStartActivity.maximum));
			theEditText.addTextChangedListener(new ValidationMaximumWatcher(this));
			
			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_minimum_value);
			theEditText.setText(Double.toString(MissionStartActivity.minimum));
			theEditText.addTextChangedListener(new ValidationMinimumWatcher(this));
	
			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_absolute_minimum_value);
			theEditText.setText(Double.toString(MissionStartActivity.absoluteMinimum));
			theEditText.addTextChangedListener(new ValidationAbsoluteMinimumWatcher(this));
			
			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_activation_energy_value);
			theEditText.setText(Double.toString(MissionStartActivity.activationEnergy));
			theEditText.addTextChangedListener(new ValidationActivationEnergyWatcher(this));

			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_ignore_start_value);
			theEditText.setText(Long.toString(MissionStartActivity.ignoreFirst));
			theEditText.addTextChangedListener(new ValidationIgnoreStartWatcher(this));

			theEditText = (EditText)theView.findViewById(R.id.mission_start_validation_ignore_end_value);
			theEditText.setText(Long.toString(MissionStartActivity.ignoreLast));
			theEditText.addTextChangedListener(new ValidationIgnoreEndWatcher(this));

			// Splits maximumDuration in seconds before the length inputs are set, so watchers
			// fired by setText rebuild it from matching parts. 95430 gives 1 day, 2 hours and 30
			// minutes, and the 30 leftover seconds are dropped.
			MissionStartActivity.lengthDays = MissionStartActivity.maximumDuration / 86400L;
			MissionStartActivity.lengthHours = (MissionStartActivity.maximumDuration % 86400L) / 3600L;
			MissionStartActivity.lengthMinutes = (MissionStartActivity.maximumDuration % 3600L) / 60L;

			theEditText = (EditText)theView.findViewById(R.id.mission_start_user_length_value_days);
			theEditText.setText(Long.toString(MissionStartActivity.lengthDays));
			theEditText.addTextChangedListener(new UserLengthDaysWatcher(this));
			theEditText = (EditText)theView.findViewById(R.id.mission_start_user_length_value_hours);
			theEditText.setText(Long.toString(MissionStartActivity.lengthHours));
			theEditText.addTextChangedListener(new UserLengthHoursWatcher(this));
			theEditText = (EditText)theView.findViewById(R.id.mission_start_user_length_value_minutes);
			theEditText.setText(Long.toString(MissionStartActivity.lengthMinutes));
			theEditText.addTextChangedListener(new UserLengthMinutesWatcher(this));

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_mission_start_validation, container, false);		
		// Binding right after inflation shows the current static values as soon as the page
		// appears.
		bindFields(rootView);
		return rootView;
	}

}
