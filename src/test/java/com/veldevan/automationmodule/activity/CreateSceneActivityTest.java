package com.veldevan.automationmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.tag.AllTAG;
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

import java.net.InetAddress;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Job 25: an automation is made from a device condition and a device action handed back by the
 * choosing pages, named, and saved to the device cloud with the user's home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CreateSceneActivityTest.App.class)
public class CreateSceneActivityTest {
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
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, "{\"sceneId\":\"s1\"}", "success"));
    }

    @After
    public void tearDown() throws Exception {
        IoTAPIClientImpl.setRequestHandler(null);
        server.shutdown();
    }

    private static IoTRequest awaitRequest(String path) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (IoTRequest request : IoTAPIClientImpl.getRequests()) {
                if (path.equals(request.getPath())) {
                    return request;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return null;
    }

    private static TriggerBean.ItemsBean powerCondition() {
        TriggerBean.ItemsBean.ParamsBeanX params = new TriggerBean.ItemsBean.ParamsBeanX();
        params.setIotId("dev-1");
        params.setPropertyName("PowerSwitch");
        params.setCompareType("==");
        params.setCompareValue(1);
        TriggerBean.ItemsBean item = new TriggerBean.ItemsBean();
        item.setParams(params);
        return item;
    }

    private static ActionBean lightAction() {
        ActionBean.ParamsBean params = new ActionBean.ParamsBean();
        params.setIotId("dev-2");
        params.setPropertyName("LightSwitch");
        params.setCompareType("==");
        params.setPropertyValue(1);
        ActionBean action = new ActionBean();
        action.setParams(params);
        return action;
    }

    @Test
    public void conditionAndActionHandedBackAreSavedAsANewAutomation() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"homeId\":\"home-7\"}}"));
        CreateSceneActivity activity = Robolectric.buildActivity(CreateSceneActivity.class,
                CreateSceneActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();

        Listener listener = ListenerCallBackManager.getInstance().getListener();
        assertSame(activity, listener);
        assertFalse(activity.findViewById(R.id.scene_save_btn).isEnabled());
        listener.onCommonConditionsListener(powerCondition(), AllTAG.PROPERTIES_TAG);
        listener.onSelectActionListener(lightAction());
        assertTrue(activity.findViewById(R.id.scene_save_btn).isEnabled());

        ((EditText) activity.findViewById(R.id.scene_name_edit)).setText("Night light");
        activity.findViewById(R.id.scene_save_btn).performClick();

        IoTRequest create = awaitRequest("/living/scene/create");
        assertNotNull(create);
        JSONObject params = JSON.parseObject(JSON.toJSONString(create.getParams()));
        assertEquals("Night light", params.getString("name"));
        assertEquals("home-7", params.getString("homeId"));
        assertEquals("CA", params.getString("sceneType"));
        assertEquals(AllTAG.ALL_TAG, params.getString("mode"));
        assertEquals(AllTAG.PROPERTIES, params.getJSONArray("caConditions").getJSONObject(0).getString("uri"));
        assertEquals("PowerSwitch", params.getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").getString("propertyName"));
        assertEquals("action/device/setProperty", params.getJSONArray("actions").getJSONObject(0).getString("uri"));
        assertEquals("/api/app/home/receive", server.takeRequest().getPath());
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnnamedAutomationIsNotSent() throws Exception {
        CreateSceneActivity activity = Robolectric.buildActivity(CreateSceneActivity.class,
                CreateSceneActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        Listener listener = ListenerCallBackManager.getInstance().getListener();
        listener.onCommonConditionsListener(powerCondition(), AllTAG.EVENTS_TAG);
        listener.onSelectActionListener(lightAction());
        activity.findViewById(R.id.scene_save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IoTAPIClientImpl.getRequests().isEmpty());
        assertEquals(0, server.getRequestCount());
        assertFalse(activity.isFinishing());
    }
}
