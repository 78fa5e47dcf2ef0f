/*
 * Drives SleepSettingActivity and AlarmSensitivityActivity for a test camera against a device
 * cloud kept in mCloud. answer merges every property write into that map and answers every read
 * from it, or refuses writes while mRefuse is set. setUp runs the application setup and installs
 * TelveLiaDeviceAppHostApi before any page is built. settle and saved move the main looper's clock
 * while they wait, which is what lets the asynchronous answers reach the pages.
 */
package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceAppHostApi;
import com.veldevan.sdk.ImiSDKManager;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The sleep switch and the alarm sensitivity page write the camera's properties through the
 * host API that the program sets at start (TelveLiaDeviceAppHostApi) to the device cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepAndSensitivityTest {

    /**
     * Maps each property name to the value the device cloud holds; setUp starts it with
     * SleepStatus 1 and MotionDetectSensitivity 3.
     */
    private final Map<String, Object> mCloud = new HashMap<>();
    private DeviceInfo mCamera;
    /**
     * While true, every property write fails with 500 and leaves mCloud unchanged, and reads keep
     * being answered.
     */
    private boolean mRefuse;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        ImiSDKManager.getInstance().setDeviceAppHostApi(new TelveLiaDeviceAppHostApi());
        mCamera = new DeviceInfo();
        mCamera.setDeviceId("sleep-cam");
        mCamera.setModel("a1TestCamera");
        mCamera.setShare(false);
        mCloud.put("SleepStatus", 1);
        mCloud.put("MotionDetectSensitivity", 3);
        // Cleared so that requests left over from an earlier test are not counted.
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
    }

    private IoTResponse answer(IoTRequest request) {
        if ("/thing/properties/set".equals(request.getPath())) {
            if (mRefuse) {
                return IoTAPIClientImpl.response(500, null, "device offline");
            }
            // The written items are turned into a map through JSON and merged, so a write changes
            // only the properties it names.
            mCloud.putAll(JSON.parseObject(JSON.toJSONString(request.getParams().get("items"))));
            return IoTAPIClientImpl.response(200, "{}", null);
        }
        if ("/thing/properties/get".equals(request.getPath())) {
            JSONObject data = new JSONObject();
            // Each stored value is wrapped in an object under "value", one entry per property.
            for (Map.Entry<String, Object> e : mCloud.entrySet()) {
                JSONObject value = new JSONObject();
                value.put("value", e.getValue());
                data.put(e.getKey(), value);
            }
            return IoTAPIClientImpl.response(200, data.toJSONString(), null);
        }
        // Any other path fails with 404, so a page that calls something unexpected gets an error
        // rather than a success.
        return IoTAPIClientImpl.response(404, null, "no such api");
    }

    /** Lets the device cloud's answer arrive: the main looper's clock goes on 100 ms a round until done holds. */
    private static void settle(String what, BooleanSupplier done) {
        TheProgram.waitUntil(what, () -> {
            // Each round moves the looper clock 100 ms before checking, so that posted callbacks
            // and delayed steps run between the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Lets the sensitivity page's save be answered: until its saving dialog has closed. */
    private static void saved() {
        settle("the sensitivity page to close its saving dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static CompoundButton switchOf(View view) {
        // Searches depth-first for the first visible CompoundButton under view; hidden ones are
        // skipped, and null is returned when none is found.
        if (view instanceof CompoundButton && view.getVisibility() == View.VISIBLE) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = switchOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sleepSwitchPutsTheCameraToSleepAndWakesIt() {
        // the camera's properties as the live page reads them before settings open
        CameraManagerSDK.getCameraDeviceProperties(mCamera).updatePropertyCloud(null);
        // A non-empty power property shows that the read has reached the camera's cache before the
        // page opens.
        settle("the camera's properties from the cloud", () -> !CameraManagerSDK.getCameraDeviceProperties(mCamera)
                .getStringProperty(CameraPropertiesMethod.ATTR_KEY_POWER).isEmpty());
        ActivityController<SleepSettingActivity> controller = Robolectric.buildActivity(SleepSettingActivity.class);
        controller.get().attach(mCamera);
        SleepSettingActivity page = controller.setup().get();
        CompoundButton sleep = switchOf(page.findViewById(R.id.sleep_item));
        // SleepStatus 1 shows as unchecked: the switch is checked when SleepStatus is 0, as the
        // first click shows.
        assertFalse(sleep.isChecked());

        // the switch stays disabled until the cloud has answered
        sleep.performClick();
        settle("the cloud's answer to the sleep switch", sleep::isEnabled);
        assertEquals(0, mCloud.get("SleepStatus"));
        assertTrue(sleep.isChecked());
        assertTrue(sleep.isEnabled());

        sleep.performClick();
        settle("the cloud's answer to the wake switch", sleep::isEnabled);
        // Waking writes SleepStatus back to 1 and unchecks the switch.
        assertEquals(1, mCloud.get("SleepStatus"));
        assertFalse(sleep.isChecked());

        // the cloud refuses: the switch goes back to what the camera has
        mRefuse = true;
        sleep.performClick();
        settle("the cloud's refusal of the sleep switch", sleep::isEnabled);
        // The refused write leaves mCloud at 1, and the switch goes back to unchecked and enabled.
        assertEquals(1, mCloud.get("SleepStatus"));
        assertFalse(sleep.isChecked());
        assertTrue(sleep.isEnabled());
    }

    @Test
    public void sensitivityChoiceIsSentToTheCamera() {
        ActivityController<AlarmSensitivityActivity> controller = Robolectric.buildActivity(AlarmSensitivityActivity.class);
        controller.get().attach(mCamera);
        AlarmSensitivityActivity page = controller.setup().get();

        page.findViewById(R.id.layout_tallest_sensitivity).performClick();
        saved();
        // The tallest choice writes 5 and shows its selector mark.
        assertEquals(5, mCloud.get("MotionDetectSensitivity"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_tallest_sensitivity_selector).getVisibility());

        mRefuse = true;
        page.findViewById(R.id.layout_low_sensitivity).performClick();
        saved();
        // The refused write leaves the stored value at 5 and the tallest mark in place, and the
        // low mark stays INVISIBLE.
        assertEquals(5, mCloud.get("MotionDetectSensitivity"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_tallest_sensitivity_selector).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.img_low_sensitivity_selector).getVisibility());

        mRefuse = false;
        page.findViewById(R.id.layout_low_sensitivity).performClick();
        saved();
        // Once writes are accepted again, the low choice writes 1.
        assertEquals(1, mCloud.get("MotionDetectSensitivity"));
    }
}
