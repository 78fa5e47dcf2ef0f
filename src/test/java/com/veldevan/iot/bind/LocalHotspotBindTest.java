/*
 * Walks the add-device flow for a local-connect model. AddDevice.chooseModel opens the add page
 * for a product description, and the guide's checkbox and button lead to the wait page. With the
 * phone on the camera's hotspot, the local-connect link starts the bind through the result page. A
 * LoopbackCamera answers the bind-start command with the device's identity. The test checks that
 * exactly one bind start was sent and that the result page shows success.
 */
package com.veldevan.iot.bind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.link.AddDevice;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Local hotspot bind: a model that connects locally; with the phone on the camera's
 * hotspot, the wait page's local-connect link loads the model's plugin and opens the result page
 * for a LOCAL_TCP bind, which asks the camera (on loopback) to bind (258) and ends on the result
 * page with the name the camera answers (259).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalHotspotBindTest {

    @Test
    public void localConnectLinkBindsTheCameraOnItsHotspot() {
        // The camera's answer to the bind start carries a name, the address and productKey a1lan,
        // which matches the chosen model.
        LoopbackCamera camera = new LoopbackCamera().answer(CMDs.WIFI_DIRECT_CMD_BIND_START,
                "{\"deviceName\":\"cam-local\",\"mac\":\"a4:c1:38:d4:e5:f6\",\"productKey\":\"a1lan\"}");
        // A model description with isLocalConnect set and the single connect method WN.
        // chooseModel opens its add page.
        AlAddDeviceActivity add = AddDevice.chooseModel(
                "\"productKey\":\"a1lan\",\"name\":\"Camera\",\"connectMethodArray\":[\"WN\"],\"isLocalConnect\":1");
        LocalAreaNetworkTemplate guide = TheProgram.open(add, LocalAreaNetworkTemplate.class);
        ((CheckBox) guide.findViewById(R.id.cb_wait_bind_bottom_1)).setChecked(true);
        // The checkbox is ticked before the button is clicked.
        guide.findViewById(R.id.btn_wait_bind_bottom_1).performClick();
        BaseWaitBindTemplate wait = TheProgram.open(guide, BaseWaitBindTemplate.class);
        // the phone joins the camera's hotspot
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // The SSID ends in d4e5f6, the same tail as the mac in the camera's answer.
        shadowOf(joined).setSSID("imi_a1lan000cam_d4e5f6");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        // Makes the model's plugin bundle ready to be loaded when the link is clicked.
        CameraPluginPage.serveBundle("a1lan");
        View link = wait.findViewById(R.id.tv_local_dev_connect);
        // The link must be visible before it is clicked.
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The result page starts only after the link's work, so the test waits for a started
        // intent before opening it.
        TheProgram.waitUntil("the bind's result page to start", () -> shadowOf(wait).peekNextStartedActivity() != null);
        BindResultActivity result = TheProgram.open(wait, BindResultActivity.class);
        TextView state = result.findViewById(R.id.iv_state_text);
        // Success is shown only once the bind has ended, so the state text is polled.
        TheProgram.waitUntil("the result page to show the bind's success", () -> result.getString(R.string.binding_device_success).contentEquals(state.getText()));

        // Exactly one bind start reached the camera.
        assertEquals(1, camera.sent(CMDs.WIFI_DIRECT_CMD_BIND_START));
        assertEquals(result.getString(R.string.binding_device_success), state.getText().toString());
    }
}
