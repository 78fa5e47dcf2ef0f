/*
 * Tests the day query of ALCameraSdcardFileManager. setUp sets UTC and routes every IoT request
 * through answer, which records the request and, for the QueryRecordTimeList service call, returns
 * two SD card segments with the later one first. The test asks for one whole day and waits until
 * the callback delivers items. It then reads the last recorded request's args to check the day's
 * bounds in seconds, checks that the items come back in milliseconds and sorted, and looks up a
 * time inside the later segment. tearDown clears the handler, restores the zone and calls
 * CameraManagerSDK.destroy().
 */
package com.melvenex.cameralib.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.model.TimeItem;

import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The rule under SD card playback (whose page is opened by nothing in the program): the day's
 * recordings are asked of the camera through the device cloud stand-in for the whole day in
 * seconds, come back sorted by time, and a time finds the recording it falls in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTimeLineTest {

    /** 2024-05-01 10:00 UTC in seconds */
    private static final long T10 = 1_714_557_600L;
    private TimeZone mZone;
    /**
     * Holds every request answer receives, in order; the test reads the last one as the day query.
     */
    private final List<IoTRequest> mAsked = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the application context and main handlers that the program's start sets up
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Empties the client's request record before this test's handler is installed.
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        TimeZone.setDefault(mZone);
        CameraManagerSDK.destroy();
    }

    /**
     * Segment times are strings of seconds, and Type is 0 for both segments.
     */
    private static JSONObject segment(long begin, long end) {
        JSONObject segment = new JSONObject();
        segment.put("BeginTime", String.valueOf(begin));
        segment.put("EndTime", String.valueOf(end));
        segment.put("Type", 0);
        return segment;
    }

    private IoTResponse answer(IoTRequest request) {
        mAsked.add(request);
        // Only a service invoke with identifier QueryRecordTimeList is answered; anything else
        // gets 404.
        if ("/thing/service/invoke".equals(request.getPath())
                && "QueryRecordTimeList".equals(request.getParams().get("identifier"))) {
            JSONArray list = new JSONArray();
            // the camera lists the later recording first
            list.add(segment(T10 + 3600, T10 + 3900));
            list.add(segment(T10, T10 + 600));
            JSONObject data = new JSONObject();
            data.put("TimeList", list);
            return IoTAPIClientImpl.response(200, data, null);
        }
        return IoTAPIClientImpl.response(404, null, "no such api");
    }

    @Test
    public void daysRecordingsAreAskedInSecondsAndSortedByTime() {
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("sd-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);
        // The manager comes from CameraManagerSDK for this DeviceInfo; only its id, model and
        // share flag are set.
        ALCameraSdcardFileManager manager = CameraManagerSDK.getALSdcardFileManager(camera);
        final List<TimeItem> loaded = new ArrayList<>();
        manager.updateHistoryTimePaged(LocalDate.of(2024, 5, 1), new ImiCallback<List<TimeItem>>() {
            @Override
            public void onSuccess(List<TimeItem> items) {
                loaded.addAll(items);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failure throws inside the callback, so the test does not just sit in the wait.
                throw new AssertionError(code + " " + msg);
            }
        });
        TheProgram.waitUntil("the day's recordings on the SD card", () -> !loaded.isEmpty());

        // the whole day was asked for, in seconds
        IoTRequest asked = mAsked.get(mAsked.size() - 1);
        // fastjson's JSON.toJSON turns whatever form args was stored in into a JSONObject, so its
        // fields can be read as longs.
        JSONObject args = (JSONObject) com.alibaba.fastjson.JSON.toJSON(asked.getParams().get("args"));
        // The day starts 10 hours before T10: 1_714_557_600 − 36_000 = 1_714_521_600, midnight
        // UTC.
        assertEquals(1_714_521_600L, args.getLongValue("BeginTime"));
        // The day ends on its last second: 1_714_521_600 + 86_400 − 1 = 1_714_607_999, so both
        // bounds are inclusive.
        assertEquals(1_714_607_999L, args.getLongValue("EndTime"));
        assertEquals(2, loaded.size());
        // Seconds become milliseconds (×1000), and the earlier segment, starting at T10, now comes
        // first.
        assertEquals(T10 * 1000, loaded.get(0).startTime);
        assertEquals((T10 + 3900) * 1000, loaded.get(1).endTime);
        // (T10+3700)·1000 falls 100 s into the later segment, so getTimeItem returns that item;
        // TimeItem equality goes by span, as TimeItemDayTest shows.
        assertEquals(loaded.get(1), manager.getTimeItem((T10 + 3700) * 1000));
    }
}
