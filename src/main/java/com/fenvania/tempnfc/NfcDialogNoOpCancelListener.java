/*
 * Handles a dialog cancel by doing nothing, so the NFC activity stays exactly as it was.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class NfcDialogNoOpCancelListener implements DialogInterface.OnCancelListener {
    final NFC nfc;

    NfcDialogNoOpCancelListener(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Do nothing
    }
}
