package com.veldevan.rn.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.rn.runtime.RnRuntimeManager;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILHomeSDK;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.camerakit.module.CameraKitModule;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 12: a device's plugin page. Its bundle is looked up on the cloud, downloaded, unpacked and
 * checked by RNUpdate, ReactNativePluginActivity runs it, and the native modules answer the script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevicePluginPageTest.IotApplication.class)
public class DevicePluginPageTest {

    /**
     * The application base the network kit starts on (HomeApplication's base, ILApplication, is
     * not in the build yet).
     */
    public static class IotApplication extends AApplication {
    }

    private static final String SCRIPT = "AppRegistry.registerComponent('imihome_rn', () => Page);";
    private static final String MODEL = "imi.camera.t1";

    private final MockWebServer server = new MockWebServer();
    /** The SDK start chooses a country process-wide; it is put back for the tests that follow. */
    private final IoTSmart.Country countryBefore = GlobalConfig.getInstance().getCountry();

    /**
     * The runtime manager is a process-wide singleton that registers its activity callbacks on the
     * application it first sees; each test has a new application, so each gets a new manager.
     */
    @Before
    public void newRuntimeManager() throws Exception {
        Field instance = RnRuntimeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        GlobalConfig.getInstance().setCountry(countryBefore);
        server.shutdown();
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static byte[] bundleZip(String script) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Android/index.android.bundle"));
            zip.write(script.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Object[] call(CatalystInstance instance, String module, String method, Object... args)
            throws InterruptedException {
        AtomicReference<Object[]> settled = new AtomicReference<>();
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = new PromiseImpl(a -> settled.set(new Object[]{"resolve", a[0]}),
                a -> settled.set(new Object[]{"reject", a[0]}));
        instance.invokeNativeMethod(module, method, all);
        waitUntil(module + "." + method, () -> settled.get() != null);
        return settled.get();
    }

    /**
     * Starts a camera's plugin page as the device list does and waits until its bundle runs.
     */
    private ActivityController<ReactNativePluginActivity> openPage() throws Exception {
        byte[] zip = bundleZip(SCRIPT);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("api/app/rn/v2/queryVersionInfo")) {
                    return new MockResponse().setBody("{\"code\":0,\"result\":{\"tag\":\"" + MODEL
                            + "\",\"rnCode\":3,\"rnUrl\":\"" + server.url("/plugins/t1.zip") + "\"}}");
                }
                if (path.equals("/plugins/t1.zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip));
                }
                if (path.startsWith("/api/app/user/info")) {
                    return new MockResponse().setBody("{\"code\":0,\"message\":\"ok\",\"result\":{\"nickName\":\"tester\"}}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The SDK start that ILApplication and IMIHomeSDK run (base app, then the network kit with
        // its host set to the loopback server), then the rn kit as SDKInitHelper starts it.
        Application app = RuntimeEnvironment.getApplication();
        ILHomeSDK.getInstance().add(new BaseApp(app)).add(ILNetKit.getDefault());
        ILHomeSDK.init(app, new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString())));
        ILRnKit.init(app);

        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("did-100");
        device.setModel(MODEL);
        Bundle start = new Bundle();
        start.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, "launcher");
        start.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, "ClickMode");
        ILRnKit.startReactDevicePage(app, device, start);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ReactNativePluginActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<ReactNativePluginActivity> controller = Robolectric.buildActivity(ReactNativePluginActivity.class, page).setup();
        ReactNativePluginActivity activity = controller.get();
        waitUntil("the page's React instance", () -> activity.getReactInstanceManager() != null
                && activity.getReactInstanceManager().getCurrentReactContext() != null);
        return controller;
    }

    @Test
    public void bundleIsDownloadedOpenedAndModulesAnswer() throws Exception {
        ActivityController<ReactNativePluginActivity> controller = openPage();
        ReactNativePluginActivity activity = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        CatalystInstance instance = activity.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        File bundleFile = new File(instance.getSourceURL());
        assertEquals(SCRIPT, new String(Files.readAllBytes(bundleFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(bundleFile.getAbsolutePath(), RNUpdate.getJSBundleFile(activity.getRNBundle()));
        assertTrue(read(RNUpdate.getPath(RNUpdate.JSON_PATH, MODEL)).contains("\"rnCode\":3"));
        CatalystInstance.JSCall run = instance.getJSCalls().stream()
                .filter(c -> c.method.equals("runApplication")).findFirst().get();
        assertEquals("imihome_rn", run.args[0]);
        ReadableMap props = ((ReadableMap) run.args[1]).getMap("initialProps");
        assertEquals("launcher", props.getString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG));

        // iot kit: a request to the user cloud resolves with the result part of the answer
        WritableMap request = Arguments.createMap();
        request.putString("Path", "api/app/user/info");
        request.putString("Method", "GET");
        Object[] answer = call(instance, "IMIIotRequest", "sendUserServerRequest", request);
        assertEquals("resolve", answer[0]);
        assertEquals("{\"nickName\":\"tester\"}", answer[1]);

        // local kit: a value saved by the script is read back
        assertEquals("success", call(instance, "IMIStorage", "save", "k", "v1", "plugin_store")[1]);
        assertEquals("v1", call(instance, "IMIStorage", "getValue", "k", "plugin_store")[1]);

        // ble kit: the adapter state as 1 or 0
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(1, call(instance, "RTCIMIBle", "checkBluetoothIsEnabled")[1]);

        // camera kit: a cloud video that is not there is refused with its error map
        Object[] vod = call(instance, CameraKitModule.MODULE_NAME, "vodFile2Mp4",
                new File(app.getFilesDir(), "none.vod").getAbsolutePath(), "/out.mp4", "key");
        assertEquals("reject", vod[0]);
        assertEquals(-100, ((ReadableMap) vod[1]).getMap("userInfo").getInt("code"));

        // ui kit and the zenreren bridge are registered with the instance
        assertNotNull(instance.getNativeModule("ui-kit"));
        assertNotNull(instance.getNativeModule("IMIZenreRen"));

        // a native module that throws closes the page and tears its React instance down
        instance.invokeNativeMethod("IMIFfmpegModule", "runCommand", null,
                new PromiseImpl(a -> fail("resolved"), a -> fail("rejected")));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(RnRuntimeManager.getInstance().getReactNativeHost(activity, activity.getRNBundle()));
        waitUntil("the instance to be destroyed", instance::isDestroyed);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
