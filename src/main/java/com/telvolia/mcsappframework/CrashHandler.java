/*
 * Catches exceptions that no thread handled and writes a report holding the app version code,
 * device model, SDK level, thread name and stack trace. It hands the report to the callback given
 * to init, logs it under CrashHandler, and then passes the same exception to the handler that was
 * installed before. init must run before a crash, or the report has no callback and the earlier
 * handler is not kept.
 */
package com.telvolia.mcsappframework;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.telvolia.mcsappframework.utils.Tools;
import com.telvolia.mcsappframework.utils.UniversalInterface;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：生成报告交给回调并记录日志，再交还给原有的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private UniversalInterface<Void, String> mCallback;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context, UniversalInterface<Void, String> callback) {
        mContext = context;
        mCallback = callback;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If init runs again, this instance is already the default handler, and saving it would
        // make uncaughtException call itself forever; skipping it keeps the handler saved the
        // first time.
        if (current != this)
            mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // mContext comes from init; Tools.getLocalVersionCode writes 0 here when the package
        // cannot be found.
        printWriter.println("VersionCode=" + Tools.getLocalVersionCode(mContext));
        printWriter.println("Model=" + Build.MODEL + ", SDK=" + Build.VERSION.SDK_INT);
        printWriter.println("Thread=" + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.close();
        String report = writer.toString();
        if (mCallback != null)
            mCallback.todo(report);
        Log.e(TAG, report);
        // Handing on comes last, so the earlier handler runs only after the report has gone out;
        // with no earlier handler the method simply returns.
        if (mDefaultHandler != null)
            mDefaultHandler.uncaughtException(thread, ex);
    }
}
