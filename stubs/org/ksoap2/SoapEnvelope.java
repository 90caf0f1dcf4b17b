// Stand-in for the ksoap2-android library (org.ksoap2), written for this project.
package org.ksoap2;

/** A SOAP envelope: the outgoing body and, after a call, the incoming body. */
public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request body (a SoapObject), written by the transport. */
    public Object bodyOut;
    /** The reply body: a SoapObject, or a SoapFault when the server answered with a Fault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
