package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.commonapp.base.constants.FeedbackConstant;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.netkit.ILNetKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 28, writing a feedback: a picture picked from the phone is put to the upload address the
 * server gives, then the feedback is submitted with its text, contact and the picture's server
 * path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedbackEditActivityTest.App.class)
public class FeedbackEditActivityTest {
    /** The net kit's platform setup wants the app's application type. */
    public static class App extends AApplication {
    }

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()));
        new BaseApp(app).onInit(app, config);
        ILNetKit.getDefault().onInit(app, config);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest next() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            RecordedRequest request = server.takeRequest(30, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    @Test
    public void pictureIsUploadedThenTheFeedbackIsSubmittedWithItsPath() throws Exception {
        Intent intent = FeedbackEditActivity.createIntent(RuntimeEnvironment.getApplication())
                .putExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_TYPE, FeedbackConstant.FEEDBACK_TYPE_APP)
                .putExtra(FeedbackConstant.INTENT_KEY_FEEDBACK_LOCATION, FeedbackConstant.FEEDBACK_TYPE_APP_ZH);
        FeedbackEditActivity activity = Robolectric.buildActivity(FeedbackEditActivity.class, intent).setup().get();

        // The "add picture" slot asks the phone for an image; the picked one comes back as a uri.
        RecyclerView media = activity.findViewById(R.id.feedback_media_list);
        media.measure(0, 0);
        media.layout(0, 0, 1000, 1000);
        media.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ((EditText) activity.findViewById(R.id.feedback_detail_edit)).setText("cannot sign in");
        ((EditText) activity.findViewById(R.id.feedback_email_edit)).setText("me@example.com");
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":[{\"uploadUri\":\""
                + server.url("/upload/1") + "\",\"uploadPath\":\"fb/1.jpg\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"feedBackId\":5}}"));
        activity.findViewById(R.id.feedback_submit_btn).performClick();

        RecordedRequest urls = next();
        assertNotNull(urls);
        assertEquals("/api/app_feedback/getBatchUploadUrl", urls.getPath());
        RecordedRequest put = next();
        assertEquals("PUT", put.getMethod());
        assertEquals("/upload/1", put.getPath());
        assertEquals(3, put.getBodySize());
        RecordedRequest submit = next();
        assertEquals("/api/app_feedback/submit", submit.getPath());
        JSONObject body = JSON.parseObject(submit.getBody().readUtf8());
        assertEquals("cannot sign in", body.getString("detail"));
        assertEquals("me@example.com", body.getString("email"));
        assertEquals("ZH", body.getString("position"));
        assertEquals(2, body.getIntValue("type"));
        assertEquals("fb/1.jpg", JSON.parseObject(body.getString("media")).getJSONArray("images").getString(0));
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }
}
