/*
 * Stand-in for ksoap2-android, which no registry here serves: a small SOAP 1.1 client
 * with only the members this app calls. Written for this project, not the library's code.
 */
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault answered by the server. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
