/*
 * Abstract base for stores that keep a byte record under a serial number; each subclass implements
 * save, load and remove and reports its type code. create maps a type code to an internal,
 * external or Dropbox store, each built with the application context.
 */
package com.fenvania.tempnfc;

import android.content.Context;

public abstract class StorageMethod {
	
	final public static Integer TYPE_INTERNAL = 0;
	final public static Integer TYPE_EXTERNAL = 1;
	final public static Integer TYPE_DROPBOX = 2;
	
	public abstract int getStorageType();
	
	protected Context context;
	
	public StorageMethod(Context context) {
		this.context = context;
	}
	
	/**
	 * The int argument is compared with the Integer constants after unboxing, so 2 selects
	 * DropboxStorage; any other code, such as 3, returns null, which callers must handle.
	 */
	public static StorageMethod create(MyApplication app, int storageType) {
		if (storageType == StorageMethod.TYPE_INTERNAL) return new InternalFileStorage(app.getApplicationContext());
		else if (storageType == StorageMethod.TYPE_EXTERNAL) return new ExternalFileStorage(app.getApplicationContext());
		else if (storageType == StorageMethod.TYPE_DROPBOX) return new DropboxStorage(app.getApplicationContext(), app.getDropboxHelper());
		else return null;
	}
	
	public abstract boolean save(byte [] data, String serialNumber);
	
	public abstract byte [] load(String serialNumber);
	
	public abstract boolean remove(String serialNumber);
	
}
