/*
 * Copies each change of the manual start check box straight into the shared secureFlag, which
 * StartMainFragment reads back whenever it rebinds the box.
 */
package com.fenvania.tempnfc;

import android.widget.CompoundButton;

/**
 * Mirrors the manual start check box into MissionStartActivity.secureFlag.
 */
class ManualStartCheckListener implements CompoundButton.OnCheckedChangeListener
{
    ManualStartCheckListener(StartMainFragment parent)
    {
        mainFragment = parent;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        MissionStartActivity.secureFlag = isChecked;
    }

    final StartMainFragment mainFragment;
}
