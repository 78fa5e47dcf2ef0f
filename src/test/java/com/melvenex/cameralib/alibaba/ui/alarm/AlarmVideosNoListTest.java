/*
 * Checks the alarm video page's error path. The device cloud answers the event query with one
 * event but answers the recording query with data that has no recordFileList. The test waits until
 * the page's error text view has text and its parent is visible. The page is reached by the same
 * plugin route as in AlarmVideosTest, but no stream handler is set.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.melvenex.cameralib.CameraPluginPage;
import com.melvenex.cameralib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start, beside AlarmVideosTest (a class starts the program once): the device
 * cloud answers the day's recording query without a list; the alarm video page says so instead of
 * waiting for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideosNoListTest {

    /**
     * Every path other than the event query, the recording query included, falls through to an
     * empty data object with status 200.
     */
    private static IoTResponse answer(IoTRequest request) {
        JSONObject data = new JSONObject();
        if ("/vision/customer/event/query".equals(request.getPath())) {
            // The event is built inline with no eventPicId, unlike AlarmVideosTest.event.
            JSONObject event = new JSONObject();
            event.put("eventId", "e1");
            event.put("eventTimeUTC", "2024-05-01T08:00:00.000Z");
            event.put("eventTime", "2024-05-01 08:00:00");
            event.put("eventType", 1);
            JSONArray events = new JSONArray();
            events.add(event);
            data.put("eventList", events);
            data.put("nextValid", false);
        }
        // the recording query is answered without a "recordFileList"
        return IoTAPIClientImpl.response(200, data, null);
    }

    @Test
    public void pageTellsWhenTheDaysRecordingsCameWithoutAList() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        TheProgram.deviceCloud(AlarmVideosNoListTest::answer);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        // Calls the plugin's route for the motion detection page with the camera id cam-1; the
        // next line then takes the ALAlarmPlayerActivity it opens.
        CameraPluginPage.goTo(plugin, "startAliMoveDetectionPage", "cam-1");
        ALAlarmPlayerActivity page = TheProgram.open(plugin, ALAlarmPlayerActivity.class);
        TextView error = page.findViewById(R.id.error_info);
        // The parent's visibility is checked, not the text view's own, and the text must also be
        // non-empty at the same poll.
        TheProgram.waitUntil("the page to show its error", () -> ((View) error.getParent()).getVisibility() == View.VISIBLE
                && error.getText().length() > 0);
    }
}
