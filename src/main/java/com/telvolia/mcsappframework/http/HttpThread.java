/*
 * Performs one blocking SOAP 1.1 call with ksoap2 and reports the outcome to an IJson receiver.
 * The namespace, method, endpoint and parameters come from a RemoteProcessCall, and each parameter
 * becomes a property of the request object. The reply body goes to onParseResponse, and any
 * exception is reduced to a short error text for onHttpError. The class runs either as a Runnable
 * on an executor, where run is called directly, or as its own thread through sendHttpRequest.
 */
package com.telvolia.mcsappframework.http;

import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WSI请求入口,使用阻塞式IO，通知主界面线程IJson来回调
 */
public class HttpThread extends Thread {

    private final static String TAG = "HttpThread";
    IJson mJson;
    private int sequence = 0;
    /**
     * Delay in milliseconds; reset to zero after sleeping, so a second run of the same object does
     * not wait again.
     */
    private long sleepTime = 0;
    private RemoteProcessCall remoteProcessCall;

    public HttpThread(IJson json, int sequence, long sleeptime, RemoteProcessCall remoteProcessCall) {
        this.mJson = json;
        this.sequence = sequence;
        this.sleepTime = sleeptime;
        this.remoteProcessCall = remoteProcessCall;
    }

    public int getSequence() {
        return this.sequence;
    }

    /**
     * Calls start, which a Thread allows only once, so a second call on the same object throws
     * IllegalThreadStateException.
     */
    public void sendHttpRequest(IJson json, int sequence, long sleeptime, RemoteProcessCall remoteProcessCall) {
        this.mJson = json;
        this.sequence = sequence;
        this.sleepTime = sleeptime;
        this.remoteProcessCall = remoteProcessCall;
        start();
    }

    public void run() {
        // Prepares a looper only when the thread has none, because a second prepare throws; pool
        // threads keep theirs for later tasks.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        if (mJson != null) {
            postJson();
        }
    }

    private void postJson() {

        if (null == mJson) {
            return;
        }
        SoapObject response = null;
        try {
            if (0 < sleepTime) {
                Thread.sleep(sleepTime);
                sleepTime = 0;
            }

            // This is a process-wide system property, so it also turns off connection reuse for
            // other HttpURLConnection users such as the download provider.
            System.setProperty("http.keepAlive", "false");

            SoapObject soapObj = null;
            // A missing call description ends as the generic unknown-error text, because
            // NullPointerException matches none of the specific branches.
            if (remoteProcessCall == null)
                throw new NullPointerException("request remoteProcessCall null");
            else {
                //设置需要调用的远程方法实体
                soapObj = new SoapObject(remoteProcessCall.REMOTE_NAMESPACE, remoteProcessCall.Method);
                Log.v(TAG, "request addr:" + remoteProcessCall.REMOTE + ":" + remoteProcessCall.Method);
                if (remoteProcessCall.Params != null && !remoteProcessCall.Params.isEmpty())
                    for (int i = 0; i < remoteProcessCall.Params.size(); i++) {
                        Log.v(TAG, "request param:" + remoteProcessCall.Params.keyAt(i));
                        soapObj.addProperty(remoteProcessCall.Params.keyAt(i), remoteProcessCall.Params.valueAt(i));
                    }
            }
            //设置20秒超时
            // Create the transport
            MyAndroidHttpTransport rpc = new MyAndroidHttpTransport(remoteProcessCall.REMOTE, 20000);
            rpc.debug = true;

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.bodyOut = soapObj;//设置envelope.bodyOut为要调用的web服务的对象
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObj);
            envelope.encodingStyle = "UTF-8";
            List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
            // With keep-alive off and this header, every call opens a new connection.
            headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
            //调用WebService
            rpc.call(remoteProcessCall.REMOTE_NAMESPACE + remoteProcessCall.Method, envelope, headerPropertyArrayList);

            //得到响应
            response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                Log.v(TAG, response.toString());
            } else {
                Log.v(TAG, "envelope.getResponse() is null ");
            }

            // The response may be null here; the receiver turns that into a generic failure.
            mJson.onParseResponse(sequence, response);

        } catch (Exception e) {
            e.printStackTrace();
            handleException(e, sequence);
        }
    }

    private void handleException(Exception ex, int sequence) {
        if (mJson != null) {
            // SoapFault is an IOException subclass in ksoap2, so it must be tested before the
            // IOException branch to keep its own text.
            if (ex instanceof SoapFault) {
                mJson.onHttpError("soap fault!", sequence);
            } else if (ex instanceof InterruptedException) {
                mJson.onHttpError("InterruptedException", sequence);
            } else if (ex instanceof IOException) {
                mJson.onHttpError("IOException", sequence);
            } else if (ex instanceof XmlPullParserException) {
                mJson.onHttpError("XmlPullParserException", sequence);
            } else {
                mJson.onHttpError("未知错误", sequence);
            }
        }
    }

}
