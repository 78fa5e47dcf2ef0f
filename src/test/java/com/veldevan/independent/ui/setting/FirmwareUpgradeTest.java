package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Job 15: the upgrade page shows the device's firmware and the newer one from the cloud, starts
 * the upgrade and follows its progress until it has finished; a device with the newest firmware
 * offers no upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FirmwareUpgradeTest.App.class)
public class FirmwareUpgradeTest {

    public static class App extends AApplication {
    }

    @Before
    public void setUp() {
        IndependentHelper.init(new TelveLiaCommFactory());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int count(String path) {
        int n = 0;
        for (IoTRequest request : IoTAPIClientImpl.getRequests()) {
            if (path.equals(request.getPath())) {
                n++;
            }
        }
        return n;
    }

    private static ALDeviceUpgradeActivity open(String iotId) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(iotId);
        device.isOnline = true;
        return Robolectric.buildActivity(ALDeviceUpgradeActivity.class,
                ALDeviceUpgradeActivity.createIntent(RuntimeEnvironment.getApplication(), device)).setup().get();
    }

    @Test
    public void aNewerFirmwareIsInstalledAndItsProgressFollowed() throws Exception {
        AtomicInteger progressAsked = new AtomicInteger();
        IoTAPIClientImpl.setRequestHandler(request -> {
            switch (request.getPath()) {
                case "/thing/ota/info/queryByUser":
                    return IoTAPIClientImpl.response(200, new JSONObject().put("currentVersion", "fw_1.2.3_4")
                            .put("version", "fw_1.2.4_0").put("desc", "Faster start"), "ok");
                case "/living/ota/progress/get":
                    boolean done = progressAsked.incrementAndGet() > 2;
                    return IoTAPIClientImpl.response(200, new JSONObject().put("step", done ? 100 : 40)
                            .put("status", done ? "SUCCEEDED" : "UPGRADING").put("otaType", "CONFIRM")
                            .put("needConfirm", false), "ok");
                default:
                    return IoTAPIClientImpl.response(200, null, "ok");
            }
        });
        ALDeviceUpgradeActivity activity = open("iot-1");
        Button upgrade = activity.findViewById(R.id.upgrade_btn);
        TextView state = activity.findViewById(R.id.upgrade_state);

        waitUntil(upgrade::isEnabled);
        assertTrue(((TextView) activity.findViewById(R.id.upgrade_new_version)).getText().toString().contains("fw_1.2.4_0"));
        assertEquals("Faster start", ((TextView) activity.findViewById(R.id.upgrade_content)).getText().toString());

        upgrade.performClick();
        waitUntil(() -> count("/thing/ota/batchUpgradeByUser") == 1);
        for (int i = 0; i < 4 && !state.getText().toString().equals(activity.getString(R.string.device_upgrade_done)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitUntil(() -> false);
        }

        assertEquals(activity.getString(R.string.device_upgrade_done), state.getText().toString());
        List<?> ids = (List<?>) IoTAPIClientImpl.getRequests().stream()
                .filter(r -> r.getPath().equals("/thing/ota/batchUpgradeByUser")).findFirst().get().getParams().get("iotIds");
        assertEquals("iot-1", ids.get(0));
        assertTrue(progressAsked.get() >= 3);
    }

    @Test
    public void theNewestFirmwareOffersNoUpgrade() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, new JSONObject()
                .put("currentVersion", "fw_1.2.4_0").put("version", "fw_1.2.4_0"), "ok"));
        ALDeviceUpgradeActivity activity = open("iot-2");
        TextView state = activity.findViewById(R.id.upgrade_state);

        waitUntil(() -> state.getText().length() > 0);

        assertEquals(activity.getString(R.string.device_upgrade_latest), state.getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.upgrade_btn)).isEnabled());
        assertEquals(0, count("/living/ota/progress/get"));
        assertNotNull(activity);
    }
}
