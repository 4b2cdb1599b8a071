/*
 * Starts the QR code scanning activity when the web page asks for a scan. The page's callback is
 * registered on the host first. The scanner activity is then launched for a result under request
 * code CONTEXT_RETURNSCANCODE.
 */
package com.telvolia.mcsappframework.hybrid;

import android.content.Intent;

import com.telvolia.mcsappframework.qrcode.QRCodeActivity;

public class BarcodeScannerPlugin extends MCSPlugin {
    public BarcodeScannerPlugin(HybridInterface hybrid, MCWebView webView) {
        super(hybrid, webView);
    }

    /**
     * Same as execute, but adds the extra iscontinuous=true to the intent. Both methods return
     * false right after launching, before any scan result exists.
     */
    public boolean executeContinuous(CallbackContext callbackContext) {
        hybrid.setActivityResultCallback(callbackContext);
        Intent iscan = new Intent(hybrid.getActivity(), QRCodeActivity.class);
        iscan.putExtra("iscontinuous",true);
        hybrid.getActivity().startActivityForResult(iscan, JavaScriptInterface.CONTEXT_RETURNSCANCODE);
        return false;
    }

    @Override
    public boolean execute(CallbackContext callbackContext) {
        hybrid.setActivityResultCallback(callbackContext);
        Intent iscan = new Intent(hybrid.getActivity(), QRCodeActivity.class);
        hybrid.getActivity().startActivityForResult(iscan, JavaScriptInterface.CONTEXT_RETURNSCANCODE);
        return false;
    }
}
