/*
 * Ends the NFC activity whenever its dialog is cancelled, the same as the other cancel listener.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class NfcFinishOnCancelListenerAlt implements DialogInterface.OnCancelListener {
    final NFC nfc;

    NfcFinishOnCancelListenerAlt(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        nfc.finish();
    }
}
