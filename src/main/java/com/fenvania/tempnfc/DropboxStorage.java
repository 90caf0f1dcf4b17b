/*
 * Saves, fetches and deletes byte blobs as files in a linked Dropbox account, with each key used
 * as a path under the root. Each operation first checks that the helper, its API and its session
 * exist and that the session is linked. When that check fails or the call throws, the result is
 * false or null. Loading downloads into a fixed file on external storage and then reads that file
 * into memory.
 */
package com.fenvania.tempnfc;

import android.content.Context;
import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class DropboxStorage extends StorageMethod
{
	private DropboxHelper provider;
	
	public DropboxStorage(Context context, DropboxHelper provider) {
		super(context);
		
		this.provider = provider;
	}

	/**
	 * Each link in the chain is checked for null, and a missing link at any step gives false.
	 */
	private boolean isDropboxLinked() {
		boolean isLinked = false;
		
		if (provider != null) {
			DropboxAPI<AndroidAuthSession> dbApi = provider.getDropboxApi();
			if (dbApi != null) {
				AndroidAuthSession dbSession = dbApi.getSession();
				if (dbSession != null) {
					isLinked = dbSession.isLinked();
				}
			}
		}

		return isLinked;
	}
	
	@Override
	public int getStorageType() {
		return StorageMethod.TYPE_DROPBOX;
	}

	@Override
	public boolean save(byte[] data, String key) {
		boolean result = false;
		
		if (isDropboxLinked()) {
			DropboxAPI<AndroidAuthSession> dbApi = provider.getDropboxApi();
			
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, data.length);
			try {
				DropboxAPI.Entry response = dbApi.putFile("/" + key, inputStream, data.length, null, null);
				// Only a non-null entry counts as success; a DropboxException leaves the result
				// false.
				result = (response != null);
			}
			catch (DropboxException e) {
			}
		}
		
		return result;
	}

	@Override
	public byte[] load(String key) {
		byte[] data = null;
		
		if (isDropboxLinked()) {
			DropboxAPI<AndroidAuthSession> dbApi = provider.getDropboxApi();
			
			// Every load reuses this one file, and it is deleted first so each download starts
			// from an empty file; it stays in place afterwards.
			File outputFile = new File(Environment.getExternalStorageDirectory() + "/mission.dat");
			if (outputFile.exists()) {
				outputFile.delete();
			}
			
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(outputFile);
				DropboxAPI.Entry response = dbApi.getFile("/" + key, null, fos, null);
				// Nothing is read back unless the download returned an entry; any failure along
				// the way leaves data null.
				if (response != null) {
					FileInputStream fis = new FileInputStream(outputFile);
					data = new byte[fis.available()];
					fis.read(data);
					fis.close();
				}
			}
			catch (DropboxException e) {
			} catch (FileNotFoundException e1) {
			} catch (IOException e) {
			}
		}

		return data;
	}

	@Override
	public boolean remove(String key) {
		boolean result = false;
		
		if (isDropboxLinked()) {
			DropboxAPI<AndroidAuthSession> dbApi = provider.getDropboxApi();

			try {
				// Any exception counts as failure; reaching the next line means the delete call
				// returned normally.
				dbApi.delete(key);
				result = true;
			} catch (Exception e) {
			}
		}
		
		return result;
	}
}
