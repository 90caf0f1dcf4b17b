// Stand-in for the ksoap2-android library (org.ksoap2), written for this project.
package org.ksoap2;

import java.io.IOException;

/** A SOAP 1.1 Fault received from the server. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
