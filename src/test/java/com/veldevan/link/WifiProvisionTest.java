package com.veldevan.link;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;

/**
 * A Wi-Fi camera (connect method BC, the Wi-Fi config) chosen on the add-device page; the
 * Wi-Fi page takes the router's name and password, the wait page hands them to the camera (a
 * socket on loopback plays it), the camera announces its bind token on the LAN, the page binds it
 * through the device cloud, waits for it online, asks for its room and shows the result. The
 * page opened with a bind key instead shows the device it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisionTest {

    @Test
    public void wifiPageSendsTheWifiAndTheTokenBindsTheCamera() throws Exception {
        JSONObject[] received = new JSONObject[1];
        DatagramSocket camera = AddDevice.playCamera(received, "\"productKey\":\"a1cam\",\"deviceName\":\"cam01\",\"mac\":\"a4:c1:38:a1:b2:c3\",\"token\":\"tok-ap\"");

        AlAddDeviceActivity add = AddDevice.chooseModel("\"productKey\":\"a1cam\",\"name\":\"Camera\",\"connectMethodArray\":[\"BC\"]");
        // the device list once the camera is bound
        TheProgram.answer("api/app/home/room/device", "{\"allDevices\":[{\"iotId\":\"iot-8\",\"productKey\":\"a1cam\",\"deviceName\":\"cam01\",\"status\":1}]}");
        TheProgram.deviceCloud(request ->
                IoTAPIClientImpl.response(200, new JSONObject().put("iotId", "iot-8"), "success"));
        CommConfigWifiActivity wifiPage = TheProgram.open(add, CommConfigWifiActivity.class);
        ((MessageInputBoxWithHistory) wifiPage.findViewById(R.id.edit_wifi_ssid)).getEditText().setText("HomeWifi");
        ((PasswordInputBox) wifiPage.findViewById(R.id.edit_wifi_passwrod)).getEditText().setText("secret-pw");
        ((Button) wifiPage.findViewById(R.id.tv_wifi_next_btn)).performClick();
        BindResultActivity wait = TheProgram.open(wifiPage, BindResultActivity.class);
        AddDevice.leaveRoomPage(wait);
        TextView state = wait.findViewById(R.id.iv_state_text);

        assertEquals("HomeWifi", received[0].getJSONObject("params").getString("ssid"));
        assertEquals("secret-pw", received[0].getJSONObject("params").getString("passwd"));
        assertEquals(wait.getString(R.string.binding_device_success), state.getText().toString());
        IoTRequest bind = IoTAPIClientImpl.getRequests().stream().filter(r -> r.getPath().equals("/awss/token/user/bind")).findFirst().get();
        assertEquals("tok-ap", bind.getParams().get("token"));
        assertEquals("cam01", bind.getParams().get("deviceName"));
        camera.close();

        // the page opened with a bind key shows the device it binds
        DeviceInfo device = wait.getIntent().getParcelableExtra("key_device_deviceinfo");
        device.setNickName("Hall camera");
        BindResultActivity byKey = Robolectric.buildActivity(BindResultActivity.class, BindResultActivity.createIntent(wait, "bk-1", device)).setup().get();
        assertEquals("Hall camera", ((IMIInputBoxWithClear) byKey.findViewById(R.id.input_device_name)).getEditText().getText().toString());
    }
}
