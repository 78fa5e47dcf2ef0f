/*
 * Exercises the device timer pages against a fake device-cloud handler that answers by request
 * path. It returns one scene, Sleep, in the list, the scene's full definition on info requests,
 * and "s-2" for everything else. The page is opened through the camera library's helper, with the
 * property values to set at start and at end. A timer is added through the time wheels and the
 * repeat and weekday pages. The existing timer is then saved unchanged from its edit page and
 * deleted. Each step is checked against the last recorded request to the matching path.
 */
package com.veldevan.independent.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.fentaria.view.wheelview.WheelView;
import com.melvenex.cameralib.ui.setting.DeviceTimerHelper;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/**
 * A device's timer page, opened as a device's page opens it, lists the device cloud's
 * timing scenes of the device; a timer is added (start and end time, repeat on days chosen one by
 * one), an existing one saved again from its edit page, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTimerTest {

    @After
    public void tearDown() {
        // The fake handler is shared static state; clearing it stops later tests from getting
        // these answers.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Builds one timer trigger; a linux cron lists minute, hour, day of month, month and weekdays.
     */
    private static JSONObject timer(String cron) throws Exception {
        return new JSONObject().put("uri", "trigger/timer").put("params", new JSONObject().put("cron", cron).put("cronType", "linux"));
    }

    /**
     * Builds one property action on iot-2; the scene's first action sets SleepStatus at the start
     * time and the second sets it at the end time.
     */
    private static JSONObject action(String value) throws Exception {
        return new JSONObject().put("uri", "action/device/setProperty").put("params", new JSONObject()
                .put("iotId", "iot-2").put("propertyName", "SleepStatus").put("propertyValue", value));
    }

    /**
     * Walks the recorded requests from newest to oldest, so a path asked for several times yields
     * its latest call; returns null when the path was never asked for. The match is by suffix.
     */
    private static IoTRequest lastRequest(String path) {
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getPath().endsWith(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /**
     * Clicks every CheckBox under the item, depth first, so a day's row is ticked whichever child
     * holds the box; a row with two boxes would have both toggled.
     */
    private static void tick(View item) {
        if (item instanceof CheckBox) {
            item.performClick();
        } else if (item instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
                tick(((ViewGroup) item).getChildAt(i));
            }
        }
    }

    /** The page that from started for a result gives it back, as Android does when it finishes. */
    private static void resultOf(Activity page, Activity from) {
        // Takes the next intent that from started for a result, so each call uses up one entry;
        // call it once for each page started, after that page has set its result.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /**
     * Reads the params map of one element of a JSON array, held as a list of maps, as the recorded
     * request gives it.
     */
    private static Map<String, Object> params(Object json, int index) {
        return (Map<String, Object>) ((Map<String, Object>) ((List<?>) json).get(index)).get("params");
    }

    @Test
    public void timersAreListedAddedAndEdited() throws Exception {
        CommSettingActivity settings = ToDevice.settings("Lamp");
        // The stored scene has a logical-or trigger with two crons, 22:30 and 23:00 on weekdays,
        // which the list row shows as 22:30-23:00, plus two actions.
        JSONObject scene = new JSONObject().put("sceneId", "s-1").put("name", "Sleep").put("enable", true)
                .put("triggers", new JSONObject().put("uri", "logical/or")
                        .put("items", new JSONArray().put(timer("30 22 * * 1,2,3,4,5")).put(timer("0 23 * * 1,2,3,4,5"))))
                .put("actions", new JSONArray().put(action("1")).put(action("0")));
        // Requests made while the settings page opened are cleared, so lookups and counts see only
        // the timer pages' calls.
        IoTAPIClientImpl.clearRequests();
        TheProgram.deviceCloud(request -> {
            if (request.getPath().endsWith("scene/timing/list/get")) {
                return IoTAPIClientImpl.response(200, new JSONObject().put("scenes", new JSONArray()
                        .put(new JSONObject().put("id", "s-1").put("name", "Sleep").put("enable", true))), "ok");
            }
            if (request.getPath().endsWith("scene/timing/info/get")) {
                return IoTAPIClientImpl.response(200, scene, "ok");
            }
            // Every other call, including create, update and delete, gets the bare id s-2.
            return IoTAPIClientImpl.response(200, "s-2", "ok");
        });

        // as the camera's sleep page opens its timers: what is set at the start and at the end
        DeviceTimerHelper.openDeviceTimerPage(settings, "iot-2", new TimePageInfo("SleepStatus", "1", "SleepStatus", "0", "Sleep", "Sleep"));
        CommTimerListActivity timers = TheProgram.open(settings, CommTimerListActivity.class);
        RecyclerView list = timers.findViewById(R.id.timer_list_view);
        TheProgram.waitUntil("the timer list to show the device's timer", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The recycler is laid out by hand so that its first row is attached and can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(ToDevice.texts(list.getChildAt(0)).contains("22:30-23:00|"));
        assertEquals("iot-2", lastRequest("scene/timing/info/get").getParams().get("associatedId"));

        timers.findViewById(R.id.item_time_quantum).performClick();
        // The hour and minute wheels edit the start time first; indexes 8 and 0 give 8:00, as the
        // created cron "0 8" shows.
        CommTimerAddActivity add = TheProgram.open(timers, CommTimerAddActivity.class);
        ((WheelView) add.findViewById(R.id.data_picker_hours)).setCurrentItem(8);
        ((WheelView) add.findViewById(R.id.data_picker_minute)).setCurrentItem(0);
        // Opening the end-time row switches the same wheels to the end time, which is set to 9:15.
        add.findViewById(R.id.fl_end_time_root).performClick();
        ((WheelView) add.findViewById(R.id.data_picker_hours)).setCurrentItem(9);
        ((WheelView) add.findViewById(R.id.data_picker_minute)).setCurrentItem(15);
        add.findViewById(R.id.item_time_repeat).performClick();
        CommTimerRepeatChooseActivity repeat = TheProgram.open(add, CommTimerRepeatChooseActivity.class);
        // The custom repeat item opens the weekday page, where Monday and Wednesday are ticked.
        repeat.findViewById(R.id.item_diy).performClick();
        CommTimerDayWeekChooseActivity days = TheProgram.open(repeat, CommTimerDayWeekChooseActivity.class);
        tick(days.findViewById(R.id.item_monday));
        tick(days.findViewById(R.id.item_wednesday));
        // Leaving by the back item returns the chosen days as a result, which is handed back page
        // by page: days to repeat, then repeat to the add page.
        days.findViewById(R.id.title_bar_return).performClick();
        resultOf(days, repeat);
        repeat.findViewById(R.id.title_bar_return).performClick();
        resultOf(repeat, add);
        assertTrue(ToDevice.texts(add.findViewById(R.id.item_time_repeat)).contains("Mon Wed|"));
        add.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the new-timer page to close once the timer is created", add::isFinishing);

        Map<String, Object> created = lastRequest("/scene/timing/create").getParams();
        assertEquals("iot-2", created.get("associatedId"));
        Object items = ((Map<String, Object>) created.get("triggers")).get("items");
        // Both crons carry the chosen days as 1,3; the start time is in the first trigger and the
        // end time in the second.
        assertEquals("0 8 * * 1,3", params(items, 0).get("cron"));
        assertEquals("15 9 * * 1,3", params(items, 1).get("cron"));
        assertEquals("1", params(created.get("actions"), 0).get("propertyValue"));
        assertEquals("0", params(created.get("actions"), 1).get("propertyValue"));
        // Handing the add page's result back makes the list reload; the page's first list request
        // came when it opened, so two are expected.
        resultOf(add, timers);
        TheProgram.waitUntil("the timer list to ask the device cloud for the timers again", () -> IoTAPIClientImpl.getRequests().stream().filter(r -> r.getPath().endsWith("list/get")).count() == 2);

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.item_timer).performClick();
        CommTimerEditActivity edit = TheProgram.open(timers, CommTimerEditActivity.class);
        // Saving without changes must send the scene's own crons back unchanged, under its id s-1.
        edit.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the timer's edit page to close once the timer is updated", edit::isFinishing);

        Map<String, Object> updated = lastRequest("/scene/timing/update").getParams();
        assertEquals("s-1", updated.get("sceneId"));
        items = ((Map<String, Object>) updated.get("triggers")).get("items");
        assertEquals("30 22 * * 1,2,3,4,5", params(items, 0).get("cron"));
        assertEquals("0 23 * * 1,2,3,4,5", params(items, 1).get("cron"));

        // A long press on the row asks in an alert dialog whether to delete; the positive button
        // confirms.
        list.getChildAt(0).findViewById(R.id.item_timer).performLongClick();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TheProgram.idle();
        TheProgram.waitUntil("the timer list to drop the deleted timer", () -> list.getAdapter().getItemCount() == 0);

        assertEquals("s-1", lastRequest("/scene/timing/delete").getParams().get("sceneId"));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
