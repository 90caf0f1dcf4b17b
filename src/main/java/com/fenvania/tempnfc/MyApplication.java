/*
 * Created once per process, it builds the helpers shared across the app and loads device profiles,
 * keyed by name, from files in a private "profiles" directory. The getters hand out these same
 * instances. saveProfiles writes the map back to disk and deletes files that have no entry. If no
 * profile loads, onCreate adds a locked "default" profile and saves it.
 */
package com.fenvania.tempnfc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.fenvania.device.DeviceProfile;
import com.fenvania.mission.MissionCache;
import com.fenvania.tempnfcent.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class MyApplication extends Application {
	
	private NfcScanRecord scanRecord;
	private MissionDao missionDao;
	private Timer timer;
	private DropboxHelper dropboxHelper;
	private HashMap profiles;
	private MissionCache cache;
	
	private void init() {
		
		// With false, preference defaults are applied only if they have not been applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		scanRecord = new NfcScanRecord();
		missionDao = new MissionDao(this);
		cache = new MissionCache(this);
		// No timer is created here, so getTimer returns null.
		timer = null;
		dropboxHelper = new DropboxHelper();
		
        profiles = new HashMap();
        
        // Files that fail to load are skipped; if two files share a profile name, the later one
        // replaces the earlier one.
        File[] files = getDir("profiles", Context.MODE_PRIVATE).listFiles(new ProFileFilter(this));
		for (int i = 0; i < files.length; i++) {
			DeviceProfile profile = DeviceProfile.load(files[i]);
			if (profile != null) profiles.put(profile.getName(), profile);
		}

	}
	
	@SuppressLint("DefaultLocale")
	public void saveProfiles() {
	
		File dir = getDir("profiles", Context.MODE_PRIVATE);
		
		// delete profile files that no longer have an entry in the map
		File[] files = dir.listFiles();
		String name;
		for (int i = 0; i < files.length; i++) {
			name = files[i].getName();
			// The extension check ignores case, and four characters are cut off to get the key,
			// e.g. "Cold.PRO" checks for "Cold".
			if (name.toLowerCase().endsWith(".pro")) if (!profiles.containsKey(name.substring(0, name.length() - 4))) files[i].delete();
		}
		
		Iterator it = profiles.keySet().iterator();
        while (it.hasNext()) {
        	DeviceProfile profile = (DeviceProfile) profiles.get(it.next());
        	// Every profile is written as "<name>.pro", whether or not it changed.
        	if (profile != null) profile.save(new File(dir, profile.getName() + ".pro"));
        }

	}
	
	public MissionCache getMissionCache() {
		return cache;
	}
	
	public Timer getTimer() {
		return timer;
	}
		
	public MissionDao getMissionDao() {
		return missionDao;
	}
	
	public NfcScanRecord getScanRecord() {
		return scanRecord;
	}
	
	public DropboxHelper getDropboxHelper() {
		return dropboxHelper;
	}
	
	public HashMap getProfiles() {
		return profiles;
	}
	
	@Override
    public final void onCreate() {
		
		super.onCreate();
		
		init();
		
		// This check runs after init, so the default profile is created only when nothing loaded
		// from disk.
		if (profiles.size() == 0) {
			DeviceProfile profile = new DeviceProfile();
			profile.setName("default");
			profile.setLocked(true);
			profiles.put(profile.getName(), profile);
			saveProfiles();
		}
		
	}

}
