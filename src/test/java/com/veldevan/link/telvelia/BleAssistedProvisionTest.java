/*
 * Runs BLE-assisted provisioning through the app's own pages, with every outside party replaced by
 * canned answers that are registered before the pages open. The Bluetooth permissions and the
 * enabled shadow adapter come before the fake camera is created, and the camera is created before
 * any page scans for it. The camera keeps advertising from just before the Next tap. This lets the
 * wait page's login find it whenever its scan starts. At the end the test checks what the fake
 * camera recorded, the bind request the stubbed device cloud recorded, and the success text.
 */
package com.veldevan.link.telvelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.PasswordInputBox;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.link.AddDevice;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * BLE-assisted provisioning: a BLE camera (model BLE_1) on the home tab; its plugin page's script opens
 * the Wi-Fi page (IMIGotoPageModule.startConfigWifiActivity), where the model's BLE_1 becomes
 * BLE_2. The wait page logs in to the camera (played by FakeBleDevice) with the ECDH handshake
 * the maker's API signs, hands it the router's name and password over the encrypted session,
 * binds the token the camera answers through the device cloud and shows success.
 */
@RunWith(RobolectricTestRunner.class)
public class BleAssistedProvisionTest {

    @Test
    public void pluginPageSendsTheWifiOverBleAndBindsTheToken() throws Exception {
        // The product's connect method list holds BLE_1, the value that the class comment says
        // becomes BLE_2 on the Wi-Fi page.
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":[{\"groupingId\":1,\"categoryId\":2,\"productKey\":\"a1ble\","
                + "\"name\":\"Camera\",\"connectMethodArray\":[\"BLE_1\"]}]}");
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"ble-1\",\"productKey\":\"a1ble\",\"deviceName\":\"cam07\","
                + "\"nickName\":\"Porch camera\",\"productName\":\"Camera\",\"categoryKey\":\"camera\",\"status\":1,\"owned\":1,"
                + "\"isAli\":true,\"useRn\":true}]");
        // Grants the Bluetooth and location permissions and switches the shadow adapter on, so the
        // app's scan and GATT calls reach Robolectric's shadows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The constructor hooks GATT connections on the remote device with this address. The
        // address matches the extra_info answer below, which tells the app which device to log in
        // to.
        FakeBleDevice camera = new FakeBleDevice("AA:BB:CC:DD:EE:07", "cam07", "tok-ble");
        // the maker's API: the camera's Bluetooth address, the cloud's signature for the login
        TheProgram.answer("api/app_device/extra_info", "{\"mac\":\"AA:BB:CC:DD:EE:07\"}");
        // The signature is a hex string; the assertion at the end checks that the camera received
        // its three decoded bytes.
        TheProgram.answer("api/device_init/ble/tk", "{\"cloudSignature\":\"c0ffee\"}");
        // Every device-cloud request gets a 200 answer that carries this iotId, and the bind
        // request is read back afterwards with lastDeviceCloudRequest.
        TheProgram.deviceCloud(request ->
                IoTAPIClientImpl.response(200, new JSONObject().put("iotId", "ble-1"), "success"));

        // after a sign-in on this launch, the add-device page (by which the camera was added) is what
        // loads the model list and starts the Bluetooth stack (its nearby scan)
        AddDevice.openByHand(main).finish();
        CameraPluginPage.serveBundle("a1ble");
        ReactNativePluginActivity plugin = TheProgram.openDevice(main, "Porch camera", ReactNativePluginActivity.class);
        // Plays the plugin script's call that opens the Wi-Fi page for this iotId.
        CameraPluginPage.goTo(plugin, "startConfigWifiActivity", "ble-1");
        CommConfigWifiActivity wifiPage = TheProgram.open(plugin, CommConfigWifiActivity.class);
        ((MessageInputBoxWithHistory) wifiPage.findViewById(R.id.edit_wifi_ssid)).getEditText().setText("HomeWifi");
        ((PasswordInputBox) wifiPage.findViewById(R.id.edit_wifi_passwrod)).getEditText().setText("secret-pw");
        // From here on the camera advertises every 100 ms, so whatever scan the wait page starts
        // after the tap below finds it without the test having to time it.
        camera.keepAdvertising();
        wifiPage.findViewById(R.id.tv_wifi_next_btn).performClick();
        BindResultActivity wait = TheProgram.open(wifiPage, BindResultActivity.class);
        AddDevice.leaveRoomPage(wait);

        assertTrue(camera.appSecretVerified);
        // ISO-8859-1 maps each char to one byte, so the string the device stored turns back into
        // exactly the signature bytes.
        assertArrayEquals(new byte[]{(byte) 0xc0, (byte) 0xff, (byte) 0xee}, camera.cloudSignature.getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("HomeWifi", camera.ssid);
        assertEquals("secret-pw", camera.password);
        // The token and device name in the bind request are the ones this fake was built with: it
        // sends the token in its 0x07 notice and the name in its login answer.
        IoTRequest bind = TheProgram.lastDeviceCloudRequest("/awss/token/user/bind");
        assertEquals("tok-ble", bind.getParams().get("token"));
        assertEquals("cam07", bind.getParams().get("deviceName"));
        assertEquals(wait.getString(R.string.binding_device_success), ((TextView) wait.findViewById(R.id.iv_state_text)).getText().toString());
    }
}
