/*
 * Small UI message helpers: a long toast, and a confirm dialog whose OK button ends the app
 * through ActivityUtils.exit while Cancel only dismisses the dialog.
 */
package com.telvolia.mcsappframework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class MessageTools {

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 确认后退出应用
     */
    public static void ShowFinishMessage(Activity activity, String msg) {
        // Needs an Activity rather than any Context, because an AlertDialog needs an activity
        // window to attach to.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes only the activities registered with ActivityUtils and empties
                        // its stack.
                        ActivityUtils.getInstance().exit();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
