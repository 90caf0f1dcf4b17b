/*
 * Shows and edits the mission schedule: start and stop date and time, a stop never flag, the
 * sample interval split into hours, minutes and seconds, and the manual start flag. Every value
 * lives in static fields of MissionStartActivity. bindViews copies them into the inflated layout
 * and attaches listeners that either write changes back or open picker dialogs. The layout is
 * inflated once in onCreateView, and refresh rebinds it from the current shared values.
 */
package com.fenvania.tempnfc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

public class StartMainFragment extends Fragment
{
    /**
     * Has no effect until onCreateView has stored the layout, because bindViews skips a null view.
     */
    public void refresh()
    {
        bindViews(contentView);
    }

	public void bindViews(final View rootView)
	{
		if (rootView != null)
		{
            // Start datetime
            // Start date
            MissionStartActivity.dateFormat = DateFormat.getDateFormat(getActivity());
            // Both formats follow the device locale and its 12/24 hour setting. They are stored
            // statically because DatePickerFragment and TimePickerFragment format picked values
            // with them, so they must be set before any picker opens; that holds because the click
            // listeners are attached only after this.
            MissionStartActivity.timeFormat = DateFormat.getTimeFormat(getActivity());
            EditText startDateView = (EditText) rootView.findViewById(R.id.mission_start_main_start_date_value);
            startDateView.setText(MissionStartActivity.dateFormat.format(MissionStartActivity.startTime.getTime()));
            // A click opens a date picker that writes back into startTime and into this field.
            startDateView.setOnClickListener(new StartDateClickListener(this));
            // Start time
            EditText startTimeView = (EditText) rootView.findViewById(R.id.mission_start_main_start_time_value);
            startTimeView.setText(MissionStartActivity.timeFormat.format(MissionStartActivity.startTime.getTime()));
            startTimeView.setOnClickListener(new StartTimeClickListener(this));

            // Stop datetime
            // Stop date
            EditText stopDateView = (EditText) rootView.findViewById(R.id.mission_start_main_stop_date_value);
            stopDateView.setText(MissionStartActivity.dateFormat.format(MissionStartActivity.stopTime.getTime()));
            stopDateView.setOnClickListener(new StopDateClickListener(this));
            // Stop time
            EditText stopTimeView = (EditText) rootView.findViewById(R.id.mission_start_main_stop_time_value);
            stopTimeView.setText(MissionStartActivity.timeFormat.format(MissionStartActivity.stopTime.getTime()));
            stopTimeView.setOnClickListener(new StopTimeClickListener(this));

            // Stop never
            CheckBox stopNeverView = (CheckBox) rootView.findViewById(R.id. mission_start_main_stop_never_title);
            stopNeverView.setChecked(MissionStartActivity.stopNever);
            stopNeverView.setOnCheckedChangeListener(new StopNeverCheckListener(this));

            // Polling rate
            MissionStartActivity.hours = MissionStartActivity.sampleInterval / 3600L;
            // sampleInterval is counted in seconds, so 3725 gives 1 hour above, then (3725 % 3600)
            // / 60 = 125 / 60 = 2 minutes here, and 3725 % 60 = 5 seconds below.
            MissionStartActivity.minutes = (MissionStartActivity.sampleInterval % 3600L) / 60L;
            MissionStartActivity.seconds = MissionStartActivity.sampleInterval % 60L;

            // Hours
            EditText rateHoursView = (EditText) rootView.findViewById(R.id.mission_start_main_rate_value_hours);
            rateHoursView.setText(Long.toString(MissionStartActivity.hours));
            // The watcher is added after setText, so filling in the stored value does not notify
            // it.
            rateHoursView.addTextChangedListener(new HoursTextWatcher(this));

            // Minutes
            EditText rateMinutesView = (EditText) rootView.findViewById(R.id.mission_start_main_rate_value_minutes);
            rateMinutesView.setText(Long.toString(MissionStartActivity.minutes));
            rateMinutesView.addTextChangedListener(new MinutesTextWatcher(this));

            // Seconds
            EditText rateSecondsView = (EditText) rootView.findViewById(R.id.mission_start_main_rate_value_seconds);
            rateSecondsView.setText(Long.toString(MissionStartActivity.seconds));
            rateSecondsView.addTextChangedListener(new SecondsTextWatcher(this));

            // Manual start
            CheckBox manualStartView = (CheckBox) rootView.findViewById(R.id.mission_start_main_manual_start_title);
            // secureFlag is the value behind the manual start box, and ManualStartCheckListener
            // keeps it in step with the box.
            manualStartView.setChecked(MissionStartActivity.secureFlag);
            manualStartView.setOnCheckedChangeListener(new ManualStartCheckListener(this));
		}//if
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		contentView = inflater.inflate(R.layout.fragment_mission_start_main, container, false);
		bindViews(contentView);
		return contentView;
	}

    /**
     * Stays null until onCreateView runs.
     */
    private View contentView = null;

}
