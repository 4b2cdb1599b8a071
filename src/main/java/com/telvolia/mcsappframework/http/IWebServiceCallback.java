/*
 * Receives each request's outcome, matched to its request by sequence.
 */
package com.telvolia.mcsappframework.http;

/**
 * WebService请求回调
 */

public interface IWebServiceCallback {
    void onSuccess(int sequence, WSIResultPack resultPack);

    void onFailure(int sequence, int errcode, String msg);
}
