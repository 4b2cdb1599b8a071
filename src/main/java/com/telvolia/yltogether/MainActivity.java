/*
 * On start, unpacks a bundled web-content archive to external storage if the stored version is
 * older than the shipped one, then runs a chain of network steps. It sends an RSA public key,
 * receives and decrypts an AES key and IV, fetches encrypted init data, and compares server HTML
 * and APK versions against local ones. Control passes through the shared callback, chosen by
 * message sequence, then checkHtmlVersion, then checkAPKVersion. That last step either downloads
 * and installs a newer APK or opens LoadURLActivity with the index page. The fields filled from
 * init data must be set before the version checks run, and PBDown counts retries across both
 * download stages.
 */
package com.telvolia.yltogether;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.telvolia.mcsappframework.common.AppUpdateServiceImpl;
import com.telvolia.mcsappframework.common.MCWebMCMSG;
import com.telvolia.mcsappframework.common.UserLoginImpl;
import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.encrypt.RSAProvider;
import com.telvolia.mcsappframework.entity.Attachment;
import com.telvolia.mcsappframework.http.DONERESULT;
import com.telvolia.mcsappframework.http.IWebServiceCallback;
import com.telvolia.mcsappframework.http.MCSWebDownLoadProvider;
import com.telvolia.mcsappframework.http.WSIResultPack;
import com.telvolia.mcsappframework.utils.ActivityUtils;
import com.telvolia.mcsappframework.utils.FileUtil;
import com.telvolia.mcsappframework.utils.MessageTools;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * A single dialog serves both download stages and is created lazily in showProgress, so the
	 * download callbacks rely on showProgress having run first.
	 */
	private ProgressDialog mProgressBar;
	private RSAProvider.RSAKeys RSAKeys;
	private String HtmlDownloadUrl;
	private int serHtmlVersion;
	private String dir;
	private String APKDownloadUrl;
	private int APKVersion;
	/**
	 * Retry counter shared by the HTML and APK downloads; it is reset to 0 after the HTML archive
	 * unpacks and when the failure dialog appears.
	 */
	private int PBDown = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Files are addressed by appending names to this string, so later paths are built by plain
		// concatenation.
		dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.WebPath);
		int offlineVersion = Integer
				.parseInt(getResources().getString(R.string.OfflineVersion));
		// "HVN" holds the version of the unpacked web content and reads 0 when never set, so a
		// first launch unpacks the bundled archive whenever offlineVersion is above 0.
		int localHtmlVersion = util.getIntValue("HVN", 0);
		// Example: stored 3 and bundled 5 means copy, unzip and store 5, while stored 5 skips this
		// step; the version is recorded only after the unzip succeeds, so a failed unzip is tried
		// again on the next launch.
		if (localHtmlVersion < offlineVersion) {
			if (copyFileFromAssets(this, "Html.zip", dir + "offline.zip")) {
				File file = new File(dir + "offline.zip");
				try {
					FileUtil.upZipFile(file, dir);
					util.setIntValue("HVN", offlineVersion);
				} catch (ZipException e) {
					e.printStackTrace();
				}
			}
		}
		// The network chain starts whether or not the bundled copy succeeded.
		getinitData();
	}

	/**
	 * Copies an asset to path in 1024-byte chunks, creating dir first, and returns true only when
	 * the whole copy finishes without an IOException.
	 */
	private boolean copyFileFromAssets(Context context, String fileName,
			String path) {
		File filepath = new File(dir);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		boolean copyIsFinish = false;
		try {
			InputStream is = context.getAssets().open(fileName);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, so the loop ends on any value of 0 or less.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	/**
	 * Makes sure an RSA key pair exists, then sends the device code with the public modulus and
	 * exponent so the server can return the AES key encrypted for this client; the reply reaches
	 * callback under MCMSG_APPLYAESENCRYPTKEY.
	 */
	private void getinitData() {
		showProgress(true);
		try {

			if (RSAProvider.RSAKeys.RSAPrivateKey == null) {
				RSAProvider.initKey();
			}
			String DeviceCode = Tools.getDeviceId(this);
			new UserLoginImpl(callback).ApplyAESEncryptKey(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY, DeviceCode,
					RSAProvider.RSAKeys.Modulus, RSAProvider.RSAKeys.Exponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * One callback serves both requests, with the sequence passed to each request picking the
	 * branch, and the second request is sent only from inside the first branch.
	 */
	IWebServiceCallback callback = new IWebServiceCallback() {
		@Override
		public void onSuccess(int sequence, WSIResultPack resultPack) {
			switch (sequence) {
			case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
				try {
					JSONObject jsonObject = new JSONObject(
							resultPack.getResult());
					// The key and IV are encrypted with the public key sent earlier; decrypting
					// them and calling AESProvider.init must happen before the init-data request,
					// whose reply is AES-decrypted below.
					PrivateKey privatekey = RSAProvider
							.getPrivateKey(RSAProvider.RSAKeys.RSAPrivateKey);
					String CryptAESKey = RSAProvider.decryptByPrivateKey(
							privatekey, jsonObject.getString("CryptAESKey"));
					String CryptAESIV = RSAProvider.decryptByPrivateKey(
							privatekey, jsonObject.getString("CryptAESIV"));
					AESProvider.init(CryptAESKey, CryptAESIV);
					new AppUpdateServiceImpl(callback)
							.YLTX_GetAppInitData(MCWebMCMSG.MCMSG_YLTX_GETAPPINITDATA);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here stops the chain and shows the server's return info.
					MessageTools.showLongToast(MainActivity.this.getApplicationContext(), resultPack.getReturnInfo());
				}
				break;
			case MCWebMCMSG.MCMSG_YLTX_GETAPPINITDATA:
				removeDialog(DIALOG_PROGRESS);
				String initData = AESProvider.decrypt(resultPack.getResult());
				try {
					JSONObject jsonObject = new JSONObject(initData);
					HtmlDownloadUrl = jsonObject.getString("HtmlDownloadUrl");
					serHtmlVersion = jsonObject.getInt("HtmlVersion");
					// The index page is kept under "ws" so checkAPKVersion reads it from
					// preferences rather than from a field.
					util.setStringValue("ws",
							jsonObject.getString("HtmlIndexPage"));
					APKVersion = jsonObject.getInt("APKVersion");
					APKDownloadUrl = jsonObject.getString("APKDownloadUrl");
					// A JSON error stops the chain after the progress dialog has already been
					// removed.
					checkHtmlVersion();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailure(int sequence, int errorCode, String error) {
			// A failure of either request ends the chain with the error text shown.
			removeDialog(DIALOG_PROGRESS);
			MessageTools.showLongToast(
					MainActivity.this.getApplicationContext(), error);
		}
	};

	/**
	 * Skips the download only when the server version is not newer and an archive exists. For
	 * example, server 4, local 4 and the file present go straight to the APK check, while server 5
	 * downloads. Retries call this method again, so the comparison is repeated each time.
	 */
	private void checkHtmlVersion() {
		int localHtmlVersion = util.getIntValue("HVN", 0);
		File file = new File(dir + File.separator + "offline.zip");
		if (serHtmlVersion <= localHtmlVersion && file.exists()) {
			checkAPKVersion();
			return;
		}
		Attachment attachment = new Attachment();
		attachment.setAttName("offline");
		attachment.setAttUri(HtmlDownloadUrl);
		attachment.setExtName("zip");
		showProgress("离线包下载中...", attachment);
		MCSWebDownLoadProvider.getInstance().downLoadFile(dir, attachment,
				new MCSWebDownLoadProvider.MODCallback() {
					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							File file = new File(obj.toString());
							try {
								FileUtil.upZipFile(file, dir);
							} catch (ZipException e) {
								e.printStackTrace();
								showDownFaild(0);
								return;
							}
							// The version is saved only after a successful unzip, and the counter
							// is reset so the APK stage gets its own retries.
							util.setIntValue("HVN", serHtmlVersion);
							PBDown = 0;
							checkAPKVersion();
						} else {
							// retry up to three times before asking the user
							if (PBDown < 3) {
								// With PBDown starting at 0, this allows four attempts in total
								// before the failure dialog.
								PBDown++;
								mProgressBar.setMessage("下载失败，第" + PBDown + "次重试");
								MainActivity.this.checkHtmlVersion();
							} else
								showDownFaild(0);
						}
					}

					@Override
					public void onDownloadSize(int size) {
						mProgressBar.setMessage("已下载：" + size + "%");
					}
				});
	}

	/**
	 * An installed versionCode below the server's APKVersion leads to downloading the APK,
	 * starting the installer and exiting; otherwise the web index page is opened.
	 */
	private void checkAPKVersion() {
		if (Tools.getLocalVersionCode(MainActivity.this) < APKVersion) {
			final Attachment att = new Attachment();
			att.setAttUri(APKDownloadUrl);
			att.setExtName("apk");
			att.setAttName(getString(R.string.app_code));
			showProgress(getString(R.string.appupdate_download_title), att);
			MCSWebDownLoadProvider.getInstance().downLoadFile(dir, att,
					new MCSWebDownLoadProvider.MODCallback() {
						@Override
						public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
							if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
								SharePreferenceUtil.getInstance().setIntValue(
										"ISDownAPPIng", 0);
								mProgressBar.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								File f = new File(obj.toString());
								intent.setDataAndType(Uri.fromFile(f),
										"application/vnd.android.package-archive");
								startActivity(intent);
								// All activities are closed once the APK has been handed to the
								// installer.
								ActivityUtils.getInstance().exit();
							} else {
								if (PBDown < 3) {
									PBDown++;
									mProgressBar.setMessage("下载失败，第" + PBDown
											+ "次重试");
									checkAPKVersion();
								} else
									showDownFaild(1);
							}
						}

						@Override
						public void onDownloadSize(int size) {
							mProgressBar.setMessage("已下载：" + size + "%");
						}
					});
		} else {
			String IndexPage = util.getStringValue("ws");
			String s = "";
			if (IndexPage.startsWith("http")) {
				s = IndexPage
						+ ((IndexPage.indexOf("?") > 0) ? "&" : "?")
						+ "DeviceCode="
						+ Tools.getDeviceId(MainActivity.this);
			} else {
				// A value not starting with http is treated as a path inside the unpacked
				// directory.
				s = "file://" + dir + util.getStringValue("ws");
			}
			Bundle bundle = new Bundle();
			bundle.putString("TOURL", s);
			openActivity(LoadURLActivity.class, bundle);
		}
	}

	private void showProgress(String title, Attachment att) {
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialog(MainActivity.this,
					AlertDialog.THEME_HOLO_LIGHT);
			mProgressBar.setTitle(title);
			mProgressBar.setMessage("下载准备中...");
			mProgressBar.setCancelable(false);
		}
		// The title is set again on each new show, so a reused dialog carries the current stage's
		// title.
		if (!mProgressBar.isShowing()) {
			mProgressBar.setTitle(title);
			mProgressBar.show();
		}
	}

	/**
	 * type 0 repeats the HTML stage and type 1 the APK stage; the counter is reset so a retry
	 * chosen by the user gets a fresh set of automatic retries.
	 */
	private void showDownFaild(final int type) {
		try {
			PBDown = 0;
			try {
				SharePreferenceUtil.getInstance().setIntValue("ISDownAPPIng",
						0);
				mProgressBar
						.setMessage(getString(R.string.appupdate_download_Message2));
			} catch (Exception ex) {
			}
			mProgressBar.dismiss();
			new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.appupdate_download_Message2)
					.setMessage(
							getString(R.string.appupdate_download_Message3))
					.setNeutralButton(R.string.appupdate_download_button2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Re-enters the chosen stage, which checks versions again
									// before downloading.
									if (type == 0)
										checkHtmlVersion();
									else
										checkAPKVersion();
								}
							})
					.setNegativeButton(R.string.appupdate_download_button1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} catch (Exception ex2) {
		}
	}
}
