package com.melvenex.cameralib.alibaba.ui.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 20 from the start, beside AlarmVideosTest (a class starts the program once): on the alarm
 * video page the user drags the progress bar's thumb and lets go; the bar follows the playback
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideoProgressTest {

    private final List<String> mOpened = new ArrayList<>();

    private static JSONObject event(String id, String utc) {
        JSONObject event = new JSONObject();
        event.put("eventId", id);
        event.put("eventTimeUTC", utc);
        event.put("eventTime", utc.replace('T', ' ').substring(0, 19));
        event.put("eventType", 1);
        event.put("eventPicId", "pic-" + id);
        return event;
    }

    private static IoTResponse answer(IoTRequest request) {
        JSONObject data = new JSONObject();
        if ("/vision/customer/event/query".equals(request.getPath())) {
            JSONArray events = new JSONArray();
            events.add(event("e1", "2024-05-01T08:00:00.000Z"));
            data.put("eventList", events);
            data.put("nextValid", false);
        } else if ("/vision/customer/vod/cloudfile/query".equals(request.getPath())) {
            JSONObject video = new JSONObject();
            video.put("fileName", "v1");
            video.put("beginTimeUTC", "2024-05-01T08:00:00.000Z");
            video.put("endTimeUTC", "2024-05-01T08:00:30.000Z");
            JSONArray files = new JSONArray();
            files.add(video);
            data.put("recordFileList", files);
        }
        return IoTAPIClientImpl.response(200, data, null);
    }

    @Test
    public void progressBarFollowsThePlaybackAgainAfterADrag() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        TheProgram.deviceCloud(AlarmVideoProgressTest::answer);
        List<Yuv420pFrame> stream = new ArrayList<>();
        for (int i = 0; i < 12000; i++) {
            stream.add(new Yuv420pFrame(16, 8, i * 40L, new byte[16 * 8 * 3 / 2]));
        }
        LVStreamSource.setHandler((iotId, source) -> {
            mOpened.add(iotId + " " + source);
            return stream;
        });
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        CameraPluginPage.goTo(plugin, "startAliMoveDetectionPage", "cam-1");
        ALAlarmPlayerActivity page = TheProgram.open(plugin, ALAlarmPlayerActivity.class);
        TimeLineWithDatePickViewAL timeLine = page.findViewById(R.id.time_line_view);
        TheProgram.waitUntil("the alarm event on the time line and its video", () -> timeLine.getViewTimes().size() == 1 && !mOpened.isEmpty());

        // the user drags the thumb back to the start and lets go
        SeekBar bar = page.findViewById(R.id.progress_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        TheProgram.waitUntil("the progress bar to follow the playback again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return bar.getProgress() > 0;
        });
    }
}
