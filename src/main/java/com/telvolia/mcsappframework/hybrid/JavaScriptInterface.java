/*
 * Bridges web page calls into native actions. The page calls JsCall with a command name, a text
 * argument, a control ID and a callback name. Each command either acts on the host activity
 * directly or hands a result to HybridInterface.execute under a call type code. SCAN, GETDATE and
 * the confirm dialog reply later, from activity results or dialog listeners, while the others
 * finish at once. The request code constants are also used by MCSChromeClient and
 * BarcodeScannerPlugin when they start activities for results.
 */
package com.telvolia.mcsappframework.hybrid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.utils.MessageTools;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;
import com.telvolia.yltogether.BaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class JavaScriptInterface {
    private Context mContext;
    private HybridInterface hybrid;
    /**
     * These values serve as request codes for startActivityForResult and as call types for
     * hybrid.execute. The login and location codes are reused as call types for the encrypt,
     * decrypt and device-code replies.
     */
    public static final int CONTEXT_RETURNTAKEPHOTO = 1;
    public static final int CONTEXT_RETURNGETFILE = 2;
    public static final int CONTEXT_RETURNGETIMAGE = 3;
    public static final int CONTEXT_REQUESTCROP = 4;
    public static final int CONTEXT_RETURNLOCALLOGIN = 100;
    public static final int CONTEXT_RETURNWEBLOGIN = 200;
    public static final int CONTEXT_RETURNLOCATION = 300;
    public static final int CONTEXT_RETURNSCANCODE = 500;
    private MCWebView webView;

    public JavaScriptInterface(Context c, MCWebView webView, HybridInterface callback) {
        mContext = c;
        hybrid = callback;
        this.webView = webView;
    }

    /**
     * CallType is matched case-insensitively by upper-casing it, so "scan" and "SCAN" reach the
     * same branch, and toast carries the command's argument. Unknown commands do nothing. Any
     * exception, including the one from a null CallType, is swallowed by the outer catch.
     */
    @JavascriptInterface
    public void JsCall(String CallType, String toast, final String ControlID, final String FUNCCallBack) {
        try {
            switch (CallType.toUpperCase()) {
                case "AESENCRYPTTEXT":
                    hybrid.execute(CONTEXT_RETURNLOCALLOGIN, ControlID, AESProvider.encrypt(toast), FUNCCallBack);
                    break;
                case "AESDECRYPTTEXT":
                    hybrid.execute(CONTEXT_RETURNWEBLOGIN, ControlID, AESProvider.decrypt(toast), FUNCCallBack);
                    break;
                case "GETDEVICECODE":
                    // The reply is a JSON string with DeviceId, AESKey and AESIV, sent under call
                    // type CONTEXT_RETURNLOCATION.
                    JSONObject object = new JSONObject();
                    object.put("DeviceId", Tools.getDeviceId(hybrid.getActivity()));
                    object.put("AESKey", AESProvider.getCryptAESKey());
                    object.put("AESIV", AESProvider.getCryptAESIV());
                    hybrid.execute(CONTEXT_RETURNLOCATION, ControlID, object.toString(), FUNCCallBack);
                    break;
                case "SCAN":
                    BarcodeScannerPlugin plugin = new BarcodeScannerPlugin(this.hybrid, webView);
                    // A toast of "1" selects continuous scanning and any other value a single
                    // scan. A null toast throws here, and the outer catch swallows it.
                    if (toast.equals("1"))
                        plugin.executeContinuous(new CallbackContext(FUNCCallBack, ControlID, webView));
                    else
                        plugin.execute(new CallbackContext(FUNCCallBack, ControlID, webView));
                    break;
                case "SHOWMSG":
                    // Plain messages reply with call type 5 and confirm dialogs with call type 6.
                    ShowMSG(5, toast, ControlID, FUNCCallBack);
                    break;
                case "SHOWCONFIRMMSG":
                    ShowConfirmMSG(6, toast, ControlID, FUNCCallBack);
                    break;
                case "REFRESH":
                    // Only sets the refresh flag in shared preferences; no reply goes back to the
                    // page.
                    SharePreferenceUtil util = SharePreferenceUtil.getInstance();
                    util.setBooleanValue(SharePreferenceUtil.PREFERENCES_REFRESH, true);
                    break;
                case "CLOSE":
                    hybrid.getActivity().finish();
                    break;
                case "APPEXIT":
                    MessageTools.ShowFinishMessage(hybrid.getActivity(), "请确认是否退出");
                    break;
                case "SHOWPROGRESS":
                    // Failures to show or remove the progress dialog are swallowed so they cannot
                    // abort the bridge call.
                    try {
                        hybrid.getActivity().showDialog(BaseActivity.DIALOG_PROGRESS);
                    } catch (Exception ex) {
                    }

                    break;
                case "REMOVEPROGRESS":
                    try {
                        hybrid.getActivity().removeDialog(BaseActivity.DIALOG_PROGRESS);
                    } catch (Exception ex) {
                    }
                    break;
                case "SHOWLONGTOAST":
                    MessageTools.showLongToast(mContext, toast);
                    break;
                case "GETDATE":
                    // Starts from today. A non-empty toast in yyyy-MM-dd form replaces that date,
                    // and a parse failure leaves today in place.
                    Calendar cd = Calendar.getInstance();
                    Date date = new Date(System.currentTimeMillis());
                    try {
                        if (!TextUtils.isEmpty(toast)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            date = sdf.parse(toast);
                        }
                    } catch (Exception ex) {
                    }
                    cd.setTime(date);
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so 1 is added, and month and day
                            // are zero-padded to two digits. For example, year Y with month index
                            // 2 and day 5 gives "Y-03-05".
                            String datestr = year + "-" + (String.valueOf(monthOfYear + 1).length() == 1 ? "0" + String.valueOf(monthOfYear + 1) : String.valueOf(monthOfYear + 1)) + "-" + (String.valueOf(dayOfMonth).length() == 1 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
                            // Replies under call type 10 only when the user sets a date; this
                            // listener is not called on cancel.
                            hybrid.execute(10, ControlID, datestr, FUNCCallBack);
                        }
                    };
                    DatePickerDialog dialog = new DatePickerDialog(hybrid.getActivity(), AlertDialog.THEME_HOLO_LIGHT, listener, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                    break;
                case "CLEARCACHE":
                    try {
                        // Passing the current time as the cutoff deletes cache entries last
                        // modified before now. The two WebView database files are then removed.
                        clearCacheFolder(hybrid.getActivity().getCacheDir(), System.currentTimeMillis());
                        hybrid.getActivity().deleteDatabase("webview.db");
                        hybrid.getActivity().deleteDatabase("webviewCache.db");
                    } catch (Exception e) {
                    }
                    break;
                case "GPSLOCATION":
                    // Replies under call type 1001 with the encrypted toast text.
                    hybrid.execute(1001, ControlID, AESProvider.encrypt(toast), FUNCCallBack);
                    break;
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Shows a short toast and replies "0" under the given call type without waiting for the toast.
     */
    public void showToast(int CallType, String toast, String ControlID, String FUNCCallBack) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        hybrid.execute(CallType, ControlID, "0", FUNCCallBack);
    }

    /**
     * The dialog is shown only while the activity is not finishing and cannot be dismissed by
     * cancelling. OK replies "true" and Cancel replies "false", both under the same call type.
     */
    public void ShowConfirmMSG(final int CallType, String MSG, final String ControlID, final String FUNCCallBack) {
        if (hybrid.getActivity().isFinishing() == false)
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("提示")
                    .setMessage(MSG)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            hybrid.execute(CallType, ControlID, "true", FUNCCallBack);
                        }
                    })
                    //设置取消按钮
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            hybrid.execute(CallType, ControlID, "false", FUNCCallBack);
                        }
                    })
                    .setCancelable(false)
                    .show();
    }

    /**
     * Uses a long toast through MessageTools and replies "0" at once.
     */
    public void ShowMSG(final int CallType, String MSG, final String ControlID, final String FUNCCallBack) {
        MessageTools.showLongToast(mContext, MSG);
        hybrid.execute(CallType, ControlID, "0", FUNCCallBack);
    }

    /**
     * Walks dir recursively and clears each subfolder before testing the folder itself, so a
     * folder emptied this way can then be deleted. numDays is compared directly with lastModified,
     * so it acts as a millisecond timestamp cutoff. Returns the number of deleted entries, or 0
     * for a null or non-directory dir. An exception, such as a null from listFiles, stops the walk
     * of that folder but keeps the counts already added from deeper calls.
     */
    private int clearCacheFolder(File dir, long numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }
}
