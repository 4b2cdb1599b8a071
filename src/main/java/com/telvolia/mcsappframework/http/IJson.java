/*
 * Callback pair for one request: a parsed SOAP response, or an error text. Note that the sequence
 * number comes first in one method and last in the other.
 */
package com.telvolia.mcsappframework.http;

import org.ksoap2.serialization.SoapObject;

/**
 * HttpThread请求结果回调
 */
public interface IJson {
    void onParseResponse(int sequence, SoapObject response);

    void onHttpError(String error, int sequence);
}
