/*
 * Starts the program at its main activity, answers the device cloud with answer, and walks from
 * the camera's plugin page to its storage settings, the SD card page and the NAS backup page.
 * answer returns fixed storage properties for every property read, a fixed NAS configuration for
 * the nas_get_config service, and an empty object for everything else. invoked then reads back
 * which services the pages called. TheProgram.waitUntil holds each asynchronous step until its
 * view is ready to assert on.
 */
package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.melvenex.cameralib.CameraPluginPage;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.ui.setting.nas.NASInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * From the start: the camera's plugin page opens its storage settings; the SD card page
 * shows the card the camera reports and formats it, and the NAS backup opens on the share the
 * camera is set to.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    private static IoTResponse answer(IoTRequest request) {
        // For a property read, value wraps each property in an object under "value".
        if ("/thing/properties/get".equals(request.getPath())) {
            JSONObject data = new JSONObject();
            data.put("StorageStatus", value(1));
            data.put("StorageRecordMode", value(1));
            // The capacities are sent as strings. The expected page text matches dividing by 1024
            // to one decimal: 30000 / 1024 = 29.30 gives "29.3 G" and 12000 / 1024 = 11.72 gives
            // "11.7 G".
            data.put("StorageTotalCapacity", value("30000"));
            data.put("StorageRemainCapacity", value("12000"));
            return IoTAPIClientImpl.response(200, data.toJSONString(), null);
        }
        // Only the nas_get_config service gets the share configuration; FormatStorageMedium and
        // every other call fall through to the empty success answer.
        if ("/thing/service/invoke".equals(request.getPath()) && "nas_get_config".equals(request.getParams().get("identifier"))) {
            return IoTAPIClientImpl.response(200,
                    "{\"state\":1,\"sync_interval\":3600,\"share\":{\"name\":\"nas\",\"addr\":\"192.0.2.1\",\"dir\":\"cam\"}}", null);
        }
        return IoTAPIClientImpl.response(200, "{}", null);
    }

    private static JSONObject value(Object value) {
        JSONObject property = new JSONObject();
        property.put("value", value);
        return property;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void storageSettingsFormatTheCardAndOpenTheNasBackup() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        // The handler is installed after the start but before the plugin page opens, so every read
        // the storage page makes is answered here.
        TheProgram.deviceCloud(CameraSettingsTest::answer);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        CameraPluginPage.goTo(plugin, "starNativeFileManagerSettingPage", "cam-1");
        FileManagerSettingActivity storage = TheProgram.open(plugin, FileManagerSettingActivity.class);
        // The recording row is enabled only once the storage properties have arrived, so this wait
        // gates the rest of the test.
        TheProgram.waitUntil("the storage page to enable its SD-card recording row", () -> storage.findViewById(R.id.settings_sdcard_record).isEnabled());

        storage.findViewById(R.id.settings_sdcard).performClick();
        ALSDCardStatusActivity card = TheProgram.open(storage, ALSDCardStatusActivity.class);
        TheProgram.waitUntil("the SD card's space", () -> text(card, R.id.sdcard_space).length() > 0);
        assertEquals(card.getString(R.string.sdcard_status_normal), text(card, R.id.sdcard_status));
        // In the format arguments the remaining space comes before the total.
        assertEquals(card.getString(R.string.sdcard_space, "11.7 G", "29.3 G"), text(card, R.id.sdcard_space));
        card.findViewById(R.id.sdcard_format).performClick();
        // The format runs asynchronously and the page reports RESULT_OK when it is done; only then
        // are the recorded requests checked for FormatStorageMedium.
        TheProgram.waitUntil("the SD-card page's OK after the format", () -> shadowOf(card).getResultCode() == Activity.RESULT_OK);
        assertTrue(invoked().contains("FormatStorageMedium"));
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

        storage.findViewById(R.id.settings_smb_backup).performClick();
        // The NAS page is started asynchronously, so the test waits until it is queued before
        // opening it.
        TheProgram.waitUntil("the NAS page to start", () -> shadowOf(storage).peekNextStartedActivity() != null);
        NASInfoActivity nas = TheProgram.open(storage, NASInfoActivity.class);
        TheProgram.waitUntil("the NAS folder", () -> text(nas, R.id.nas_dir).length() > 0);
        // The server line joins the share's name and address with two spaces, and the folder line
        // shows the share's dir.
        assertEquals("nas  192.0.2.1", text(nas, R.id.nas_server));
        assertEquals("cam", text(nas, R.id.nas_dir));
    }

    /**
     * Collects the identifier of every recorded service invocation, in request order.
     */
    private static List<Object> invoked() {
        return IoTAPIClientImpl.getRequests().stream().filter(r -> "/thing/service/invoke".equals(r.getPath()))
                .map(r -> r.getParams().get("identifier")).collect(java.util.stream.Collectors.toList());
    }
}
