/*
 * Shows the app's preference screen and keeps each preference's summary line showing its stored
 * value in readable form. onCreate loads the preference XML and fills the default-profile list
 * from the application's profile map. It then calls the change handler once for each key to set
 * the first summaries, and only after that starts listening. The listener is registered again in
 * onResume and removed in onPause, so summaries follow changes only while the fragment is active.
 * onSharedPreferenceChanged turns each stored string into a localized label, a date or fallback
 * text.
 */
package com.fenvania.tempnfc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.fenvania.device.DeviceProfile;
import com.fenvania.tempnfcent.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preferences);
		
		// Each entry shows a profile's toString and each value holds its map key, so the stored
		// preference is the key, not the shown text. HashMap iteration order is unspecified, so
		// the list order may differ between runs.
		HashMap<String, DeviceProfile> map = ((MyApplication) this.getActivity().getApplication()).getProfiles();
		CharSequence [] profiles = new CharSequence [map.size()];
		CharSequence [] pValues = new CharSequence [map.size()];
		// A single counter fills both arrays in step, so entry i and value i always belong to the
		// same profile.
		int i = 0;
		for (Map.Entry<String, DeviceProfile> e : map.entrySet()) {
			profiles[i] = e.getValue().toString();
			pValues[i] = e.getKey().toString();
			i++;
		}
		// The cast requires this key to be a ListPreference in the XML; any other preference type
		// throws ClassCastException.
		ListPreference profilePref = (ListPreference) findPreference("pref_mission_default_profile");
		profilePref.setEntries(profiles);
		profilePref.setEntryValues(pValues);
		
		SharedPreferences sharedPrefs = this.getPreferenceScreen().getSharedPreferences();
		// These direct calls set summaries for values that were already stored before the screen
		// opened. A key left out of this list keeps its XML summary until it is first changed.
		onSharedPreferenceChanged(sharedPrefs, "pref_temperature_mode");
		onSharedPreferenceChanged(sharedPrefs, "pref_storage_method");
		onSharedPreferenceChanged(sharedPrefs, "pref_archive_order");
		onSharedPreferenceChanged(sharedPrefs, "pref_mission_default_profile");
		onSharedPreferenceChanged(sharedPrefs, "pref_mission_default_operator");
		onSharedPreferenceChanged(sharedPrefs, "pref_mission_default_sender");
		onSharedPreferenceChanged(sharedPrefs, "pref_mission_default_receiver");
		onSharedPreferenceChanged(sharedPrefs, "pref_mission_pdf_email");
		onSharedPreferenceChanged(sharedPrefs, "pref_tecnocloud_login");
		onSharedPreferenceChanged(sharedPrefs, "pref_tecnocloud_mode");
		onSharedPreferenceChanged(sharedPrefs, "pref_tecnocloud_time_limit");
		onSharedPreferenceChanged(sharedPrefs, "pref_tecnocloud_expiry");
		
		// Registration comes after the initial summaries, so those calls and real change events
		// share one code path without overlapping.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// While paused the fragment no longer reacts to preference changes; onResume registers the
		// listener again.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_tecnocloud_expiry")) {
			String exp = "";
			Preference pref = (Preference)findPreference(key);
			if (pref != null) {
				Long expLong = (long)-1;
				exp = sharedPreferences.getString(key, "-1");
				try {
					// Long.decode accepts decimal, as well as hex with 0x or # and octal with a
					// leading 0; any text it rejects falls back to -1.
					expLong = Long.decode(exp);
				} catch (Exception e) {
					expLong = (long)-1;
				}
				// Only a positive value is read as epoch milliseconds and shown as a Date string;
				// zero, negatives and the -1 fallback for missing or bad text clear the summary.
				if (expLong > 0) {
					pref.setSummary(new Date(expLong).toString());
				}
				else {
					pref.setSummary("");
				}
			}
		}

		if (key.equals("pref_temperature_mode")) {
			String mode = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String celsius = this.getString(R.string.Celsius);
				String fahrenheit = this.getString(R.string.Fahrenheit);
				mode = sharedPreferences.getString(key, "0");
				// Only the exact string "1" shows Fahrenheit; "0", a missing value or any other
				// text shows Celsius.
				if (!mode.equals("1")) mode = celsius; else mode = fahrenheit;
				pref.setSummary(mode);
			}
		}

		if (key.equals("pref_storage_method")) {
			String mode = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String modeInt = this.getString(R.string.storage_method_internal);
				String modeExt = this.getString(R.string.storage_method_external);
				String modeDbx = this.getString(R.string.storage_method_dropbox);
				String modeDisabled = String.valueOf(StorageMethod.TYPE_EXTERNAL);
				// The default when unset is TYPE_EXTERNAL, so a fresh install shows the external
				// storage label.
				String value = sharedPreferences.getString(key, modeDisabled);
				// String.valueOf turns the Integer constant into its digits, for example
				// TYPE_EXTERNAL into "1", so it can be compared with the stored text.
				if (value.equals(String.valueOf(StorageMethod.TYPE_EXTERNAL))) mode = modeExt;
				else mode = modeInt;
				// Checked after the first test, so TYPE_DROPBOX overrides the internal label; any
				// unknown value shows internal.
				if (value.equals(String.valueOf(StorageMethod.TYPE_DROPBOX))) mode = modeDbx;
				pref.setSummary(mode);
			}
		}

		if (key.equals("pref_archive_order")) {
			String order = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDate = this.getString(R.string.archive_order_by_stop_date);
				String sSerial = this.getString(R.string.archive_order_by_serial_number);
				order = sharedPreferences.getString(key, "0");
				// "1" shows the serial-number ordering label; "0", a missing value or anything
				// else shows the stop-date label.
				if (order.equals("1")) {
					order = sSerial;
				}
				else {
					order = sDate;
				}
				pref.setSummary(order);
			}
		}

		if (key.equals("pref_mission_pdf_email")) {
			String email = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultSummary = this.getString(R.string.pref_mission_pdf_email_summary);
				email = sharedPreferences.getString(key, sDefaultSummary);
				// A stored empty string counts as unset, so the summary falls back to the default
				// text instead of going blank; the operator, sender, receiver and login branches
				// follow the same rule.
				if (email.isEmpty()) {
					email = sDefaultSummary;
				}
				pref.setSummary(email);
			}
		}

		if (key.equals("pref_mission_default_profile")) {
			String defaultProfile = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultProfile = "default";
				// The summary shows the stored map key from the entry values, not the profile's
				// toString, and the literal "default" when the key is unset or empty.
				defaultProfile = sharedPreferences.getString(key, sDefaultProfile);
				if (defaultProfile.isEmpty()) {
					defaultProfile = sDefaultProfile;
				}
				pref.setSummary(defaultProfile);
			}
		}

		if (key.equals("pref_mission_default_operator")) {
			String op = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultSummary = this.getString(R.string.pref_mission_default_operator_summary);
				op = sharedPreferences.getString(key, sDefaultSummary);
				if (op.isEmpty()) {
					op = sDefaultSummary;
				}
				pref.setSummary(op);
			}
		}

		if (key.equals("pref_mission_default_sender")) {
			String sender = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultSummary = this.getString(R.string.pref_mission_default_sender_summary);
				sender = sharedPreferences.getString(key, sDefaultSummary);
				if (sender.isEmpty()) {
					sender = sDefaultSummary;
				}
				pref.setSummary(sender);
			}
		}

		if (key.equals("pref_mission_default_receiver")) {
			String receiver = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultSummary = this.getString(R.string.pref_mission_default_receiver_summary);
				receiver = sharedPreferences.getString(key, sDefaultSummary);
				if (receiver.isEmpty()) {
					receiver = sDefaultSummary;
				}
				pref.setSummary(receiver);
			}
		}

		if (key.equals("pref_tecnocloud_mode")) {
			String mode = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String modeDisabled = this.getString(R.string.tecnocloud_mode_disabled);
				String modeFullSync = this.getString(R.string.tecnocloud_mode_fullsync);
				String modeMobileToCloud = this.getString(R.string.tecnocloud_mode_mobile_to_cloud);
				String modeCloudToMobile = this.getString(R.string.tecnocloud_mode_cloud_to_mobile);
				String value = sharedPreferences.getString(key, "1");
				// The default "1" gives full sync, and "2" and "3" replace the fallback label; for
				// example "0" or "7" shows disabled.
				if (value.equals("1")) mode = modeFullSync;
				else mode = modeDisabled;
				if (value.equals("2")) mode = modeMobileToCloud;
				if (value.equals("3")) mode = modeCloudToMobile;
				pref.setSummary(mode);
			}
		}

		if (key.equals("pref_tecnocloud_time_limit")) {
			String time_limit = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sNone = this.getString(R.string.tecnocloud_time_limit_none);
				String sStartDy = this.getString(R.string.tecnocloud_time_limit_beginning_day);
				String sStartWk = this.getString(R.string.tecnocloud_time_limit_beginning_week);
				String sPrevWk = this.getString(R.string.tecnocloud_time_limit_beginning_previous_week);
				String sStartMo = this.getString(R.string.tecnocloud_time_limit_beginning_month);
				String sPrevMo = this.getString(R.string.tecnocloud_time_limit_beginning_previous_month);
				String value = sharedPreferences.getString(key, "0");
				// Each later test can replace the first result: "1" shows beginning of day, "2" to
				// "5" pick the week or month labels, and "0" or any unknown value shows none.
				if (value.equals("1")) time_limit = sStartDy;
				else time_limit = sNone;
				if (value.equals("2")) time_limit = sStartWk;
				if (value.equals("3")) time_limit = sPrevWk;
				if (value.equals("4")) time_limit = sStartMo;
				if (value.equals("5")) time_limit = sPrevMo;
				pref.setSummary(time_limit);
			}
		}

		if (key.equals("pref_tecnocloud_login")) {
			String login = "";
			Preference pref = findPreference(key);
			if (pref != null) {
				String sDefaultSummary = this.getString(R.string.pref_tecnocloud_login_summary);
				login = sharedPreferences.getString(key, sDefaultSummary);
				if (login.isEmpty()) {
					login = sDefaultSummary;
				}
				pref.setSummary(login);
			}
		}
	}
}
