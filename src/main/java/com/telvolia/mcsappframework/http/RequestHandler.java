/*
 * Runs on the looper of the thread that created it and forwards each Message to HttpRequestImpl:
 * what chooses parseResponse or parseError, arg1 holds the sequence, and obj holds the SOAP body
 * or error text.
 */
package com.telvolia.mcsappframework.http;

import android.os.Handler;
import android.os.Message;

public class RequestHandler extends Handler {

    public final int RESPONSE_NEW_INTERFACE = 1;    //新接口返回数据
    public final int RESPONSE_ERROR = 2;    //错误处理
    HttpRequestImpl mrequest;

    public RequestHandler(HttpRequestImpl request) {
        mrequest = request;
    }

    @Override
    public void handleMessage(Message msg) {
        // Exceptions from parsing or from the callbacks are dropped here, so none reach the
        // looper.
        try {
            HttpRequestImpl request = mrequest;
            if (request != null) {
                switch (msg.what) {
                    case RESPONSE_NEW_INTERFACE:
                        request.parseResponse(msg.arg1, msg.obj);
                        break;
                    case RESPONSE_ERROR:
                        request.parseError(msg.arg1, msg.obj.toString());
                        break;
                }
                super.handleMessage(msg);
            }
        } catch (Exception e) {
        }
    }
}
