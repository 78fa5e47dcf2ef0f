package com.melvenex.cameralib.alibaba.ui.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.netkit.ILNetKit;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.EventPictureInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Alarm event pictures from the device cloud stand-in: the day's events become the housekeeping
 * list (people events marked as such), and a picture opened for review can be deleted in the
 * cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AlarmPicturesTest.App.class)
public class AlarmPicturesTest {

    /** The IoT application base that the program's application extends. */
    public static class App extends AApplication {
    }

    private static boolean sKitReady;
    private MockWebServer mServer;
    private DeviceInfo mCamera;
    private final List<String> mDeleted = new ArrayList<>();
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        // the maker's HTTP API on loopback, reached through the kit's base url setting
        mServer = new MockWebServer();
        mServer.start(InetAddress.getLoopbackAddress(), 0);
        Application app = RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(mServer.url("/").toString()));
        // the application context, main handlers and network kit that the program's start sets up
        new BaseApp(app).onInit(app, config);
        BaseApplication.init(app);
        if (!sKitReady) {
            ILNetKit.getDefault().onInit(app, config);
            sKitReady = true;
        }
        ILNetKit.getDefault().setBaseUrl(mServer.url("/").toString());
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        mCamera = new DeviceInfo();
        mCamera.setDeviceId("alarm-cam");
        mCamera.setModel("a1TestCamera");
        mCamera.setShare(false);
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(this::answer);
    }

    @After
    public void tearDown() throws Exception {
        IoTAPIClientImpl.setRequestHandler(null);
        mServer.shutdown();
        TimeZone.setDefault(mZone);
    }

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
                noPicture.remove("eventPicUrl");
                events.add(noPicture);
                events.add(event("e1", "2024-05-01T08:00:00.000Z", 1, null));
                JSONObject data = new JSONObject();
                data.put("eventList", events);
                data.put("nextValid", false);
                return IoTAPIClientImpl.response(200, data.toJSONString(), null);
            }
            case "/vision/customer/event/batchdelete": {
                mDeleted.addAll((List<String>) request.getParams().get("eventIdList"));
                return IoTAPIClientImpl.response(200, "{\"deleteNum\":1}", null);
            }
            default:
                return IoTAPIClientImpl.response(404, null, "no such api");
        }
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void eventsBecomeTheListAndAReviewedPictureIsDeleted() {
        EventPictureInfoManager manager = new EventPictureInfoManager(mCamera);
        final boolean[] loaded = new boolean[1];
        manager.syncLocalData(EventPictureInfoManager.DATA_LOAD_REFRESH, 100, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loaded[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        settle();
        assertTrue(loaded[0]);

        List<EventPictureInfo> all = manager.getEventInfoItemList(100);
        assertEquals(2, all.size());
        // in the cloud's order, without the event that has no picture; the people detection marks
        // its event as a people event
        assertEquals("e2", all.get(0).eventId);
        assertEquals(3, all.get(0).eventType);
        assertEquals("2024-05-01 09:30:00", all.get(0).pictureTime);
        assertEquals(1, manager.getEventInfoItemList(3).size());
        assertFalse(manager.IsNextValid());

        EventPictureInfo picture = all.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlHouseKeepingPicReviewActivity.class)
                .putExtra("picture_url", picture.pictureUrl)
                .putExtra("picture_time", picture.pictureTime)
                .putExtra("picture_iotid", picture.iotId)
                .putExtra("picture_id", picture.pictureId)
                .putExtra("event_id", picture.eventId)
                .putExtra("picture_type", picture.eventType);
        ActivityController<AlHouseKeepingPicReviewActivity> controller =
                Robolectric.buildActivity(AlHouseKeepingPicReviewActivity.class, intent);
        controller.get().attach(mCamera);
        // the camera has no cloud storage plan: the review page offers one
        mServer.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"state\":0}}"));
        AlHouseKeepingPicReviewActivity review = controller.setup().get();
        settle();
        assertEquals(android.view.View.VISIBLE, review.findViewById(R.id.goto_buy).getVisibility());
        assertEquals(" 09:30:00", ((TextView) review.findViewById(R.id.title_bar_title)).getText().toString());

        review.findViewById(R.id.title_bar_more).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(List.of("e2"), mDeleted);
        assertTrue(review.isFinishing());
    }
}
