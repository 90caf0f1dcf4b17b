package com.fenvania.mission;

import android.os.AsyncTask;
import android.util.Base64;

import com.fenvania.device.ThermistorReader;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Uploads one cached record of the {@code MissionCache} object to the cloud service, using the KSOAP2 library.
 * When the server accepts the record, its key is added to {@code sentKeys}; in any case the record is removed from {@code pending}.
 * The {@code addTempNFCMission} SOAP request carries 5 fields:
 * <ul>
 * <li>{@code arg0} -- The user id
 * <li>{@code arg1} -- The serial number read from the NFC tag content, as 16 hex chars
 * <li>{@code arg2} -- The BASE64-coded NFC tag content
 * <li>{@code arg3} -- The send flag of the cache
 * <li>{@code arg4} -- The label of the cache
 * </ul> 
 */
public class MissionUploadTask extends AsyncTask<Void,Void,Void> {
	
	final MissionCache cache;
	private String userId;
	public Map.Entry entry;

	public MissionUploadTask(MissionCache cacheIn, String userIdIn, Map.Entry entryIn) {
		super();
		cache = cacheIn;
		userId = userIdIn;
		entry = entryIn;
	}

	protected Void uploadInBackground(Void... nothing) {
		ThermistorReader ntag1xx;
		String nfcIdStr;
		
		// Return immediately if there is no pending missions
		if ( entry == null ) return null;
	
		// Create request
		SoapObject request = new SoapObject("http://tecnocloud.soap.appengine.google.com/", "addTempNFCMission");
		
		// Properties which hold the 5 values to be sent
		request.addProperty("arg0", userId);
		// The record bytes are parsed only to obtain the serial number.
		ntag1xx = new ThermistorReader(((byte[])entry.getValue()), 1);
		
		// Each half is padded to 8 uppercase hex digits. For example, high 0x1A and low 0xFF give
		// "0000001A000000FF".
		nfcIdStr = String.format("%08X", Long.valueOf(ntag1xx.parameters.deviceInfo.info.serialHigh)) + String.format("%08X", Long.valueOf(ntag1xx.parameters.deviceInfo.info.serialLow)); 
		request.addProperty("arg1", nfcIdStr);
		
		String base64Str = Base64.encodeToString(((byte[])entry.getValue()),Base64.DEFAULT);
		request.addProperty("arg2", base64Str);
		request.addProperty("arg3", cache.sendFlag);
		request.addProperty("arg4", cache.label);
		
        // Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

	    // Make HTTP call
		HttpTransportSE androidHttpTransport = new HttpTransportSE("http://mission-cloud.example/soapserver");
	    androidHttpTransport.debug = true;
		try {
			androidHttpTransport.call("http://tecnocloud.soap.appengine.google.com/addTempNFCMission", envelope);
			
			// Retrieve reply
			if ( envelope.bodyIn instanceof SoapObject ) {
				// The key is recorded as sent before removal, so tryUpload and addMission skip it
				// afterwards.
				cache.sentKeys.add((String)entry.getKey());
				cache.pending.remove(entry.getKey());
				// Clearing entry lets tryUpload start the next upload.
				entry = null;
			} else if ( envelope.bodyIn instanceof SoapFault ) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				// A rejected record is dropped, not retried.
				cache.pending.remove(entry.getKey());
				entry = null;
				throw new Exception(fault.getMessage());
			}
		} catch ( Exception e ) {
			// The entry may already be cleared by the fault branch
			if ( entry != null ) {
				// Transport errors also drop the record.
				cache.pending.remove(entry.getKey());
				entry = null;
			}
		}
		// This is reset on every path that reaches here, which reopens tryUpload.
		cache.uploading = false;
		return null;
	}
	
	protected void handleResult(Void result) {
		super.onPostExecute(result);
		entry = null;
	}
	
	// default implementations
		@Override
		protected  Void doInBackground(Void... args) {
			return uploadInBackground(args);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		@Override
	    protected void onCancelled() {
			super.onCancelled();
			// Clearing the entry keeps a cancelled task from blocking tryUpload.
			entry = null;
	    }

		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
	    }
	
}
