/*
 * Request envelope filled through setters with a service code, auth key, sequence number,
 * parameter string and device code; it stores the values as given, with no checks or defaults.
 */
package com.telvolia.mcsappframework.http;

public class WSIRequestPack {
    private String ServiceCode;
    private String AuthKey;
    /**
     * A plain int that stays 0 when setSequence is never called.
     */
    private int Sequence;
    private String Params;
    private String DeviceCode;

    public void setServiceCode(String value) {
        ServiceCode = value;
    }

    public void setAuthKey(String value) {
        AuthKey = value;
    }

    public void setSequence(int value) {
        Sequence = value;
    }

    public void setParams(String value) {
        Params = value;
    }

    public void setDeviceCode(String value) {
        DeviceCode = value;
    }
}
