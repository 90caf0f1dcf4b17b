/*
 * Opens a DatePickerFragment on the stop date by first pointing the shared calendar and editText
 * at stopTime and the clicked field, which the picker reads and writes.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

class StopDateClickListener implements View.OnClickListener
{
    StopDateClickListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onClick(final View view)
    {
        // Shares the stopTime object itself rather than a copy, so the picked date lands directly
        // in it.
        MissionStartActivity.calendar = MissionStartActivity.stopTime;
        MissionStartActivity.editText = (EditText) view.findViewById(R.id.mission_start_main_stop_date_value);
        DialogFragment pickerDialog = new DatePickerFragment();
        pickerDialog.show(mainFragment.getFragmentManager(), "stopDatePicker");
    }

    final StartMainFragment mainFragment;
}
