/*
 * Drives soft-AP provisioning: a loopback socket from AddDevice.playCamera plays the camera and
 * stores what it is sent in the received array. The phone's Wi-Fi scan is seeded with the camera's
 * hotspot, and the test fills the Wi-Fi page and follows it to the result page. After a
 * scan-results broadcast is delivered, the assertions check the hotspot prefix handed to the
 * provisioning SDK, the name, password and product key the camera got, the success text, and the
 * token bind.
 */
package com.veldevan.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.config.ProvisionConfigCenter;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.net.DatagramSocket;
import java.util.Collections;

/**
 * Soft AP: a camera whose connect method is AP chosen on the add-device page; the Wi-Fi
 * page takes the router's name and password, the wait page looks for the camera's hotspot among
 * the phone's Wi-Fi scan, hands the name and password to the camera at its hotspot address (a
 * socket on loopback plays it), and binds the token the camera announces through the device cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftApProvisionTest {

    @Test
    public void waitPageFindsTheHotspotSendsTheWifiAndBindsTheCamera() throws Exception {
        JSONObject[] received = new JSONObject[1];
        // The string is the camera's device info, including the token tok-sap that the bind
        // request must carry.
        DatagramSocket camera = AddDevice.playCamera(received, "\"productKey\":\"a1sap\",\"deviceName\":\"cam02\",\"mac\":\"a4:c1:38:d4:e5:f6\",\"token\":\"tok-sap\"");

        AlAddDeviceActivity add = AddDevice.chooseModel("\"productKey\":\"a1sap\",\"name\":\"Camera\",\"connectMethodArray\":[\"AP\"]");
        // The device list and the cloud answers are registered before the Wi-Fi page opens. Every
        // cloud call, the token bind included, answers iotId iot-9, which matches the device list.
        TheProgram.answer("api/app/home/room/device", "{\"allDevices\":[{\"iotId\":\"iot-9\",\"productKey\":\"a1sap\",\"deviceName\":\"cam02\",\"status\":1}]}");
        TheProgram.deviceCloud(request ->
                IoTAPIClientImpl.response(200, new JSONObject().put("iotId", "iot-9"), "success"));
        // the camera's hotspot is in the phone's Wi-Fi scan
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One open network on 2412 MHz at -40 dBm. Its SSID joins the product key with the MAC's
        // last three bytes, a4:c1:38:d4:e5:f6 giving d4e5f6, and this is the name the prefix
        // assertion expects.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("imi_a1sap_d4e5f6", "a4:c1:38:d4:e5:f6", "[ESS]", -40, 2412)));
        CommConfigWifiActivity wifiPage = TheProgram.open(add, CommConfigWifiActivity.class);
        ((MessageInputBoxWithHistory) wifiPage.findViewById(R.id.edit_wifi_ssid)).getEditText().setText("HomeWifi");
        ((PasswordInputBox) wifiPage.findViewById(R.id.edit_wifi_passwrod)).getEditText().setText("secret-pw");
        ((Button) wifiPage.findViewById(R.id.tv_wifi_next_btn)).performClick();
        BindResultActivity wait = TheProgram.open(wifiPage, BindResultActivity.class);
        // The scan results are already seeded, but the wait page is only told of them by this
        // broadcast, and the idle delivers it on the main looper.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TheProgram.idle();
        // Leaving the room page lets the wait page reach its final state before its text is read.
        AddDevice.leaveRoomPage(wait);
        TextView state = wait.findViewById(R.id.iv_state_text);

        // the SDK was told to look for the hotspot the scan found (model and the MAC's tail)
        assertEquals(Collections.singletonList("imi_a1sap_d4e5f6"),
                ProvisionConfigCenter.getInstance().getProvisionConfiguration().deviceApPrefixList);
        // params is the object the camera socket received; its ssid and passwd must match exactly
        // what was typed on the Wi-Fi page.
        assertEquals("HomeWifi", received[0].getJSONObject("params").getString("ssid"));
        assertEquals("secret-pw", received[0].getJSONObject("params").getString("passwd"));
        assertEquals("a1sap", received[0].getJSONObject("params").getString("productKey"));
        assertEquals(wait.getString(R.string.binding_device_success), state.getText().toString());
        // findFirst().get() throws if no token bind was recorded, which fails the test.
        IoTRequest bind = IoTAPIClientImpl.getRequests().stream().filter(r -> r.getPath().equals("/awss/token/user/bind")).findFirst().get();
        assertEquals("tok-sap", bind.getParams().get("token"));
        assertEquals("cam02", bind.getParams().get("deviceName"));
        // Closed last, after every assertion has read what the socket captured.
        camera.close();
    }
}
