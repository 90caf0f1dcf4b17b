/*
 * Keeps byte blobs as files named by key in a "data" folder under the app's external files
 * directory. Each operation first checks the external storage state: saving needs a read-write
 * mount, while loading and removal also accept a read-only one. It then resolves or creates the
 * folder. Failures come back as false or null rather than exceptions.
 */
package com.fenvania.tempnfc;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ExternalFileStorage extends StorageMethod
{
	public ExternalFileStorage(Context context) {
		super(context);
	}
	
	/**
	 * A read-write mount always passes, a read-only mount passes only when write access is not
	 * needed, and any other state fails.
	 */
	private boolean isStorageAvailable(boolean needWriteAccess) {
		boolean result = false;
		
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			result = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && ! needWriteAccess) {
            result = true;
        }
		
		return result;
	}

	private File getAppDataDir() {
		File result = null;
		
		File rootDir = context.getExternalFilesDir(null);
		File dataDir = new File(rootDir, "data");
		// The folder is created when missing; if it can neither be found nor made, the result is
		// null and the caller does nothing.
		if (dataDir.exists() || dataDir.mkdirs()) {
            result = dataDir;
        }
		
		return result;
	}
	
	@Override
	public int getStorageType() {
		return StorageMethod.TYPE_EXTERNAL;
	}

	@Override
	public boolean save(byte[] data, String key) {
		boolean result = false;
		
		if (isStorageAvailable(true))
		{
			File dataDir = getAppDataDir();
			if (dataDir != null)
			{				
				// Replaces any file already stored under the key; the stream is closed when the
				// block exits, even on error.
				try (FileOutputStream stream = new FileOutputStream(new File(dataDir, key))) {
					stream.write(data);
					result = true;
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
		
		return result;
	}

	@Override
	public byte[] load(String key) {
		byte[] data = null;
		
		if (isStorageAvailable(false))
		{
			File dataDir = getAppDataDir();
			if (dataDir != null) {
				try
				{
					File outputFile = new File(dataDir, key);
					// A missing key returns null, not an empty array.
					if (outputFile.exists()) {
						try (FileInputStream stream = new FileInputStream(outputFile)) {
							// The buffer is sized to the file length and filled by a single read
							// call.
							data = new byte[(int)outputFile.length()];
							stream.read(data, 0, data.length);
						}
					}
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}

		return data;
	}

	@Override
	public boolean remove(String key) {
		boolean result = false;
		
		// Only read access is required here, although a delete on a read-only mount will fail;
		// result is whether the existing file was deleted.
		if (isStorageAvailable(false))
		{
			File dataDir = getAppDataDir();
			if (dataDir != null) {
				try {
					File outputFile = new File(dataDir, key);
					if (outputFile.exists()) {
						result = outputFile.delete();
					}
				} catch (Exception e) {
				}
			}
		}
		
		return result;
	}
}
