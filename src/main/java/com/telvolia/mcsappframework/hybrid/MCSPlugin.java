/*
 * Base for native plugins. It holds the host and the web view, and its execute and
 * onOverrideUrlLoading hooks return false unless a subclass overrides them.
 */
package com.telvolia.mcsappframework.hybrid;

public class MCSPlugin {
    public HybridInterface hybrid;
    public MCWebView webView;

    public MCSPlugin(HybridInterface hybrid, MCWebView webView) {
        assert this.hybrid == null;
        this.hybrid = hybrid;
        this.webView = webView;
    }

    public boolean execute(CallbackContext callbackContext){
        return false;
    }

    public boolean onOverrideUrlLoading(String url) {
        return false;
    }
    public String id;
}
