package com.fenvania.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Content Provider for exposing TecnoRead log data to other applications via Android ContentProvider mechanism.
 * 
 * Only {@code query} returns data; {@code insert}, {@code update} and {@code delete} do nothing.
 * 
 * The returned cursor has the next columns:
 * <ul>
 * <li>{@code _id} -- The record number (starting from 1).
 * <li>{@code when} -- A long time value of the record. Can be fed to the {@code long} value of the class {@link java.util.Date}
 * <li>{@code value1} -- A temperature value with two decimals, converted according to {@code unit}
 * <li>{@code value2} -- A string value in format {@code %04d} of the second raw value of the record. If the record has no second value, it is an empty string
 * </ul>
 * 
 * To read one continuous {@code TecnoRead} log, the URI {@code "content://com.fenvania.tecnoread.contentproviderent/tecnoreads"} should be used.
 *  
 * To read single records of a {@code TecnoRead} log, the URI {@code "content://com.fenvania.tecnoread.contentproviderent/tecnoreads/#"} 
 * should be used, where {@code #} stands for the zero-based index of the record within the particular {@code TecnoRead} log.
 */
public class TecnoReadContentProviderEnt extends ContentProvider {
	
	/**
	 * The authority and path here must match the ones registered in uriMatcher below. Otherwise
	 * query rejects this URI.
	 */
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.fenvania.tecnoread.contentproviderent/tecnoreads");

	/**
	 * These are static and shared by every caller. They are assigned from outside the provider,
	 * and query reads them on each call.
	 */
	public static ThermistorReader reader;
	public static String unit;
	
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.fenvania.tecnoread.contentproviderent", "tecnoreads", 1);
		uriMatcher.addURI("com.fenvania.tecnoread.contentproviderent", "tecnoreads/#", 2);
	}
	
	private Object[] buildRow (int index) {
		Sample curSample;
		
		// A null return means the row is skipped, not that the cursor fails.
		if ( index > reader.samples.size() ) return null;
		curSample = reader.samples.get(index);
		if ( curSample == null ) return null;
		
		Object[] record = new Object[4];
		// _id is one-based, while index is the zero-based position in the log.
		record[0] = index+1;
		record[1] = curSample.time.getTime().getTime();
		// The first raw value is converted into the current unit and formatted with two decimals.
		record[2] = String.format("%.2f", reader.getTemperature(curSample.rawValues[0], unit));
		if ( curSample.rawValues.length > 1 )  
			record[3] = String.format("%04d",curSample.rawValues[1]);
		else
			record[3] = "";
		return record;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Every provider start begins with no log, so query returns an empty cursor until reader
		// is assigned.
		reader = null;
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Object[] record;
		MatrixCursor cursor = new MatrixCursor(new String[] {
				"_id",
				"when", 
				"value1", 
				"value2" 
				});
		String buf;
		int index;
		
		// If there is no TecnoRead log yet, return empty cursor
		if ( reader == null ) return cursor;
		
		// Check the input URI, redirect according to selection
 		switch (uriMatcher.match(uri)) {
		case 1: // Return entire log
			  for (index = 0; index < reader.samples.size(); index++) {
					record = buildRow(index);
					if ( record != null ) 
						cursor.addRow(record);				  
			  }
			break;
		case 2: // Return specific log record 
			// Segment 0 is "tecnoreads" and segment 1 is the record index matched by "#".
			buf = uri.getPathSegments().get(1);
			// A bad number or any failure while building the row is swallowed, so the caller gets
			// an empty cursor rather than an exception.
			try {
				index = Integer.parseInt(buf);
				record = buildRow(index);
				if ( record != null ) 
					cursor.addRow(record);				  
			} catch (Exception e) 
			{}
			break;
		default:
			// Unmatched URIs throw, unlike a missing reader, which yields an empty cursor.
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	
		return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
