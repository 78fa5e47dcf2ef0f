/*
 * Drives the gateway sub-device bind from the home screen to the result page, scripting every
 * server: the product list, the maker's network-info endpoint, the device cloud, and a loopback
 * TCP server for the camera's hotspot. The cloud handler appends the CameraBinding args and the
 * token-bind params to one shared list in call order. The test asserts that order: expect (cmd 0),
 * token request (cmd 3), bind, result (cmd 1). SubDeviceBinder's static host and port point at the
 * loopback server only for the hotspot step and are restored in finally.
 */
package com.veldevan.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CustomCaptureActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;
import com.veldevan.iot.bind.SubDeviceBinder;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import zalritec.ZalriTecFrames;
import zalritec.camera.CameraManager;

/**
 * The gateway sub-device bind from the start: with a gateway camera in the account, the
 * home tab's "+" menu (add by hand) opens the add-device page, whose low-power camera (connect
 * method PA) leads to the gateway choice, its next button to the QR scan page; the sub-device's
 * code read from a camera frame opens the wait page. Its binder asks the maker's API for the
 * network info, tells the gateway to expect the camera (CameraBinding cmd 0), joins the camera's
 * hotspot and hands it the network info over TCP (a loopback socket plays the camera), asks the
 * gateway for the camera's token (cmd 3), binds it in the device cloud, tells the gateway the
 * result (cmd 1), asks the room and shows success.
 */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceBindTest {

    @Test
    public void scannedSubDeviceIsBoundThroughItsGateway() throws Exception {
        // A copy-on-write list, so that adds from request threads and the reads at the end need no
        // locking.
        List<Map<String, Object>> commands = new CopyOnWriteArrayList<>();
        // Both models share groupingId 1 and categoryId 2, so they are listed together on the
        // add-device page.
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":[{\"groupingId\":1,\"categoryId\":2,\"productKey\":\"a1MZkl613tF\","
                + "\"name\":\"Battery camera\",\"connectMethodArray\":[\"PA\"]},{\"groupingId\":1,\"categoryId\":2,"
                + "\"productKey\":\"a1B1tBn2SdK\",\"name\":\"Gateway\",\"connectMethodArray\":[\"BC\"]}]}");
        // The gateway's iotId gw-1 must appear in the later network-info request, and the same
        // JSON is reused in the final device list.
        String gateway = "{\"iotId\":\"gw-1\",\"productKey\":\"a1B1tBn2SdK\",\"categoryKey\":\"gateway\",\"nickName\":\"Gateway\",\"status\":1,\"owned\":1}";
        ImiHomeMainActivity main = TheProgram.startWithDevices("[" + gateway + "]");
        Application app = RuntimeEnvironment.getApplication();
        // Camera, location and Bluetooth permissions are granted up front so the flow never stops
        // at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        // the phone is on the home Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The phone reports a connected Wi-Fi network before the flow starts; connected() builds
        // the same info that is reused for the hotspot join.
        shadowOf(cm).setActiveNetworkInfo(connected());
        // The network value net-info-1 is what the camera must later receive over TCP, unchanged.
        TheProgram.answer("api/app_device/subset/network/info", "{\"network\":\"net-info-1\",\"subProductKey\":\"a1MZkl613tF\",\"subDeviceName\":\"sub01\"}");
        // the device cloud: the gateway's CameraBinding service (cmd 3 answers the camera's token)
        // and the token bind
        TheProgram.deviceCloud(request -> {
            Map<String, Object> params = request.getParams();
            // A token bind is recorded as its params and answered with sub-iot-1, the iotId the
            // sub-device has in the final device list.
            if ("/awss/token/user/bind".equals(request.getPath())) {
                commands.add(params);
                return IoTAPIClientImpl.response(200, new JSONObject("{\"iotId\":\"sub-iot-1\"}"), "success");
            }
            String data = "{\"code\":0}";
            if ("CameraBinding".equals(params.get("identifier"))) {
                // Serialising args and parsing them again gives a plain map whatever type the
                // client put there, and fastjson parses small numbers as Integer, so cmd compares
                // as Integer.
                Map<String, Object> args = JSON.parseObject(JSON.toJSONString(params.get("args")));
                commands.add(args);
                // Integer.valueOf(3).equals is false for a missing cmd instead of throwing on
                // unboxing; only cmd 3 gets a token answer, and every other call gets code 0
                // alone.
                if (Integer.valueOf(3).equals(args.get("cmd"))) {
                    data = "{\"code\":0,\"token\":\"tok-1\",\"product_key\":\"a1MZkl613tF\",\"device_name\":\"sub01\"}";
                }
            }
            return IoTAPIClientImpl.response(200, JSON.parseObject(data), "success");
        });

        // the title bar's "+" on the home tab, then the add-by-hand item of its menu
        AlAddDeviceActivity add = AddDevice.openByHand(main);
        // The click on grid position 1 must open GateWayChooseActivity, as the next line requires.
        AddDevice.click(add.findViewById(R.id.camera_gridView), 1);
        GateWayChooseActivity choose = TheProgram.open(add, GateWayChooseActivity.class);
        choose.findViewById(R.id.next_gateway).performClick();
        // Idling runs the gateway page's pending work so that the scan page exists before scanPage
        // looks for it.
        TheProgram.idle();
        scanPage(choose);
        // The code carries the product key, the device name and a 12-hex-digit MAC; the hotspot
        // SSID and the network-info request both use the MAC as written here.
        scan("imi://bind?pk=a1MZkl613tF&dn=sub01&mac=A1B2C3D4E5F6");
        BindResultActivity result = TheProgram.open(choose, BindResultActivity.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The binder adds the hotspot asynchronously, so the test polls until a configured network
        // appears.
        TheProgram.waitUntil("the binder to add the camera's hotspot to the phone's Wi-Fi networks", () -> !wifi.getConfiguredNetworks().isEmpty());
        WifiConfiguration hotspot = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration stores SSIDs in double quotes, hence the escaped quotes.
        assertEquals("\"imi_A1B2C3D4E5F6\"", hotspot.SSID);

        // the camera: its hotspot's TCP port takes the framed network info and answers
        AtomicReference<String> handed = new AtomicReference<>();
        // An ephemeral loopback port with a backlog of 1. The server stays open through the join
        // and closes when the room page has been left.
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = camera.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] head = new byte[6];
                    in.readFully(head);
                    // Bytes 3 and 4 of the six-byte header give the body length, low byte first:
                    // 0x0A and 0x00 give 10 bytes, the length of net-info-1.
                    byte[] body = new byte[(head[3] & 0xFF) | (head[4] & 0xFF) << 8];
                    in.readFully(body);
                    // Only a header starting with these two bytes is accepted and answered with a
                    // header of zero length. Any other header leaves handed null, which fails the
                    // assertion on it.
                    if (head[0] == (byte) 0x5A && head[1] == (byte) 0xA5) {
                        handed.set(new String(body, StandardCharsets.UTF_8));
                        s.getOutputStream().write(new byte[]{0x5A, (byte) 0xA5, 0, 0, 0, 0});
                    }
                    Thread.sleep(2000);
                } catch (Exception ignored) {
                }
            }).start();
            // Set before the join broadcast, so the binder connects to the loopback server instead
            // of the defaults that are restored in finally.
            SubDeviceBinder.host = "127.0.0.1";
            SubDeviceBinder.port = camera.getLocalPort();
            // the phone joins the hotspot; the bound camera then shows online in the home list
            TheProgram.answer("api/app/home/room/device", "{\"allDevices\":[" + gateway + ",{\"iotId\":\"sub-iot-1\","
                    + "\"productKey\":\"a1MZkl613tF\",\"deviceName\":\"sub01\",\"nickName\":\"Battery camera\",\"status\":1,\"owned\":1}]}");
            // The connection info shows the hotspot SSID before the network-state broadcast, so a
            // receiver that checks which network was joined sees the hotspot.
            WifiInfo joined = ShadowWifiInfo.newInstance();
            shadowOf(joined).setSSID("imi_A1B2C3D4E5F6");
            shadowOf(wifi).setConnectionInfo(joined);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected()));
            // the bound camera is asked its room (left with back), then the wait page shows success
            AddDevice.leaveRoomPage(result);
        } finally {
            // Restored in finally even when the flow fails, because these static fields outlive
            // this test.
            SubDeviceBinder.host = SubDeviceBinder.DEFAULT_HOST;
            SubDeviceBinder.port = SubDeviceBinder.DEFAULT_PORT;
        }

        // The body sent to the network-info endpoint must name the gateway, the sub-device and its
        // MAC.
        String asked = TheProgram.request("api/app_device/subset/network/info").getBody().readUtf8();
        assertTrue(asked, asked.contains("gw-1") && asked.contains("sub01") && asked.contains("A1B2C3D4E5F6"));
        assertEquals("net-info-1", handed.get());
        // Entry 0 is the first CameraBinding call, which tells the gateway to expect sub01 with
        // timeout 120.
        Map<String, Object> expect = commands.get(0);
        assertEquals(0, expect.get("cmd"));
        assertEquals("a1MZkl613tF", expect.get("product_key"));
        assertEquals("sub01", expect.get("device_name"));
        assertEquals(120, expect.get("timeout"));
        // Entry 1 is the token request; entry 2 is the token bind carrying the token cmd 3
        // returned; entry 3 reports result 0 for sub01 after the bind.
        assertEquals(3, commands.get(1).get("cmd"));
        Map<String, Object> bind = commands.get(2);
        assertEquals("tok-1", bind.get("token"));
        assertEquals("a1MZkl613tF", bind.get("productKey"));
        assertEquals("sub01", bind.get("deviceName"));
        Map<String, Object> told = commands.get(3);
        assertEquals(1, told.get("cmd"));
        assertEquals("sub01", told.get("device_name"));
        assertEquals(0, told.get("result"));
        assertEquals(result.getString(R.string.binding_device_success), ((TextView) result.findViewById(R.id.iv_state_text)).getText().toString());
    }

    private static NetworkInfo connected() {
        // Arguments in order: detailed state CONNECTED, type Wi-Fi, subtype 0, available, state
        // CONNECTED.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** The scan page that the gateway page opened, its camera previewing. */
    private static void scanPage(Activity from) {
        // Registering back-facing camera 0 before the page opens gives the camera manager a camera
        // to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        CustomCaptureActivity scan = TheProgram.open(from, CustomCaptureActivity.class);
        // Calling surfaceCreated by hand, with the holder of the page's own SurfaceView, stands in
        // for the surface callback and starts the preview.
        scan.surfaceCreated(preview(scan.getWindow().getDecorView()).getHolder());
    }

    /** The camera shows the sub-device's QR code (a frame as the scanner reads it). */
    private static void scan(String code) throws Exception {
        // CameraManager keeps its Camera in a private field, which is read by reflection so that
        // the shadow can deliver a frame to it.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = CameraManager.get().getPreviewSize();
        // The frame is built at the preview's width and height, then idling lets the page act on
        // the decoded code.
        shadowOf(camera).invokePreviewCallback(ZalriTecFrames.frame(code, size.width, size.height));
        TheProgram.idle();
    }

    /**
     * Depth-first search for the first SurfaceView under a view. It returns null when there is
     * none, and the caller's getHolder() would then throw.
     */
    private static SurfaceView preview(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = preview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
