/*
 * Drives the add-device flow end to end in one test. The model list comes from a canned product
 * answer, the nearby list from a UDP notify sent over loopback, and the scanner's result from a
 * synthetic preview frame pushed through the shadow camera. Views are measured and laid out by
 * hand so that the RecyclerViews create their rows before they are read. Started activities are
 * drained before a click, so the next one peeked at or opened is the one that click started.
 */
package com.veldevan.imihome.activity.link;

import static zalritec.ui.CaptureActivityTest.findPreview;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.veldevan.common.model.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import zalritec.ZalriTecFrames;
import zalritec.camera.CameraManager;

/** The home tab's add button opens the model list, searchable by name and by pinyin initial;
 * it lists a camera found nearby on the LAN; the home tab's title bar opens the scanner, whose code
 * names the model to bind. */
@RunWith(RobolectricTestRunner.class)
public class ChooseModelTest {

    @Test
    public void modelListIsSearchedByNameAndPinyin() throws Exception {
        // Granted before the main page starts; the camera permission is granted only later, when
        // the scanner is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":["
                + "{\"name\":\"小方摄像机\",\"productKey\":\"pk-a\",\"groupingId\":1,\"categoryId\":1},"
                + "{\"name\":\"Door bell\",\"productKey\":\"pk-b\",\"groupingId\":1,\"categoryId\":1}]}");
        // Binds a socket to a free loopback port only to learn its number, then closes it, which
        // leaves that port free for the discovery listener; the camera below sends to the same
        // port.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
        // An empty device list, so the home tab shows its default add button, whose parent becomes
        // visible once that state is drawn.
        ImiHomeMainActivity main = TheProgram.startWithDevices("[]");
        View add = main.findViewById(com.veldevan.imihomemodule.R.id.add_device_btn_default);
        TheProgram.waitUntil("the home tab's add-device button", () -> ((View) add.getParent()).getVisibility() == View.VISIBLE);
        // Drains earlier starts so the peek after the click sees only the add page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        add.performClick();
        TheProgram.idle();
        TheProgram.waitUntil("the add-device page to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        AlAddDeviceActivity models = TheProgram.open(main, AlAddDeviceActivity.class);

        RecyclerView found = models.findViewById(R.id.device_search_list);
        EditText search = models.findViewById(R.id.et_title_bar_title);
        // The search list's adapter already holds both models while the list itself is hidden.
        TheProgram.waitUntil("the two models of the cloud's list", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 2);
        // with the search box empty only the grid shows the models
        assertEquals(View.GONE, found.getVisibility());
        // the models' grid: the group's title, then both models below it
        RecyclerView grid = models.findViewById(R.id.camera_gridView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Both models share groupingId 1, so the grid holds one header and two model cells, 3
        // children in all.
        assertEquals(3, grid.getChildCount());
        // Lower-case door finds Door bell, so the name match ignores case.
        search.setText("door");
        TheProgram.idle();
        assertEquals(List.of("Door bell"), names(found));
        // the pinyin initial of the Chinese name
        search.setText("x");
        TheProgram.idle();
        assertEquals(List.of("小方摄像机"), names(found));

        // nearby: a camera of a listed model announces itself on the LAN; the add page, opened
        // again now that it knows the models, lists it by its model's name
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before the add page is opened again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        models.finish();
        add.performClick();
        TheProgram.waitUntil("the add-device page to start again", () -> shadowOf(main).peekNextStartedActivity() != null);
        RecyclerView nearby = TheProgram.open(main, AlAddDeviceActivity.class).findViewById(R.id.scan_recycler_view);
        // The notify names productKey pk-a, the key of the first listed model, and a device name
        // cam7 that the row does not show.
        byte[] notify = "{\"method\":\"device.info.notify\",\"params\":{\"productKey\":\"pk-a\",\"deviceName\":\"cam7\",\"mac\":\"a4:c1:38:0f:2b:07\"}}"
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket camera = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The packet is sent again on every poll because a UDP packet to a port nobody has
            // bound yet is simply lost; the IOException is wrapped because the condition cannot
            // throw checked exceptions.
            TheProgram.waitUntil("the nearby camera in the add page's list", () -> {
                try {
                    camera.send(new DatagramPacket(notify, notify.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                return nearby.getAdapter() != null && nearby.getAdapter().getItemCount() == 1;
            });
        }
        nearby.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        nearby.layout(0, 0, 1080, 1000);
        // The row shows the model's name from the product list, not the device name from the
        // notify.
        assertEquals("小方摄像机", ((TextView) nearby.getChildAt(0).findViewById(R.id.plug_device_name)).getText().toString());

        // by QR code: the home tab's title bar offers the scanner, the code it reads names the model to bind
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A back-facing camera at id 0 gives the scanner a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The title bar's more button opens a popup whose first row leads to the scanner; the
        // popup's list is laid out so that this row exists.
        add.getRootView().findViewById(com.veldevan.imihomemodule.R.id.title_bar_more).performClick();
        RecyclerView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.veldevan.imihomemodulebase.R.id.imi_dialog_rv);
        choices.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 600, 600);
        choices.getChildAt(0).findViewById(com.veldevan.imihomemodulebase.R.id.item_root).performClick();
        TheProgram.idle();
        CustomCaptureActivity capture = TheProgram.open(main, CustomCaptureActivity.class);
        // The surface callback is called by hand with the preview's holder; this starts the camera
        // that the field below is read from.
        capture.surfaceCreated(findPreview(capture.getWindow().getDecorView()).getHolder());
        // The private camera field is read by reflection so that its shadow can be fed a preview
        // frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera.Size size = CameraManager.get().getPreviewSize();
        // The frame is built at the camera's preview size so it matches what the decoder expects;
        // its code carries pk=pk-a and token=tk-1, which come back in the bind page's DeviceInfo.
        shadowOf((Camera) field.get(CameraManager.get())).invokePreviewCallback(
                ZalriTecFrames.frame("imilink://bind?pk=pk-a&dn=cam-1&token=tk-1", size.width, size.height));
        TheProgram.idle();
        Intent bind = shadowOf(main).getNextStartedActivity();
        DeviceInfo scanned = bind.getParcelableExtra("key_device_deviceinfo");
        assertEquals("pk-a", scanned.getModel());
        assertEquals("tk-1", scanned.token);
    }

    /**
     * Lays the list out 3000 px tall so every row is created, then reads each row's text with line
     * breaks removed, so a name wrapped over two lines compares whole.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.about_text)).getText().toString().replace("\n", ""));
        }
        return names;
    }
}
