/*
 * A WebView that attaches itself to a hosting activity implementing HybridInterface, adds a thin
 * horizontal progress bar, installs custom chrome and page clients, and configures JavaScript,
 * storage, caching and a script bridge. Every constructor runs the same sequence: capture the
 * host, add the bar, set the clients, apply intent-driven configuration, then apply settings.
 * Launch options come from the host activity's intent extras through getProperty. Native code
 * returns results to page scripts with sendResult, which loads a javascript: URL calling a named
 * callback, and backHistory steps back through page history.
 */
package com.telvolia.mcsappframework.hybrid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MCWebView extends WebView {
    public static final String TAG = "MCWebView";
    public ProgressBar progressbar;
    /**
     * Host activity taken from the constructor's context; it stays null when the context does not
     * implement HybridInterface, and loadConfiguration, getProperty and setup all reach the
     * activity through it.
     */
    private HybridInterface hybrid;

    public MCWebView(Context context) {
        super(context);
        // The host must be captured first because the chrome client, loadConfiguration and setup
        // that follow all read this.hybrid.
        if (HybridInterface.class.isInstance(context)) {
            this.hybrid = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width, is 3 pixels tall and sits at the top-left corner (0, 0)
        // over the page content.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressbar);
        setWebChromeClient(new MCSChromeClient(this.hybrid));
        setWebViewClient(new MCSWebViewClient());
        loadConfiguration();
        setup();
    }

    public MCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (HybridInterface.class.isInstance(context)) {
            this.hybrid = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressbar);
        setWebChromeClient(new MCSChromeClient(this.hybrid));
        setWebViewClient(new MCSWebViewClient());
        loadConfiguration();
        setup();
    }

    public MCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (HybridInterface.class.isInstance(context)) {
            this.hybrid = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressbar);
        setWebChromeClient(new MCSChromeClient(this.hybrid));
        setWebViewClient(new MCSWebViewClient());
        loadConfiguration();
        setup();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MCWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        if (HybridInterface.class.isInstance(context)) {
            this.hybrid = (HybridInterface) context;
        } else {
            Log.d(TAG, "Your activity must implement HybridInterface to work");
        }
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        addView(progressbar);
        setWebChromeClient(new MCSChromeClient(this.hybrid));
        setWebViewClient(new MCSWebViewClient());
        loadConfiguration();
        setup();
    }

    private void loadConfiguration() {
        // Full-screen is switched on for the host window only when the intent carries a
        // "fullscreen" extra whose text is exactly "true"; any other value, or no extra, leaves
        // the window unchanged.
        if ("true".equals(getProperty("Fullscreen", "false"))) {
            this.hybrid.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.hybrid.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /*
     * Get property
     */

    public String getProperty(String name, String defaultValue) {
        // The name is looked up lower-cased in the default locale, so a call with "Fullscreen"
        // reads the extra "fullscreen". A missing extras bundle or key yields defaultValue, and
        // any other stored type is returned through toString, so a Boolean true becomes "true".
        Bundle bundle = this.hybrid.getActivity().getIntent().getExtras();
        if (bundle == null) {
            return defaultValue;
        }

        Object p = bundle.get(name.toLowerCase(Locale.getDefault()));
        if (p == null) {
            return defaultValue;
        }
        return p.toString();
    }

    /*
     * Initiate custom chrome client and settings for webview.
     */

    @SuppressLint("SetJavaScriptEnabled")
    private void setup() {
        this.setInitialScale(0);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setScrollBarStyle(8);
        this.requestFocusFromTouch();
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        // This overrides the earlier setting: images load automatically only from KitKat on, and
        // below it automatic image loading is switched off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        try {
            // setNavDump is looked up by reflection because it exists only on older WebSettings. A
            // missing method lands in the NoSuchMethodException branch, and each failure is only
            // logged, so setup continues.
            Method gingerbread_getMethod = WebSettings.class.getMethod("setNavDump", new Class[]{Boolean.TYPE});
            String manufacturer = Build.MANUFACTURER;
            Log.d(TAG, "MCWebView is running on device made by: " + manufacturer);
            // Nav dump is only switched on for HTC devices below Honeycomb
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Build.MANUFACTURER.contains("HTC")) {
                gingerbread_getMethod.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }

        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // 5 * 1024 * 1024 = 5,242,880 bytes of application cache, stored under the app's private
        // "database" directory.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);
        String pathToCache = this.hybrid.getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(pathToCache);
        settings.setAppCacheEnabled(true);


        this.getSettings().getUserAgentString();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");

        // Exposes a JavaScriptInterface bound to the host activity, this view and the host to page
        // scripts under the global name MCSAPPIF; JavaScript was enabled above, so pages can call
        // it directly.
        this.addJavascriptInterface(new JavaScriptInterface(this.hybrid.getActivity(), this,
                this.hybrid), "MCSAPPIF");
    }

    /**
     * 回传结果到页面
     *
     * @param result      代回传的对象
     * @param FUNCCallBack 回调方法的名字
     * @param ControlID    页面的控件ID
     */
    public void sendResult(Object result, String FUNCCallBack, String ControlID) {
        // Builds a javascript: URL that calls FUNCCallBack in the page, and JSONObject.quote wraps
        // the result's text in double quotes with escapes. For callback "done", an empty ControlID
        // and result abc, it loads javascript:done("abc"); with ControlID "c1" it loads
        // javascript:done('c1',"abc"). GPSLocation_Callback always receives '0' first, so result
        // abc with c1 gives GPSLocation_Callback('0','c1',"abc").
        if (FUNCCallBack.equals("GPSLocation_Callback")) {
            this.loadUrl("javascript:" + FUNCCallBack + "('0','" + ControlID + "'," + JSONObject.quote(result.toString()) + ")");
        } else {
            if (TextUtils.isEmpty(ControlID.toString())) {
                this.loadUrl("javascript:" + FUNCCallBack + "(" + JSONObject.quote(result.toString()) + ")");
            } else {
                this.loadUrl("javascript:" + FUNCCallBack + "('" + ControlID + "'," + JSONObject.quote(result.toString()) + ")");
            }

        }

    }

    /**
     * 加载历史
     */
    public boolean backHistory() {
        // Returns true only when there was a previous page and the view navigated back to it;
        // otherwise it does nothing and returns false.
        boolean bol = false;
        if (super.canGoBack()) {
            super.goBack(); // 返回前一个页面
            bol = true;
        }
        return bol;

    }

}
