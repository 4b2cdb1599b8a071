/*
 * Requests app init data by calling sendRequest with the caller's itype, the method name and an
 * empty payload. The constructor hands the callback to HttpRequestImpl.
 */
package com.telvolia.mcsappframework.common;

import com.telvolia.mcsappframework.http.HttpRequestImpl;
import com.telvolia.mcsappframework.http.IWebServiceCallback;

public class AppUpdateServiceImpl extends HttpRequestImpl {
    private IWebServiceCallback callback;

    public AppUpdateServiceImpl(IWebServiceCallback callback) {
        super(callback);
    }

    public void YLTX_GetAppInitData(int itype) {
        sendRequest(itype, "CRMIF.YLTX_GetAppInitData", "");
    }
}
