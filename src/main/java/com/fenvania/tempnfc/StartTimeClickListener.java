/*
 * Opens a TimePickerFragment on the start time by first pointing the shared calendar and editText
 * at startTime and the clicked field, which the picker reads and writes.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

class StartTimeClickListener implements View.OnClickListener
{
    StartTimeClickListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onClick(final View view)
    {
        // Shares the startTime object itself, so only its hour and minute change when a time is
        // picked.
        MissionStartActivity.calendar = MissionStartActivity.startTime;
        MissionStartActivity.editText = (EditText) view.findViewById(R.id.mission_start_main_start_time_value);
        DialogFragment pickerDialog = new TimePickerFragment();
        pickerDialog.show(mainFragment.getFragmentManager(), "startTimePicker");
    }

    final StartMainFragment mainFragment;
}
