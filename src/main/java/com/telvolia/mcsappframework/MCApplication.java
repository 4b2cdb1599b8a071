/*
 * Application subclass that, in onCreate, publishes itself through the static sContext and
 * instance fields and initialises SharePreferenceUtil with the application context. It then
 * registers CrashHandler with a callback that passes each crash report string to
 * sendCrashToServer, and finally stores the device id in DeviceID. getContext returns null and
 * DeviceID stays empty until onCreate has run.
 */
package com.telvolia.mcsappframework;

import android.app.Application;
import android.content.Context;

import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;
import com.telvolia.mcsappframework.utils.UniversalInterface;

public class MCApplication extends Application {
    private static Context sContext;
    private static MCApplication instance;
    public static String DeviceID = "";


    public static Context getContext() {
        return sContext;
    }

    public synchronized static MCApplication getInstance() {
        if (instance == null) {
            instance = new MCApplication();
        }
        return instance;
    }

    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void onCreate() {
        super.onCreate();
        // Both statics are set first so that any of the calls below that reach getContext or
        // getInstance already see this object.
        sContext = this;
        instance = this;
        SharePreferenceUtil.Init(this.getApplicationContext());

        CrashHandler crashHandler = CrashHandler.getInstance();
        //注册crashHandler
        crashHandler.init(getApplicationContext(), new UniversalInterface<Void, String>() {
            @Override
            public Void todo(String s) {
                sendCrashToServer(s);
                return null;
            }
        });
        DeviceID = Tools.getDeviceId(MCApplication.this);
    }

    public void sendCrashToServer(String s) {

    }
}
