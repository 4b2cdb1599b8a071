/*
 * Shows an update dialog that compares the installed versionCode with a server AppVersion, and on
 * confirm downloads the APK and opens the package installer. The constructor calls create(), so
 * onCreate and initView fill the views before any background or colour setter can run. The update
 * button goes through updateApk to DownAPP, which builds one ProgressDialog and starts
 * MCSWebDownLoadProvider. Failed downloads retry by recursion from the callback, counted in
 * PBDown, and then showDownFaild offers a manual retry. The no-update button only calls notUpdate.
 */
package com.telvolia.mcsappframework.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolia.mcsappframework.common.SharePreferenceConfig;
import com.telvolia.mcsappframework.entity.AppVersion;
import com.telvolia.mcsappframework.entity.Attachment;
import com.telvolia.mcsappframework.http.DONERESULT;
import com.telvolia.mcsappframework.http.MCSWebDownLoadProvider;
import com.telvolia.mcsappframework.utils.ActivityUtils;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;
import com.telvolia.mcsappframework.utils.UniversalInterface;

import java.io.File;

import om.telvolia.yltogether.R;

@SuppressLint("NewApi")
public class APPUpdateDialog extends AlertDialog implements View.OnClickListener {

    private TextView tv_Cversion;
    private TextView tv_Sversion;
    private TextView tv_upMessage;
    private TextView tv_title;
    private TextView txt_about;
    private LinearLayout ll_title;
    private Button bt_update;
    private Button bt_noupdate;
    private AppVersion appversion;
    /**
     * The context used for resources, package info and starting the installer.
     */
    private Context dcontext;
    /**
     * Created lazily on the first DownAPP call and reused across retries; it is null until then.
     */
    private ProgressDialog mydownDialog;
    /**
     * The attachment of the current attempt. It is replaced on every DownAPP call, and the cancel
     * button passes it to cancelDownFile.
     */
    private Attachment att;
    /**
     * Count of failed attempts in the current round. DownAPP stops downloading once it reaches 3,
     * and showDownFaild sets it back to 0.
     */
    private int PBDown = 0;
    /**
     * Set by the progress dialog's cancel button. Once true, the download callback returns without
     * handling any result.
     */
    private Boolean ISCanCel = false;
    /**
     * Called with null when the no-update button is pressed; it may be null.
     */
    private UniversalInterface<Void, Void> notUpdate;


    public APPUpdateDialog(Context context,
                           AppVersion appVersion,
                           UniversalInterface<Void, Void> notUpdate) {
        super(context, R.style.Appupdatedialog);
        dcontext = context;
        this.notUpdate = notUpdate;
        this.appversion = appVersion;
        // create() runs onCreate and initView immediately, so the setters below can be used right
        // after construction.
        create();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //弹窗界面
        setContentView(R.layout.dialog_versioninfo);
        try {
            // Any exception from this dismiss is ignored so that initView still runs.
            dismiss();
        } catch (Exception e) {
        }
        initView();
    }

    /**
     * These setters use views found in initView and depend on the create() call in the constructor
     * having already run onCreate.
     */
    public void setDefaultBackground(Drawable background ) {
        ll_title.setBackground(background);
        bt_update.setBackground(background);
        bt_noupdate.setBackground(background);
    }
    public void setDefaultBackground(int resid) {
        ll_title.setBackgroundResource(resid);
        bt_update.setBackgroundResource(resid);
        bt_noupdate.setBackgroundResource(resid);
    }
    public void setTitleBackground(Drawable background ) {
        ll_title.setBackground(background);
    }
    public void setTitleBackground(int resid) {
        ll_title.setBackgroundResource(resid);
    }
    public void setButtonBackground(Drawable background ) {
        bt_update.setBackground(background);
        bt_noupdate.setBackground(background);
    }
    public void setButtonBackground(int resid) {
        bt_update.setBackgroundResource(resid);
        bt_noupdate.setBackgroundResource(resid);
    }
    public void setTitleTextColor(int color ) {
        tv_title.setTextColor(color);
    }
    public void setButtonTextColor(int color ) {
        bt_update.setTextColor(color);
        bt_noupdate.setTextColor(color);
    }


    private void initView() {
        tv_Cversion = this.findViewById(R.id.tv_Cversion);
        tv_Sversion = this.findViewById(R.id.tv_Sversion);
        txt_about = this.findViewById(R.id.txt_about);
        tv_upMessage = this.findViewById(R.id.tv_upMessage);
        ll_title = this.findViewById(R.id.ll_title);
        tv_title = this.findViewById(R.id.tv_title);
        bt_update = this.findViewById(R.id.bt_update);
        bt_update.setOnClickListener(this);
        bt_noupdate = this.findViewById(R.id.bt_noupdate);
        bt_noupdate.setOnClickListener(this);
        try {
            PackageInfo packageInfo = dcontext.getApplicationContext().getPackageManager()
                    .getPackageInfo(dcontext.getPackageName(), 0);
            // Decisions use the integer versionCode; versionName is only shown as text.
            int localVersion = packageInfo.versionCode;//当前本地版本号
            tv_Cversion.setText("V" + packageInfo.versionName);
            if (appversion != null) {
                tv_Sversion.setText("V" + appversion.getVersionName());
                // The server version text turns red only when the server's current version is
                // newer than the installed one.
                if (appversion.getCurrentVersion() > localVersion) {
                    tv_Sversion.setTextColor(dcontext.getResources().getColor(R.color.red));
                }
                txt_about.setText(appversion.getPublishRemark());
                // Example: installed 5, MiniVersion 6 and CurrentVersion 7 give the forced-update
                // text with only the update button. Installed 6, MiniVersion 5 and CurrentVersion
                // 7 give the optional-update text with both buttons.
                if (appversion.getMiniVersion() > localVersion && appversion.getCurrentVersion() > localVersion) {
                    //小于最小版本，请升级 ,只有一个按钮=升级
                    tv_upMessage.setText(R.string.appupdate_Message1);
                    bt_update.setText(R.string.appupdate_update1);
                    bt_noupdate.setVisibility(View.GONE);
                } else {
                    if (appversion.getCurrentVersion() > localVersion) {
                        //有新版本
                        tv_upMessage.setText(R.string.appupdate_Message2);
                        bt_update.setText(R.string.appupdate_update2);
                        bt_noupdate.setText(R.string.appupdate_update3);
                    }
                }
                // Neither branch above matches when the installed version is at least
                // CurrentVersion, because both require CurrentVersion to be greater. This case
                // alone sets the up-to-date texts.
                if (localVersion >= appversion.getCurrentVersion()) {
                    //已经是最新版本了，无需更新
                    tv_upMessage.setText(R.string.appupdate_Message3);
                    bt_update.setText(R.string.appupdate_update4);
                    bt_noupdate.setText(R.string.appupdate_update3);
                }
            } else {
                //版本号获取失败，无法升级
                tv_Sversion.setText(R.string.appupdate_Sversion);
                txt_about.setText(R.string.appupdate_about);
                tv_upMessage.setText(dcontext.getString(R.string.appupdate_Message4));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        //点击确定或者取消按钮之后的事件
        try {
            dismiss();
        } catch (Exception e) {
        }

        // The dialog is closed first for either button. Update then starts the download from the
        // server URL, while no-update only notifies the caller.
        if (view.getId() == R.id.bt_update) {
            if (appversion != null) {
                updateApk(appversion.getAppDownloadURL());
            }
        }

        if (view.getId() == R.id.bt_noupdate) {
            if (notUpdate != null) {
                notUpdate.todo(null);
            }
        }
    }


    protected void updateApk(String urlAddr) {
        SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISSHOWUPDATEDIALOG, 1);
        // This only re-shows a progress dialog left from an earlier attempt. On the first call
        // mydownDialog is still null, and DownAPP creates it.
        if (mydownDialog != null && !mydownDialog.isShowing()) {
            mydownDialog.show();
        }
        DownAPP(urlAddr, 10000);
    }


    private void DownAPP(final String urlAddr, int delayTime) {

        try {
            SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISSHOWUPDATEDIALOG, 1);
            // After three failed attempts in a row no download is made, and the failure dialog is
            // shown instead.
            if (PBDown >= 3) {
                showDownFaild(urlAddr);
            } else {
                // The dialog is built only once. Its cancel button sets ISCanCel and asks the
                // provider to cancel the current att.
                if (mydownDialog == null) {
                    mydownDialog = new ProgressDialog(dcontext, AlertDialog.THEME_HOLO_LIGHT);
                    mydownDialog.setTitle(R.string.appupdate_download_title);
                    mydownDialog.setMessage(dcontext.getString(R.string.appupdate_download_Message1));
                    // The back key cannot close it, so the cancel button is the user's only way
                    // out during a download.
                    mydownDialog.setCancelable(false);
                    mydownDialog.setButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ISCanCel = true;
                            MCSWebDownLoadProvider.getInstance().cancelDownFile(att);
                        }
                    });
                }
                if (!mydownDialog.isShowing()) {
                    mydownDialog.show();
                }
                // A fresh Attachment is made for each attempt. It is named by the app code with an
                // apk extension and saved under external storage in a folder named by the app_code
                // string resource.
                att = new Attachment();
                att.setAttUri(urlAddr);
                att.setExtName("apk");
                att.setAttName(appversion.getAppCode());
                String dir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/"
                        + dcontext.getResources().getString(R.string.app_code);
                SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISDOWNAPPING, 1);

                MCSWebDownLoadProvider.getInstance().downLoadFile(dir, att, new MCSWebDownLoadProvider.MODCallback() {
                    @Override
                    public void onDownloadSize(int iprogress) {
                        // The flag is rewritten on each progress tick, and the message shows the
                        // percent done.
                        SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISDOWNAPPING, 1);
                        mydownDialog.setMessage("已下载：" + iprogress + "%");
                    }

                    @Override
                    public void execute(DONERESULT.ERRORCODE errorcode, Object data) {
                        String downpath = urlAddr;

                        // A cancel result, or any result after the user pressed cancel, is dropped
                        // without touching the dialog or the flags.
                        if (errorcode == DONERESULT.ERRORCODE.CANCEL || ISCanCel) {
                            return;
                        } else {
                            if (errorcode == DONERESULT.ERRORCODE.SUCCESS) {
                                SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISDOWNAPPING, 0);
                                mydownDialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // data is treated as the saved file path. The installer is opened
                                // on it, and then ActivityUtils.exit closes the app's activities.
                                File f = new File(data.toString());
                                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                                dcontext.startActivity(intent);
                                ActivityUtils.getInstance().exit();
                            } else {
                                // Without a network connection there is no automatic retry, and
                                // the failure dialog appears at once.
                                if (!Tools.isConnected(dcontext)) {
                                    showDownFaild(urlAddr);
                                } else {
                                    // Trace: the first failure sets PBDown to 1 and retries, the
                                    // second sets it to 2, and the third sets it to 3. That last
                                    // recursive call lands in the PBDown >= 3 branch.
                                    if (PBDown < 3) {
                                        PBDown++;
                                        mydownDialog.setMessage("下载失败，第" + PBDown + "次重试");
                                        DownAPP(downpath, 2000);
                                    }
                                }
                            }
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Exceptions during setup are only logged under MCLog, and a progress dialog already
            // shown stays open.
            Log.i("MCLog", "DownAPP异常" + e.toString());
        }
    }

    private void showDownFaild(final String urlAddr) {
        try {
            // Resetting the count lets the retry button start a fresh round of up to three
            // attempts.
            PBDown = 0;
            try {
                SharePreferenceUtil.getInstance().setIntValue(SharePreferenceConfig.PREFERENCES_ISDOWNAPPING, 0);
                mydownDialog.setMessage(dcontext.getString(R.string.appupdate_download_Message2));
            } catch (Exception e) {
            }
            mydownDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(dcontext)
                    .setTitle(R.string.appupdate_download_Message2)
                    .setMessage(dcontext.getString(R.string.appupdate_download_Message3))
                    .setNeutralButton(R.string.appupdate_download_button2,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry calls DownAPP directly and reuses the same progress
                                    // dialog.
                                    DownAPP(urlAddr, 10000);
                                }
                            }).setNegativeButton(R.string.appupdate_download_button1,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing only dismisses the alert; notUpdate is not called on
                                    // this path.
                                    dialog.dismiss();
                                }
                            });
            builder.show();
        } catch (Exception e) {
        }
    }
}
