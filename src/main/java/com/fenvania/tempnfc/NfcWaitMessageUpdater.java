/*
 * Resets the wait screen to its idle look on the UI thread. It sets the shared status to the
 * default colour and the waiting text, then paints the message view to match. NfcWaitTimerTask
 * posts it once a result has been shown long enough.
 */
package com.fenvania.tempnfc;

import android.widget.TextView;

import com.fenvania.tempnfcent.R;

class NfcWaitMessageUpdater implements Runnable {
    final NfcWaitTimerTask timerTask;

    NfcWaitMessageUpdater(NfcWaitTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        NFCWaitActivity.currentColor = NFCWaitActivity.defaultColor;
        NFCWaitActivity.statusText = timerTask.waitActivity.getString(R.string.wait_nfc_waiting);

        TextView message = (TextView) timerTask.waitActivity.findViewById(R.id.nw_message);

        message.setBackgroundColor(NFCWaitActivity.currentColor);
        message.setText(NFCWaitActivity.statusText);
        message.invalidate();
    }
}
