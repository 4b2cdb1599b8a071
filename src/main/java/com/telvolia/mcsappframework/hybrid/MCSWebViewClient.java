package com.telvolia.mcsappframework.hybrid;

import android.webkit.WebViewClient;

/**
 * 页面内跳转留在MCWebView中打开
 */
public class MCSWebViewClient extends WebViewClient {
}
