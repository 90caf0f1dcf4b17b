/*
 * Stand-in for the NFC logger's radio link: a Robolectric shadow of android.nfc.tech.NfcV that
 * passes each command to NfcLogger. Registered for every test in robolectric.properties.
 */
package standin;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {

    @Implementation
    protected static NfcV get(Tag tag) {
        try {
            return new NfcV(tag);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike NfcV, needs no prior connect() call.
     */
    @Implementation
    protected byte[] transceive(byte[] data) {
        return NfcLogger.transceive(data);
    }
}
