/*
 * Hosts an MCWebView as the whole screen and acts as its HybridInterface. execute posts results
 * back to page callbacks on the UI thread. onActivityResult routes picked files and photos to
 * whichever web file callback is waiting, checking the array form first, and routes scanned codes
 * to the CallbackContext registered through setActivityResultCallback.
 */
package com.telvolia.mcsappframework.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.telvolia.yltogether.BaseActivity;

/**
 * 承载MCWebView的Activity：页面回调、文件选择及扫码结果回传
 */
public class HyBridActivity extends BaseActivity implements HybridInterface {
    protected MCWebView appView;
    public ValueCallback<Uri[]> mFilePathCallback;
    public ValueCallback<Uri> mUploadMessage;
    private CallbackContext activityResultCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appView = new MCWebView(this, null);
        setContentView(appView);
    }

    public void loadUrl(String url) {
        appView.loadUrl(url);
    }

    @Override
    public void execute(int CallType, final String ControlID, final Object result, final String FUNCCallBack) {
        // WebView calls must run on the UI thread, hence the post; a null result is dropped and
        // FUNCCallBack is not invoked.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result != null)
                    appView.sendResult(result, FUNCCallBack, ControlID);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setActivityResultCallback(CallbackContext callbackContext) {
        activityResultCallback = callbackContext;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case JavaScriptInterface.CONTEXT_RETURNTAKEPHOTO:
            case JavaScriptInterface.CONTEXT_RETURNGETFILE:
            case JavaScriptInterface.CONTEXT_RETURNGETIMAGE:
                // A cancelled or empty pick still answers the waiting callback, with
                // Uri.parse(""), so the callback is never left without a value.
                Uri uri = resultCode == RESULT_OK && data != null && data.getData() != null ? data.getData() : Uri.parse("");
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{uri});
                    // Cleared after use, so a later result cannot reach a callback that has
                    // already been answered; the same holds for mUploadMessage below.
                    mFilePathCallback = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
                break;
            case JavaScriptInterface.CONTEXT_RETURNSCANCODE:
                // Only a successful scan with data is passed on, as the "result" extra, which
                // QRCodeActivity fills with comma-joined codes; a cancelled scan sends nothing and
                // leaves activityResultCallback set.
                if (resultCode == RESULT_OK && data != null && activityResultCallback != null)
                    activityResultCallback.sendResult(data.getStringExtra("result"));
                break;
        }
    }
}
