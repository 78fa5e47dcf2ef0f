/*
 * Checks the firmware upgrade page, opened from a device's settings page, against a fake device
 * cloud that answers by exact path. The info query offers a newer version. The progress query
 * reports 40 while the upgrade runs, and 100 with SUCCEEDED once it is done. The test waits for
 * the page to enable its button and then starts the upgrade. It moves the main looper's clock
 * forward until the page shows the done text, and finally checks the device list in the upgrade
 * request.
 */
package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.independent.R;
import com.veldevan.imihome.TheProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The upgrade page shows the device's firmware and the newer one from the cloud, starts
 * the upgrade and follows its progress until it has finished. The page opens from the device's settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Counts the recorded requests whose path equals the given path exactly, not by suffix.
     */
    private static int count(String path) {
        int n = 0;
        for (IoTRequest request : IoTAPIClientImpl.getRequests()) {
            if (path.equals(request.getPath())) {
                n++;
            }
        }
        return n;
    }

    /** The device's settings page, then its upgrade item. */
    private static ALDeviceUpgradeActivity open(String nickName, IoTAPIClientImpl.RequestHandler cloud) {
        CommSettingActivity settings = ToDevice.settings(nickName);
        TheProgram.deviceCloud(cloud);
        // The handler is installed first and the requests from the settings page are then dropped,
        // so counts start at zero for the upgrade page.
        IoTAPIClientImpl.clearRequests();
        settings.findViewById(R.id.comm_setting_upgrade).performClick();
        return TheProgram.open(settings, ALDeviceUpgradeActivity.class);
    }

    @Test
    public void aNewerFirmwareIsInstalledAndItsProgressFollowed() throws Exception {
        AtomicInteger progressAsked = new AtomicInteger();
        ALDeviceUpgradeActivity activity = open("Door", request -> {
            switch (request.getPath()) {
                case "/thing/ota/info/queryByUser":
                    return IoTAPIClientImpl.response(200, new JSONObject().put("currentVersion", "fw_1.2.3_4")
                            .put("version", "fw_1.2.4_0").put("desc", "Faster start"), "ok");
                case "/living/ota/progress/get":
                    // no upgrade runs until the page asks for one (other pages ask the progress too,
                    // at their own time); then two polls find it under way, the third finds it done
                    boolean done = count("/thing/ota/batchUpgradeByUser") == 0 || progressAsked.incrementAndGet() > 2;
                    return IoTAPIClientImpl.response(200, new JSONObject().put("step", done ? 100 : 40)
                            .put("status", done ? "SUCCEEDED" : "UPGRADING").put("otaType", "CONFIRM")
                            .put("needConfirm", false), "ok");
                default:
                    // Any other path gets a 200 with no data.
                    return IoTAPIClientImpl.response(200, null, "ok");
            }
        });
        Button upgrade = activity.findViewById(R.id.upgrade_btn);
        TextView state = activity.findViewById(R.id.upgrade_state);

        TheProgram.waitUntil("the upgrade page to offer the newer firmware", upgrade::isEnabled);
        assertTrue(((TextView) activity.findViewById(R.id.upgrade_new_version)).getText().toString().contains("fw_1.2.4_0"));
        assertEquals("Faster start", ((TextView) activity.findViewById(R.id.upgrade_content)).getText().toString());

        upgrade.performClick();
        TheProgram.waitUntil("the device cloud to be asked to start the upgrade", () -> count("/thing/ota/batchUpgradeByUser") == 1);
        // the page asks for the progress again 3 s after each answer: the clock moves on 3 s a round
        TheProgram.waitUntil("the upgrade page to show the upgrade as done", () -> {
            if (!state.getText().toString().equals(activity.getString(R.string.device_upgrade_done))) {
                // The clock moves only while the text is not done yet, so time stops moving once
                // the page has reached its last state.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
            return state.getText().toString().equals(activity.getString(R.string.device_upgrade_done));
        });

        assertEquals(activity.getString(R.string.device_upgrade_done), state.getText().toString());
        List<?> ids = (List<?>) IoTAPIClientImpl.getRequests().stream()
                .filter(r -> r.getPath().equals("/thing/ota/batchUpgradeByUser")).findFirst().get().getParams().get("iotIds");
        assertEquals("iot-1", ids.get(0));
        // At least three polls after the upgrade request were needed to reach done; extra polls
        // may push the count higher.
        assertTrue(progressAsked.get() >= 3);
    }
}
