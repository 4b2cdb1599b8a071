/*
 * Passes the URL and timeout straight to ksoap2's HttpTransportSE and adds no behaviour of its
 * own.
 */
package com.telvolia.mcsappframework.http;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 带超时的WebService传输
 */
public class MyAndroidHttpTransport extends HttpTransportSE {
    public MyAndroidHttpTransport(String url, int timeout) {
        super(url, timeout);
    }
}
