/*
 * Brings up the network kit against a loopback MockWebServer and drives RNUpdate.startPlugin for
 * one bundle at a time. A dispatcher answers the version query with whatever the test last put in
 * versionAnswer and answers any path under /plugins/ with a zip holding the current script,
 * counting each zip fetch. run() waits for the listener's outcome, and bundleText reads the
 * unpacked bundle back from disk, so each test changes the two fields, runs, and compares the file
 * and the fetch count.
 */
package com.veldevan.rn.core.updatekit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.imihome.TheProgram;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The version check of a plugin bundle: the cloud's rnCode against the project.json of the bundle
 * on disk decides whether the zip is fetched again; a failed query with no bundle on disk is an
 * error.
 */
@RunWith(RobolectricTestRunner.class)
public class RNUpdateTest {

    /**
     * Bundle tag used by the first test; answer() writes it into the version reply's tag.
     */
    private static final String MODEL = "imi.plug.v2";

    /**
     * One server per test instance; setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /** The SDK start chooses a country process-wide; it is put back for the tests that follow. */
    private final IoTSmart.Country countryBefore = GlobalConfig.getInstance().getCountry();
    /**
     * Incremented on the server's thread for every /plugins/ request, so a count that does not
     * move between runs proves no zip was fetched.
     */
    private final AtomicInteger zipRequests = new AtomicInteger();
    /**
     * volatile because the dispatcher reads these on the server's thread while the test thread
     * writes them between runs.
     */
    private volatile String versionAnswer;
    private volatile String script;

    @Before
    public void setUp() throws Exception {
        // Chosen by path at request time, so one dispatcher serves every test and each run sees
        // the latest versionAnswer and script.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // endsWith, because the kit prefixes the query path with the base URL's path.
                if (request.getPath().endsWith("api/app/rn/v2/queryVersionInfo")) {
                    return new MockResponse().setBody(versionAnswer);
                }
                // Any other path, such as /gone/v5.zip in bundleTheCloudDoesNotServeIsAnError,
                // falls through to a 404.
                if (request.getPath().startsWith("/plugins/")) {
                    zipRequests.incrementAndGet();
                    return new MockResponse().setBody(new Buffer().write(zip(script)));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The network kit as the program's start brings it up, its host on the loopback server
        // (the page's own run from the start is DevicePluginPageTest).
        Application app = RuntimeEnvironment.getApplication();
        // Registers the base app and the default network kit before init, which then points all
        // kit requests at the server root.
        ILHomeSDK.getInstance().add(new BaseApp(app)).add(ILNetKit.getDefault());
        ILHomeSDK.init(app, new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString())));
    }

    @After
    public void tearDown() throws Exception {
        // Puts the country back before shutting the server down, so later test classes start from
        // the same country.
        GlobalConfig.getInstance().setCountry(countryBefore);
        server.shutdown();
    }

    /**
     * Builds a zip with a single entry at Android/index.android.bundle holding the text as UTF-8;
     * the tests expect that entry to end up in the file getJSBundleFile names.
     */
    private static byte[] zip(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
                zip.write(text.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a success reply, code 0, for MODEL; for example answer(3, "v3.zip") gives rnCode 3
     * and an rnUrl of the server's /plugins/v3.zip, which the dispatcher serves.
     */
    private String answer(int rnCode, String zipName) {
        return "{\"code\":0,\"result\":{\"tag\":\"" + MODEL + "\",\"rnCode\":" + rnCode
                + ",\"rnUrl\":\"" + server.url("/plugins/" + zipName) + "\"}}";
    }

    /**
     * Returns null when no bundle file exists yet, so a polling wait simply keeps trying.
     */
    private static String bundleText(RNBundle bundle) {
        try {
            File file = new File(RNUpdate.getJSBundleFile(bundle));
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A fresh RNUpdate per call; the outcome is the string "complete" or the
     * RNBundleStartException passed to onHandleError, and it waits until either listener method
     * has fired.
     */
    private Object run(RNBundle bundle) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        RNUpdate update = new RNUpdate();
        update.setOnHandleListener(new RNUpdate.onHandleListener() {
            @Override
            public void onHandleComplete() {
                outcome.set("complete");
            }

            @Override
            public void onHandleError(RNBundleStartException e) {
                outcome.set(e);
            }
        });
        update.startPlugin(bundle);
        TheProgram.waitUntil("the plugin update to complete or fail", () -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void sameVersionStaysAndNewerVersionIsFetched() throws Exception {
        RNBundle bundle = RNBundle.createLoad(MODEL, false);
        versionAnswer = answer(3, "v3.zip");
        script = "v3";
        assertEquals("complete", run(bundle));
        assertEquals("v3", bundleText(bundle));
        // Zip requests so far; the second run at the same rnCode must leave this number unchanged.
        int fetched = zipRequests.get();

        script = "v3 again";
        assertEquals("complete", run(bundle));
        // The count is taken after the second run completes; the sleep and main-looper idle give
        // any zip fetch started late time to reach the server before the fetch count is compared.
        int queries = server.getRequestCount();
        TheProgram.waitUntil("the second version query to reach the cloud", () -> server.getRequestCount() >= queries);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fetched, zipRequests.get());
        assertEquals("v3", bundleText(bundle));

        // Raising rnCode from 3 to 4 makes the bundle on disk out of date, so the zip is fetched
        // again.
        versionAnswer = answer(4, "v4.zip");
        script = "v4";
        run(bundle);
        // Waits on the file rather than on run's outcome, since the bundle on disk is what must
        // change.
        TheProgram.waitUntil("version 4 of the bundle on disk", () -> "v4".equals(bundleText(bundle)));
    }

    @Test
    public void emptyVersionFileOnDiskFetchesTheBundleAgain() throws Exception {
        // A tag of its own, so the files this test writes do not meet the other tests' bundle.
        RNBundle bundle = RNBundle.createLoad("imi.plug.e1", false);
        versionAnswer = answer(3, "e1.zip");
        script = "v3";
        assertEquals("complete", run(bundle));
        // the project.json that an interrupted write leaves empty
        Files.write(new File(RNUpdate.getPath(RNUpdate.JSON_PATH, bundle.getBundleTagName())).toPath(), new byte[0]);
        script = "v3 again";
        // Same rnCode 3 as before, yet the emptied project.json gives no version to compare, so
        // the zip must be fetched again and its new text replaces the old.
        run(bundle);
        TheProgram.waitUntil("the bundle fetched again", () -> "v3 again".equals(bundleText(bundle)));
    }

    @Test
    public void bundleTheCloudDoesNotServeIsAnError() throws Exception {
        // the version query names a zip that the cloud answers with 404
        versionAnswer = "{\"code\":0,\"result\":{\"tag\":\"imi.gone.x1\",\"rnCode\":5,\"rnUrl\":\""
                + server.url("/gone/v5.zip") + "\"}}";
        // A version reply that names a zip the server answers with 404 ends in onHandleError.
        assertTrue(run(RNBundle.createLoad("imi.gone.x1", false)) instanceof RNBundleStartException);
    }

    @Test
    public void failedQueryWithNoBundleOnDiskIsAnError() throws Exception {
        // A reply with a non-zero code and no result; the tag imi.none.x1 has never been written
        // to disk.
        versionAnswer = "{\"code\":5003,\"message\":\"no plugin\"}";
        Object outcome = run(RNBundle.createLoad("imi.none.x1", false));
        assertTrue(outcome instanceof RNBundleStartException);
        assertTrue(((RNBundleStartException) outcome).getMessage().startsWith("queryRNVersion fail"));
        // No zip is asked for when the version query itself fails.
        assertEquals(0, zipRequests.get());
    }
}
