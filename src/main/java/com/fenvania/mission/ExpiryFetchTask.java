/*
 * Fetches the license expiry for the cache's user from a SOAP service on a background thread and
 * writes it into the shared MissionCache. The reply is decoded as a millisecond offset from now.
 * The absolute expiry and a checksum recomputed from it go into default shared preferences. Any
 * exception, including a SOAP fault, sets the cache's expiryTime to -1 instead.
 */
package com.fenvania.mission;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import com.fenvania.device.ByteUtils;

public class ExpiryFetchTask extends AsyncTask<Void,Void,Void> {
	
	final MissionCache cache;
	
	public ExpiryFetchTask(MissionCache cacheIn) {
		super();
		cache = cacheIn;
	}
	
	protected Void fetchInBackground(Void... nothing) {
		
		// Create request
		SoapObject request = new SoapObject("http://tecnocloud.soap.appengine.google.com/", "getExpiry");
		
		// Property which holds the user id value
		request.addProperty("arg0", cache.userId);
		
        // Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

	    // Make HTTP call
		HttpTransportSE androidHttpTransport = new HttpTransportSE("http://mission-cloud.example/soapserver");
	    androidHttpTransport.debug = true;
		try {
			androidHttpTransport.call("http://tecnocloud.soap.appengine.google.com/getExpiry", envelope);
			
			// Retrieve result
			if ( envelope.bodyIn instanceof SoapObject ) {
				SoapPrimitive resultXML = (SoapPrimitive) envelope.getResponse();
				// Long.decode also accepts "0x" or "#" hex and leading-zero octal forms. A reply
				// of 86400000 at current time T gives an expiryTime of T+86400000.
				cache.expiryTime = Long.decode(resultXML.toString());
				Date tstamp = new Date();
				cache.expiryTime +=  tstamp.getTime();
				// computeChecksum hashes expiryTime, so the checksum must be recomputed after the
				// change or isLicenseValid would not match it.
				cache.checksum = cache.computeChecksum();
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cache.context);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("pref_tecnocloud_expiry", Long.toString(cache.expiryTime));
				editor.putString("pref_tecnocloud_checksum", ByteUtils.toHexString(cache.checksum));
				editor.apply();
			} else if ( envelope.bodyIn instanceof SoapFault ) {
				SoapFault fault = (SoapFault) envelope.bodyIn;
				// Rethrown so the catch below handles faults and transport errors alike.
				throw new Exception(fault.getMessage());
			}
		} catch ( Exception e ) {
			// The checksum and stored preferences are left unchanged on failure.
			cache.expiryTime = (long) -1;
		}
		return null;
	}
	
	protected void handleResult(Void result) {
		super.onPostExecute(result);
	}
	
	// default implementations
		@Override
		protected  Void doInBackground(Void... args) {
			return fetchInBackground(args);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		@Override
	    protected void onCancelled() {
			super.onCancelled();
	    }

		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
	    }
	
}
