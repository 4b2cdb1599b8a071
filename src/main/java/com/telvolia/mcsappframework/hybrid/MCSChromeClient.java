/*
 * Handles WebView browser events for the hybrid host. It drives the view's progress bar, shows
 * native dialogs for page confirm() calls and answers file inputs with a camera, gallery or file
 * picker. The pending file callback is stored in the HyBridActivity field mFilePathCallback or
 * mUploadMessage before a picker activity starts under a JavaScriptInterface request code. While a
 * callback is stored, new chooser requests are ignored. Cancelling the image menu answers the
 * stored callback with an empty Uri and clears it.
 */
package com.telvolia.mcsappframework.hybrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telvolia.yltogether.TakePhotoActivity;

import om.telvolia.yltogether.R;

public class MCSChromeClient extends WebChromeClient {
    private HybridInterface hybrid;
    private HyBridActivity activity;

    public MCSChromeClient(HybridInterface hybrid) {
        this.hybrid = hybrid;
        // The cast throws ClassCastException unless the host activity is a HyBridActivity.
        activity = (HyBridActivity) hybrid.getActivity();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The cast sits outside the try, so only progress-bar errors are swallowed. Progress 100
        // hides the bar, and any lower value shows it and sets its level.
        MCWebView mcview = (MCWebView) view;
        try {
            if (progress == 100) {
                mcview.progressbar.setVisibility(View.GONE);
            } else {
                if (mcview.progressbar.getVisibility() == View.GONE)
                    mcview.progressbar.setVisibility(View.VISIBLE);
                mcview.progressbar.setProgress(progress);
            }
        } catch (Exception ex) {
        }
        super.onProgressChanged(view, progress);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Returning true makes the WebView wait for this dialog. OK confirms the result, while
        // Cancel, tapping outside and the back key all cancel it.
        AlertDialog.Builder dlg = new AlertDialog.Builder(hybrid.getActivity());
        dlg.setMessage(message);
        dlg.setTitle("Confirm");
        dlg.setCancelable(true);
        dlg.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        dlg.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        // Back cancels the result and returns false so the dialog still handles the key itself.
        // Every other key is consumed by returning true.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result.cancel();
                    return false;
                }
                return true;
            }
        });
        dlg.create();
        dlg.show();
        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser request can be pending. If a callback is already stored, the new
        // request is dropped, but true is still returned.
        if (activity.mFilePathCallback == null) {
            activity. mFilePathCallback = filePathCallback;
            String acceptType = "*/*";
            // Only the first accept type is checked. A type containing "image/" opens the
            // camera/gallery menu, and any other type, or an empty list, opens the generic file
            // picker.
            if (fileChooserParams.getAcceptTypes().length > 0) {
                if (fileChooserParams.getAcceptTypes()[0].indexOf("image/") >= 0)
                    acceptType = "image/*";
                else acceptType = "*/*";
            }
            if (acceptType.equals("image/*")) {
                selectImage();
            } else {
                selectfile();
            }
        }
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {

        // Uses the single-Uri callback mUploadMessage, separate from mFilePathCallback. The
        // capture argument is ignored, and a null acceptType would throw at indexOf.
        if (activity.mUploadMessage == null) {
            activity.mUploadMessage = uploadMsg;
            if (acceptType.indexOf("image/") >= 0)
                selectImage();
            else {
                selectfile();
            }
        }
    }

    private void selectfile() {
        // Opens the system chooser for any openable content under request code
        // CONTEXT_RETURNGETFILE.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("*/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, "File Browser");
        hybrid.getActivity().startActivityForResult(wrapperIntent, JavaScriptInterface.CONTEXT_RETURNGETFILE);
    }

    protected final void selectImage() {
        // The item order matters: index 0 opens the camera and index 1 the gallery, as the switch
        // below expects.
        final String[] selectPicTypeStr = {"拍照", "从相册选一张"};
        AlertDialog alertDialog = new AlertDialog.Builder(hybrid.getActivity())
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                chosePic();
                                break;
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // mFilePathCallback is checked first. Clearing the answered callback lets
                        // the next chooser request through the null checks above.
                        if (activity.mFilePathCallback != null) {
                            Uri[] uris = {Uri.parse("")};
                            activity.mFilePathCallback.onReceiveValue(uris);
                            activity.mFilePathCallback = null;
                        } else {
                            activity.mUploadMessage.onReceiveValue(Uri.parse(""));
                            activity.mUploadMessage = null;
                        }
                    }
                })
                .create();
        // The menu is placed at the bottom with a custom window animation. The full-width layout
        // is set after show(), once the dialog window has its layout params.
        Window win = alertDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogWindowAnim);
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void openCamera() {
        Intent intent = new Intent();
        // Starts TakePhotoActivity with PhotoItem set to "ICO", under request code
        // CONTEXT_RETURNTAKEPHOTO.
        intent.putExtra("PhotoItem", "ICO");
        intent.setClass(activity, TakePhotoActivity.class);
        activity.startActivityForResult(intent, JavaScriptInterface.CONTEXT_RETURNTAKEPHOTO);
    }

    private void chosePic() {
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType(IMAGE_UNSPECIFIED);
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        activity.startActivityForResult(wrapperIntent, JavaScriptInterface.CONTEXT_RETURNGETIMAGE);
    }
}
