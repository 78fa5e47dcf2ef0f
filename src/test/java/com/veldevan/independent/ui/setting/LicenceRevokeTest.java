package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.telvelia.statistics.main.ServerRegion;
import com.telvelia.statistics.main.statistics.DefaultPrintCacheStrategy;
import com.telvelia.statistics.main.statistics.EventInitHelper;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceAppHostApi;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 14, licence: revoking the privacy consent on the device's legal page removes the device on
 * the maker's server (a MockWebServer on loopback) and only then clears the device's stored
 * privacy record, and no other device's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LicenceRevokeTest.App.class)
public class LicenceRevokeTest {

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
        ImiSDKManager.getInstance().setDeviceAppHostApi(new TelveLiaDeviceAppHostApi());
        // As the program's start does: the page saves its plan switch through the event log.
        EventInitHelper.initDefault(app, () -> java.util.Collections.singletonMap("uid", "u-1"), ServerRegion.CN_SERVER,
                new DefaultPrintCacheStrategy(app, (type, key, value, map) -> true));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void revokingRemovesTheDeviceAndThenItsPrivacyRecord() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":"
                + "[{\"iotId\":\"iot-4\",\"productKey\":\"pk-4\",\"nickName\":\"Yard\",\"status\":1,\"owned\":1},"
                + "{\"iotId\":\"iot-5\",\"productKey\":\"pk-5\",\"nickName\":\"Hall\",\"status\":1,\"owned\":1}]}"));
        AtomicReference<Object> list = new AtomicReference<>();
        IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<java.util.List<DeviceInfo>>() {
            @Override
            public void onSuccess(java.util.List<DeviceInfo> data) {
                list.set(data);
            }

            @Override
            public void onFailed(ILException e) {
                list.set(e);
            }
        });
        waitUntil(() -> list.get() != null);
        server.takeRequest(5, TimeUnit.SECONDS);
        DeviceInfo device = IndependentHelper.getCommDeviceManager().getDev("iot-5");
        SharedPreferences record = RuntimeEnvironment.getApplication().getSharedPreferences("pk-5iot-5", Context.MODE_PRIVATE);
        record.edit().putBoolean("key_privacy", false).commit();
        // Another device's record, looked up first, stays as it is.
        ImiSDKManager.getInstance().getHostApi().getDeviceSp(RuntimeEnvironment.getApplication(), "iot-4").putBln("key_privacy", false);
        SharedPreferences other = RuntimeEnvironment.getApplication().getSharedPreferences("pk-4iot-4", Context.MODE_PRIVATE);

        CommLicenseActivity page = Robolectric.buildActivity(CommLicenseActivity.class,
                CommLicenseActivity.createIntent(RuntimeEnvironment.getApplication(), device)).setup().get();
        page.findViewById(R.id.btnRevoke).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":true}"));
        confirm.findViewById(R.id.alarm_dialog_open).performClick();
        waitUntil(page::isFinishing);

        RecordedRequest unbind = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(unbind.getPath().contains("api/app_device/unbind"));
        assertTrue(unbind.getBody().readUtf8().contains("\"iotId\":\"iot-5\""));
        assertTrue(page.isFinishing());
        assertFalse(record.contains("key_privacy"));
        assertTrue(other.contains("key_privacy"));
    }
}
