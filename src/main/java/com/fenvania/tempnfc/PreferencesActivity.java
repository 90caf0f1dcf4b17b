package com.fenvania.tempnfc;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings of SettingsFragment.
 */
public class PreferencesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsFragment())
            .commit();
    }
}
