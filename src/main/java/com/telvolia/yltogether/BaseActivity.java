/*
 * Base activity that registers each instance with ActivityUtils, warns by toast when no network is
 * connected, and offers helpers for toasts, error alerts, a managed progress dialog and starting
 * activities. showProgress records whether the dialog may be cancelled and then asks the framework
 * for the DIALOG_PROGRESS dialog, which onCreateDialog builds. On destroy it swaps in an empty
 * layout before requesting garbage collection.
 */
package com.telvolia.yltogether;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.telvolia.mcsappframework.utils.ActivityUtils;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;

public class BaseActivity extends Activity {
    /**
     * Shared preference singleton fetched in onCreate; it is null if SharePreferenceUtil.Init has
     * not run.
     */
    SharePreferenceUtil util;
    public static final int DIALOG_ERROR = 0;
    public static final int DIALOG_PROGRESS = 2;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	util = SharePreferenceUtil.getInstance();
	ActivityUtils.getInstance().addActivity(this);
	if (!isConnectInternet()) {
	    showToast("对不起，您未连接到稳定的网络，请稍后再试！");
	}
    }

    protected void showShortToast(String pMsg) {
	Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
    }

	public void showToast(String info) {
		// Null or empty messages are ignored rather than shown as an empty toast.
		if (info != null && !info.equals("")) {
			Toast toast = Toast.makeText(this, info,Toast.LENGTH_SHORT);
			toast.show();
		}
	}

    public void showError(final String title, final String error) {
	if (isFinishing())
	    return;
	// Posting to the UI thread lets background threads call this, and the finishing check avoids
	// showing an alert on a closing window.
	runOnUiThread(new Runnable() {
	    public void run() {
		new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(error).show();

	    }
	});

    }

    private boolean mDialogCancel = true;

    public void showProgress(boolean cancel) {
	// This is set before showDialog because onCreateDialog reads it. The framework creates a
	// managed dialog once per id and reuses it, so the flag takes effect only when the dialog is
	// first built.
	mDialogCancel  = cancel;
	if (isFinishing()) {
	    return;
	}
	showDialog(DIALOG_PROGRESS);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
    	if (isFinishing()) {
    	    return null;
    	}
    	Dialog ad = new Dialog(this);
    	LayoutInflater factory1;
    	View sv;
    	switch (id) {
    	case DIALOG_PROGRESS:
    	    ad = new Dialog(this);
    	    ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    ad.setCancelable(mDialogCancel);
    	    factory1 = LayoutInflater.from(this);
    	    sv = factory1.inflate(R.layout.dialog_progress, null, false);
    	    if (ad != null && !ad.isShowing()) {
        		// ColorDrawable(0) is fully transparent, so only the inflated dialog_progress
        		// layout is visible.
        		ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        		ad.getWindow().setContentView(sv);
        		ad.show();
    	    }
    	    break;

    	default:
    	    break;
    	}
    	return ad;
        }

    public boolean isConnectInternet() {
	ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo[] info = conManager.getAllNetworkInfo();
	if (info != null) {
	    for (int i = 0; i < info.length; i++) {
		// Returns true as soon as any network reports CONNECTED; a null array, or no connected
		// network, gives false.
		if (info[i].getState() == NetworkInfo.State.CONNECTED) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * 启动一个Activity，不带Bundle
     * 
     * @param pClass
     */
    protected void openActivity(Class<?> pClass) {
	openActivity(pClass, null);
    }

    /**
     * 启动一个Activity，带Bundle
     * 
     * @param pClass
     * @param pBundle
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
	Intent intent = new Intent(this, pClass);
	if (pBundle != null) {
	    intent.putExtras(pBundle);
	}
	startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.view_null);
		System.gc();
	}
}
