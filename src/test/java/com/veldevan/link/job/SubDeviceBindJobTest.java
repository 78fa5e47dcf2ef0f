package com.veldevan.link.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CustomCaptureActivity;
import com.veldevan.imihome.activity.link.GateWayChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import zalritec.ZalriTecFrames;
import zalritec.camera.CameraManager;

/**
 * Job 10, the gateway sub-device bind, as far as it runs from the start: with a gateway camera in
 * the account, the add-device page's low-power camera (connect method PA) leads to the gateway
 * choice, its next button to the QR scan page; the sub-device's code read from a camera frame
 * opens the wait page, whose binder asks the maker's API for the network info, tells the gateway
 * to expect the camera (CameraBinding cmd 0 over the device cloud) and has the phone join the
 * camera's hotspot. The hotspot's TCP exchange is not reached yet: WifiUtil.stopScan(), called
 * right after connectWifi, drops the listener that would hear the join.
 */
@RunWith(RobolectricTestRunner.class)
public class SubDeviceBindJobTest {

    @Test
    public void scannedSubDeviceIsAnnouncedToTheGatewayAndItsHotspotJoined() throws Exception {
        List<Map<String, Object>> commands = new CopyOnWriteArrayList<>();
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":[{\"groupingId\":1,\"categoryId\":2,\"productKey\":\"a1MZkl613tF\","
                + "\"name\":\"Battery camera\",\"connectMethodArray\":[\"PA\"]},{\"groupingId\":1,\"categoryId\":2,"
                + "\"productKey\":\"a1B1tBn2SdK\",\"name\":\"Gateway\",\"connectMethodArray\":[\"BC\"]}]}");
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"gw-1\",\"productKey\":\"a1B1tBn2SdK\",\"categoryKey\":\"gateway\","
                + "\"nickName\":\"Gateway\",\"status\":1,\"owned\":1}]");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the phone is on the home Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TheProgram.answer("api/app_device/subset/network/info", "{\"network\":\"net-info-1\",\"subProductKey\":\"a1MZkl613tF\",\"subDeviceName\":\"sub01\"}");
        // the device cloud: the gateway's CameraBinding service takes each command
        IoTAPIClientImpl.setRequestHandler(request -> {
            if ("CameraBinding".equals(request.getParams().get("identifier"))) {
                commands.add(JSON.parseObject(JSON.toJSONString(request.getParams().get("args"))));
            }
            return IoTAPIClientImpl.response(200, JSON.parseObject("{\"code\":0}"), "success");
        });

        // the title bar's "+" menu cannot bind its items (imi_dialog_item has no item_root): the
        // call of its add-by-hand item opens the add-device page
        AppRouterKey.toAlAddDevice(main);
        AlAddDeviceActivity add = TheProgram.open(main, AlAddDeviceActivity.class);
        RecyclerView grid = add.findViewById(R.id.camera_gridView);
        TheProgram.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        AddDevice.click(grid, 1);
        GateWayChooseActivity choose = TheProgram.open(add, GateWayChooseActivity.class);
        choose.findViewById(R.id.next_gateway).performClick();
        TheProgram.idle();
        scanPage(choose);
        scan("imi://bind?pk=a1MZkl613tF&dn=sub01&mac=A1B2C3D4E5F6");
        TheProgram.open(choose, BindResultActivity.class);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        TheProgram.waitUntil(() -> !wifi.getConfiguredNetworks().isEmpty());

        String asked = TheProgram.request("api/app_device/subset/network/info").getBody().readUtf8();
        assertTrue(asked, asked.contains("gw-1") && asked.contains("sub01") && asked.contains("A1B2C3D4E5F6"));
        Map<String, Object> expect = commands.get(0);
        assertEquals(0, expect.get("cmd"));
        assertEquals("a1MZkl613tF", expect.get("product_key"));
        assertEquals("sub01", expect.get("device_name"));
        assertEquals(120, expect.get("timeout"));
        WifiConfiguration hotspot = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"imi_A1B2C3D4E5F6\"", hotspot.SSID);
    }

    /** The scan page that the gateway page opened, its camera previewing. */
    private static void scanPage(Activity from) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        CustomCaptureActivity scan = TheProgram.open(from, CustomCaptureActivity.class);
        scan.surfaceCreated(preview(scan.getWindow().getDecorView()).getHolder());
    }

    /** The camera shows the sub-device's QR code (a frame as the scanner reads it). */
    private static void scan(String code) throws Exception {
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = CameraManager.get().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(ZalriTecFrames.frame(code, size.width, size.height));
        TheProgram.idle();
    }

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
