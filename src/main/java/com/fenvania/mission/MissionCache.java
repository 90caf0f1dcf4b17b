package com.fenvania.mission;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvania.device.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches NFC tag content sets of {@code byte[]} kind in a {@link java.util.concurrent.ConcurrentHashMap ConcurrentHashMap}
 * and uploads the pending records one at a time to the cloud service.
 */
public class MissionCache {
	byte checksum[];
	/**
	 * These are static, so they are shared by all caches, and every new MissionCache resets them
	 * in initFields.
	 */
	public static LinkedList<String> sentKeys;
	private static ExpiryFetchTask expiryTask;
	private static MissionUploadTask uploadTask;
	Context context;
	String userId;
	private static final byte checksumSalt[] = new byte[] {
		(byte)0x00,(byte)0x00
	};
	Long expiryTime;
	Boolean sendFlag;
	String label;
	private String syncMode;
	private Boolean wifiOnly;
	private ConnectivityManager connectivityManager;
	static ConcurrentHashMap pending;
	static boolean uploading;
	
	// Privates
	private void initFields() {
		context = null;
		userId = "";
		expiryTime = (long) -1;
		checksum = null;
		syncMode = "0";
		wifiOnly = true;
		connectivityManager = null;
		pending = new ConcurrentHashMap();
		sentKeys = new LinkedList<String>();
		expiryTask = null;
		uploadTask = null;
		sendFlag = false;
		label = "";
		uploading = false;
	}
	
	/**
	 * Starts uploading the first pending record, unless an upload is running or the record's key was already sent.
	 */
	private Boolean tryUpload() {
		Map.Entry firstEntry;
		int i;
		boolean keyExists;
		
		try {
			if ( uploading ) return false;
			if ( pending.size() ==0 ) return false;
			if ( userId.isEmpty() ) return false;
			// Only one upload may run at a time. A task that has finished but still holds an entry
			// also blocks a new one.
			if ( uploadTask != null && (uploadTask.getStatus() != AsyncTask.Status.FINISHED || uploadTask.entry!= null) ) return false;
			// ConcurrentHashMap has no insertion order, so the "first" record is just whatever the
			// iterator yields first.
			firstEntry = (Map.Entry) pending.entrySet().iterator().next();
			if ( uploadTask != null && uploadTask.entry != null ) {
				if ( firstEntry.getKey().equals(uploadTask.entry.getKey()) ) return false;
			}
			keyExists = false;
			for (i=0;i<sentKeys.size();i++) {
				if ( sentKeys.get(i).equals(firstEntry.getKey()) ) keyExists = true;
			}
			// An already-sent key starts no upload, and the record is left in pending.
			if ( keyExists ) return false;
			// The flag is set before execute, so a second sync call can't start a parallel upload.
			// The task clears it when done.
			uploading = true;
			uploadTask = new MissionUploadTask(this, userId, firstEntry);
			uploadTask.execute();
		}   catch ( Exception e ) {
			// The flag is cleared here so a failure to start doesn't block all later uploads.
			uploading = false;
			return false;
		}
		return true;
	}
	
	public MissionCache(Context contextIn) {
		initFields();
		context = contextIn;
	}
	
	/**
	 * Adds the NFC tag content to the upload mission; only if the {@code cache} supports the uploading feature.
	 *  
	 * @param key A string which is used to identify the NFC tag content; when a key was already sent, the NFC tag content won't be processed.
	 * @param content Arbitrary {@code byte[]} content
	 * @return {@code true} if NFC tag content was accepted for processing or its key was already sent, {@code false} otherwise.
	 */
    public Boolean addMission(String key, byte[] content) {
        
        boolean keyExists;
    
        // Don't allow to add missions when caching is disabled
        if (
            syncMode.equals("0") || syncMode.equals("3") || userId.isEmpty() || content == null
        )
            return false;

        // Don't allow to save expired records
        if (! isLicenseValid()) {
            return false;
        }
    
        try {
            // Check whether such key was already sent
            keyExists = false;
            for (int i = 0; i < sentKeys.size(); i++) {
                if (sentKeys.get(i).equals(key)) keyExists = true;
            }
            // Already-sent keys report success without being stored again.
            if (keyExists)
                return true;
            
            // Store the content in cache
            pending.put(key, content);
            
        } catch (Exception e) {
            return false;
        }
        return true;
		}
	
	public void setWifiOnly(Boolean wifiVal) {
		if ( wifiVal != wifiOnly ) wifiOnly = wifiVal;
	}
	
	public void setExpiryTime(Long value) {
		expiryTime = value;
	}
	
	/**
	 * Stores checksum of the mission parameters (username and license expiry time).
	 * 
	 * @param checksumHex
	 * 		Mission application licence checksum. This value is a space-delimited HEX-formatted {@code String} representing the {@code byte[20]} array.
	 */
	public void setChecksumHex(String checksumHex) {
		byte resArray[];
		
		resArray = ByteUtils.hexStringToBytes(checksumHex);
		// An empty string leaves the previous checksum unchanged.
		if ( resArray != null ) {
			checksum = new byte[resArray.length];
			for (int i=0; i<checksum.length; i++) 
				checksum[i] = resArray[i];
		}
	}
	
	/**
	 * Computes the checksum of the mission parameters (username and license expiry time).
	 * 
	 * @return
	 * 		A 20-byte SHA-1 checksum
	 */
	public byte[] computeChecksum() {
		MessageDigest md = null;
		byte res[] = null;
		
		try {
			// The checksum is the SHA-1 of salt, then userId bytes, then expiryTime as a decimal
			// string. Changing any part or the order invalidates stored checksums. It is null if
			// SHA-1 is unavailable.
			md = MessageDigest.getInstance("SHA-1");
			md.update(checksumSalt);
			md.update(userId.getBytes());
			md.update(expiryTime.toString().getBytes());
			res = md.digest();
		} catch (NoSuchAlgorithmException e) {
		}
		return res;
	}
	
	/**
	 * Sets the flag which is sent to the cloud service along with each uploaded NFC tag content
	 * 
	 * @param sendFlagIn The flag value
	 */
	public void setSendFlag(Boolean sendFlagIn) {
		if ( sendFlagIn != sendFlag ) sendFlag = sendFlagIn;
	}
	
	/**
	 * Sets the user id which is sent with the cloud requests
	 * 
	 * @param userIdIn The user id
	 */
	public void setUserId(String userIdIn) {
		if ( !userIdIn.equals(userId) ) userId = userIdIn;
	}
	
	/**
	 * Checks whether the mission is valid by comparing the checksum of the mission parameters (username and license expiry time)
	 * and checking that the expiry time has not passed.
	 * 
	 * @return
	 * 		{@code true} if the mission checksum is valid and the license has not expired
	 */
	public boolean isLicenseValid() {
		boolean res = false;
		byte currentChecksum[];
		Date tstamp;
		Date expiryDate;
		String tstampStr;
		
		currentChecksum = computeChecksum();
		if (
        (checksum == null) || (currentChecksum == null) || (checksum.length != currentChecksum.length)
        ) {
			res = false;
			return res;
			}
		// Any byte mismatch means the stored expiry or user id doesn't belong together.
		for (int i=0;i<currentChecksum.length;i++) {
			if ( currentChecksum[i] != checksum[i]) {
				res = false;
				return res;
			}
		}
		tstamp = new Date();
		tstampStr = tstamp.toString();
		expiryDate = new Date(expiryTime);
		// Date.toString has second resolution. If the expiry falls in the current second, the
		// licence already counts as expired.
		if ( expiryDate.toString().equals(tstampStr) ) {
			res = false;
			return res;
		}
		// Otherwise the licence is valid until expiryTime. An expiryTime of -1 is one millisecond
		// before the epoch, so it is always in the past.
		res = tstamp.compareTo(expiryDate) <= 0;
		return res;
	}
	
	public void fetchExpiry() {
		expiryTask = new ExpiryFetchTask(this);
		expiryTask.execute();
	}
		
	public void setSyncMode(String syncModeIn) {
		if ( !syncModeIn.equals(syncMode) )
			syncMode = syncModeIn;
	}
		
	/**
	 * Uploads the next pending record when the sync mode allows it and, if Wi-Fi only is set, Wi-Fi is connected.
	 */
	public void sync() {
		NetworkInfo wifiNetwork;
		
		try {
			if ( ! syncMode.equals("0") ) {
				// The service is looked up once and reused, which requires context to be set.
				if ( connectivityManager == null )
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With Wi-Fi only, nothing is sent unless a Wi-Fi network is connected.
				if ( wifiOnly ) {
					wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if ( wifiNetwork == null || ! wifiNetwork.isConnected() ) return;
				}
				// Only modes "1" and "2" upload, one record per call.
				if ( syncMode.equals("1") || syncMode.equals("2") ) tryUpload();
			}
		} catch (Exception e) {
		}
	}
	
	public void setLabel(String strIn) {
		if ( !strIn.equals(label) ) label = strIn;
	}
	
}
