// Stand-in for the ksoap2-android library (org.ksoap2), written for this project.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /**
     * The first property of the reply body (a SoapPrimitive), or null when the reply has none.
     * Throws the SoapFault if the reply was a Fault.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        // With several properties, ksoap2 returns all as a Vector.
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }
}
