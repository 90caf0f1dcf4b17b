package com.fenvania.tempnfc;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Edits the hour and minute of the calendar in MissionStartActivity.calendar, which a click listener must set
 * before showing the dialog.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener
{
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // Use the edited calendar's time as the default values for the picker
        final int hour = MissionStartActivity.calendar.get(Calendar.HOUR_OF_DAY);
        // Shows the 24-hour or 12-hour clock according to the device setting.
        final int minute = MissionStartActivity.calendar.get(Calendar.MINUTE);
        
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute)
    {
        // Seconds and milliseconds stay as they were; only the hour and minute are replaced.
        MissionStartActivity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        MissionStartActivity.calendar.set(Calendar.MINUTE, minute);
        // Uses the locale time format that StartMainFragment set when it bound its views.
        MissionStartActivity.editText.setText(MissionStartActivity.timeFormat.format(MissionStartActivity.calendar.getTime()));
    }
}
