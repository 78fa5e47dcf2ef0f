package com.veldevan.iotplan.telvelia.iot.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 33: the signed-in account is checked and bound with the device cloud's account on the
 * maker's server (a MockWebServer on loopback); an account the server does not bind is a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountBindingTest.App.class)
public class AccountBindingTest {

    public static class App extends AApplication {
    }

    private static boolean kitReady;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()).language("en"));
        new BaseApp(app).onInit(app, config);
        BaseApplication.init(app);
        if (!kitReady) {
            ILNetKit.getDefault().onInit(app, config);
            kitReady = true;
        }
        ILNetKit.getDefault().setBaseUrl(server.url("/").toString());
        IndependentHelper.init(new TelveLiaCommFactory());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 300 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ILCallback<Object> into(AtomicReference<Object> ref) {
        return new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ref.set(data);
            }

            @Override
            public void onFailed(ILException e) {
                ref.set(e);
            }
        };
    }

    @Test
    public void aBoundAccountIsReportedWithItsState() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"bind\":true,\"password\":true,\"state\":2}}"));
        AtomicReference<Object> result = new AtomicReference<>();
        IndependentHelper.getCommUser().bindThirdPart(into(result));
        waitFor(result);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertTrue(request.getPath().contains("api/app/account/check_and_bind"));
        JSONObject bound = (JSONObject) result.get();
        assertTrue(bound.getBooleanValue("bind"));
        assertEquals(2, bound.getIntValue("state"));
    }

    @Test
    public void anUnboundAccountIsAFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"bind\":false}}"));
        AtomicReference<Object> result = new AtomicReference<>();
        IndependentHelper.getCommUser().bindThirdPart(into(result));
        waitFor(result);

        assertEquals(-101, ((ILException) result.get()).getCode());
    }
}
