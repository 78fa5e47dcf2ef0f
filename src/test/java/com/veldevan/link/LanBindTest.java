/*
 * Drives the wired-camera LAN bind end to end: a background thread plays two cameras on loopback,
 * announcing both until the app's request reaches port 50134, then re-announcing the first with a
 * token until its socket is closed. Before anything listens, the test points the broadcast address
 * and the notify port at loopback. It then scripts the page layout, device list and device-cloud
 * answers, and walks from the add-device list to the result page. The one-element request array
 * carries the captured request from the thread to the assertions, which check it together with the
 * token bind the cloud client recorded.
 */
package com.veldevan.link;

import static org.junit.Assert.assertEquals;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.ScanDevNearbyCategoryListActivity;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.link.lancomm.LanCommManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Two wired cameras of one model on the LAN announce themselves (datagrams on loopback);
 * the add-device page lists them as one item among the devices nearby, whose tap lists both; a tap
 * on one leads through the wired-network guide to the wait page, whose bind broadcasts the app's
 * request on the LAN (port 50134); the camera answers with its bind token, and the device cloud
 * binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanBindTest {

    /**
     * Sends one device.info.notify datagram from the given socket to the notify port on loopback.
     * The token field is added only when token is non-null, so one helper serves both the
     * tokenless announcements and the token answer. The JSON is built by concatenation, so name,
     * mac and token must hold no quotes.
     */
    private static void announce(DatagramSocket from, String name, String mac, String token) throws Exception {
        byte[] notify = ("{\"method\":\"device.info.notify\",\"params\":{\"productKey\":\"a1wn\",\"deviceName\":\"" + name + "\","
                + "\"mac\":\"" + mac + "\"" + (token == null ? "" : ",\"token\":\"" + token + "\"") + "}}").getBytes(StandardCharsets.UTF_8);
        // LocalDeviceMgr.notifyPort is read at each send, so the value set by the test before the
        // thread starts is the one used.
        from.send(new DatagramPacket(notify, notify.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
    }

    @Test
    public void cameraFoundOnTheLanIsBoundWithTheTokenItAnswers() throws Exception {
        // The broadcaster reads this static field, and the wait page's request can only reach the
        // camera socket below because it points at loopback.
        LanCommManager.broadcastAddress = "127.0.0.1";
        // The socket is created unbound because address reuse only takes effect if it is enabled
        // before bind.
        DatagramSocket camera = new DatagramSocket(null);
        camera.setReuseAddress(true);
        camera.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 50134));
        // Binding port 0 makes the system pick a free port, and closing the probe at once leaves
        // that port for the app's notify listener.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
        // A one-element array lets the lambda hand the request back, since locals captured by a
        // lambda must be effectively final.
        JSONObject[] request = new JSONObject[1];
        Thread device = new Thread(() -> {
            try {
                // The 300 ms timeout makes every pass of the first loop re-announce both cameras
                // about three times a second, so the app sees them however late its listener
                // starts.
                camera.setSoTimeout(300);
                // First phase: announce both cameras without a token until any datagram arrives; a
                // timeout is swallowed and the loop announces again.
                while (request[0] == null) {
                    announce(camera, "cam11", "a4:c1:38:0f:2b:9e", null);
                    announce(camera, "cam12", "a4:c1:38:0f:2b:9f", null);
                    try {
                        byte[] buf = new byte[512];
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        camera.receive(p);
                        // Only the received length is decoded, so unused bytes of the buffer never
                        // reach the parser. A datagram that fails to parse throws past the timeout
                        // catch and ends the thread through the outer catch.
                        request[0] = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    } catch (java.net.SocketTimeoutException ignored) {
                    }
                }
                // until the test closes the socket, however late the app listens
                while (!camera.isClosed()) {
                    // Second phase: only cam11 gets the token, every 100 ms; once the test closes
                    // the socket, send throws and the outer catch ends the thread.
                    announce(camera, "cam11", "a4:c1:38:0f:2b:9e", "tok-lan");
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        });
        device.start();
        // The WN layout holds one button with the text Bind and the action finish_Bind; that text
        // is what the test waits for on the wait guide before clicking.
        TheProgram.answer("api/app_page/query/layout", "{\"WN\":[{\"workTypeSort\":1,\"pageLayout\":[{\"elementType\":\"button1\",\"content\":\"Bind\",\"action\":\"finish_Bind\"}]}]}");

        // The model is given as a bare JSON fragment without its outer braces; its only connect
        // method is WN.
        AlAddDeviceActivity add = AddDevice.reopen(AddDevice.open("\"productKey\":\"a1wn\",\"name\":\"Wired camera\",\"connectMethodArray\":[\"WN\"]"));
        // the device list once the camera is bound
        TheProgram.answer("api/app/home/room/device", "{\"allDevices\":[{\"iotId\":\"iot-11\",\"productKey\":\"a1wn\",\"deviceName\":\"cam11\",\"status\":1}]}");
        // the cloud binds the token; the camera answers the hub-binding service
        TheProgram.deviceCloud(r -> IoTAPIClientImpl.response(200, r.getPath().equals("/thing/service/invoke")
                ? new com.alibaba.fastjson.JSONObject() : new JSONObject().put("iotId", "iot-11"), "success"));
        RecyclerView nearby = add.findViewById(R.id.scan_recycler_view);
        // two cameras of the model show as one item, whose tap lists both
        TheProgram.waitUntil("the add-device page to list the two cameras nearby as one item", () -> nearby.getAdapter() != null && nearby.getAdapter().getItemCount() == 1
                && laidOut(nearby).getChildAt(0).findViewById(R.id.iv_scan_device_number).getVisibility() == View.VISIBLE);
        // The badge check before this relies on laidOut, because getChildAt(0) only has a view
        // once the list is measured and laid out.
        AddDevice.click(nearby, 0);
        ScanDevNearbyCategoryListActivity cameras = TheProgram.open(add, ScanDevNearbyCategoryListActivity.class);
        RecyclerView both = laidOut(cameras.findViewById(R.id.rv_device_list));
        // Two children mean both announced cameras reached the category list.
        assertEquals(2, both.getChildCount());
        // Row order is not fixed, so the row whose subtitle shows cam11's MAC in upper case is
        // clicked, and row 1 otherwise. cam11 is the only camera that later announces a token, and
        // the assertions expect it.
        AddDevice.click(both, "A4:C1:38:0F:2B:9E".contentEquals(((TextView) both.getChildAt(0).findViewById(R.id.tv_item_sub_title)).getText()) ? 0 : 1);
        LocalAreaNetworkTemplate guide = TheProgram.open(cameras, LocalAreaNetworkTemplate.class);
        ((CheckBox) guide.findViewById(R.id.cb_wait_bind_bottom_1)).setChecked(true);
        // The confirmation box is checked first, as a user would, before the bottom button opens
        // the wait page.
        guide.findViewById(R.id.btn_wait_bind_bottom_1).performClick();
        BaseWaitBindTemplate waitGuide = TheProgram.open(guide, BaseWaitBindTemplate.class);
        // The Bind text comes from the layout answered above, so the test waits until the wait
        // guide has applied it before clicking.
        TheProgram.waitUntil("the wait guide to show the cloud's Bind button", () -> "Bind".contentEquals(((TextView) waitGuide.findViewById(R.id.btn_wait_bind_bottom_1)).getText()));
        waitGuide.findViewById(R.id.btn_wait_bind_bottom_1).performClick();
        BindResultActivity wait = TheProgram.open(waitGuide, BindResultActivity.class);
        // The room page is left before the camera socket is closed; closing it first would stop
        // the token announcements the bind is waiting for.
        AddDevice.leaveRoomPage(wait);
        camera.close();

        // Of the app's broadcast request, only its hid is checked.
        assertEquals("031201", request[0].getString("hid"));
        assertEquals(wait.getString(R.string.binding_device_success), ((TextView) wait.findViewById(R.id.iv_state_text)).getText().toString());
        // The cloud client records every request. The first token bind, which the handler above
        // answers with iotId iot-11, must carry the token and the name of the camera that was
        // picked.
        IoTRequest bind = IoTAPIClientImpl.getRequests().stream().filter(r -> r.getPath().equals("/awss/token/user/bind")).findFirst().get();
        assertEquals("tok-lan", bind.getParams().get("token"));
        assertEquals("cam11", bind.getParams().get("deviceName"));
    }

    /** Lays out a list as the screen's height gives it. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Exact 1080 by 1920 specs, then a layout at the origin, make the RecyclerView create its
        // visible child views. The same list is returned so calls can be chained.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
