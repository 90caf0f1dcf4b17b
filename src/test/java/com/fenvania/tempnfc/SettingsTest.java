/*
 * Checks that the settings screen shows each stored preference as its summary, and that a summary
 * updates when the stored value changes later. The values are written before PreferencesActivity
 * is built, and its PreferenceFragment is found in android.R.id.content.
 */
package com.fenvania.tempnfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.fenvania.tempnfcent.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void summariesShowTheStoredValuesAndFollowChanges() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_temperature_mode", "1")
            .putString("pref_storage_method", "2")
            .putString("pref_archive_order", "1")
            .putString("pref_mission_default_sender", "Bob")
            .putString("pref_mission_default_operator", "")
            .putString("pref_tecnocloud_mode", "3")
            .putString("pref_tecnocloud_time_limit", "4")
            .putString("pref_tecnocloud_expiry", "1700000000000")
            .commit();
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(PreferencesActivity.class).setup().get()
            .getFragmentManager().findFragmentById(android.R.id.content);

        // List preferences show the label of the stored index, so "2" for the storage method shows
        // the storage_method_dropbox entry and "1" for the archive order shows the serial-number
        // entry. An empty operator falls back to its default summary text, and the expiry, in
        // milliseconds, is shown as Date.toString().
        String[][] expected = {
            { "pref_temperature_mode", app.getString(R.string.Fahrenheit) },
            { "pref_storage_method", app.getString(R.string.storage_method_dropbox) },
            { "pref_archive_order", app.getString(R.string.archive_order_by_serial_number) },
            { "pref_mission_default_sender", "Bob" },
            { "pref_mission_default_operator", app.getString(R.string.pref_mission_default_operator_summary) },
            { "pref_mission_default_profile", "default" },
            { "pref_tecnocloud_mode", app.getString(R.string.tecnocloud_mode_cloud_to_mobile) },
            { "pref_tecnocloud_time_limit", app.getString(R.string.tecnocloud_time_limit_beginning_month) },
            { "pref_tecnocloud_expiry", new Date(1700000000000L).toString() },
        };
        for (String[] summary : expected) {
            assertEquals(summary[0], summary[1], settings.findPreference(summary[0]).getSummary().toString());
        }
        // With no profiles added, "default" is the only profile entry offered.
        assertArrayEquals(new CharSequence[] { "default" }, ((ListPreference) settings.findPreference("pref_mission_default_profile")).getEntries());

        // These values are committed after the screen is built, so the new summaries can only come
        // from the screen reacting to the change: "0" shows internal storage and an expiry of -1
        // shows an empty summary.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_storage_method", "0")
            .putString("pref_tecnocloud_expiry", "-1")
            .commit();
        assertEquals(app.getString(R.string.storage_method_internal), settings.findPreference("pref_storage_method").getSummary().toString());
        assertEquals("", settings.findPreference("pref_tecnocloud_expiry").getSummary().toString());
    }
}
