/*
 * Runs the startup of MainActivity against a local server from WsiServer, which serves an
 * init.properties and files from a temporary folder and records each request. serve writes the
 * default settings with extra lines appended, start builds the activity, nextStarted waits for the
 * next launched activity and downloads counts file fetches. The tests cover the key exchange and
 * init data calls, how the index URL is formed, web package and app updates, missing network, a
 * server error and download retries.
 */
package com.telvolia.yltogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppLauncher.runUntil;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.telvolia.mcsappframework.common.MCode;
import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;
import com.telvolia.mcsappframework.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import standin.WsiServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WsiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    private void serve(String settings) throws IOException {
        File file = folder.newFile("init.properties");
        // Defaults give web package version 1 and app version 3; tests append lines such as
        // HtmlVersion=2 to give a key a new value.
        Files.writeString(file.toPath(), "HtmlDownloadUrl=http://interface.example/files/web.zip\nHtmlVersion=1\n"
                + "HtmlIndexPage=index.html\nAPKVersion=3\nAPKDownloadUrl=http://interface.example/files/app.apk\n" + settings);
        // Files placed in the folder root, such as web.zip or app.apk, are what the download URLs
        // fetch.
        server = new WsiServer(file, folder.getRoot()).start();
    }

    @After
    public void stop() {
        // Tests that never called serve have no server to stop.
        if (server != null)
            server.stop();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // Startup talks to the server before it launches anything, so the launch is polled for up
        // to 20000 ms rather than checked at once.
        assertTrue(runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        return shadowOf(app).getNextStartedActivity();
    }

    private String webDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + app.getString(R.string.WebPath);
    }

    private long downloads() {
        // SOAP calls are recorded by method name, as in
        // keyExchangeAndInitDataOpenTheLocalIndexPage, and file fetches as lines starting with
        // GET, so only downloads are counted.
        return server.requests.stream().filter(r -> r.startsWith("GET")).count();
    }

    @Test
    public void keyExchangeAndInitDataOpenTheLocalIndexPage() throws Exception {
        serve("");
        start();
        Intent page = nextStarted();
        assertEquals(LoadURLActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file://" + webDir() + "index.html", page.getStringExtra("TOURL"));
        // Exactly two SOAP calls, key exchange first, and no GET, because version 1 matches the
        // package unpacked on first run.
        assertEquals(Arrays.asList("CRMIF.ApplyAESEncryptKeyJson", "CRMIF.YLTX_GetAppInitData"), server.requests);
        // The key received from the exchange is 16 characters long.
        assertEquals(16, AESProvider.getCryptAESKey().length());
    }

    @Test
    public void anHttpIndexPageGetsTheDeviceCode() throws Exception {
        serve("HtmlIndexPage=http://interface.example/m/index.aspx?t=1\n");
        start();
        // An http index page is used as given, with &DeviceCode= and the device id appended.
        assertEquals("http://interface.example/m/index.aspx?t=1&DeviceCode=" + Tools.getDeviceId(app),
                nextStarted().getStringExtra("TOURL"));
    }

    @Test
    public void aNewerWebPackageIsDownloadedAndUnpacked() throws Exception {
        // A one-entry zip is served; version 2 above the recorded 1 makes startup download and
        // unpack it, and HVN becomes 2.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "web.zip")))) {
            zip.putNextEntry(new ZipEntry("v2.html"));
            zip.write("<p>v2</p>".getBytes());
        }
        serve("HtmlVersion=2\n");
        start();
        nextStarted();
        assertTrue(new File(webDir(), "v2.html").isFile());
        assertEquals(2, SharePreferenceUtil.getInstance().getIntValue("HVN", 0));
    }

    @Test
    public void aWebPackageThatDoesNotUnzipIsNotRecorded() throws Exception {
        Files.write(new File(folder.getRoot(), "web.zip").toPath(), "not a zip".getBytes());
        serve("HtmlVersion=2\n");
        start();
        // Waits until the one download is over and the progress dialog has been replaced by the
        // failure dialog.
        assertTrue(runUntil(() -> downloads() == 1 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
        assertEquals(app.getString(R.string.appupdate_download_Message2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A package that fails to unzip leaves the recorded version at 1.
        assertEquals(1, SharePreferenceUtil.getInstance().getIntValue("HVN", 0));
    }

    @Test
    public void aNewerAppIsDownloadedInstalledAndTheAppLeft() throws Exception {
        // A 4096-byte file is served as the app; APKVersion 4 over the default 3 starts an install
        // view of the downloaded file, whose length must match, and the activity finishes.
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[4096]);
        serve("APKVersion=4\n");
        MainActivity activity = start();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new File(install.getData().getPath()).length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheUserIsTold() throws Exception {
        serve("");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no networks and no active network, two toasts appear and no request reaches the
        // server.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        start();
        assertTrue(ShadowToast.showedToast("对不起，您未连接到稳定的网络，请稍后再试！"));
        assertEquals("网络未连接，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aServerErrorShowsItsReturnInfo() throws Exception {
        serve("");
        // Only create runs, so the file can be deleted before the init data call goes out.
        Robolectric.buildActivity(MainActivity.class).create();
        new File(MCode.guidPath).delete(); // the init data then comes from a device that applied no key
        assertTrue(runUntil(() -> ShadowToast.shownToastCount() > 0, 20000));
        // The server's return info text is shown as a toast.
        assertEquals("设备未申请加密密钥", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailingDownloadRetriesThreeTimesThenOffersRetry() throws Exception {
        // missing.zip is not in the served folder, so each attempt fails: one try plus three
        // retries gives 4 GETs before the failure dialog appears.
        serve("HtmlVersion=2\nHtmlDownloadUrl=http://interface.example/files/missing.zip\n");
        start();
        assertTrue(runUntil(() -> downloads() == 4 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.appupdate_download_Message2), shadowOf(failed).getTitle());
        assertEquals(4, downloads());

        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button starts the cycle again, bringing GETs to 8 and showing a new failure
        // dialog.
        assertTrue(runUntil(() -> downloads() == 8 && ShadowAlertDialog.getLatestAlertDialog() != failed, 20000));
    }
}
