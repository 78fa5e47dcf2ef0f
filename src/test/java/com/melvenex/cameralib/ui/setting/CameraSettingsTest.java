package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.ui.setting.nas.NASInfoActivity;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera settings over the device cloud stand-in: the page shows the properties the camera
 * reports, and a change is sent to the cloud and kept once the cloud accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    private static final String DID = "settings-cam";
    private final Map<String, Object> mCloud = new HashMap<>();
    private DeviceInfo mCamera;
    private String mNasConfig = "{}";

    @Before
    public void setUp() {
        // the application context and main handler that the program's SDK start sets up
        Application app = RuntimeEnvironment.getApplication();
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        mCamera = new DeviceInfo();
        mCamera.setDeviceId(DID);
        mCamera.setModel("a1TestCamera");
        mCamera.setShare(false);
        mCamera.setName("Door camera");
        mCloud.put("SleepStatus", 1);
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
    }

    /** The cloud: properties are read and written in mCloud. */
    private com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse answer(IoTRequest request) {
        switch (request.getPath()) {
            case "/thing/properties/get": {
                JSONObject data = new JSONObject();
                for (Map.Entry<String, Object> e : mCloud.entrySet()) {
                    JSONObject value = new JSONObject();
                    value.put("value", e.getValue());
                    data.put(e.getKey(), value);
                }
                return IoTAPIClientImpl.response(200, data.toJSONString(), null);
            }
            case "/thing/properties/set": {
                JSONObject items = JSON.parseObject(JSON.toJSONString(request.getParams().get("items")));
                mCloud.putAll(items);
                return IoTAPIClientImpl.response(200, "{}", null);
            }
            case "/thing/service/invoke":
                return IoTAPIClientImpl.response(200, mNasConfig, null);
            default:
                return IoTAPIClientImpl.response(404, null, "no such api");
        }
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePageShowsTheCardAndOpensTheNasBackup() {
        mCloud.put("StorageStatus", 1);
        mCloud.put("StorageRecordMode", 1);
        mNasConfig = "{\"state\":1,\"sync_interval\":3600,\"share\":{\"name\":\"nas\",\"addr\":\"127.0.0.1\",\"dir\":\"cam\"}}";

        ActivityController<FileManagerSettingActivity> controller = Robolectric.buildActivity(FileManagerSettingActivity.class);
        controller.get().attach(mCamera);
        FileManagerSettingActivity page = controller.setup().get();
        settle();

        SettingsItemView card = page.findViewById(R.id.settings_sdcard);
        SettingsItemView record = page.findViewById(R.id.settings_sdcard_record);
        assertTrue(texts(card), texts(card).contains(page.getString(R.string.sdcard_status_normal)));
        assertTrue(texts(record), texts(record).contains(page.getString(R.string.setting_record_model_move)));
        assertTrue(record.isEnabled());

        page.findViewById(R.id.settings_smb_backup).performClick();
        settle();
        IoTRequest invoke = last("/thing/service/invoke");
        assertEquals("nas_get_config", invoke.getParams().get("identifier"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NASInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutCardRecordingCannotBeChosenAndNasIsRefused() {
        mCloud.put("StorageStatus", 0);

        ActivityController<FileManagerSettingActivity> controller = Robolectric.buildActivity(FileManagerSettingActivity.class);
        controller.get().attach(mCamera);
        FileManagerSettingActivity page = controller.setup().get();
        settle();

        SettingsItemView card = page.findViewById(R.id.settings_sdcard);
        assertTrue(texts(card), texts(card).contains(page.getString(R.string.sdcard_status_no)));
        assertFalse(page.findViewById(R.id.settings_sdcard_record).isEnabled());

        page.findViewById(R.id.settings_smb_backup).performClick();
        settle();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void sdCardPageFormatsTheCard() {
        mCloud.put("StorageStatus", 1);
        mCloud.put("StorageTotalCapacity", "30000");
        mCloud.put("StorageRemainCapacity", "12000");

        ActivityController<FileManagerSettingActivity> controller = Robolectric.buildActivity(FileManagerSettingActivity.class);
        controller.get().attach(mCamera);
        FileManagerSettingActivity storage = controller.setup().get();
        settle();
        storage.findViewById(R.id.settings_sdcard).performClick();
        Intent opened = shadowOf(storage).getNextStartedActivity();
        assertEquals(ALSDCardStatusActivity.class.getName(), opened.getComponent().getClassName());

        ActivityController<ALSDCardStatusActivity> cardController = Robolectric.buildActivity(ALSDCardStatusActivity.class, opened);
        cardController.get().attach(mCamera);
        ALSDCardStatusActivity card = cardController.setup().get();
        settle();
        assertEquals(card.getString(R.string.sdcard_status_normal), text(card, R.id.sdcard_status));
        assertEquals(card.getString(R.string.sdcard_space, "11.7 G", "29.3 G"), text(card, R.id.sdcard_space));

        card.findViewById(R.id.sdcard_format).performClick();
        settle();
        assertEquals("FormatStorageMedium", last("/thing/service/invoke").getParams().get("identifier"));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(card).getResultCode());
    }

    private static String text(android.app.Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    private IoTRequest last(String path) {
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).getPath())) {
                return requests.get(i);
            }
        }
        throw new AssertionError("no request to " + path + " in " + requests.size());
    }

    /** The words shown on a settings row: its title and the info text after it. */
    private static String texts(SettingsItemView item) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(item, texts);
        return String.join("|", texts);
    }

    private static void collect(android.view.View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView && !(view instanceof android.widget.CompoundButton)
                && view.getVisibility() == android.view.View.VISIBLE && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

}
