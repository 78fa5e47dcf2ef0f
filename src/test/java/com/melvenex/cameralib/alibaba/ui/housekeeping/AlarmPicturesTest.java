/*
 * Tests EventPictureInfoManager without opening any page. setUp initialises the application the
 * way the program's start does, sets the default time zone to UTC and points the IoT client's
 * handler at answer; tearDown undoes both. The first test refreshes the list and expects two of
 * the three cloud events, newest first, with the event carrying intelligent type 3 turned into
 * event type 3 and its time formatted in UTC. The second test deletes one picture while the cloud
 * refuses, and expects onFailed. Both tests wait through TheProgram.waitUntil on a value their
 * callback sets.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import com.melvenex.cameralib.manager.EventPictureInfoManager;

import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules of the housekeeping list (its pages are opened by nothing in the program): the day's
 * alarm events from the device cloud stand-in become the picture list in the cloud's order,
 * without the events that have no picture, with people detections marked as people events.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPicturesTest {

    private DeviceInfo mCamera;
    /**
     * The default zone is saved in setUp and restored in tearDown, so tests that run later see
     * their own zone again.
     */
    private TimeZone mZone;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the application context and main handlers that the program's start sets up
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        mZone = TimeZone.getDefault();
        // In UTC the formatted picture time equals the clock time in eventTimeUTC, which the
        // pictureTime assertion relies on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mCamera = new DeviceInfo();
        mCamera.setDeviceId("alarm-cam");
        mCamera.setModel("a1TestCamera");
        mCamera.setShare(false);
        // Installed for each test and cleared in tearDown, so answer only serves this class.
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
        TimeZone.setDefault(mZone);
    }

    /**
     * The intelligent value is put as a string when it is not null, and left out otherwise.
     */
    private static JSONObject event(String id, String utc, int type, String intelligent) {
        JSONObject event = new JSONObject();
        event.put("eventId", id);
        event.put("eventTimeUTC", utc);
        event.put("eventType", type);
        event.put("eventPicId", "pic-" + id);
        event.put("eventPicUrl", "https://127.0.0.1/" + id + ".jpg");
        event.put("eventPicThumbUrl", "https://127.0.0.1/" + id + "-s.jpg");
        if (intelligent != null) {
            event.put("intelligentTypeList", intelligent);
        }
        return event;
    }

    private IoTResponse answer(IoTRequest request) {
        switch (request.getPath()) {
            case "/vision/customer/event/query": {
                JSONArray events = new JSONArray();
                // newest first, as the cloud sorts them; e3 has no picture
                events.add(event("e2", "2024-05-01T09:30:00.000Z", 1, "3"));
                JSONObject noPicture = event("e3", "2024-05-01T09:00:00.000Z", 1, null);
                // Removing eventPicUrl is what leaves e3 without a picture; its eventPicId and
                // thumb URL stay.
                noPicture.remove("eventPicUrl");
                events.add(noPicture);
                events.add(event("e1", "2024-05-01T08:00:00.000Z", 1, null));
                JSONObject data = new JSONObject();
                data.put("eventList", events);
                data.put("nextValid", false);
                // The data goes out as a JSON string here, whereas the alarm page tests pass the
                // object itself.
                return IoTAPIClientImpl.response(200, data.toJSONString(), null);
            }
            case "/vision/customer/event/batchdelete":
                // the cloud refuses to delete the events
                return IoTAPIClientImpl.response(500, null, "delete refused");
            // Any other path gets a 404 error answer.
            default:
                return IoTAPIClientImpl.response(404, null, "no such api");
        }
    }

    @Test
    public void eventsWithPicturesBecomeTheListPeopleMarked() {
        EventPictureInfoManager manager = new EventPictureInfoManager(mCamera);
        // A one-element array lets the anonymous callback set a flag that the wait's lambda reads.
        final boolean[] loaded = new boolean[1];
        // onFailed is left empty, so a failed load only shows up as the wait below not ending on
        // its own.
        manager.syncLocalData(EventPictureInfoManager.DATA_LOAD_REFRESH, 100, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loaded[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        TheProgram.waitUntil("the event pictures to load", () -> loaded[0]);

        // Three events came back; dropping e3, which has no picture, leaves two.
        List<EventPictureInfo> all = manager.getEventInfoItemList(100);
        assertEquals(2, all.size());
        // in the cloud's order, without the event that has no picture; the people detection marks
        // its event as a people event
        assertEquals("e2", all.get(0).eventId);
        // e2 was sent as eventType 1 with intelligentTypeList "3" and comes back as type 3.
        assertEquals(3, all.get(0).eventType);
        // No eventTime field is sent here, so this text is formatted from eventTimeUTC in the UTC
        // default zone.
        assertEquals("2024-05-01 09:30:00", all.get(0).pictureTime);
        // Asking with 3 leaves only e2, the one whose type became 3.
        assertEquals(1, manager.getEventInfoItemList(3).size());
        // The answer had nextValid false, so the manager reports no further page.
        assertFalse(manager.IsNextValid());
    }

    @Test
    public void aDeleteTheCloudRefusesIsReportedAsFailed() {
        EventPictureInfoManager manager = new EventPictureInfoManager(mCamera);
        // Only eventId is set on the picture handed to deleteList.
        EventPictureInfo picture = new EventPictureInfo();
        picture.eventId = "e1";
        final String[] result = new String[1];
        manager.deleteList(Collections.singletonList(picture), new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                result[0] = "deleted";
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = "failed";
            }
        });
        TheProgram.waitUntil("the delete to answer", () -> result[0] != null);

        // The 500 answer to batchdelete reaches the caller as onFailed, not onSuccess.
        assertEquals("failed", result[0]);
    }
}
