/*
 * Closes the NFC activity when its dialog is cancelled, for example with the back key.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class NfcFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final NFC nfc;

    NfcFinishOnCancelListener(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        nfc.finish();
    }
}
