/*
 * Callback contract receiving a result id, control id, data and callback name.
 */
package com.telvolia.mcsappframework.hybrid;

public interface OnJavaScriptCall {
    public void execute(int resultId, Object controlID, Object data, String FUNCCallBack);
}
