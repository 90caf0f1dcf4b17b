// Stand-in for the ksoap2-android library (org.ksoap2), written for this project.
package org.ksoap2.serialization;

/** A simple element of a SOAP reply; toString() gives its text. */
public class SoapPrimitive {
    private final String value;

    /**
     * Namespace and name are dropped.
     */
    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
