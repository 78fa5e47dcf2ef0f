/*
 * Signs in with three devices and a room. It counts every local page-refresh-finish broadcast to
 * know how many device lists the home tab has taken, then swaps the cloud's answer so a pull
 * brings the lamp online and drops the shared plug. After that it taps the lamp to start its
 * plugin page and opens the Hall room's page. Around the pull, the main looper's clock is advanced
 * by hand so the pull's animation ends before the page asks the cloud.
 */
package com.veldevan.imihomemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/** The home tab lists the account's devices with their online state, refreshes, opens one; a room's page lists its devices. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceListTest {

    /**
     * Used in both lists, so the door stays, in the Hall room, before and after the pull.
     */
    private static final String DOOR = "{\"iotId\":\"iot-1\",\"productKey\":\"pk-1\",\"nickName\":\"Door\",\"status\":1,\"owned\":1,\"categoryKey\":\"door\",\"isAli\":true,\"roomName\":\"Hall\"}";
    private static final String DEVICES = "api/app/home/room/device";
    /**
     * Owned 0 marks a device shared with the account; the list the pull brings leaves it out, so
     * the count drops from 3 to 2.
     */
    private static final String SHARED = "{\"iotId\":\"iot-3\",\"productKey\":\"pk-3\",\"nickName\":\"Plug\",\"status\":1,\"owned\":0}";

    @Test
    public void homeTabListsDevicesWithOnlineStateAndRefreshes() {
        // a home page that takes a device list from the cloud says so (which also ends a pull)
        int[] taken = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                taken[0]++;
            }
        }, new IntentFilter("action_page_refresh_finish"));
        ImiHomeMainActivity main = TheProgram.startWithDevices("[" + DOOR + ","
                + "{\"iotId\":\"iot-2\",\"productKey\":\"pk-2\",\"nickName\":\"Lamp\",\"status\":3,\"owned\":1}," + SHARED + "]",
                "{\"roomId\":\"r-hall\",\"name\":\"Hall\"}");

        List<View> items = TheProgram.deviceItems(main);
        assertEquals(3, items.size());
        View door = item(main, "Door");
        assertEquals("Hall", text(door, R.id.item_device_room_name));
        assertEquals(View.VISIBLE, door.findViewById(R.id.item_iv_device_status).getVisibility());
        // An online device shows the status icon and hides the status text; the offline lamp below
        // is the reverse and is drawn at 0.6 alpha.
        assertEquals(View.GONE, door.findViewById(R.id.item_tv_device_status).getVisibility());
        View lamp = item(main, "Lamp");
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.item_tv_device_status).getVisibility());
        assertEquals(main.getString(R.string.device_offline_tip), text(lamp, R.id.item_tv_device_status));
        assertEquals(0.6f, lamp.findViewById(R.id.enter_device_home_root).getAlpha(), 0.01f);
        // a device shared with this account (owned 0) shows as shared
        assertEquals(main.getString(R.string.imi_app_share_device), text(item(main, "Plug"), R.id.item_device_room_name));

        // the lamp comes online: a pull on the home tab asks the cloud again. The sign-in's own loads
        // may still be bringing the old list, and one that lands after the pull's answer shows it
        // again: the cloud's answer changes once the home tab has taken each list the cloud gave
        // (and again if the cloud gave another meanwhile)
        MockResponse lampOnline = TheProgram.ok("{\"allDevices\":[" + DOOR + ","
                + "{\"iotId\":\"iot-2\",\"productKey\":\"pk-2\",\"nickName\":\"Lamp\",\"status\":1,\"owned\":1}]}");
        // Example: if the cloud has given 2 lists, the pass waits for 2 broadcasts and then sets
        // the new answer; if a 3rd list went out meanwhile, given no longer matches and the loop
        // waits for that one too. The loop ends after a pass during which no list was given.
        for (int given = -1; given != TheProgram.given(DEVICES); ) {
            given = TheProgram.given(DEVICES);
            // A final copy for the lambda.
            int asked = given;
            TheProgram.waitUntil("the home tab to take each device list that the cloud gave it", () -> taken[0] >= asked);
            TheProgram.answer(DEVICES, lampOnline);
        }
        RefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        RecyclerView list = main.findViewById(R.id.device_list);
        // The row count before the pull; the wait below ends when it changes, here from 3 to 2.
        int shown = list.getAdapter().getItemCount();
        idleFor(2);
        refresh.autoRefresh();
        // the pull's animation runs to its end; then the page asks the cloud
        idleFor(2);
        TheProgram.waitUntil("the home tab to show the list its pull asked the cloud for",
                () -> list.getAdapter().getItemCount() != shown);
        assertEquals(2, TheProgram.deviceItems(main).size());
        assertEquals(View.VISIBLE, item(main, "Lamp").findViewById(R.id.item_iv_device_status).getVisibility());

        // a tap on the device hands it to its plugin, which starts the device page
        View lampItem = item(main, "Lamp");
        // Drains earlier starts so the peek after the tap sees only the plugin page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts are passed over
        }
        lampItem.findViewById(R.id.enter_device_home_root).performClick();
        TheProgram.waitUntil("the Lamp item's plugin page to start", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ReactNativePluginActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.hasExtra("key_rnbundle"));

        // the home's other room has its own page, which lists the devices the cloud gives for it
        RoomsTest.click(main.findViewById(R.id.main_tb_room), "Hall");
        // The first FragmentHomeRoom among the activity's fragments; get fails the test when there
        // is none.
        View hall = main.getSupportFragmentManager().getFragments().stream()
                .filter(FragmentHomeRoom.class::isInstance).findFirst().get().getView();
        TheProgram.waitUntil("the Hall room's page to list its two devices", () -> listed(hall) == 2);
        assertEquals(2, listed(hall));
        // there the door lock has its own row, which shows its door status and events
        RecyclerView hallList = hall.findViewById(R.id.device_list);
        // Laid out so the first row exists; the door is that row.
        hallList.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        hallList.layout(0, 0, 600, 1600);
        View lock = hallList.getChildAt(0);
        assertEquals("Door", text(lock, R.id.item_device_name));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.item_door_status_wrap).getVisibility());
    }

    /** How many devices the room page's list holds (its list shows once the room's devices came). */
    private static int listed(View page) {
        // Returns 0 while the list is not inflated or has no adapter, so the wait can poll before
        // the room's devices have come.
        RecyclerView list = page.findViewById(R.id.device_list);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Advances the main looper's clock by the given seconds, running the tasks that fall due
     * within that time.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the home item whose name text equals name; the test fails when none does.
     */
    private static View item(ImiHomeMainActivity main, String name) {
        for (View item : TheProgram.deviceItems(main)) {
            if (name.equals(text(item, R.id.item_device_name))) {
                return item;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
