/*
 * Reads the whole memory of a temperature logger over NFC in the background, saves it as a mission
 * file, and then opens the mission screen on it. onPreExecute shows a progress bar, or a modal
 * dialog when no bar is given. doInBackground then works in order: it polls the tag's status,
 * activates it, and optionally sends the phone's location. It next reads 2047 blocks through
 * readBlocks, checks the device id, patches location and receiver label into the buffer, parses
 * the samples, saves the file and logs the mission. The background thread writes the shared fields
 * progressValue, hasError, fileName and savedMissionId, and the UI-thread callbacks read them
 * afterwards.
 */
package com.fenvania.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.fenvania.tempnfc.HexUtils;
import com.fenvania.tempnfc.MissionActivity;
import com.fenvania.tempnfc.MissionDao;
import com.fenvania.tempnfc.NFC;
import com.fenvania.tempnfc.NfcScanRecord;
import com.fenvania.tempnfc.StorageMethod;
import com.fenvania.tempnfcent.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NfcReadTask extends AsyncTask<Void, Void, Void> {

	/**
	 * May be null: the file is still saved, but no mission record is written and savedMissionId
	 * stays -1.
	 */
	private MissionDao missionLog;
	private NfcScanRecord    nfcReader;
	private Context          context;
	private String	         defaultReceiver;
	private Location         location;
	private boolean          recordLocation;
	private StorageMethod    storage;
	private ProgressBar      progressBar;
	private ProgressDialog   progressDialog;
	/**
	 * Set only after a successful save; an empty name tells showResult not to open any activity.
	 */
	private String           fileName;
	private String           tecnocloudMode;
	private long             savedMissionId;
	/**
	 * Null until doInBackground first sets it to 5; readBlocks and updateProgress unbox it, so
	 * neither may run before then.
	 */
	private Integer          progressValue;
    /**
     * Set only for an unexpected device id; timeouts and failed reads leave it false, so those end
     * with no dialog at all.
     */
    private boolean          hasError;
	
	public NfcReadTask(Context context, ProgressBar progressBar, Tag tagHandle, boolean recordLocation, Location location, StorageMethod storage, MissionDao missionLog, String defaultReceiver, String tecnocloudMode)
    {
	
		this.context = context;
		this.progressBar = progressBar;
		this.nfcReader = new NfcScanRecord();
		this.nfcReader.setTag(tagHandle);
		this.defaultReceiver = defaultReceiver;
		this.recordLocation = recordLocation;
		this.location = location;
		this.storage = storage;
		this.missionLog = missionLog;
		this.progressDialog = null;
		this.fileName = "";
		this.tecnocloudMode = tecnocloudMode;
		this.savedMissionId = -1;
        this.hasError = false;
	}

	/**
	 * Cleans up the progress UI the same way showResult does, but shows no result.
	 */
	@Override
	protected void onCancelled() 
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		if (progressBar != null)
		{
			progressBar.setProgress(0);
			progressBar.setVisibility(ProgressBar.INVISIBLE);
		}
	}

	@Override
	protected void onPostExecute(Void v) 
	{
		showResult(v);
	}

	/**
	 * Without a progress bar the dialog stands in for it; setCanceledOnTouchOutside(false) keeps
	 * it up while the tag must stay near the phone.
	 */
	@Override
	protected void onPreExecute() 
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(ProgressBar.VISIBLE);
			progressBar.setProgress(0); 
		}
		else
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.keep_device_near));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) 
	{
		updateProgress(values);
	}

	/**
	 * Runs on the UI thread after doInBackground, reading the state it left behind.
	 */
	protected void showResult(Void v) 
    {
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		if (progressBar != null)
		{
			progressBar.setProgress(0);
			progressBar.setVisibility(ProgressBar.INVISIBLE);
		}

        if (hasError) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(context.getString(R.string.cancel), null);
            alertDialog.setTitle(context.getString(R.string.Error));
            alertDialog.setMessage(context.getString(R.string.CompanyError));
            alertDialog.create().show();
        } else if (!fileName.equals("")) {
            // context must be an Activity, because of the cast used to start the activity for a
            // result.
            Intent intent = new Intent(context, MissionActivity.class);
            intent.putExtra("EXTRA_FILENAME", fileName);
            if (storage != null) {
                intent.putExtra("EXTRA_STORAGE_METHOD", storage.getStorageType());
            }
            // Sent as a string, so it is "-1" when no mission record was saved.
            intent.putExtra("smid", String.valueOf(savedMissionId));
            ((Activity) context).startActivityForResult(intent, NFC.missionRequestCode);
        }
	}

	/**
	 * Runs on the UI thread; progressValue was written on the background thread just before
	 * publishProgress.
	 */
	protected void updateProgress(Void... values) 
	{
		super.onProgressUpdate(values);
		if (progressBar != null)
		{
			progressBar.setProgress(progressValue);
		}
	}

	/**
	 * Reads numBlocks four-byte blocks starting at address, fetching aligned chunks of 32 blocks.
	 * It returns a buffer whose index 0 is 0 and whose data begins at index 1. On failure it
	 * returns {1}, or the tag's own error response when the flag byte is 1.
	 */
	public byte[] readBlocks(Tag tagHandle, byte[] address, byte[] blockCount, NfcScanRecord tagInfo)
	{
		int numBlocks               = HexUtils.bytesToInt(blockCount);
		int baseAddress             = HexUtils.bytesToInt(address);
		// Reads always start on a 32-block boundary: base 40 gives chunk start 32.
		int chunkStartBlock         = ((baseAddress / 32) * 32) ;
		// Rounds up: 2047 blocks give 63 full chunks plus one partial, so 64.
		int chunkCount              = numBlocks / 32;
		if (numBlocks % 32 != 0)
		{
			chunkCount ++;
		}
		byte[] target = HexUtils.intToBytes(chunkStartBlock);
		// 128 data bytes per chunk plus one flag byte; 64 chunks give 8193 bytes.
		byte[] collected = new byte[(chunkCount * 128 + 1)];
		byte[] res = new byte[(numBlocks * 4 + 1)];
		byte[] lastBlock = HexUtils.hexToBytes(HexUtils.padHex(tagInfo.getItems(), 4));
		// Spreads the progress that remains up to about 90 over the chunks. For example, with
		// progressValue 10 and 64 chunks, inc is (100 - 20) / 64 = 1.25.
		float inc = (100f-(progressValue + 10)) / chunkCount;
		for (int i = 0; i < chunkCount; i++)
		{	
			boolean negativeExtraByte1 = (target[0] < 0);
			boolean negativeExtraByte0 = (target[1] < 0);
			// With chunk start 0 and i = 9, byte1 = 288 / 256 = 1 and byte0 = 288 - 256 = 32,
			// giving block 1 * 256 + 32 = 288.
			int byte1 = target[0] + ((i * 32) / 256 );
			int byte0 = target[1] + (i * 32)- (byte1 * 256 );
			if (negativeExtraByte1) { byte1 = target[0] + 256 + (i * 32)/ 256; } 
			if (negativeExtraByte0) { byte0 = target[1] + 256 + (i * 32)- (byte1 * 256); }
			// Chunks past the tag's last block are not read and stay zero in collected.
			if (byte1 * 256 + byte0 > HexUtils.bytesToInt(lastBlock))
			{
				//DO not read beyond maximum....
			}
			else
			{
				// 0x1F asks for 32 blocks, because the count is sent as one less than the number
				// wanted.
				byte[] result = NfcTransceiver.readBlock(tagHandle, new byte[] { (byte) byte1, (byte) byte0 }, (byte) 0x1F, tagInfo);
				// A full answer is one flag byte plus 32 * 4 = 128 data bytes.
				if (result == null || result.length < 129)
				{
					return new byte[] { (byte)1 };
				}
				if (result[0] == 1)
				{
					return result;
				}
				// Only the first chunk copies index 0, the flag byte; later chunks append their
				// data after it.
				if (i == 0)
				{
					for (int j = 0; j <= 128; j++)
					{
						collected[j] = result[j];
					}
				}
				else
				{
					for (int j = 1; j <= 128; j++)
					{
						collected[(i * 128) + j] = result[j];
					}
				}
			}
			// Publishes only when the integer percentage changes. At i = 63 with inc 1.25 it gives
			// 78 + 10 = 88.
			int weight = (int)(i * inc) + 10;
			if (weight != progressValue)
			{
				progressValue = weight;
				if (progressValue > 100)
				{
					progressValue = 100;
				}
				publishProgress();
			}
		}
		//We read from the very first block regardless of where the user wanted to start from. So now we will trim the byte array
		// Each block holds 4 bytes, so start block 40 skips (40 % 32) * 4 = 32 bytes of the first
		// chunk.
		int skippedBytes = (baseAddress % 32) * 4;
		// res[0] is never written and stays 0, which doInBackground takes as success.
		for(int j =1; j <= (numBlocks * 4); j++) 
		{
			res[j] = collected[j + skippedBytes];
		}
		return res;
	}
	
	/**
	 * Each phase retries for at most 3 s. A timeout, cancel or exception returns early, with
	 * fileName empty and hasError false.
	 */
	@Override
	protected Void doInBackground(Void... params) 
	{
		fileName = "";
		long waitTime = 3000;
		long currentTime = System.currentTimeMillis();
		try
		{		
			while (true)
			{
				// The timeout is checked only before each try, so a slow call is never cut short.
				if ((System.currentTimeMillis() - currentTime) > waitTime)
				{
					return null;
				}
				byte[] result = NfcTransceiver.sendStatus(nfcReader.getTag());
				// A flag byte of 0 means the tag answered without error.
				if (result[0] == 0)
				{
					break;
				}
				
				Thread.sleep(500);
				if (isCancelled())
				{
					return null;
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		progressValue = 5;
		publishProgress();
		boolean success = false;
		currentTime = System.currentTimeMillis();
		try
		{	
			byte[] result;
			while (true)
			{
				if ((System.currentTimeMillis() - currentTime) > waitTime)
				{
					return null;
				}
				// The activate answer counts only if parseTagInfo accepts it; parseTagInfo also
				// fills nfcReader, which readBlocks uses for the last block.
				result = NfcTransceiver.activateTag(nfcReader.getTag(), nfcReader);
				success = NFC.parseTagInfo(result, nfcReader);
				if (success) break;
				Thread.sleep(500);
				if (isCancelled())
				{
					return null;
				}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		progressValue = 10;
		publishProgress();
		ThermistorReader loggerParams = new ThermistorReader();
		// Only InterruptedException is caught here; any other exception from sendLocation ends the
		// task.
		if (recordLocation)
		{
			try
			{
				NfcTagAccess tagAccess = new NfcTagAccess(nfcReader.getTag());
				tagAccess.entries.add(new TagMemory(nfcReader));
				loggerParams.sendLocation(tagAccess, 0, this.location);
			}
			catch (InterruptedException e)
			{
				// Location update failures are ignored
			}
			progressValue +=5;
		}
		byte[] result = null;
		currentTime = System.currentTimeMillis();
		// Repeats the full read until it succeeds, within the same 3 s limit, which is tested only
		// between attempts.
		while (result == null || result[0] == 1)
		{
			if ((System.currentTimeMillis() - currentTime) > waitTime)
			{
				return null;
			}
			try
			{
				// Reads 0x07FF = 2047 blocks from block 0.
				result = readBlocks(nfcReader.getTag(), new byte[] { 0x00, 0x00 }, new byte[] { 0x07, (byte) 0xFF }, nfcReader);
				if (result[0] == 0)
				{
					break;
				}
			}
			catch (Exception e)
			{
				return null;
			}
			if (isCancelled())
			{
				return null;
			}
		}
		if (progressValue < 90)
		{
			progressValue = 90;
		}
		publishProgress();
		
		// Offsets are shifted by one, because index 0 of result holds the flag byte.
		loggerParams.parameters.deviceInfo.readFrom(result, 1);
		loggerParams.parameters.loggerSettings.readFrom(result, 257);
		loggerParams.parameters.header.readFrom(result,  283);
		hasError = false;
		long longTypeCode = (long)loggerParams.parameters.deviceInfo.info.getDeviceId();
		// Any id other than 1579 stops the task with the error dialog, and nothing is saved.
		if (longTypeCode != 1579)
		{
			progressValue = 100;
			publishProgress();
            hasError = true;
			return null;
		}
		else
		{
			//We try to set the location only if the conditions match.
			if (this.location != null)
			{
				loggerParams.parameters.header.stopLatitude = (float)this.location.getLatitude();
				loggerParams.parameters.header.stopLongitude = (float)this.location.getLongitude();
				// Writes the four float bytes in reverse order of floatToBytes: latitude into 317
				// to 320 and longitude into 321 to 324 of the buffer that is saved. The tag itself
				// is not written.
				int pos = 317;
				byte[] locationA = ByteUtils.floatToBytes(loggerParams.parameters.header.stopLatitude);
				for (int k = 0; k < locationA.length; k++)
				{
					result[pos] = locationA[3-k];
					pos++;
				}
				pos = 321;
				byte[] locationB = ByteUtils.floatToBytes(loggerParams.parameters.header.stopLongitude);
				for (int k = 0; k < locationB.length; k++)
				{
					result[pos] = locationB[3-k];
					pos++;
				}
			}
			if (this.defaultReceiver != null && !this.defaultReceiver.isEmpty())
			{
				// If writeLabel returns null the old buffer is kept; the reader is rebuilt from
				// result either way.
				byte[] temp = TagDataLayout.writeLabel(1, result, this.defaultReceiver);
				if (temp != null)
				{
					result = temp;
				}
				loggerParams = new ThermistorReader(result, 1);
			}
			else
			{
				// The rebuilt readers have added the delay already; here it is added in place, so
				// that it moves the calendar held in loggerSettings.
				loggerParams.parameters.loggerSettings.startTime.add(Calendar.SECOND, (int)loggerParams.parameters.loggerSettings.delay);
			}
			GregorianCalendar startTime = loggerParams.parameters.loggerSettings.startTime;
            // Samples start right after the settings record, at 257 plus its recordLength, spaced
            // periodSeconds apart from startTime.
            loggerParams.parseSamples(result, 257 + loggerParams.parameters.loggerSettings.recordLength, startTime, loggerParams.parameters.loggerSettings.periodSeconds);
            int missionStatus = loggerParams.analyze().status;
			// With no samples nothing is saved, so no activity opens and there is no error dialog.
			if (storage != null && loggerParams.samples.size() > 0)
			{
				//StartId param
				int intStartYear = startTime.get(Calendar.YEAR);
				String paramYear = String.format("%04d", intStartYear);
				// Calendar.MONTH counts from 0, hence the +1.
				int intStartMonth = startTime.get(Calendar.MONTH) + 1;
				String paramMonth = String.format("%02d", intStartMonth);
				int intStartDay = startTime.get(Calendar.DAY_OF_MONTH);
				String paramDay = String.format("%02d", intStartDay);
				int intStartHour = startTime.get(Calendar.HOUR_OF_DAY);
				String paramHour = String.format("%02d", intStartHour);
				int intStartMin = startTime.get(Calendar.MINUTE);
				String paramMinute = String.format("%02d", intStartMin);
				int intStartSec = startTime.get(Calendar.SECOND);
				String paramSecond = String.format("%02d", intStartSec);
				String startId = paramYear +paramMonth +paramDay +paramHour +paramMinute +paramSecond;
				// %08X zero-pads to eight upper-case hex digits: a serialHigh of 0x1A gives
				// "0000001A".
				String serialHigh = String.format("%08X",loggerParams.parameters.deviceInfo.info.serialHigh);
				String serialLow = String.format("%08X",loggerParams.parameters.deviceInfo.info.serialLow);
				String serialId = serialHigh + serialLow;
				// The file name is the 16 hex digits of the serial number followed by the
				// 14-digit start stamp. An empty name means nothing was saved, and then no
				// activity is opened.
				fileName = serialId + startId + ".dat";
				if (storage.save(result, fileName))
				{
					if (missionLog != null)
					{
						missionLog.open();
						// Label positions map to sender, operator and receiver; any missing label
						// becomes "".
						String sender = loggerParams.parameters.header.labels.size() > 0 ? loggerParams.parameters.header.labels.get(0) : "";
						String operator = loggerParams.parameters.header.labels.size() > 1 ? loggerParams.parameters.header.labels.get(1) : "";
						String receiver = loggerParams.parameters.header.labels.size() > 2 ? loggerParams.parameters.header.labels.get(2) : "";
						String deviceTypeString = "TEMP NFC";
						// The mission's end time is the time of the last parsed sample; the size
						// check above guarantees at least one.
						savedMissionId = missionLog.saveMission(loggerParams.parameters.deviceInfo.deviceType, deviceTypeString, serialId, startTime, loggerParams.samples.get(loggerParams.samples.size() - 1).time, sender, receiver, operator, this.storage.getStorageType(), fileName, missionStatus, 0, this.tecnocloudMode, 0);
					}
				}
				else
				{
					// A failed save clears the name, so showResult opens nothing.
					fileName = "";
				}
			}
			// Reached on both save paths, including when storage is null.
			progressValue = 100;
			publishProgress();
		}
		return null;
	}
}
