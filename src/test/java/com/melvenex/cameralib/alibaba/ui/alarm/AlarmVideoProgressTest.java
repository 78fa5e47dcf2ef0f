/*
 * Starts the program with a camera device and answers the device cloud's event and video queries
 * with one alarm event and one recording. It then opens the alarm page and drags the progress bar.
 * Finally it checks that, after the page is closed, the progress component's handler holds no
 * pending tick.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.media.player.component.BaseComponent;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.melvenex.cameralib.CameraPluginPage;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.ALProgressComponent;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the start, beside AlarmVideosTest (a class starts the program once): on the alarm
 * video page the user drags the progress bar's thumb and lets go; the bar follows the playback
 * again, and stops polling once the page is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmVideoProgressTest {

    /**
     * Handed to AlarmVideosTest.openAlarmPage; the test waits until it holds an entry before
     * dragging.
     */
    private final List<String> mOpened = new ArrayList<>();

    /**
     * Stands in for the device cloud: the event query gets one event with nextValid false, the
     * file query gets one 30-second recording, and any other path gets an empty data object, all
     * with status 200.
     */
    private static IoTResponse answer(IoTRequest request) {
        JSONObject data = new JSONObject();
        if ("/vision/customer/event/query".equals(request.getPath())) {
            JSONArray events = new JSONArray();
            events.add(AlarmVideosTest.event("e1", "2024-05-01T08:00:00.000Z"));
            data.put("eventList", events);
            data.put("nextValid", false);
        } else if ("/vision/customer/vod/cloudfile/query".equals(request.getPath())) {
            JSONArray files = new JSONArray();
            files.add(AlarmVideosTest.video("v1", "2024-05-01T08:00:00.000Z", "2024-05-01T08:00:30.000Z"));
            data.put("recordFileList", files);
        }
        return IoTAPIClientImpl.response(200, data, null);
    }

    @Test
    public void progressBarFollowsThePlaybackAgainAfterADrag() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        TheProgram.deviceCloud(AlarmVideoProgressTest::answer);
        ALAlarmPlayerActivity page = AlarmVideosTest.openAlarmPage(main, 12000, mOpened);
        TimeLineWithDatePickViewAL timeLine = page.findViewById(R.id.time_line_view);
        TheProgram.waitUntil("the alarm event on the time line and its video", () -> timeLine.getViewTimes().size() == 1 && !mOpened.isEmpty());

        // the user drags the thumb back to the start and lets go
        SeekBar bar = page.findViewById(R.id.progress_bar);
        // The bar's own listener, taken from its shadow, so the drag runs the page's code in the
        // order a finger would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 0 is set between the start and stop of tracking, as a drag back to the start.
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        TheProgram.waitUntil("the progress bar to follow the playback again", () -> {
            // Each check first advances the main looper by 500 ms, one polling period, so a tick
            // can update the bar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return bar.getProgress() > 0;
        });

        // closing the page ends the bar's 500 ms polling
        List<BaseComponent> progress = new ArrayList<>();
        page.mPlayerVideoView.getBaseViewGroup().doForeach(c -> { if (c instanceof ALProgressComponent) progress.add(c); });
        // The component's private handler, read by reflection to see its queued messages.
        Handler ticks = ReflectionHelpers.getField(progress.get(0), "mHandler");
        page.finish();
        // finish alone does not run onDestroy under Robolectric, so the destroy callback is driven
        // directly.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(page);
        assertFalse(ticks.hasMessages(1001));
    }
}
