/*
 * String constants for the remote web service: a call name, the endpoint and its namespace.
 */
package com.telvolia.mcsappframework.common;

public class APIWEBSERVICE {

    public static final String	API_CALL	= "Call";

    public static final String REMOTE_MCSWSIAPI ="http://interface.example/crmif2/mcswsiapi.asmx";
    public static final String REMOTE_NAMESPACE = "http://mmp.example/DataInterface/";
}
