/*
 * Drives the camera plugin's sleep schedule against a fake device cloud, from opening it through
 * adding, editing and re-listing its timers. The fake cloud is a request handler that answers by
 * path. The test reads back the last request for a path to check what the screens sent. The
 * new-timer and edit pages run as results of the schedule screen. Each page's result is fed back
 * by hand so the schedule reloads before the next step. The last part swaps in a second handler
 * whose list call fails until a create request has been recorded.
 */
package com.veldevan.automationmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.widget.WheelView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The camera plugin's script opens the device's sleep schedule (its timing scenes
 * on the device cloud); a timer is added with its action (the camera sleeps), and the listed one
 * (21:45 on weekdays) opens with its time on the wheels and is saved again.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepScheduleTest {

    /**
     * Runs after every test, pass or fail, so the next test never meets this test's fake cloud
     * handler.
     */
    @After
    public void tearDown() {
        // Null drops the handler that the test's deviceCloud calls installed.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Takes a JSON-style list, such as an actions array or a trigger's items, and returns the
     * params map of its first entry. For the created timer's actions this is the map that holds
     * propertyValue. The casts are unchecked, so a payload of another shape fails with a
     * ClassCastException rather than an assertion.
     */
    private static Map<String, Object> params(Object json) {
        return (Map<String, Object>) ((Map<String, Object>) ((List<?>) json).get(0)).get("params");
    }

    @Test
    public void timerIsAddedWithItsActionAndEditedAtItsTime() throws Exception {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        // The one timer the cloud knows. Its Linux cron has the fields minute, hour, day of month,
        // month and weekday, so "45 21 * * 1,2,3,4,5" is 21:45 on days 1 to 5. Its action sets
        // SleepStatus to 1 on cam-1.
        JSONObject scene = new JSONObject().put("sceneId", "s-1").put("name", "coludTime").put("enable", true)
                .put("triggers", new JSONObject().put("uri", "logical/or").put("items", new JSONArray().put(new JSONObject()
                        .put("uri", "trigger/timer").put("params", new JSONObject().put("cron", "45 21 * * 1,2,3,4,5").put("cronType", "linux")))))
                .put("actions", new JSONArray().put(new JSONObject().put("uri", "action/device/setProperty").put("params", new JSONObject()
                        .put("iotId", "cam-1").put("propertyName", "SleepStatus").put("propertyValue", 1)
                        .put("propertyItems", new JSONObject().put("SleepStatus", 1)))));
        // Answers by path: the list call returns only s-1, the info call returns the full scene
        // above, and every other scene/timing call returns "s-2" as its data. Any path outside
        // scene/timing gets null data.
        TheProgram.deviceCloud(request -> {
            if (request.getPath().endsWith("scene/timing/list/get")) {
                return IoTAPIClientImpl.response(200, new JSONObject().put("scenes", new JSONArray()
                        .put(new JSONObject().put("id", "s-1").put("name", "coludTime"))), "ok");
            }
            if (request.getPath().endsWith("scene/timing/info/get")) {
                return IoTAPIClientImpl.response(200, scene, "ok");
            }
            // "s-2" is what a create call hands back, so the new timer gets an id distinct from
            // s-1.
            return IoTAPIClientImpl.response(200, request.getPath().contains("scene/timing") ? "s-2" : null, "ok");
        });
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        CameraPluginPage.goTo(plugin, "startSleepTimerPage", "cam-1");
        SettingSleepActivity schedule = TheProgram.open(plugin, SettingSleepActivity.class);
        RecyclerView list = schedule.findViewById(R.id.sleep_data_list);
        // The list loads from the cloud off the calling thread, so the test waits for its single
        // row before clicking anything.
        TheProgram.waitUntil("the sleep schedule to list the camera's timer", () -> list.getAdapter().getItemCount() == 1);

        // a new timer at 07:30: without an action it is not sent; the camera's sleep is chosen
        schedule.findViewById(R.id.title_bar_add).performClick();
        AddTimingActivity add = TheProgram.open(schedule, AddTimingActivity.class);
        ((WheelView) add.findViewById(R.id.hour_selector)).scrollTo(7);
        ((WheelView) add.findViewById(R.id.minute_selector)).scrollTo(30);
        // Lets the wheels settle on 7 and 30 before the time is read on save.
        TheProgram.idle();
        add.findViewById(R.id.action_layout).performClick();
        // The action chooser is a popup window, so its views are reached through the latest popup
        // the application shadow recorded.
        View actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        actions.findViewById(R.id.device_sleep_tv).performClick();
        actions.findViewById(R.id.ok_btn).performClick();
        assertEquals("Sleep", ((TextView) add.findViewById(R.id.imi_device_state)).getText().toString());
        add.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the new-timer page to close once the timer is created", add::isFinishing);
        // The create request is read back from the recorded cloud traffic rather than from the
        // page.
        Map<String, Object> created = TheProgram.lastDeviceCloudRequest("/scene/timing/create").getParams();
        assertEquals("cam-1", created.get("associatedId"));
        // The sleep choice reaches the cloud as propertyValue 0 in the first action's params.
        assertEquals(0, params(created.get("actions")).get("propertyValue"));
        String cron = (String) params(((Map<String, Object>) created.get("triggers")).get("items")).get("cron");
        // The created cron has a leading seconds field, so 07:30 is "0 30 7 ". Only these first
        // seven characters are compared, which leaves the repeat days unchecked.
        assertEquals("0 30 7 ", cron.substring(0, 7));

        // the listed timer opens at 21:45 and is saved at that time
        Intent started = shadowOf(schedule).getNextStartedActivityForResult().intent;
        // Robolectric does not deliver activity results on its own. The add page's result code and
        // intent are passed back by hand, and the schedule reacts by reloading its list.
        shadowOf(schedule).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TheProgram.waitUntil("the reloaded sleep schedule to list its timer again", () -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it has been measured and laid out. Without
        // these two calls getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        AddTimingActivity edit = TheProgram.open(schedule, AddTimingActivity.class);
        // The wheels report the selected item as a string, so 21:45 from the cron appears as "21"
        // and "45".
        assertEquals("21", ((WheelView) edit.findViewById(R.id.hour_selector)).getCurrentItem());
        assertEquals("45", ((WheelView) edit.findViewById(R.id.minute_selector)).getCurrentItem());
        edit.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the timer's edit page to close once the timer is updated", edit::isFinishing);
        Map<String, Object> updated = TheProgram.lastDeviceCloudRequest("/scene/timing/update").getParams();
        // An edit targets the listed scene's own id, not the "s-2" returned by create.
        assertEquals("s-1", updated.get("sceneId"));
        // Saving without changes sends the cron exactly as it was loaded.
        assertEquals("45 21 * * 1,2,3,4,5", params(((Map<String, Object>) updated.get("triggers")).get("items")).get("cron"));

        // Mondays to Thursdays chosen as a custom repeat stay so when the repeat choice is confirmed again
        list.getChildAt(0).performClick();
        AddTimingActivity custom = TheProgram.open(schedule, AddTimingActivity.class);
        custom.findViewById(R.id.setting_sleep_layout).performClick();
        View repeat = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        repeat.findViewById(R.id.custom_cb).performClick();
        // Friday starts ticked because the loaded cron covers days 1 to 5, so this click clears
        // it.
        repeat.findViewById(R.id.friday_cb).performClick();
        repeat.findViewById(R.id.select_day_btn).performClick();
        custom.findViewById(R.id.setting_sleep_layout).performClick();
        // Reopening the repeat chooser and confirming it must keep the custom days, not reset them
        // to weekdays.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
        custom.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the custom timer's edit page to close once it is updated", custom::isFinishing);
        updated = TheProgram.lastDeviceCloudRequest("/scene/timing/update").getParams();
        // With Friday removed, the weekday field shrinks from 1,2,3,4,5 to 1,2,3,4.
        assertEquals("45 21 * * 1,2,3,4", params(((Map<String, Object>) updated.get("triggers")).get("items")).get("cron"));

        // opened while its timers cannot be fetched, the schedule lists the timer added there
        IoTAPIClientImpl.clearRequests();
        TheProgram.deviceCloud(request -> {
            if (request.getPath().endsWith("scene/timing/list/get")) {
                // The list call throws until a create request has been recorded, so the schedule
                // first opens with no timers at all.
                if (TheProgram.lastDeviceCloudRequest("/scene/timing/create") == null) {
                    throw new java.io.IOException("the device cloud is unreachable");
                }
                return IoTAPIClientImpl.response(200, new JSONObject().put("scenes", new JSONArray()
                        .put(new JSONObject().put("id", "s-2").put("name", "coludTime"))), "ok");
            }
            // After the switch, info still returns the 21:45 scene, and every other call,
            // including create, returns "s-2".
            return IoTAPIClientImpl.response(200, request.getPath().endsWith("scene/timing/info/get") ? scene : "s-2", "ok");
        });
        CameraPluginPage.goTo(plugin, "startSleepTimerPage", "cam-1");
        SettingSleepActivity offline = TheProgram.open(plugin, SettingSleepActivity.class);
        offline.findViewById(R.id.title_bar_add).performClick();
        AddTimingActivity another = TheProgram.open(offline, AddTimingActivity.class);
        another.findViewById(R.id.action_layout).performClick();
        View states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        states.findViewById(R.id.device_sleep_tv).performClick();
        states.findViewById(R.id.ok_btn).performClick();
        another.findViewById(R.id.title_bar_ok).performClick();
        TheProgram.waitUntil("the new-timer page to close once the timer is created", another::isFinishing);
        // The new page's result is handed back as before, which triggers a reload that now
        // succeeds because a create has been recorded.
        started = shadowOf(offline).getNextStartedActivityForResult().intent;
        shadowOf(offline).receiveResult(started, shadowOf(another).getResultCode(), shadowOf(another).getResultIntent());
        RecyclerView offlineList = offline.findViewById(R.id.sleep_data_list);
        // The one row is s-2, the timer created while the first load had failed.
        TheProgram.waitUntil("the schedule to list the added timer", () -> offlineList.getAdapter().getItemCount() == 1);
    }
}
