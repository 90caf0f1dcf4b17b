/*
 * Runs one NFC tag session for the wait screen. doInBackground sends a status request, activates
 * the tag, loads its logger parameters and, for an accepted device, uploads the start record
 * through syncDeviceData. Results travel through static fields of NFCWaitActivity (status text and
 * colour), which refreshWaitMessage shows on the UI thread with an OK or error beep. A tag from
 * another company, or of an unexpected device type, sets success to false; onPostExecute then
 * opens a dialog whose buttons call onClick, where the start button runs syncDeviceData anyway.
 * Each beep's player is freed by its completion listener or by the next beep.
 */
package com.fenvania.tempnfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.widget.TextView;

import com.fenvania.device.NfcTagAccess;
import com.fenvania.device.NfcTransceiver;
import com.fenvania.device.RecordFrame;
import com.fenvania.device.TagMemory;
import com.fenvania.device.ThermistorReader;
import com.fenvania.tempnfcent.R;

import java.util.GregorianCalendar;
import java.util.HashSet;

class NfcReadTask extends AsyncTask<Void, Object, Void> implements DialogInterface.OnClickListener {
    final NFCWaitActivity waitActivity;

    private ThermistorReader reader = null;
    private NfcTagAccess tag = null;
    /**
     * Starts true, so a failed status, activation or parameter read goes straight to
     * refreshWaitMessage without a dialog. Only the device checks set it to false.
     */
    private boolean success = true;
    /**
     * Chooses the error dialog, with only a cancel button, over the warning dialog, which also has
     * a start button.
     */
    private boolean companyMismatch = false;

    /**
     * At most one player exists at a time, because each play method releases the previous one
     * first.
     */
    private MediaPlayer mediaPlayer;

    private Context context;
    private Intent intent;

    public NfcReadTask(NFCWaitActivity waitActivity, Context context, Intent intent) {
        this.waitActivity = waitActivity;
        this.context = context;
        this.intent = intent;
    }
    /**
     * Converts the alarm and warning temperatures into raw limits and stores them on the pending
     * mission before the upload.
     */
    private void syncDeviceData() {
        // Only a RecordFrame sample configuration is uploaded; any other kind leaves the tag and
        // the status fields untouched.
        if (NFCWaitActivity.sampleConfig instanceof RecordFrame) {
            NFCWaitActivity.pendingMission.header.absoluteMaximum = reader.setTemperature(NFCWaitActivity.absoluteMaximum, NFCWaitActivity.temperatureMode);
            NFCWaitActivity.pendingMission.header.maximum = reader.setTemperature(NFCWaitActivity.maximum, NFCWaitActivity.temperatureMode);
            NFCWaitActivity.pendingMission.header.minimum = reader.setTemperature(NFCWaitActivity.minimum, NFCWaitActivity.temperatureMode);
            NFCWaitActivity.pendingMission.header.absoluteMinimum = reader.setTemperature(NFCWaitActivity.absoluteMinimum, NFCWaitActivity.temperatureMode);

            // Shares the pending header object with the reader, so later changes through either
            // reference are seen by both.
            reader.parameters.header = NFCWaitActivity.pendingMission.header;

            try {
                ((RecordFrame)NFCWaitActivity.sampleConfig).setTimestamp(new GregorianCalendar());

                if (reader.uploadRecord(tag, 0, (RecordFrame)NFCWaitActivity.sampleConfig)) {
                    NFCWaitActivity.currentColor = NFCWaitActivity.colorGreen;
                    NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_started);

                    Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                    byte[] idBytes = t.getId();

                    long id = 0;

                    // Pack the first eight id bytes into a long, most significant first
                    id |= (idBytes[0] & 0xFFL) << 56L;
                    // Example: bytes 01 02 03 04 05 06 07 08 give 0x0102030405060708. Masking with
                    // 0xFF keeps a byte such as 0x80 from sign-extending into the upper bits.
                    id |= (idBytes[1] & 0xFFL) << 48L;
                    id |= (idBytes[2] & 0xFFL) << 40L;
                    id |= (idBytes[3] & 0xFFL) << 32L;
                    id |= (idBytes[4] & 0xFFL) << 24L;
                    id |= (idBytes[5] & 0xFFL) << 16L;
                    id |= (idBytes[6] & 0xFFL) << 8L;
                    id |= (idBytes[7] & 0xFFL) << 0L;

                    // Created on the first successful start and kept on the activity, so each
                    // started tag id is recorded once across reads.
                    if (waitActivity.seenTagIds == null)
                        waitActivity.seenTagIds = new HashSet<Long>();

                    if (!waitActivity.seenTagIds.contains(id))
                        waitActivity.seenTagIds.add(id);
                } else {
                    // A failed upload turns the message red, which refreshWaitMessage pairs with
                    // the error beep.
                    NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
                    NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
                }
            } catch (InterruptedException e) {
                NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
                NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
            }
        }
    }

    /**
     * Called by both completion listeners and before each new beep. Setting the field to null
     * makes a second call do nothing.
     */
    final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playOkSound() {
        releasePlayer();
        // MediaPlayer.create returns a prepared player, so start can follow directly; the error
        // sound below works the same way.
        mediaPlayer = MediaPlayer.create(context, R.raw.ok);

        mediaPlayer.setOnCompletionListener(new OkSoundCompletionListener(this));

        mediaPlayer.start();
    }

    private void playErrorSound() {
        releasePlayer();
        mediaPlayer = MediaPlayer.create(context, R.raw.error);

        mediaPlayer.setOnCompletionListener(new ErrorSoundCompletionListener(this));

        mediaPlayer.start();
    }

    /**
     * Does nothing when the view already shows statusText, so the same result is not beeped twice.
     * Otherwise it beeps by colour (red gives the error sound, green the OK sound, other colours
     * stay silent), paints the message and restarts the timer that NfcWaitTimerTask compares with
     * blinkPeriod.
     */
    private void refreshWaitMessage() {
        TextView message = (TextView)waitActivity.findViewById(R.id.nw_message);

        if (message.getText().toString().equals(NFCWaitActivity.statusText) == false) {
            // Refresh beep
            if (NFCWaitActivity.currentColor == NFCWaitActivity.colorRed) {
                playErrorSound();
            } else if (NFCWaitActivity.currentColor == NFCWaitActivity.colorGreen) {
                playOkSound();
            }

            message.setBackgroundColor(NFCWaitActivity.currentColor);
            message.setText(NFCWaitActivity.statusText);
            message.invalidate();

            NFCWaitActivity.startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the UI thread, so it only writes shared state; views are touched later in
        // onPostExecute. A null intent or action leaves success true and the status fields as they
        // were.
        if (this.intent != null && intent.getAction() != null) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            byte[] status = NfcTransceiver.sendStatus(tag);

            NfcScanRecord record = null;

            // A first status byte of 0 is the only reply that continues; a null reply, an empty
            // reply or any other first byte shows the error.
            if (status != null && status.length > 0 && status[0] == 0) {
                record = ((MyApplication)waitActivity.getApplication()).getScanRecord();

                byte[] activationCode = NfcTransceiver.activateTag(tag, record);

                // A false result from NFC.parseTagInfo ends the session with the error status.
                if (!NFC.parseTagInfo(activationCode, record)) {
                    NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
                    NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
                } else {
                    ((MyApplication)waitActivity.getApplication()).getScanRecord().setTag(tag);

                    this.tag = new NfcTagAccess(tag);

                    this.tag.entries.add(new TagMemory(((MyApplication)waitActivity.getApplication()).getScanRecord()));

                    // onPostExecute's warning dialog reads reader.parameters, which is only
                    // reached after loadParameters has returned.
                    reader = new ThermistorReader();

                    try {
                        reader.loadParameters(this.tag, 0);

                        companyMismatch = false;

                        // A device id other than 1579 is treated as a device from another
                        // company, and that dialog offers no start button.
                        if (reader.parameters.deviceInfo.info.getDeviceId() != 1579) {
                            this.success = false;
                            companyMismatch = true;
                        } else if (reader.parameters.deviceInfo.deviceType == 0xFF || reader.parameters.deviceInfo.deviceType == 0xFE) {
                            syncDeviceData();

                            this.success = true;
                        } else {
                            this.success = false;
                        }
                    } catch (InterruptedException e) {
                        NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
                        NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
                    }
                }
            } else {
                NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
                NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
            }
        }

        return null;
    }

    @Override
    protected void onCancelled(Void c) {
        this.refreshWaitMessage();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            // Runs the upload on the UI thread, because dialog callbacks arrive there.
            syncDeviceData();
        } else {
            NFCWaitActivity.currentColor = NFCWaitActivity.colorRed;
            NFCWaitActivity.statusText = waitActivity.getString(R.string.wait_nfc_error);
        }

        this.refreshWaitMessage();

        success = true;
    }

    @Override
    protected void onPreExecute() {
        TextView message = (TextView)waitActivity.findViewById(R.id.nw_message);

        message.setBackgroundColor(NFCWaitActivity.colorBlue);
        message.setText(waitActivity.getString(R.string.wait_nfc_starting));
        message.invalidate();
    }

    @Override
    protected void onPostExecute(Void c) {
        if (!success) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            // Not cancelable, so the user must pick a button, and onClick always runs.
            alert.setCancelable(false);
            alert.setNegativeButton(waitActivity.getString(R.string.cancel), this);

            if (companyMismatch) {
                alert.setTitle(waitActivity.getString(R.string.Error));
                alert.setMessage(waitActivity.getString(R.string.CompanyError));
            } else {
                alert.setTitle(waitActivity.getString(R.string.Warning));
                alert.setMessage(String.valueOf(reader.parameters.deviceInfo.deviceType) + " " + waitActivity.getString(R.string.mission_start_limit_warning));
                alert.setPositiveButton(waitActivity.getString(R.string.mission_start_start), this);
            }

            alert.create().show();
        } else
            this.refreshWaitMessage();
    }
}
