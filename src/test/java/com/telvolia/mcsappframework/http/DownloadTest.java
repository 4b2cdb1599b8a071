/*
 * Robolectric tests for downloads through MCSWebDownLoadProvider and for APPUpdateDialog. Each
 * test gets a temporary folder holding a 200 KB file and a WsiServer started over that folder,
 * which is stopped afterwards. Downloads run asynchronously, so download() waits until the
 * callback reports an end, and the tests then read the recorded progress values, result codes and
 * paths in order. The dialog tests check the texts and buttons for each version case, that
 * updating opens the package installer, and that a failing update retries and then offers a retry
 * button.
 */
package com.telvolia.mcsappframework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppLauncher.runUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telvolia.mcsappframework.dialog.APPUpdateDialog;
import com.telvolia.mcsappframework.entity.AppVersion;
import com.telvolia.mcsappframework.entity.Attachment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import om.telvolia.yltogether.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WsiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WsiServer server;
    private Activity activity;
    /**
     * Callback values in arrival order: Integer progress values from onDownloadSize, then the
     * result code and the path from execute.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // 200 KB of zeros; a saved copy must have exactly 204800 bytes.
        Files.write(new File(folder.getRoot(), "big.apk").toPath(), new byte[200 * 1024]);
        // The server gets an init.properties file and the folder; its requests list is counted in
        // the update tests.
        server = new WsiServer(new File(folder.getRoot(), "init.properties"), folder.getRoot()).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Attachment attachment(String name) {
        Attachment att = new Attachment();
        // Every attachment points at the same served file; only the name, and so the saved file
        // name, differs.
        att.setAttUri("http://interface.example/files/big.apk");
        att.setAttName(name);
        att.setExtName("apk");
        return att;
    }

    private void download(Attachment att) {
        // Saves under out in the temporary folder, named from AttName and ExtName, e.g. app and
        // apk give out/app.apk.
        MCSWebDownLoadProvider.getInstance().downLoadFile(folder.getRoot() + "/out", att, new MCSWebDownLoadProvider.MODCallback() {
            public void execute(DONERESULT.ERRORCODE errcode, Object filepath) {
                reported.add(errcode);
                reported.add(filepath);
            }

            public void onDownloadSize(int size) {
                reported.add(size);
            }
        });
        // Waits up to 20 seconds for a download to end: a null path or any String path counts as
        // finished, while Integer progress values do not.
        assertTrue(runUntil(() -> reported.contains(null) || reported.stream().anyMatch(r -> r instanceof String), 20000));
    }

    @Test
    public void progressReachesTheCallbackAndTheFileIsSaved() {
        download(attachment("app"));
        // The first progress value is 2 and the third-last is 100, so progress arrives before the
        // final code and path.
        assertEquals(2, reported.get(0));
        assertEquals(100, reported.get(reported.size() - 3));
        assertEquals(DONERESULT.ERRORCODE.SUCCESS, reported.get(reported.size() - 2));
        // 204800 bytes on disk shows that the whole body was saved, not just reported as progress.
        assertEquals(200 * 1024, new File(folder.getRoot(), "out/app.apk").length());
    }

    @Test
    public void aCancelledDownloadReportsCancel() {
        Attachment att = attachment("app");
        // Cancelling before the download starts makes the next download of this attachment report
        // CANCEL first; a second download then succeeds, so the cancel applies once.
        MCSWebDownLoadProvider.getInstance().cancelDownFile(att);
        download(att);
        assertEquals(DONERESULT.ERRORCODE.CANCEL, reported.get(0));
        // Cleared so the second run is read from a fresh list.
        reported.clear();
        download(att);
        assertEquals(DONERESULT.ERRORCODE.SUCCESS, reported.get(reported.size() - 2));
    }

    @Test
    public void aBrokenDownloadFailsAndLeavesItsFileClosed() throws Exception {
        // A server on a free loopback port sends headers with length 0, which means chunked and of
        // unknown length, writes 4 KB and then fails, so the transfer breaks midway.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        broken.start();
        // Points the HTTP proxy port at this server; the test relies on the proxy settings to send
        // the download here.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        download(attachment("broken"));
        broken.stop(0);
        assertEquals(DONERESULT.ERRORCODE.FAILED, reported.get(reported.size() - 2));
        // Lists this process's open descriptors under /proc/self/fd (Linux only) and fails if any
        // still points at broken.apk, i.e. the partly written file must be closed after the
        // failure.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).endsWith("broken.apk");
                } catch (IOException e) {
                    return false;
                }
            }));
        }
    }

    @Test
    public void aNameLeavingTheFolderIsRefused() {
        // out/../escaped.apk would land beside out, in the folder root; the download must report
        // FAILED as its first value, before any progress, and create no file there.
        download(attachment("../escaped"));
        assertEquals(DONERESULT.ERRORCODE.FAILED, reported.get(0));
        assertFalse(new File(folder.getRoot(), "escaped.apk").exists());
    }

    /**
     * Builds an AppVersion with the given minimum and current versions and a version name of 1
     * plus current; current 0 passes null to the dialog instead, and the not-now callback sets
     * notNow[0].
     */
    private APPUpdateDialog show(int mini, int current, String url, boolean[] notNow) {
        AppVersion version = new AppVersion();
        version.setMiniVersion(mini);
        version.setCurrentVersion(current);
        version.setVersionName("1." + current);
        version.setAppCode("YLTOGETHER");
        version.setAppDownloadURL(url);
        APPUpdateDialog dialog = new APPUpdateDialog(activity, current == 0 ? null : version, p -> {
            notNow[0] = true;
            return null;
        });
        dialog.show();
        return dialog;
    }

    private static String text(APPUpdateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theDialogShowsTheVersionsAndTheMessageForEachCase() {
        boolean[] notNow = {false};
        APPUpdateDialog below = show(4, 5, "", notNow);
        // For minimum 4 and current 5, the dialog shows the installed version as V1.2 and the
        // server's as V1.5, shows Message1, and hides the not-now button.
        assertEquals("V1.2", text(below, R.id.tv_Cversion));
        assertEquals("V1.5", text(below, R.id.tv_Sversion));
        assertEquals(activity.getString(R.string.appupdate_Message1), text(below, R.id.tv_upMessage));
        assertEquals(View.GONE, below.findViewById(R.id.bt_noupdate).getVisibility());

        // Minimum 1 and current 4 give Message2 and the update2 button text; clicking not-now runs
        // the callback.
        APPUpdateDialog newer = show(1, 4, "", notNow);
        assertEquals(activity.getString(R.string.appupdate_Message2), text(newer, R.id.tv_upMessage));
        assertEquals(activity.getString(R.string.appupdate_update2), text(newer, R.id.bt_update));
        newer.findViewById(R.id.bt_noupdate).performClick();
        assertTrue(notNow[0]);

        // Current 3 gives Message3.
        assertEquals(activity.getString(R.string.appupdate_Message3), text(show(1, 3, "", notNow), R.id.tv_upMessage));

        // A title colour set before show is applied once the dialog is shown; a null version and a
        // null callback are accepted.
        APPUpdateDialog styled = new APPUpdateDialog(activity, null, null);
        styled.setTitleTextColor(Color.RED);
        styled.show();
        assertEquals(Color.RED, ((TextView) styled.findViewById(R.id.tv_title)).getCurrentTextColor());
        // A null version gives Message4.
        assertEquals(activity.getString(R.string.appupdate_Message4), text(show(0, 0, "", notNow), R.id.tv_upMessage));
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() {
        show(1, 4, "http://interface.example/files/big.apk", new boolean[1]).findViewById(R.id.bt_update).performClick();
        assertTrue(runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer intent carries the APK MIME type and a file named from AppCode,
        // YLTOGETHER.apk, not from the URL's big.apk.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("YLTOGETHER.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void aFailingUpdateRetriesThenOffersRetry() {
        // No file of this name was written to the served folder.
        show(1, 4, "http://interface.example/files/missing.apk", new boolean[1]).findViewById(R.id.bt_update).performClick();
        // Waits until the latest dialog is no longer the progress dialog, i.e. until the download
        // has given up.
        assertTrue(runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.appupdate_download_Message2), shadowOf(failed).getTitle());
        // Three requests for one click: the first try and two retries before the failure dialog.
        assertEquals(3, server.requests.size());

        // The neutral button starts another round, which again makes three requests, six in all.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(runUntil(() -> server.requests.size() == 6, 20000));
    }
}
