/*
 * Checks that a device list query refused by the maker's API reaches the caller's callback as an
 * ILException. Each test starts a MockWebServer on a free loopback port and points the common init
 * config and the network kit at its URL. It then installs a TelveLiaCommFactory into
 * IndependentHelper, so getCommDeviceManager serves from it. The network kit is initialised only
 * once per test run, through the static kitReady flag. Its base URL is still reset in every setUp,
 * because each server listens on a new port.
 */
package com.veldevan.iot.manager;

import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.netkit.ILNetKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Rule: a device list query that the maker's API (a MockWebServer on loopback) refuses reaches
 * the caller as a failure. (Rename and delete run from the start in DeviceSettingsTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceListQueryTest.App.class)
public class DeviceListQueryTest {

    public static class App extends AApplication {
    }

    /**
     * Static, so it outlives each test instance. The kit's onInit runs only on the first setUp;
     * later setUps only repoint its base URL.
     */
    private static boolean kitReady;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 asks the OS for any free port, so the server's URL differs from test to test and
        // is always read back from the server.
        server.start(InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()).language("en"));
        new BaseApp(app).onInit(app, config);
        BaseApplication.init(app);
        if (!kitReady) {
            ILNetKit.getDefault().onInit(app, config);
            kitReady = true;
        }
        // Runs on every setUp, not only on first init, since the kit keeps the base URL of the
        // previous test's server otherwise.
        ILNetKit.getDefault().setBaseUrl(server.url("/").toString());
        IndependentHelper.init(new TelveLiaCommFactory());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse ok(String result) {
        return new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":" + result + "}");
    }

    /** A callback that keeps what it gets (data or the exception). */
    public static <T> ILCallback<T> into(AtomicReference<Object> ref) {
        // Whichever of onSuccess or onFailed fires sets ref, so a waiter polling for non-null sees
        // either outcome. A success that carries null data would look like no answer yet.
        return new ILCallback<T>() {
            @Override
            public void onSuccess(T data) {
                ref.set(data);
            }

            @Override
            public void onFailed(ILException e) {
                ref.set(e);
            }
        };
    }

    @Test
    public void aFailedQueryReachesTheCaller() throws Exception {
        // Only one response is queued, so the query's single request gets this body, with a
        // nonzero code and no result field.
        server.enqueue(new MockResponse().setBody("{\"code\":20001,\"message\":\"not signed in\"}"));
        AtomicReference<Object> list = new AtomicReference<>();
        IndependentHelper.getCommDeviceManager().queryDeviceList(into(list));
        TheProgram.waitUntil("the answer to the device list query", () -> list.get() != null);
        // Passes only if the failure path put the exception into the reference; a success with any
        // data fails here.
        assertTrue(list.get() instanceof ILException);
    }
}
