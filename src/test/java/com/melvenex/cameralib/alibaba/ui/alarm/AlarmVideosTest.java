package com.melvenex.cameralib.alibaba.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud alarm videos of a camera: the page opened for the camera asks the cloud for the day's
 * events and lists them under the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideosTest {

    private final List<IoTRequest> mAsked = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the application context and main handlers that the program's start sets up
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
    }

    private static JSONObject event(String id, String utc) {
        JSONObject event = new JSONObject();
        event.put("eventId", id);
        event.put("eventTimeUTC", utc);
        event.put("eventTime", utc.replace('T', ' ').substring(0, 19));
        event.put("eventType", 1);
        event.put("eventPicId", "pic-" + id);
        return event;
    }

    private IoTResponse answer(IoTRequest request) {
        synchronized (mAsked) {
            mAsked.add(request);
        }
        if ("/vision/customer/event/query".equals(request.getPath())) {
            JSONArray events = new JSONArray();
            events.add(event("e2", "2024-05-01T09:30:00.000Z"));
            events.add(event("e1", "2024-05-01T08:00:00.000Z"));
            JSONObject data = new JSONObject();
            data.put("eventList", events);
            data.put("nextValid", false);
            return IoTAPIClientImpl.response(200, data, null);
        }
        if ("/vision/customer/vod/cloudfile/query".equals(request.getPath())) {
            JSONArray files = new JSONArray();
            files.add(video("v2", "2024-05-01T09:30:00.000Z", "2024-05-01T09:30:30.000Z"));
            files.add(video("v1", "2024-05-01T08:00:00.000Z", "2024-05-01T08:00:30.000Z"));
            JSONObject data = new JSONObject();
            data.put("recordFileList", files);
            return IoTAPIClientImpl.response(200, data, null);
        }
        return IoTAPIClientImpl.response(404, null, "no such api");
    }

    private static JSONObject video(String name, String beginUtc, String endUtc) {
        JSONObject video = new JSONObject();
        video.put("fileName", name);
        video.put("beginTimeUTC", beginUtc);
        video.put("endTimeUTC", endUtc);
        return video;
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void daysEventsAreListedUnderThePlayer() {
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("alarm-video-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);
        ActivityController<ALAlarmPlayerActivity> controller = Robolectric.buildActivity(ALAlarmPlayerActivity.class,
                ALAlarmPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), 102));
        controller.get().attach(camera);
        ALAlarmPlayerActivity page = controller.setup().get();
        settle();

        TimeLineWithDatePickViewAL timeLine = page.findViewById(R.id.time_line_view);
        assertEquals(2, timeLine.getViewTimes().size());
        // oldest first on the list
        assertEquals("e1", timeLine.getViewTimes().get(0).eventId);
        boolean askedForEvents = false;
        synchronized (mAsked) {
            for (IoTRequest r : mAsked) {
                askedForEvents |= "/vision/customer/event/query".equals(r.getPath())
                        && "alarm-video-cam".equals(r.getParams().get("iotId"));
            }
        }
        assertEquals(true, askedForEvents);
    }
}
