/*
 * Ends the NFC activity whichever dialog button is pressed, since the button index is ignored.
 */
package com.fenvania.tempnfc;

import android.content.DialogInterface;

class NfcFinishOnClickListener implements DialogInterface.OnClickListener {
    final NFC nfc;

    NfcFinishOnClickListener(NFC nfc) {
        this.nfc = nfc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        nfc.finish();
    }
}
