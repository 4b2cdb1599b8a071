/*
 * Stand-in for ksoap2-android, which no registry here serves: a small SOAP 1.1 client
 * with only the members this app calls. Written for this project, not the library's code.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** The envelope the app fills: bodyOut is a SoapObject. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
