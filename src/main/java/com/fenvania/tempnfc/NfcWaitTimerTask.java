/*
 * Timer job that returns the wait message to idle once a finished read's result has been visible
 * for blinkPeriod milliseconds. The reset is posted to the UI thread, because timer tasks run on
 * the timer's own thread.
 */
package com.fenvania.tempnfc;

import android.os.AsyncTask;

import java.util.TimerTask;

class NfcWaitTimerTask extends TimerTask {
    final NFCWaitActivity waitActivity;

    NfcWaitTimerTask(NFCWaitActivity waitActivity) {
        this.waitActivity = waitActivity;
    }

    @Override
    public void run() {
        // Skips while no read task exists, while the read is running, before the period has
        // passed, or when the message is already idle.
        if (NFCWaitActivity.readTask != null
                && NFCWaitActivity.readTask.getStatus() != AsyncTask.Status.RUNNING
                && System.currentTimeMillis() - NFCWaitActivity.startTime >= NFCWaitActivity.blinkPeriod
                && NFCWaitActivity.currentColor != NFCWaitActivity.defaultColor)
            waitActivity.runOnUiThread(new NfcWaitMessageUpdater(this));
    }
}
