package com.fenvania.tempnfc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Edits whichever calendar a click listener placed in calendar; calendar and
 * editText must be set before the dialog is shown.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Use the edited calendar's date as the default date in the picker
		final int year = MissionStartActivity.calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero based, the same as DatePickerDialog expects, so no conversion is
		// needed.
		final int month = MissionStartActivity.calendar.get(Calendar.MONTH);
		final int day = MissionStartActivity.calendar.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(final DatePicker view, final int year, final int month, final int day)
	{
		// Only year, month and day change; the time of day already in the calendar is kept.
		MissionStartActivity.calendar.set(year, month, day);
		MissionStartActivity.editText.setText(MissionStartActivity.dateFormat.format(MissionStartActivity.calendar.getTime()));
	}//onDateSet
}//DatePickerFragment
