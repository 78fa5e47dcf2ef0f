/*
 * Runs the alarm video page from app start and holds the helpers the other alarm page tests reuse.
 * event and video build the JSON shapes the answer handler returns, and openAlarmPage installs a
 * frame stream handler and routes from the camera plugin to ALAlarmPlayerActivity. The handler
 * gives two events and two recordings, newest first. The test waits until the time line has both
 * events and a stream is open. It then checks that the time bar holds two items, that the events
 * run in ascending order, and that only the newer recording was streamed from the cloud.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.media.player.LVStreamSource;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.melvenex.cameralib.CameraPluginPage;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * From the start: the camera's plugin page opens its cloud alarm videos; the page
 * asks the device cloud for the day's recordings and alarm events, lays the recordings on the
 * time bar, lists the events, and plays the latest recording from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideosTest {

    private final List<String> mOpened = new ArrayList<>();

    static JSONObject event(String id, String utc) {
        JSONObject event = new JSONObject();
        event.put("eventId", id);
        event.put("eventTimeUTC", utc);
        // Swaps the T for a space and keeps the first 19 characters, so the UTC text loses its
        // .000Z tail and becomes a yyyy-MM-dd HH:mm:ss string.
        event.put("eventTime", utc.replace('T', ' ').substring(0, 19));
        event.put("eventType", 1);
        // The picture id is derived from the event id, so each event gets a distinct one.
        event.put("eventPicId", "pic-" + id);
        return event;
    }

    static JSONObject video(String name, String beginUtc, String endUtc) {
        JSONObject video = new JSONObject();
        video.put("fileName", name);
        video.put("beginTimeUTC", beginUtc);
        video.put("endTimeUTC", endUtc);
        return video;
    }

    private static IoTResponse answer(IoTRequest request) {
        JSONObject data = new JSONObject();
        // The event query is answered only for iotId cam-1, the id the plugin route passes; a
        // query for any other device gets empty data.
        if ("/vision/customer/event/query".equals(request.getPath()) && "cam-1".equals(request.getParams().get("iotId"))) {
            JSONArray events = new JSONArray();
            events.add(event("e2", "2024-05-01T09:30:00.000Z"));
            events.add(event("e1", "2024-05-01T08:00:00.000Z"));
            data.put("eventList", events);
            data.put("nextValid", false);
        } else if ("/vision/customer/vod/cloudfile/query".equals(request.getPath())) {
            JSONArray files = new JSONArray();
            // Both lists are newest first; the test later expects the events in ascending order
            // and recording v2 to be the one played.
            files.add(video("v2", "2024-05-01T09:30:00.000Z", "2024-05-01T09:30:30.000Z"));
            files.add(video("v1", "2024-05-01T08:00:00.000Z", "2024-05-01T08:00:30.000Z"));
            data.put("recordFileList", files);
        }
        return IoTAPIClientImpl.response(200, data, null);
    }

    /**
     * The camera's plugin page opens its alarm videos; each cloud recording the page opens is
     * noted in opened and plays a stream of the given number of frames.
     */
    static ALAlarmPlayerActivity openAlarmPage(ImiHomeMainActivity main, int frames, List<String> opened) {
        // Each frame is 16x8 in YUV 4:2:0, so its buffer is 128 luma bytes plus two 32-byte chroma
        // planes, 192 bytes in all; timestamps step by 40.
        List<Yuv420pFrame> stream = new ArrayList<>();
        for (int i = 0; i < frames; i++) {
            stream.add(new Yuv420pFrame(16, 8, i * 40L, new byte[16 * 8 * 3 / 2]));
        }
        // Set before the plugin page opens, so that the page's first stream request is recorded;
        // every call gets the same frame list.
        LVStreamSource.setHandler((iotId, source) -> {
            opened.add(iotId + " " + source);
            return stream;
        });
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        CameraPluginPage.goTo(plugin, "startAliMoveDetectionPage", "cam-1");
        return TheProgram.open(plugin, ALAlarmPlayerActivity.class);
    }

    @Test
    public void cameraPageOpensTheDaysAlarmVideosAndPlaysTheLatest() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        TheProgram.deviceCloud(AlarmVideosTest::answer);
        ALAlarmPlayerActivity page = openAlarmPage(main, 10, mOpened);
        TimeLineWithDatePickViewAL timeLine = page.findViewById(R.id.time_line_view);
        // Both conditions are polled together, because the asserts below need both events loaded
        // and the stream already opened.
        TheProgram.waitUntil("the two alarm events on the time line and the latest one's video", () -> timeLine.getViewTimes().size() == 2 && !mOpened.isEmpty());

        // The scale time bar holds one item per recording file, two here.
        assertEquals(2, timeLine.getScaleTimeBar().getTimeItems().size());
        // the events listed oldest first, the latest recording played from the cloud
        assertEquals("e1", timeLine.getViewTimes().get(0).eventId);
        assertEquals("e2", timeLine.getViewTimes().get(1).eventId);
        // Exactly one stream was opened: the newer recording v2 from the cloud source, and none
        // for v1.
        assertEquals(List.of("cam-1 cloud:v2"), mOpened);
        // the player carries its loading cover
        assertNotNull(page.findViewById(R.id.loading_progress));
        // Confirms that the event query was among the requests the IoT client recorded.
        assertTrue(IoTAPIClientImpl.getRequests().stream().anyMatch(r -> "/vision/customer/event/query".equals(r.getPath())));
    }
}
