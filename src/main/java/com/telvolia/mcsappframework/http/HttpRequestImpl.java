/*
 * Sends requests to a SOAP web service and delivers parsed results to an IWebServiceCallback.
 * sendRequest builds a JSON request pack and queues an HttpThread on a five-thread pool. The pack
 * holds the service code, the stored auth key, the sequence, the parameters (optionally
 * AES-encrypted) and the device ID. The worker reports through onParseResponse or onHttpError,
 * which post Messages to RequestHandler. On its looper thread the handler calls parseResponse or
 * parseError, and these invoke the callback. The sequence passes through every step unchanged, so
 * callers can match replies to requests.
 */
package com.telvolia.mcsappframework.http;

import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.mcsappframework.MCApplication;
import com.telvolia.mcsappframework.common.AuthkeyInvalidUtil;
import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.serialization.SoapObject;

/**
 * WSI请求入口，使用IWebServiceCallback来回调
 */
public class HttpRequestImpl implements IJson {
    private RequestHandler responseHandler; //解析JSON用handler
    private IWebServiceCallback callback;    //执行回调
    private HttpThread httpThread;    //请求用线程
    private ExecutorService executorService;    //请求用线程池

    /**
     * The handler binds to the looper of the constructing thread, so callbacks run on that thread,
     * and that thread must have a looper.
     */
    public HttpRequestImpl(IWebServiceCallback callback) {
        responseHandler = new RequestHandler(this);
        this.callback = callback;
        executorService = Executors.newFixedThreadPool(5);
    }

    //带顺序标识，不加密，无延迟请求
    protected synchronized void sendRequest(int sequence, String ServiceCode, String ParamsStr) {
        sendRequest(sequence, ServiceCode, ParamsStr, false, 0);
    }

    //带顺序标识，加密参数，无延迟请求
    protected synchronized void sendRequest(int sequence, String ServiceCode, String ParamsStr, boolean EncryptFlag) {
        sendRequest(sequence, ServiceCode, ParamsStr, EncryptFlag, 0);
    }

    //带顺序标识，加密参数，延迟请求
    protected synchronized void sendRequest(int sequence, String ServiceCode, String ParamsStr, boolean EncryptFlag, int time) {
        // Offline requests fail at once with -200 on the calling thread and queue nothing.
        if (!Tools.isConnected(MCApplication.getContext())) {
            callback.onFailure(sequence, -200, "网络未连接，请检查网络！");
            return;
        }

        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.REMOTE_NAMESPACE = "http://mmp.example/DataInterface/";
        remoteProcessCall.REMOTE = "http://interface.example/crmif2/mcswsiapi.asmx";

        remoteProcessCall.Method = "Call";

        WSIRequestPack requestPack = new WSIRequestPack();
        requestPack.setServiceCode(ServiceCode);
        // Read from preferences on every request, so a new key stored under "AK" applies from the
        // next call.
        String AuthKey = SharePreferenceUtil.getInstance().getStringValue("AK");
        requestPack.setAuthKey(AuthKey);
        requestPack.setSequence(sequence);
        requestPack.setParams(EncryptFlag ? AESProvider.encrypt(ParamsStr) : ParamsStr);
        requestPack.setDeviceCode(Tools.getDeviceId(MCApplication.getContext()));
        ArrayMap<String, String> Params = new ArrayMap<>();
        // The whole pack reaches the service as a single JSON string parameter.
        Params.put("RequestPack", new Gson().toJson(requestPack));
        remoteProcessCall.Params = Params;

        // The HttpThread serves only as a Runnable here; time is a delay in milliseconds, slept on
        // the pool thread before the call.
        executorService.execute(new HttpThread(this, sequence, time, remoteProcessCall));
    }

    //分析错误信息，将IOException转为超时提示
    public synchronized void parseError(int sequence, String ErrorMsg) {
        // HttpThread reports every IOException, timeouts included, as this literal text; other
        // error strings pass through unchanged, with code 0.
        if (ErrorMsg.equals("IOException"))
            ErrorMsg = "网络连接超时";

        callback.onFailure(sequence, 0, ErrorMsg);
    }

    //返回数据解析
    public synchronized void parseResponse(int sequence, Object response) {
        if (response == null) {
            callback.onFailure(sequence, 0, "请求失败，请稍后再试");
            return;
        }

        WSIResultPack resultPack = new WSIResultPack();
        try {
            String body = ((SoapObject) response).getPropertyAsString(0);
            Gson gson = new Gson();
            resultPack = gson.fromJson(body, new TypeToken<WSIResultPack>() {
            }.getType());
            // -100 triggers a fresh login and sends no callback for this sequence; any other
            // negative value is a failure, and zero or above counts as success.
            if (resultPack.getReturn() < 0) {
                if (resultPack.getReturn() == -100) {
                    //AuthKey无效，需要重新登陆
                    AuthkeyInvalidUtil.AfreshLogin();
                } else
                    callback.onFailure(sequence, resultPack.getReturn(), resultPack.getReturnInfo());
            } else
                this.callback.onSuccess(sequence, resultPack);
        } catch (Exception e) {
            // This also catches exceptions thrown from onSuccess itself, and in that case
            // onFailure follows for the same sequence.
            this.callback.onFailure(sequence, 0, "请求失败，请稍后再试");
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onParseResponse(int sequence, SoapObject response) {
        // Called on the worker thread; arg1 carries the sequence and obj the SOAP body over to the
        // handler's thread.
        Message msg = Message.obtain(responseHandler, responseHandler.RESPONSE_NEW_INTERFACE, sequence, 0, response);
        responseHandler.sendMessage(msg);
    }

    @Override
    public synchronized void onHttpError(String error, int sequence) {
        Message msg = Message.obtain(responseHandler, responseHandler.RESPONSE_ERROR, sequence, 0, error);
        responseHandler.sendMessage(msg);
    }

    public void shutdown() {
        executorService.shutdown();
    }

    /**
     * Interrupts running workers; one still sleeping through its delay then reports an
     * InterruptedException error through the callback.
     */
    public void shutdownNow() {
        executorService.shutdownNow();
    }
}
