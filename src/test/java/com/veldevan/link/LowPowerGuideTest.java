/*
 * Checks that a low-power PA camera chosen while the account has no gateway goes through the
 * gateway-first guide to the Wi-Fi page. That page must receive the gateway model taken from the
 * same model list.
 */
package com.veldevan.link;

import static org.junit.Assert.assertEquals;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The low-power device guide: a low-power camera (a gateway sub-device, connect method PA)
 * chosen while the account has no gateway leads to the guide that asks for a gateway first; its
 * button starts the gateway's own Wi-Fi provisioning with the gateway model from the model list.
 */
@RunWith(RobolectricTestRunner.class)
public class LowPowerGuideTest {

    @Test
    public void lowPowerCameraWithoutGatewayGuidesToAddingTheGateway() {
        // The fragment closes and reopens braces between the entries, so the PA camera and the BC
        // gateway land in one model list.
        AlAddDeviceActivity add = AddDevice.chooseModel("\"productKey\":\"a1MZkl613tF\",\"name\":\"Battery camera\","
                + "\"connectMethodArray\":[\"PA\"]},{\"productKey\":\"a1B1tBn2SdK\",\"name\":\"Gateway\",\"connectMethodArray\":[\"BC\"]");
        EmptyGateWayTipActivity guide = TheProgram.open(add, EmptyGateWayTipActivity.class);
        guide.findViewById(R.id.btn_start_bind_gateway).performClick();
        CommConfigWifiActivity wifiPage = TheProgram.open(guide, CommConfigWifiActivity.class);

        // The Wi-Fi page's intent carries a DeviceInfo under key_device_deviceinfo. Its model must
        // be the gateway's product key, not the camera's, which shows that the guide switched
        // models.
        DeviceInfo gateway = wifiPage.getIntent().getParcelableExtra("key_device_deviceinfo");
        assertEquals("a1B1tBn2SdK", gateway.getModel());
        assertEquals("Gateway", gateway.getName());
    }
}
