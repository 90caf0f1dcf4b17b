/*
 * Handles a dialog button press by doing nothing: the dialog closes and the NFC activity stays
 * open.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class NfcDialogNoOpClickListener implements DialogInterface.OnClickListener {
    final NFC nfc;

    NfcDialogNoOpClickListener(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Do nothing
    }
}
