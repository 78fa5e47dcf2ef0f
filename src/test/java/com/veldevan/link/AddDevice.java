/*
 * Helpers that bring the add-device flow to a known point for tests. open registers the maker's
 * model list, starts signed in with no devices, grants location and Bluetooth permissions, and
 * makes the active network a connected Wi-Fi. It then taps the home tab's add-device button, and
 * opened waits until the model grid lists more than one item. The static main field keeps the main
 * page from open; reopen and tapAddDevice reuse it, so open must run first. playCamera answers
 * over loopback UDP as a camera, and leaveRoomPage drives a bound device's wait page past its room
 * page.
 */
package com.veldevan.link;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihomemodule.SelectRoomActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * Test support for the add-device tests: the program signed in, the add-device page of its main
 * page (its home tab with no device, and the add-device button there), the model list the maker's
 * API answers, a model chosen, the room page of a bound device.
 */
public final class AddDevice {
    /**
     * Set only by open, and read by reopen and tapAddDevice, so calling either of them before open
     * dereferences null.
     */
    private static ImiHomeMainActivity main;

    private AddDevice() {
    }

    /** Starts signed in and opens the add-device page with the models the cloud lists in one group (the JSON fields of each, "},{" between). */
    public static AlAddDeviceActivity open(String model) {
        // the maker's API lists the models
        TheProgram.answer("api/app/product/v2", "{\"Cameras\":[{\"groupingId\":1,\"categoryId\":2," + model.replace("},{", "},{\"groupingId\":1,\"categoryId\":2,") + "}]}");
        // An empty device list is what makes the home tab show the add-device button that
        // tapAddDevice looks for.
        main = TheProgram.startWithDevices("[]");
        // Granted before the tap, so the add-device page finds them already held when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE");
        // the phone is on the home Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Type Wi-Fi, with both detailed and plain state CONNECTED, is what network queries report
        // from here on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tapAddDevice();
        return opened(main);
    }

    /** Opens the add-device page from the home tab's "+" menu (add by hand), once its model list shows. */
    public static AlAddDeviceActivity openByHand(ImiHomeMainActivity main) {
        main.findViewById(R.id.title_bar_more).performClick();
        TheProgram.idle();
        RecyclerView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imi_dialog_rv);
        // A popup's list has no rows as children until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 600, 800);
        // The menu's second row is taken as the add-by-hand entry.
        menu.getChildAt(1).findViewById(R.id.item_root).performClick();
        TheProgram.idle();
        return opened(main);
    }

    private static AlAddDeviceActivity opened(ImiHomeMainActivity from) {
        AlAddDeviceActivity add = TheProgram.open(from, AlAddDeviceActivity.class);
        RecyclerView grid = add.findViewById(R.id.camera_gridView);
        // Waits for more than one item, so a grid showing a single item still counts as not
        // loaded.
        TheProgram.waitUntil("the add-device page to list the cloud's models", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        return add;
    }

    /**
     * Leaves the add-device page and opens it again from the main page: the page reads the model
     * list for its nearby devices when it opens, so the nearby list knows only the models loaded
     * before (on a first launch signed out, the list loads on the first visit).
     */
    public static AlAddDeviceActivity reopen(AlAddDeviceActivity add) {
        add.finish();
        tapAddDevice();
        // Unlike open, this does not wait for the model grid to fill.
        return TheProgram.open(main, AlAddDeviceActivity.class);
    }

    /**
     * Plays a camera at the device-center stand-in's hotspot address on loopback: it takes the
     * app's Wi-Fi message into received[0], then announces itself (notifyParams: the JSON fields of
     * its params) on the LAN notify port. The caller closes the socket it returns.
     */
    public static DatagramSocket playCamera(JSONObject[] received, String notifyParams) throws IOException {
        // Port 0 gives a free loopback port, which becomes the address and port the add flow sends
        // its Wi-Fi message to.
        DatagramSocket camera = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        AddDeviceBiz.deviceApHost = "127.0.0.1";
        AddDeviceBiz.deviceApPort = camera.getLocalPort();
        // A throwaway socket finds a free port for the notify listener, and is closed at once so
        // the app can bind that port.
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            LocalDeviceMgr.notifyPort = probe.getLocalPort();
        }
        // Runs on its own thread because receive blocks until the app's message arrives.
        new Thread(() -> {
            try {
                // A message longer than 1024 bytes is cut; if it then fails to parse, the catch
                // ends the thread and received[0] stays null.
                byte[] buf = new byte[1024];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                camera.receive(p);
                received[0] = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                byte[] notify = ("{\"method\":\"device.info.notify\",\"params\":{" + notifyParams + "}}").getBytes(StandardCharsets.UTF_8);
                // until the caller closes the socket, however late the app listens
                while (!camera.isClosed()) {
                    camera.send(new DatagramPacket(notify, notify.length, InetAddress.getLoopbackAddress(), LocalDeviceMgr.notifyPort));
                    // Announces every 100 ms. Once the caller closes the socket, either send
                    // throws into the catch or the loop sees it closed, and the thread ends.
                    Thread.sleep(100);
                }
            } catch (Exception ignored) {
            }
        }).start();
        return camera;
    }

    /** open(model), then that model chosen in the list. */
    public static AlAddDeviceActivity chooseModel(String model) {
        AlAddDeviceActivity add = open(model);
        // Taps position 1, which opened's wait for more than one item guarantees exists.
        click(add.findViewById(R.id.camera_gridView), 1);
        return add;
    }

    /**
     * The wait page of a bound device asks for its room (the room choice is on in this app's
     * configuration); the room page is left with back, and the wait page shows its result.
     */
    public static void leaveRoomPage(BindResultActivity wait) {
        ShadowActivity page = shadowOf(wait);
        ShadowActivity.IntentForResult[] room = new ShadowActivity.IntentForResult[1];
        // Holds the time of the last activity start or forced idle. It is an array so the lambda
        // can update it.
        long[] quietSince = {System.nanoTime()};
        TheProgram.waitUntil("the wait page to open the room page of the bound device", () -> {
            // Each poll takes one started activity off the queue. Any start, not only the room
            // page, resets the quiet timer.
            ShadowActivity.IntentForResult next = page.getNextStartedActivityForResult();
            if (next != null) {
                quietSince[0] = System.nanoTime();
                if (SelectRoomActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    room[0] = next;
                }
            } else if (System.nanoTime() - quietSince[0] > TimeUnit.SECONDS.toNanos(5)) {
                // nothing started for 5 s: the page asks the device list again every 2 s until the camera is online
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                // Resetting here keeps the forced 2 s advances at least 5 s of real time apart.
                quietSince[0] = System.nanoTime();
            }
            return room[0] != null;
        });
        // RESULT_CANCELED with no data is what pressing back on the room page returns.
        page.receiveResult(room[0].intent, Activity.RESULT_CANCELED, null);
    }

    /** Taps the add-device button that the home tab shows while the account has no device. */
    private static void tapAddDevice() {
        View[] button = new View[1];
        TheProgram.waitUntil("the home tab to show its add-device button", () -> (button[0] = find(main.getWindow().getDecorView())) != null);
        // Drains the queue of started activities, so the wait below sees only the page that this
        // tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages opened before are passed over
        }
        button[0].performClick();
        // peek leaves the started activity in the queue, unlike get.
        TheProgram.waitUntil("the add-device page to start", () -> shadowOf(main).peekNextStartedActivity() != null);
    }

    private static View find(View view) {
        // Only a shown button with a click listener matches, so a hidden copy with the same id, or
        // one with no listener yet, is passed over.
        if (view.getId() == R.id.add_device_btn_default && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out a list as on a phone's screen and taps its item at position. */
    public static void click(RecyclerView list, int position) {
        // Exactly 1080 wide and at most 1920 high. Without measure and layout the list creates no
        // item views, and getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        // position indexes laid-out children, not adapter items, so it must be one of the rows
        // that fit in the 1920-pixel height.
        list.getChildAt(position).performClick();
        TheProgram.idle();
    }
}
