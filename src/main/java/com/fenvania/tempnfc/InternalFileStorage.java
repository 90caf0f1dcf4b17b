/*
 * Saves, loads and removes byte blobs as files named by key in an app-private "data" directory.
 * getDir creates that directory when needed, so no mount check is done. I/O failures come back as
 * false or null.
 */
package com.fenvania.tempnfc;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class InternalFileStorage extends StorageMethod
{
	public InternalFileStorage(Context context) {
		super(context);
	}
	
	@Override
	public int getStorageType() {
		return StorageMethod.TYPE_INTERNAL;
	}

	@Override
	public boolean save(byte[] data, String key) {
		boolean result = false;
		
		File dataDir = context.getDir("data", Context.MODE_PRIVATE);
		// Replaces any file already stored under the key; the stream is closed when the block
		// exits.
		try (FileOutputStream stream = new FileOutputStream(new File(dataDir, key))) {
			stream.write(data);
			result = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
		return result;
	}

	@Override
	public byte[] load(String key) {
		byte[] data = null;
		
		File dataDir = context.getDir("data", Context.MODE_PRIVATE);
		try
		{
			File outputFile = new File(dataDir, key);
			// A missing key returns null, not an empty array.
			if (outputFile.exists()) {
				try (FileInputStream stream = new FileInputStream(outputFile)) {
					// The buffer is sized to the file length and filled by a single read call.
					data = new byte[(int)outputFile.length()];
					stream.read(data, 0, data.length);
				}
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return data;
	}

	@Override
	public boolean remove(String key) {
		// Starts at true, so a key with no file still counts as removed; otherwise it is the
		// result of delete().
		boolean result = true;
		
		File dataDir = context.getDir("data", Context.MODE_PRIVATE);
		try {
			File outputFile = new File(dataDir, key);
			if (outputFile.exists()) {
				result = outputFile.delete();
			}
		} catch (Exception e) {
			// An exception while checking for the file or deleting it reports failure.
			result = false;
		}
		
		return result;
	}
}
