/*
 * Opens a DatePickerFragment on the start date by first pointing the shared calendar and editText
 * at startTime and the clicked field, which the picker reads and writes.
 */
package com.fenvania.tempnfc;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.fenvania.tempnfcent.R;

class StartDateClickListener implements View.OnClickListener
{
    StartDateClickListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onClick(final View view)
    {
        // Shares the startTime object itself rather than a copy, so the picked date lands directly
        // in it.
        MissionStartActivity.calendar = MissionStartActivity.startTime;
        MissionStartActivity.editText = (EditText) view.findViewById(R.id.mission_start_main_start_date_value);
        DialogFragment pickerDialog = new DatePickerFragment();
        pickerDialog.show(mainFragment.getFragmentManager(), "startDatePicker");
    }

    final StartMainFragment mainFragment;
}
