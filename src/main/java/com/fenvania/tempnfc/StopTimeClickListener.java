/*
 * Opens a TimePickerFragment on the stop time by first pointing the shared calendar and editText
 * at stopTime and the clicked field, which the picker reads and writes.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

class StopTimeClickListener implements View.OnClickListener
{
    StopTimeClickListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onClick(final View view)
    {
        // Shares the stopTime object itself, so only its hour and minute change when a time is
        // picked.
        MissionStartActivity.calendar = MissionStartActivity.stopTime;
        MissionStartActivity.editText = (EditText) view.findViewById(R.id.mission_start_main_stop_time_value);
        DialogFragment pickerDialog = new TimePickerFragment();
        pickerDialog.show(mainFragment.getFragmentManager(), "stopTimePicker");
    }

    final StartMainFragment mainFragment;
}
