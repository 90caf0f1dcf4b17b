/*
 * Copies each change of the stop never check box into the shared stopNever flag that
 * StartMainFragment uses to set the box.
 */
package com.fenvania.tempnfc;

import android.widget.CompoundButton;

class StopNeverCheckListener implements CompoundButton.OnCheckedChangeListener
{
    StopNeverCheckListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        MissionStartActivity.stopNever = isChecked;
    }

    final StartMainFragment mainFragment;
}
