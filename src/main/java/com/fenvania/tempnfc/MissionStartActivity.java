/*
 * Collects the settings for a temperature-logging mission in static fields, shared with other
 * classes such as the pager's fragments, and passes them to NFCWaitActivity. onCreate resets every
 * field to built-in defaults and saved preferences. Choosing a profile or scanning a barcode
 * overwrites some fields and then asks the fragments to refresh. The start menu item builds a
 * TagDataLayout header and a RecordFrame sample configuration from the fields, stores both in
 * NFCWaitActivity's statics and launches it. When the position preference is on, location updates
 * run between onStart and onStop, and a known location is written into the mission header.
 */
package com.fenvania.tempnfc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenvania.device.DeviceProfile;
import com.fenvania.device.RecordFrame;
import com.fenvania.device.TagDataLayout;
import com.fenvania.tempnfcent.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MissionStartActivity extends FragmentActivity {

	private String temperatureMode;
	static String temperatureUnit;
	static DateFormat dateFormat;
	static DateFormat timeFormat;
	static Calendar calendar;
	static EditText editText;
	static Long repeatCount; 
	static Long startOffset, stopOffset;
	public static Calendar startTime;
	public static Calendar stopTime;
	public static boolean stopNever;
	public static Long hours, minutes, seconds;
	public static Long sampleInterval;
	public static boolean secureFlag;
	public static double absoluteMaximum;
	public static double maximum;
	public static double minimum;
	public static double absoluteMinimum;
	public static double activationEnergy;
	public static Long ignoreFirst;
	public static Long ignoreLast;
	public static Long lengthDays, lengthHours, lengthMinutes;
	public static Long maximumDuration;
	public static int securityFlags;
	public static String sender;
	public static String operator;
	public static String receiver;
	public static String note;
	public static String email;
	public static String items;
	static MissionPagerAdapter pagerAdapter;
	private ViewPager pager;
	static public int pendingField = 0;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private boolean addPositionInfo;
	
	public static Location lastLocation;
	
	private final int profileRequestCode = 1;
	
    /**
     * Copies a profile into the shared fields and refreshes every fragment that shows them; a null
     * profile changes nothing.
     */
    private void applyProfile(DeviceProfile profile) {
    	
    	if (profile != null) {
    		    		
    		MissionStartActivity.sender = profile.getSender();
    		MissionStartActivity.operator = profile.getOperator();
    		MissionStartActivity.receiver = profile.getReceiver();
    		MissionStartActivity.note = profile.getNote();
    		MissionStartActivity.email = profile.getEmail();
    		MissionStartActivity.items = profile.getItems();
    		MissionStartActivity.absoluteMaximum = profile.getAbsoluteMaximum();
    		MissionStartActivity.maximum = profile.getMaximum();
    		MissionStartActivity.minimum = profile.getMinimum();
    		MissionStartActivity.absoluteMinimum = profile.getAbsoluteMinimum();
    		MissionStartActivity.activationEnergy = profile.getActivationEnergy();
    		// The profile holds seconds and this screen holds whole minutes, and the start action
    		// multiplies back by 60; integer division truncates, so 90 s becomes 1 minute.
    		MissionStartActivity.ignoreFirst = profile.getIgnoreFirst() / 60L;
    		MissionStartActivity.ignoreLast = profile.getIgnoreLast() / 60L;
    		MissionStartActivity.maximumDuration = profile.getMaximumDuration();
    		MissionStartActivity.securityFlags = profile.getSecurityFlags();
    		
    		MissionStartActivity.sampleInterval = profile.getRate();
    		// Splits the interval for display, e.g. 3725 s gives 1 hour, 2 minutes and 5 seconds.
    		MissionStartActivity.hours = sampleInterval / 3600L;
    		MissionStartActivity.minutes = (sampleInterval % 3600L) / 60L;
    		MissionStartActivity.seconds = sampleInterval % 60L;
    		  		
	    	// Each fragment type has its own refresh method, so the fragments show the new values
	    	// without being recreated.
	    	for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				Fragment f = pagerAdapter.getItem(i);
				if (f instanceof StartMainFragment) ((StartMainFragment) f).refresh();
				if (f instanceof ValidationFragment) ((ValidationFragment) f).refreshFields();
				if (f instanceof StartUserFragment) ((StartUserFragment) f).refresh();
			}
    		
    	}
    	
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // This returns null when the result is not from a barcode scan, so profile results fall
        // through to the check below. A cancelled scan has no contents and changes nothing.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) 
        {
    		// pendingField picks the field the scan fills: 4 appends to the note, 5 replaces the
    		// email, 6 appends the scan and a CRLF line break to the items; any other value drops
    		// the scan.
    		switch (pendingField) {
    		case 4:
    			note += scanResult.getContents();
    			break;
    		case 5:
    			email = scanResult.getContents();
    			break;
    		case 6:
    			items += scanResult.getContents() + "\r\n";
    			break;
    		}

    		for (int i = 0; i < pagerAdapter.getCount(); i++)
    		{
    			Fragment f = pagerAdapter.getItem(i);
	   			if (f instanceof StartUserFragment) ((StartUserFragment) f).refresh();
    		}
        }	
		// A profile is applied only when the picker returns RESULT_OK; every other request code,
		// including a scan's, still reaches the superclass.
		if (requestCode == profileRequestCode) {
			if (resultCode == RESULT_OK) applyProfile(ProfilesActivity.selectedProfile);
		}
		else super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_start);
		
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);        
        temperatureMode = sharedPref.getString("pref_temperature_mode", "0");
        // Any mode other than "1", including the default "0", gives Celsius.
        if (temperatureMode.equals("1")) temperatureUnit = getString(R.string.Fahrenheit); else temperatureUnit = getString(R.string.Celsius);

		// The stop time starts 24 hours after the start time but is ignored while stopNever stays
		// true.
		startTime = GregorianCalendar.getInstance();
		stopTime = GregorianCalendar.getInstance();
		stopTime.add(Calendar.HOUR, 24);
		stopNever = true;
		
		// The interval and its hours, minutes and seconds split must agree: 60 s is 0 h 1 min 0 s.
		sampleInterval = 60L;
		hours = 0L;
		minutes = 1L;
		seconds = 0L;
		secureFlag = false;
		absoluteMaximum = 30D;
		maximum = 27D;
		minimum = 10D;
		absoluteMinimum = 5D;
		activationEnergy = 83D;
		// These two are in minutes, unlike the maximum duration, which is in seconds (86400 = one
		// day).
		ignoreFirst = 1L;
		ignoreLast = 1L;
		maximumDuration = 60L * 60L * 24L;
		securityFlags = 0;
		repeatCount = 1L; 
		startOffset = 0L;
		stopOffset = 0L;
		
		sender = sharedPref.getString("pref_mission_default_sender", "");
		operator = sharedPref.getString("pref_mission_default_operator", "");
		receiver = sharedPref.getString("pref_mission_default_receiver", "");
		note = "";
		email = "";
		items = "";
		
		// A null manager tells onStart that updates still need to be registered.
		locationManager = null;
		lastLocation = null;
		addPositionInfo = sharedPref.getBoolean("pref_mission_add_position_info_on_start", false);
		
		// Kept static so applyProfile and onActivityResult can reach the fragments through it.
		pagerAdapter = new MissionPagerAdapter(this, getSupportFragmentManager());
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mission_start, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
	    switch (id) {
	        case R.id.menu_select_profile:
	            startActivityForResult(new Intent(this, ProfilesActivity.class), profileRequestCode);
	            return true;
	    		case R.id.action_start:
	                // The alarm thresholds go to the waiting screen separately from the mission
	                // header.
	                NFCWaitActivity.temperatureMode = temperatureMode;
	                NFCWaitActivity.absoluteMaximum = absoluteMaximum;
	                NFCWaitActivity.maximum = maximum;
	                NFCWaitActivity.minimum = minimum;
	                NFCWaitActivity.absoluteMinimum = absoluteMinimum;
		                
	                TagDataLayout mission = new TagDataLayout();
	                // Minutes are turned back into seconds for the tag.
	                mission.header.ignoreFirstSeconds = ignoreFirst * 60L;
	                mission.header.ignoreLastSeconds = ignoreLast * 60L;
	                mission.header.maximumDuration = maximumDuration;
	                mission.header.securityFlags = securityFlags;
	                mission.header.activationEnergy = (float) activationEnergy;
	                // NaN marks "no position"; it stays NaN when the preference is off or no
	                // location is known.
	                mission.header.startLatitude = Float.NaN;
	                mission.header.startLongitude = Float.NaN;
	                if (addPositionInfo) {
	                	// With no stored fix, the last known GPS location is tried first, then the
	                	// network one; this uses the manager that onStart created.
	                	if (lastLocation == null) {
	  	                	lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	  	                	if (lastLocation == null) lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	  	                }
		                if (lastLocation != null) {
			                mission.header.startLatitude = (float) lastLocation.getLatitude();
			                mission.header.startLongitude = (float) lastLocation.getLongitude();
		                }
	                }
	                mission.header.stopLatitude = Float.NaN;
	                mission.header.stopLongitude = Float.NaN;
	                // The six labels always go in this order: sender, operator, receiver, note,
	                // email, items.
	                mission.header.labels.clear();
	                mission.header.labels.add(sender);
	                mission.header.labels.add(operator);
	                mission.header.labels.add(receiver);
	                mission.header.labels.add(note);
	                mission.header.labels.add(email);
	                mission.header.labels.add(items);
	                
	                NFCWaitActivity.pendingMission = mission; 

	                RecordFrame config = new RecordFrame();
	                Calendar now = new GregorianCalendar();
	                config.setTimestamp(now);
	                // delays are given in seconds
	                if (startTime.after(now)) config.setStartTime((startTime.getTimeInMillis() - now.getTimeInMillis()) / 1000L); else config.setStartTime(0L);
	                config.setSampleCount(0L);
	                config.setInterval(sampleInterval);
	                // The minimum value depends only on secureFlag and the maximum is fixed at 60.
	                config.setMinValue((secureFlag) ? 0x0800 : 0x0000);
	                config.setMaxValue(60);
	                // The end is a delay from now, like the start; -1 is used when the mission
	                // never stops or the stop time has already passed.
	                if (!stopNever) {
	                	if (stopTime.after(now)) config.setEndTime((stopTime.getTimeInMillis() - now.getTimeInMillis()) / 1000L); else config.setEndTime(-1L);
	                } else config.setEndTime(-1L);
	                NFCWaitActivity.sampleConfig = config;

	                // NFCWaitActivity reads the mission and configuration from the statics set
	                // above.
	                startActivity(new Intent(this, NFCWaitActivity.class));
	                
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
	
		super.onStart();
		
		// Clears any old fix so that each visit to the screen uses a new location.
		lastLocation = null;
	
		// The listener is registered each time the screen starts, as onStop removes it. It asks
		// for network updates every 10 s and GPS updates every 30 s, with no minimum distance.
		if (addPositionInfo && (locationManager == null)) {
			locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			locationListener = new StartLocationListener(this);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0, locationListener);
		}
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the updates and nulling the manager lets the next onStart register the listener
		// again.
		if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
	}
}
