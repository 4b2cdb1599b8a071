/*
 * Binds a page callback function name and a control ID to a web view, so a plugin can later push a
 * result back through MCWebView.sendResult.
 */
package com.telvolia.mcsappframework.hybrid;

public class CallbackContext {
    private String FUNCCallBack;
    private String ControlID;
    private  MCWebView webView;
    public CallbackContext(String _fun,String _controlID,MCWebView _webView) {
        FUNCCallBack = _fun;
        ControlID=_controlID;
        webView = _webView;
    }

    /**
     * Returns the callback function name itself, not a generated ID.
     */
    public String getCallbackId() {
        return FUNCCallBack;
    }

    public void sendResult(Object result) {
        webView.sendResult(result, FUNCCallBack,ControlID);
    }
}
