/*
 * Contract a host activity fulfils so that plugins can return results, reach the activity and
 * register callbacks for results.
 */
package com.telvolia.mcsappframework.hybrid;

import android.app.Activity;

public interface HybridInterface {
    void execute(int CallType, String ControlID, Object result, String FUNCCallBack);
    Activity getActivity();
    void setActivityResultCallback(CallbackContext callbackContext);
}
