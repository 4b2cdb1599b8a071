/*
 * Requests an AES encryption key. The device code, modulus and exponent go into a map, Gson turns
 * the map into a JSON object string, and sendRequest sends it as CRMIF.ApplyAESEncryptKeyJson with
 * the caller's request code.
 */
package com.telvolia.mcsappframework.common;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.telvolia.mcsappframework.http.HttpRequestImpl;
import com.telvolia.mcsappframework.http.IWebServiceCallback;

import java.util.Map;

public class UserLoginImpl extends HttpRequestImpl {
    private IWebServiceCallback callback;

    public UserLoginImpl(IWebServiceCallback callback) {
        super(callback);
    }

    //申请加密
    public void ApplyAESEncryptKey(int request,  String DeviceCode, String Modulus, String Exponent) {
        Map<String, String> params = new ArrayMap();
        params.put("DeviceCode", DeviceCode);
        params.put("Modulus", Modulus);
        params.put("Exponent", Exponent);
        String requestData = new Gson().toJson(params);
        sendRequest(request, "CRMIF.ApplyAESEncryptKeyJson", requestData);
    }
}
