/*
 * Tests the hybrid page activity, which loads the TOURL extra into an MCWebView and registers a
 * JavaScriptInterface as MCSAPPIF. JsCall(type, text, id, callback) dispatches on type, and its
 * answers arrive as javascript: URLs loaded into the page. open builds a fresh activity before
 * each test. call invokes the bridge and then page idles the main looper and reads the last loaded
 * URL, which is where answers appear; answer extracts the value from such a URL. The other tests
 * drive dialogs, file choosing, photo capture, location fixes, back handling and the location
 * client's lifecycle.
 */
package com.telvolia.yltogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppLauncher.runUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.hybrid.JavaScriptInterface;
import com.telvolia.mcsappframework.hybrid.MCSChromeClient;
import com.telvolia.mcsappframework.hybrid.MCSWebViewClient;
import com.telvolia.mcsappframework.hybrid.MCWebView;
import com.telvolia.mcsappframework.qrcode.QRCodeActivity;
import com.telvolia.mcsappframework.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadURLActivityTest {
    /**
     * Passed as the TOURL extra; with no bridge call the first test expects it as the last loaded
     * URL.
     */
    private static final String TOURL = "file:///sdcard/YLTOGETHER/HTML/index.html";
    private ActivityController<LoadURLActivity> controller;
    private LoadURLActivity activity;
    private MCWebView web;
    private JavaScriptInterface bridge;

    @Before
    public void open() {
        Intent intent = new Intent().putExtra("TOURL", TOURL);
        controller = Robolectric.buildActivity(LoadURLActivity.class, intent).setup();
        activity = controller.get();
        // The web view is taken to be the content view's first child, so the cast breaks if the
        // layout adds a wrapper.
        web = (MCWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Fetched under the same name the page script uses, so tests call the very object the page
        // would.
        bridge = (JavaScriptInterface) shadowOf((WebView) web).getJavascriptInterface("MCSAPPIF");
    }

    private String call(String type, String text) {
        // "c" is the call id and "Callback" the script function, so answers take the form
        // javascript:Callback('c',"value").
        bridge.JsCall(type, text, "c", "Callback");
        return page();
    }

    private String page() {
        // Work the bridge posts to the main thread only runs when the looper is idled; without
        // this the URL read could still be the page itself.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) web).getLastLoadedUrl();
    }

    private static String answer(String url) throws Exception {
        // Cuts "javascript:Callback(" and the closing parenthesis and parses the rest as a JSON
        // array: javascript:Callback('c',"xyz") gives ['c',"xyz"], which org.json accepts with
        // single quotes, and index 1 yields xyz.
        return new JSONArray("[" + url.substring("javascript:Callback(".length(), url.length() - 1) + "]").getString(1);
    }

    @Test
    public void thePageLoadsWithItsClientsAndProgressBar() {
        assertEquals(TOURL, page());
        WebChromeClient chrome = shadowOf((WebView) web).getWebChromeClient();
        assertTrue(chrome instanceof MCSChromeClient);
        assertTrue(shadowOf((WebView) web).getWebViewClient() instanceof MCSWebViewClient);
        // Progress under 100 is shown on the bar; reaching 100 hides it.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, web.progressbar.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, web.progressbar.getVisibility());

        // A web view built directly must install both clients itself, not only the one the
        // activity creates.
        MCWebView made = new MCWebView(activity);
        assertTrue(shadowOf((WebView) made).getWebChromeClient() instanceof MCSChromeClient);
        assertTrue(shadowOf((WebView) made).getWebViewClient() instanceof MCSWebViewClient);
    }

    @Test
    public void jsConfirmAsksTheUser() {
        boolean[] confirmed = {false};
        // The lambda records the value the dialog sends back through JsResult, so the positive
        // click can be checked below.
        shadowOf((WebView) web).getWebChromeClient().onJsConfirm(web, TOURL, "删除？", new JsResult(r -> confirmed[0] = r.getResult()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Called only to idle the looper so the click's result reaches the JsResult.
        page();
        assertTrue(confirmed[0]);
    }

    @Test
    public void aesTextsMakeARoundTrip() throws Exception {
        // Sets the static AES key and IV, 16 characters each, that the bridge's encrypt and
        // decrypt use.
        AESProvider.init("0123456789abcdef", "fedcba9876543210");
        // The cipher text is taken out of the first answer and fed back to decrypt, closing the
        // round trip.
        String encrypted = answer(call("AESENCRYPTTEXT", "你好"));
        assertEquals("javascript:Callback('c',\"你好\")", call("AESDECRYPTTEXT", encrypted));
        // Empty input decrypts to an empty answer, not an error or a missing callback.
        assertEquals("javascript:Callback('c',\"\")", call("AESDECRYPTTEXT", ""));
        encrypted = answer(call("AESENCRYPTTEXT", "it's\nfine"));
        // Answers are JSON-quoted, so the newline comes back as \n while the apostrophe is left as
        // it is.
        assertEquals("javascript:Callback('c',\"it's\\nfine\")", call("AESDECRYPTTEXT", encrypted));
    }

    @Test
    public void aFailingCallFromTheWebViewThreadGivesNoAnswer() throws Exception {
        AESProvider.init("0123456789abcdef", "fedcba9876543210");
        // JsCall runs on its own thread, as page calls do off the main thread; join makes sure the
        // failure has already happened before the checks.
        Thread webViewThread = new Thread(() -> bridge.JsCall("AESDECRYPTTEXT", "bm90IGEgY2lwaGVy", "c", "Callback"));
        webViewThread.start();
        webViewThread.join();
        // The last URL is still the page, so a failing decrypt loads no answer, and the activity
        // keeps running.
        assertEquals(TOURL, page());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deviceCodeComesWithTheAesKey() throws Exception {
        AESProvider.init("0123456789abcdef", "fedcba9876543210");
        // GETDEVICECODE answers a JSON object string holding the device id and the key and IV
        // given to init.
        JSONObject device = new JSONObject(answer(call("GETDEVICECODE", "")));
        assertEquals(Tools.getDeviceId(activity), device.getString("DeviceId"));
        assertEquals("0123456789abcdef", device.getString("AESKey"));
        assertEquals("fedcba9876543210", device.getString("AESIV"));
    }

    @Test
    public void messagesAreToasted() {
        // SHOWMSG toasts the text and answers "0".
        assertEquals("javascript:Callback('c',\"0\")", call("SHOWMSG", "已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        call("SHOWLONGTOAST", "请稍候");
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmMessageAnswersBothButtons() {
        call("SHOWCONFIRMMSG", "提交？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each confirm dialog answers the same call id, "true" for the positive button and "false"
        // for the negative one.
        assertEquals("javascript:Callback('c',\"true\")", page());
        call("SHOWCONFIRMMSG", "提交？");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("javascript:Callback('c',\"false\")", page());
    }

    @Test
    public void dateIsPickedFromTheGivenDayOrToday() {
        // A yyyy-MM-dd argument presets the picker, so accepting it unchanged returns the same
        // day; an empty argument falls back to today.
        call("GETDATE", "2026-03-05");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:Callback('c',\"2026-03-05\")", page());
        call("GETDATE", "");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:Callback('c',\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\")", page());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        cached.setLastModified(System.currentTimeMillis() - 60000);
        // CLEARCACHE is expected to delete files under getCacheDir.
        call("CLEARCACHE", "");
        assertFalse(cached.exists());
    }

    @Test
    public void gpsLocationAnswersEncrypted() {
        AESProvider.init("0123456789abcdef", "fedcba9876543210");
        // GPSLOCATION answers through GPSLocation_Callback with '0', the call id and the AES
        // cipher of the text; comparing against a second encrypt relies on encryption with a fixed
        // key and IV giving the same output each time.
        bridge.JsCall("GPSLOCATION", "30.5,114.3", "c", "GPSLocation_Callback");
        assertEquals("javascript:GPSLocation_Callback('0','c'," + JSONObject.quote(AESProvider.encrypt("30.5,114.3")) + ")", page());
    }

    @Test
    public void closeEndsThePageAndAppExitEndsEveryActivityAfterConfirming() {
        // CLOSE finishes the activity at once, with no dialog.
        call("CLOSE", "");
        assertTrue(activity.isFinishing());

        // A second activity is built and the fields rebound, since the first is already finishing.
        open();
        // APPEXIT only asks; the activity finishes after the positive button is clicked.
        call("APPEXIT", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否退出", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        page();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshReloadsThePageOnceOnTheNextResume() {
        call("REFRESH", "");
        // REFRESH reloads on the next resume only, so two pause and resume cycles give one reload.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, shadowOf((WebView) web).getReloadInvocations());
    }

    @Test
    public void progressIsShownAndRemoved() {
        call("SHOWPROGRESS", "");
        // SHOWPROGRESS shows the activity's managed dialog under BaseActivity.DIALOG_PROGRESS;
        // REMOVEPROGRESS removes it entirely, so the lookup then returns null rather than a hidden
        // dialog.
        assertTrue(shadowOf(activity).getDialogById(BaseActivity.DIALOG_PROGRESS).isShowing());
        call("REMOVEPROGRESS", "");
        assertNull(shadowOf(activity).getDialogById(BaseActivity.DIALOG_PROGRESS));
    }

    @Test
    public void scannedCodesReachThePage() {
        // Text "0" starts a single scan and "1" a continuous one, passed on as the iscontinuous
        // extra.
        call("SCAN", "0");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertFalse(scan.intent.getBooleanExtra("iscontinuous", false));
        // receiveResult runs the activity's result handling, which relays the "result" extra to
        // the waiting callback.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
        assertEquals("javascript:Callback('c',\"6901234567892\")", page());

        call("SCAN", "1");
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("iscontinuous", false));
    }

    /**
     * The array holder lets the lambda store the Uris, which arrive only later when a result comes
     * back; apart from the accept type the chooser parameters return fixed defaults.
     */
    private Uri[][] chooseFile(String accept) {
        Uri[][] chosen = {null};
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        shadowOf((WebView) web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return chosen;
    }

    @Test
    public void anImageInputTakesAPhotoOrAnswersEmptyOnCancel() {
        Uri[][] chosen = chooseFile("image/*");
        // Item 0 of the choice dialog takes a photo and starts TakePhotoActivity for a result,
        // whose data Uri is handed to the page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
        Uri photo = Uri.parse("file:///sdcard/YLTOGETHER/HTML/ICO.jpg");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, chosen[0][0]);

        Uri[][] cancelled = chooseFile("image/*");
        // Cancelling the dialog must still answer the callback, with one empty Uri rather than
        // null; the looper is idled so the cancel is processed first.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", cancelled[0][0].toString());
    }

    @Test
    public void otherFilesComeFromThePicker() {
        Uri[][] chosen = chooseFile("application/pdf");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Other accept types open a system chooser under request code CONTEXT_RETURNGETFILE, and
        // its data Uri is passed through unchanged.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        assertEquals(JavaScriptInterface.CONTEXT_RETURNGETFILE, picker.requestCode);
        Uri file = Uri.parse("content://downloads/1");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }

    /** The device's media provider, which turns the camera's file:// output into a content Uri for targets below R. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Returns the same content Uri under EXTRA_STREAM whatever method or argument is passed.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void takePhotoReturnsTheNamedPhoto() {
        // Registered under the media authority before the activity is built, so the activity's
        // calls to that authority reach this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        ActivityController<TakePhotoActivity> photo = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("PhotoItem", "ICO")).setup();
        // Setup alone starts the capture intent; no user action is needed.
        ShadowActivity.IntentForResult capture = shadowOf(photo.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The result carries no data, so the returned Uri must come from the file the activity
        // named, the PhotoItem extra plus ".jpg".
        shadowOf(photo.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Uri taken = shadowOf(photo.get()).getResultIntent().getData();
        assertEquals("ICO.jpg", taken.getLastPathSegment());
        assertTrue(new File(taken.getPath()).exists());
        assertTrue(photo.get().isFinishing());
    }

    @Test
    public void eachFixFillsTheGpsInfoAndAnErrorClearsIt() throws Exception {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setAddress("武汉");
        activity.mapLocationListener.onLocationChanged(fix);
        // A fix is logged under tag GPS as JSON with lat, lng and address.
        assertEquals("{\"lat\":30.5,\"lng\":114.25,\"address\":\"武汉\"}", ShadowLog.getLogsForTag("GPS").get(0).msg);

        // A nonzero error code clears gpsInfo to null instead of keeping the last fix.
        fix.setErrorCode(12);
        activity.mapLocationListener.onLocationChanged(fix);
        java.lang.reflect.Field gpsInfo = LoadURLActivity.class.getDeclaredField("gpsInfo");
        gpsInfo.setAccessible(true);
        assertNull(gpsInfo.get(activity));

        AMapLocation again = new AMapLocation("gps");
        again.setLatitude(39.9042);
        again.setLongitude(116.4074);
        activity.mapLocationListener.onLocationChanged(again);
        // The next good fix is log entry 1, so the error fix logged nothing; a missing address
        // becomes an empty string.
        assertEquals("{\"lat\":39.9042,\"lng\":116.4074,\"address\":\"\"}", ShadowLog.getLogsForTag("GPS").get(1).msg);
    }

    @Test
    public void theLocationClientStopsWithThePage() throws Exception {
        java.lang.reflect.Field client = LoadURLActivity.class.getDeclaredField("mlocationClient");
        client.setAccessible(true);
        AMapLocationClient location = (AMapLocationClient) client.get(activity);
        // runUntil polls the condition for up to 5000 ms, since starting and stopping the client
        // are not checked right after the call.
        assertTrue(runUntil(location::isStarted, 5000));
        // Taking the activity through pause, stop and destroy must stop the location client.
        controller.pause().stop().destroy();
        assertTrue(runUntil(() -> !location.isStarted(), 5000));
    }

    @Test
    public void backGoesBackInThePageOrAsksToExit() {
        // While the page can go back, back calls the page's Back_Click; otherwise it asks to exit.
        shadowOf((WebView) web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("javascript:Back_Click()", page());
        shadowOf((WebView) web).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals("请确认是否退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
