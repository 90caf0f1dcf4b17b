/*
 * Lets the user edit one DeviceProfile, which the caller places in the static field profile before
 * starting the activity. onCreate attaches a text watcher to every input and a scan listener to
 * each scan button. fillFields copies the profile's values into the inputs and runs from onResume
 * and after each barcode result. It splits the sampling rate into hours, minutes and seconds and
 * the maximum duration into days, hours and minutes. A barcode result goes to the profile field
 * chosen by scanTarget. The OK menu item ends with RESULT_OK only when the name is not blank, and
 * the caller then reads profile back.
 */
package com.fenvania.tempnfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenvania.device.DeviceProfile;
import com.fenvania.tempnfcent.R;

public class ProfileEditActivity extends Activity {

	/**
	 * Scan target codes; scanTarget selects which profile field receives the next barcode result.
	 * noTarget makes a scan result change nothing. Codes 1 to 6 are the ones the scan listeners of
	 * the sender, receiver, operator, note, email and items buttons set.
	 */
	private final int noTarget = 0;
	private final int nameTarget = 7;
	final int operatorTarget = 3;
	final int senderTarget = 1;
	final int receiverTarget = 2;
	final int noteTarget = 4;
	final int emailTarget = 5;
	final int itemsTarget = 6;
	/**
	 * Starts as noTarget and is reset to it in onCreate. onActivityResult reads it but does not
	 * reset it, so the target stays until something sets it again.
	 */
	int scanTarget = noTarget;
	/**
	 * These hold the parts of the profile's maximum duration in seconds. onCreate and fillFields
	 * fill them as days = d / 86400, hours = (d % 86400) / 3600 and minutes = (d % 3600) / 60.
	 */
	Long lengthHours;
	Long lengthDays;
	Long lengthMinutes;
	/**
	 * The profile's rate in seconds, which fillFields splits into rateHours, rateMinutes and
	 * rateSeconds.
	 */
	private Long rateTotalSeconds;
	Long rateHours;
	Long rateMinutes;
	Long rateSeconds;

	
	/**
	 * Shared with ProfilesActivity, which sets it before starting this activity and stores it on
	 * RESULT_OK. onCreate and the OK item use it without a null check, so it must be set first.
	 */
	public static DeviceProfile profile;
	

	/**
	 * Returns without touching the view when profile is null. Each setText also fires the watchers
	 * attached in onCreate, so those watchers run on every refresh.
	 */
	private void fillFields() {
		if (profile != null) {
			EditText input;
			input = (EditText)findViewById(R.id.mission_start_user_name_value);
			input.setText(profile.getName());
			input = (EditText)findViewById(R.id.mission_start_user_sender_value);
			input.setText(profile.getSender());
			input = (EditText)findViewById(R.id.mission_start_user_operator_value);
			input.setText(profile.getOperator());
			input = (EditText)findViewById(R.id.mission_start_user_receiver_value);
			input.setText(profile.getReceiver());
			input = (EditText)findViewById(R.id.mission_start_user_note_value);
			input.setText(profile.getNote());
			input = (EditText)findViewById(R.id.mission_start_user_email_value);
			input.setText(profile.getEmail());
			input = (EditText)findViewById(R.id.mission_start_user_items_value);
			input.setText(profile.getItems());
			
			rateTotalSeconds = profile.getRate();
			// Splits the total into clock parts: 3725 seconds gives 3725 / 3600 = 1 hour, (3725 %
			// 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds.
			rateHours = rateTotalSeconds /3600L;
			rateMinutes = (rateTotalSeconds % 3600L) / 60L;
			rateSeconds = rateTotalSeconds % 60L; 
			input = (EditText)findViewById(R.id.mission_start_main_rate_value_hours);
			input.setText(Long.toString(rateHours));
			input = (EditText)findViewById(R.id.mission_start_main_rate_value_minutes);
			input.setText(Long.toString(rateMinutes));
			input = (EditText)findViewById(R.id.mission_start_main_rate_value_seconds);
			input.setText(Long.toString(rateSeconds));
			
			input = (EditText)findViewById(R.id.mission_start_validation_absolute_maximum_value);
			input.setText(Float.toString(profile.getAbsoluteMaximum()));
			input = (EditText)findViewById(R.id.mission_start_validation_maximum_value);
			input.setText(Float.toString(profile.getMaximum()));
			input = (EditText)findViewById(R.id.mission_start_validation_minimum_value);
			input.setText(Float.toString(profile.getMinimum()));
			input = (EditText)findViewById(R.id.mission_start_validation_absolute_minimum_value);
			input.setText(Float.toString(profile.getAbsoluteMinimum()));
			input = (EditText)findViewById(R.id.mission_start_validation_activation_energy_value);
			input.setText(Float.toString(profile.getActivationEnergy()));
			input = (EditText)findViewById(R.id.mission_start_validation_ignore_start_value);
			// Both ignore values are shown divided by 60 with integer division, so any remainder
			// is dropped: 150 shows as 2.
			input.setText(Long.toString(profile.getIgnoreFirst() / 60L));
			input = (EditText)findViewById(R.id.mission_start_validation_ignore_end_value);
			input.setText(Long.toString(profile.getIgnoreLast() / 60L));
			
			// Any seconds below a whole minute are dropped: 90061 gives 1 day, 3661 / 3600 = 1
			// hour and 61 / 60 = 1 minute.
			lengthDays = profile.getMaximumDuration() / 86400L;
			input = (EditText)findViewById(R.id.mission_start_user_length_value_days);
			input.setText(Long.toString(lengthDays));
			lengthHours = (profile.getMaximumDuration() % 86400L) / 3600L;
			input = (EditText)findViewById(R.id.mission_start_user_length_value_hours);
			input.setText(Long.toString(lengthHours));
			lengthMinutes = (profile.getMaximumDuration() % 3600L) / 60L;
			input = (EditText)findViewById(R.id.mission_start_user_length_value_minutes);
			input.setText(Long.toString(lengthMinutes));

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// parseActivityResult returns null for results that are not barcode scans, so those are
		// ignored, as are scans cancelled without contents.
		IntentResult scanResult;
		scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null && scanResult.getContents() != null) {
	    	if (profile != null)  {
	    		// store the scanned contents in the field selected by scanTarget
	    		String scannedContents = scanResult.getContents();
	    		switch (scanTarget) {
	    		case noTarget:
	    			// Returns before fillFields, so the inputs are not refreshed.
	    			return;
	    		case nameTarget:
	    			profile.setName(scannedContents);
	    			break;
	    		case operatorTarget:
	    			profile.setOperator(scannedContents);
	    			break;
	    		case senderTarget:
	    			profile.setSender(scannedContents);
	    			break;
	    		case receiverTarget:
	    			profile.setReceiver(scannedContents);
	    			break;
	    		case noteTarget:
	    			profile.setNote(scannedContents);
	    			break;
	    		case emailTarget:
	    			profile.setEmail(scannedContents);
	    			break;
	    		case itemsTarget:
	    			profile.setItems(scannedContents);
	    			break;
	    		// An unknown code leaves the profile unchanged, but the inputs are still refreshed
	    		// below.
	    		default:
	    			break;
	    		}
	    		// Copies the new value into its input, which also fires that input's watcher.
	    		fillFields();
	    	}	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Cancelled is the default result, so leaving by the back button reports no change. Only
		// the OK item replaces it with RESULT_OK.
		scanTarget = noTarget;
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_profile_edit);

		EditText input;
		input = (EditText)findViewById(R.id.mission_start_user_name_value);
		input.addTextChangedListener(new ProfileNameWatcher(this));
		// The name can be typed only while the profile has no name, and the input then gets focus.
		// This keeps a stored profile's name, which ProfilesActivity uses as its key, fixed in
		// this input. getName must not return null here.
		input.setEnabled(profile.getName().isEmpty());
		if (input.isEnabled()) {
		    input.requestFocus();
		}
		
		input = (EditText)findViewById(R.id.mission_start_user_sender_value);
		input.addTextChangedListener(new ProfileSenderWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_operator_value);
		input.addTextChangedListener(new ProfileOperatorWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_receiver_value);
		input.addTextChangedListener(new ProfileReceiverWatcher(this));
		
		input = (EditText)findViewById(R.id.mission_start_user_note_value);
		input.addTextChangedListener(new ProfileNoteWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_email_value);
		input.addTextChangedListener(new ProfileEmailWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_items_value);
		input.addTextChangedListener(new ProfileItemsWatcher(this));
		
		
		input = (EditText)findViewById(R.id.mission_start_main_rate_value_hours);
		input.addTextChangedListener(new HoursTimeWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_main_rate_value_minutes);
		input.addTextChangedListener(new MinutesTimeWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_main_rate_value_seconds);
		input.addTextChangedListener(new SecondsTimeWatcher(this));

		
		input = (EditText)findViewById(R.id.mission_start_validation_absolute_maximum_value);
		input.addTextChangedListener(new ProfileAbsoluteMaximumWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_maximum_value);
		input.addTextChangedListener(new ProfileMaximumWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_minimum_value);
		input.addTextChangedListener(new ProfileMinimumWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_absolute_minimum_value);
		input.addTextChangedListener(new ProfileAbsoluteMinimumWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_activation_energy_value);
		input.addTextChangedListener(new ProfileActivationEnergyWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_ignore_start_value);
		input.addTextChangedListener(new ProfileIgnoreStartWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_validation_ignore_end_value);
		input.addTextChangedListener(new ProfileIgnoreEndWatcher(this));

		// Sets the three length parts before the length watchers are added; as Long fields they
		// are null until assigned.
		lengthDays = profile.getMaximumDuration() / 86400L;
		lengthHours = (profile.getMaximumDuration() % 86400L) / 3600L;
		lengthMinutes = (profile.getMaximumDuration() % 3600L) / 60L;
		input = (EditText)findViewById(R.id.mission_start_user_length_value_days);
		input.addTextChangedListener(new DaysFieldWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_length_value_hours);
		input.addTextChangedListener(new HoursFieldWatcher(this));
		input = (EditText)findViewById(R.id.mission_start_user_length_value_minutes);
		input.addTextChangedListener(new MinutesFieldWatcher(this));

		
		Button scanButton;
		
		scanButton = (Button)findViewById(R.id.mission_start_user_sender_scan);
		scanButton.setOnClickListener(new ProfileSenderScanListener(this));
		scanButton = (Button)findViewById(R.id.mission_start_user_operator_scan);
		scanButton.setOnClickListener(new ProfileOperatorScanListener(this));
		scanButton = (Button)findViewById(R.id.mission_start_user_receiver_scan);
		scanButton.setOnClickListener(new ProfileReceiverScanListener(this));
		
		scanButton = (Button)findViewById(R.id.mission_start_user_note_scan);
		scanButton.setOnClickListener(new ProfileNoteScanListener(this));
		scanButton = (Button)findViewById(R.id.mission_start_user_email_scan);
		scanButton.setOnClickListener(new ProfileEmailScanListener(this));
		scanButton = (Button)findViewById(R.id.mission_start_user_items_scan);
		scanButton.setOnClickListener(new ProfileItemsScanListener(this));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean returnValue = true;
		
		switch (menuItem.getItemId()) {
		case R.id.menu_profile_edit_ok:
			// A blank or whitespace-only name blocks saving, because ProfilesActivity stores
			// profiles keyed by the name.
			if (profile.getName().trim().length() == 0) {
				EditText input = (EditText)findViewById(R.id.mission_start_user_name_value);
				input.requestFocus();
				Toast toast = Toast.makeText(this, getString(R.string.profile_edit_name_empty_error), Toast.LENGTH_SHORT);
				// Shows the empty-name message at the top-left corner, after the cursor has
				// already moved into the name input.
				toast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);
				toast.show();				
			} else {
				// finish delivers RESULT_OK to the caller's onActivityResult, which stores
				// profile.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.menu_profile_edit_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			// Items this menu does not define go to the superclass, and its answer is returned.
			returnValue = super.onOptionsItemSelected(menuItem);
			break;
		}
		return returnValue;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including after the scanner closes, so the
		// inputs show the profile's current values.
		fillFields();
		
	}


}
