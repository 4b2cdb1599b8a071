/*
 * Robolectric tests for the framework's shared parts: stored preferences and timed cache entries,
 * lenient number parsing, AES with no key set, request error handling, the key-exchange answer
 * reaching its callback, and the crash handler chain. Several of these touch process-wide state,
 * such as SharePreferenceUtil, ActivityUtils, RSAProvider.RSAKeys and the default
 * uncaught-exception handler. So the tests write the values they read, and the crash test restores
 * the handler it replaces.
 */
package com.telvolia.mcsappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telvolia.mcsappframework.common.UserLoginImpl;
import com.telvolia.mcsappframework.encrypt.AESProvider;
import com.telvolia.mcsappframework.encrypt.RSAProvider;
import com.telvolia.mcsappframework.entity.AppVersion;
import com.telvolia.mcsappframework.http.HttpRequestImpl;
import com.telvolia.mcsappframework.http.IWebServiceCallback;
import com.telvolia.mcsappframework.http.WSIResultPack;
import com.telvolia.mcsappframework.utils.ActivityUtils;
import com.telvolia.mcsappframework.utils.ParseUtil;
import com.telvolia.mcsappframework.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.WsiServer;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * One shared SharePreferenceUtil singleton; each test uses its own keys.
     */
    private final SharePreferenceUtil util = SharePreferenceUtil.getInstance();

    @Test
    public void eachValueKindReadsBackWhatWasWritten() {
        util.setStringValue("s", "一路同行");
        util.setIntValue("i", 7);
        // 2^40 = 1099511627776 does not fit in an int, so this checks that longs keep their upper
        // bits.
        util.setLongValue("l", 1L << 40);
        util.setBooleanValue("b", true);
        AppVersion version = new AppVersion();
        version.setVersionName("1.3");
        util.setObjectValue("o", version);

        assertEquals("一路同行", util.getStringValue("s"));
        assertEquals(7, util.getIntValue("i"));
        assertEquals(1L << 40, util.getLongValue("l"));
        assertTrue(util.getBooleanValue("b", false));
        assertEquals("1.3", ((AppVersion) util.getObjectValue("o")).getVersionName());
        util.remove("s");
        // A removed string reads back as "" rather than null.
        assertEquals("", util.getStringValue("s"));
        // An int key that was never written reads back as 1, not 0.
        assertEquals(1, util.getIntValue("missing"));
    }

    @Test
    public void aCachedValueLastsItsLifetime() {
        // The third argument of this overload is a lifetime: 5 keeps the value readable now, while
        // -1 expires it at once, so the next read is null.
        util.setCacheValue("m", "fresh", 5);
        assertEquals("fresh", util.getCacheValue("m"));
        util.setCacheValue("m", "stale", -1);
        assertNull(util.getCacheValue("m"));
        // This overload takes an expiry as date text; a far-future time keeps the value, and a
        // past date given without a time drops it.
        util.setCacheValue("d", "until", "2099-12-31 23:59:59");
        assertEquals("until", util.getCacheValue("d"));
        util.setCacheValue("d", "past", "2000-01-01");
        assertNull(util.getCacheValue("d"));
        // A key that was never cached reads as null.
        assertNull(util.getCacheValue("never"));
    }

    @Test
    public void parseUtilGivesZeroForEmptyOrBadInput() {
        // null, blank, non-numeric and doubly dotted text all give 0, while "12.9" gives 12, so
        // fractional text is truncated rather than rejected.
        assertEquals(0, ParseUtil.parseInt(null));
        assertEquals(0, ParseUtil.parseInt(" "));
        assertEquals(0f, ParseUtil.parseFloat("abc"), 0f);
        assertEquals(0d, ParseUtil.parseDouble("1.2.3"), 0d);
        assertEquals(12, ParseUtil.parseInt("12.9"));
    }

    @Test
    public void aesWithNoKeyYetGivesNoText() {
        // With both init arguments empty, encrypt returns "", and decrypt returns null for
        // non-empty text but "" for empty input.
        AESProvider.init("", "");
        assertEquals("", AESProvider.encrypt("text"));
        assertNull(AESProvider.decrypt("dGV4dA=="));
        assertEquals("", AESProvider.decrypt(""));
    }

    @Test
    public void requestErrorsReachTheCallerAndAnInvalidAuthKeyEndsTheApp() {
        List<String> answers = new ArrayList<>();
        HttpRequestImpl request = new HttpRequestImpl(new IWebServiceCallback() {
            public void onSuccess(int sequence, WSIResultPack resultPack) {
                answers.add("success");
            }

            public void onFailure(int sequence, int errcode, String msg) {
                answers.add(errcode + msg);
            }
        });
        // A transport error text reaches the caller as errcode 0 with a timed-out message (网络连接超时,
        // "network connection timed out").
        request.parseError(1, "IOException");
        // A null response is a generic failure: errcode 0 with the try-again-later message.
        request.parseResponse(1, null);
        // An activity is registered and then finished, so ActivityUtils has something for the
        // app-ending path to clear.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.getInstance().addActivity(page);
        page.finish();
        // Return -100 in the CallResult JSON is the invalid-auth-key case: it adds nothing to
        // answers, and the activity stack ends up empty.
        request.parseResponse(1, new SoapObject("", "CallResponse").addProperty("CallResult", "{\"Return\":-100}"));

        assertEquals(Arrays.asList("0网络连接超时", "0请求失败，请稍后再试"), answers);
        assertNull(ActivityUtils.getInstance().getCurrentActivity());
    }

    @Test
    public void anAnswerReachesTheCallbackOfARequestNobodyKeeps() throws Exception {
        // The server is started before the request and stopped in finally, even if the wait fails.
        WsiServer server = new WsiServer(null, null).start();
        List<String> answers = new ArrayList<>();
        try {
            RSAProvider.initKey();
            // The UserLoginImpl is kept in no variable; the test checks that its answer still
            // arrives after System.gc asks for a collection.
            new UserLoginImpl(new IWebServiceCallback() {
                public void onSuccess(int sequence, WSIResultPack resultPack) {
                    answers.add(sequence + resultPack.getResult().substring(0, 14));
                }

                public void onFailure(int sequence, int errcode, String msg) {
                    answers.add(errcode + msg);
                }
            }).ApplyAESEncryptKey(7, "device", RSAProvider.RSAKeys.Modulus, RSAProvider.RSAKeys.Exponent);
            // Sleeps in 10 ms steps until something is queued on the main looper or 20 seconds
            // pass.
            for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle()
                    && System.currentTimeMillis() < end; )
                Thread.sleep(10);
            Thread.sleep(100);
            System.gc();
            // The answer is expected to reach the callback while the queued main-looper work runs
            // here.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
        // Exactly one success: sequence 7 followed by the result's first 14 characters, which are
        // {"CryptAESKey".
        assertEquals(Arrays.asList("7{\"CryptAESKey\""), answers);
    }

    public static class RecordingApplication extends MCApplication {
        String report;

        @Override
        public void sendCrashToServer(String s) {
            report = s;
        }
    }

    @Test
    @Config(application = RecordingApplication.class)
    public void aCrashIsReportedLoggedAndHandedOn() {
        // The default handler is global to the JVM, so the previous one is saved here and restored
        // in finally to keep it from leaking into later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = {null};
        try {
            // A recording handler is installed before the app starts, so it is the one that
            // CrashHandler hands on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
            RecordingApplication app = (RecordingApplication) RuntimeEnvironment.getApplication();
            // onCreate is expected to install CrashHandler, which saves the recording handler as
            // its predecessor.
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("boom");
            // Calls the installed handler directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertTrue(app.report.contains("IllegalStateException: boom"));
            assertFalse(ShadowLog.getLogsForTag("CrashHandler").isEmpty());
            // The same Throwable instance must reach the earlier handler after reporting and
            // logging.
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
