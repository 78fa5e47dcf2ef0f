package com.veldevan.imifeedbackmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.application.BaseApp;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.imifeedbackmodule.adapter.FeedbackRecordListAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.veldevan.netkit.ILNetKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 28, the feedback history: the page list from the server is shown row by row (unread ones
 * with a red dot), and the rows ticked in manage mode are deleted by id and flag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeedbackHistoryTest.App.class)
public class FeedbackHistoryTest {
    /** The net kit's platform setup wants the app's application type. */
    public static class App extends AApplication {
    }

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        // The maker's HTTP API is reached through the net kit's base URL, here the loopback server.
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()));
        new BaseApp(app).onInit(app, config);
        ILNetKit.getDefault().onInit(app, config);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 100 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return ref.get();
    }

    private static <T> ILCallback<T> into(AtomicReference<Object> ref) {
        return new ILCallback<T>() {
            @Override
            public void onSuccess(T result) {
                ref.set(result == null ? "null" : result);
            }

            @Override
            public void onFailed(ILException e) {
                ref.set(e);
            }
        };
    }

    @Test
    public void historyIsListedAndTickedEntriesAreDeleted() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"total\":2,\"list\":["
                + "{\"feedBackId\":7,\"flag\":1,\"position\":\"Account\",\"detail\":\"cannot sign in\",\"isRead\":0,\"isSolved\":0,\"updateAt\":1700000000000},"
                + "{\"feedBackId\":9,\"flag\":2,\"position\":\"Camera\",\"detail\":\"no picture\",\"isRead\":1,\"isSolved\":1,\"updateAt\":1700000000000}]}}"));
        AtomicReference<Object> page = new AtomicReference<>();
        FeedbackManager.getInstance().getFeedbackList(into(page));
        Object result = await(page);
        assertTrue(String.valueOf(result), result instanceof FeedbackResultData);
        RecordedRequest listRequest = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/app_feedback/page/list", listRequest.getPath());
        assertEquals(1000, JSON.parseObject(listRequest.getBody().readUtf8()).getIntValue("pageSize"));

        List<FeedbackBean> records = new ArrayList<>(((FeedbackResultData) result).getList());
        FeedbackRecordListAdapter adapter = new FeedbackRecordListAdapter(app, records);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        FrameLayout parent = new FrameLayout(app);
        BaseRecyclerHolder first = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals("cannot sign in", ((TextView) first.getView(R.id.tv_content)).getText().toString());
        assertEquals("Account", ((TextView) first.getView(R.id.tv_title_left)).getText().toString());
        assertEquals(View.VISIBLE, ((ImageView) first.getView(R.id.iv_status)).getVisibility());

        // Outside manage mode nothing counts as selected; in it, the ticked row is.
        records.get(1).setSelect(true);
        assertTrue(adapter.getSelectItem().isEmpty());
        adapter.setIsManage(true);
        List<FeedbackBean> selected = adapter.getSelectItem();
        assertEquals(1, selected.size());

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":true}"));
        AtomicReference<Object> deleted = new AtomicReference<>();
        FeedbackManager.getInstance().delFeedBack(selected, into(deleted));
        assertNotNull(await(deleted));
        RecordedRequest deleteRequest = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/app_feedback/delFeedBack", deleteRequest.getPath());
        JSONArray body = JSON.parseArray(deleteRequest.getBody().readUtf8());
        assertEquals(1, body.size());
        assertEquals(9, body.getJSONObject(0).getIntValue("feedBackId"));
        assertEquals(2, body.getJSONObject(0).getIntValue("flag"));
    }

    @Test
    public void aServerErrorReachesTheCallerAsAFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":401,\"message\":\"token expired\"}"));
        AtomicReference<Object> page = new AtomicReference<>();
        FeedbackManager.getInstance().getFeedbackList(into(page));
        Object result = await(page);
        assertTrue(String.valueOf(result), result instanceof ILException);
    }
}
