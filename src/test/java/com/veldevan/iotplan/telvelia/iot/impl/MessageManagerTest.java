/*
 * Runs the message manager that IndependentHelper hands out once it is given a
 * TelveLiaCommFactory, answers its IoTAPIClientImpl requests with a handler, and checks both what
 * reaches the callback and the parameters of the last recorded request. The recorded requests are
 * cleared before each test and the handler is reset after it, so lastRequest only sees the current
 * test's calls.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import static org.junit.Assert.assertEquals;
import static com.veldevan.iotplan.telvelia.iot.impl.DeviceThingTest.into;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.MessageDetailsActivity;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Rules of the message manager that the factory hands out (the messages tab itself runs from the start in
 * the home page's messages test): a device's message names the device by its nickname when it has
 * one, else by its product; the system list asks for the first hundred announcements; a refused
 * query reaches the caller as a failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageManagerTest.App.class)
public class MessageManagerTest {

    public static class App extends AApplication {
    }

    @Before
    public void setUp() {
        // The factory is set before each test, so getCommMessageManger returns the message manager
        // built by TelveLiaCommFactory.
        IndependentHelper.init(new TelveLiaCommFactory());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Returns the most recent recorded request; with none recorded, get(-1) throws.
     */
    private static IoTRequest lastRequest() {
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void aMessagesDeviceIsNamedByItsNicknameOrElseItsProduct() throws Exception {
        // named has the nickname Door, while unnamed has an empty nickName, so the device name
        // falls back to the product name Camera.
        JSONObject named = new JSONObject().put("id", 7).put("title", "Motion").put("body", "Someone passed")
                .put("gmtCreate", 1700000000000L).put("isRead", 0)
                .put("extData", new JSONObject().put("iotId", "iot-1").put("productKey", "pk-1")
                        .put("productName", "Camera").put("nickName", "Door").put("icon", "http://icon"));
        JSONObject unnamed = new JSONObject().put("id", 8).put("title", "Sound").put("body", "Noise")
                .put("gmtCreate", 1700000001000L).put("isRead", 1)
                .put("extData", new JSONObject().put("iotId", "iot-1").put("productKey", "pk-1")
                        .put("productName", "Camera").put("nickName", ""));
        // Only the push-message path returns both messages in data; any other path answers 200
        // with result true.
        IoTAPIClientImpl.setRequestHandler(request -> "/message/center/query/push/message".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, new JSONObject().put("data", new JSONArray().put(named).put(unnamed)), "ok")
                : IoTAPIClientImpl.response(200, new JSONObject().put("result", true), "ok"));

        AtomicReference<Object> result = new AtomicReference<>();
        // The 10 passed here reaches the query as maxResults.
        IndependentHelper.getCommMessageManger().getDeviceMessageList("iot-1", 0, 10, into(result));
        TheProgram.waitUntil("the device's message list from the device cloud", () -> result.get() != null);

        List<MessageSystemResult> messages = (List<MessageSystemResult>) result.get();
        assertEquals(2, messages.size());
        // The numeric id 7 arrives as the string "7", the body becomes the message, and gmtCreate
        // becomes the send timestamp.
        assertEquals("7", messages.get(0).getId());
        assertEquals("Someone passed", messages.get(0).getMessage());
        assertEquals(1700000000000L, messages.get(0).getSendTimestamp());
        assertEquals("Door", messages.get(0).getExtData().getDeviceName());
        // The message's productKey is exposed as the device model.
        assertEquals("pk-1", messages.get(0).getExtData().getModel());
        // The empty nickname makes the second message fall back to productName.
        assertEquals("Camera", messages.get(1).getExtData().getDeviceName());
        Map<String, Object> query = lastRequest().getParams();
        assertEquals("device", query.get("messageType"));
        assertEquals("iot-1", query.get("iotId"));
        assertEquals(10, query.get("maxResults"));
    }

    @Test
    public void theSystemListAsksForTheFirstHundredAnnouncements() throws Exception {
        // The answer holds an empty data array, and the wait still needs a non-null result, so an
        // empty result must reach the callback.
        JSONObject none = new JSONObject().put("data", new JSONArray());
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, none, "ok"));
        AtomicReference<Object> result = new AtomicReference<>();
        IndependentHelper.getCommMessageManger().getMessageSystemList(MessageDetailsActivity.TYPE_SYSTEM, into(result));
        TheProgram.waitUntil("the system message list from the device cloud", () -> result.get() != null);
        Map<String, Object> query = lastRequest().getParams();
        assertEquals("announcement", query.get("messageType"));
        // The system list starts from token 0 and asks for at most 100 announcements.
        assertEquals(0, query.get("nextToken"));
        assertEquals(100, query.get("maxResults"));
    }

    @Test
    public void aRefusedQueryIsAFailure() throws Exception {
        // Every request answers 401 with an empty body.
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(401, new JSONObject(), "expired"));
        AtomicReference<Object> result = new AtomicReference<>();
        IndependentHelper.getCommMessageManger().getMessageSystemList(0, into(result));
        TheProgram.waitUntil("the answer to the refused message query", () -> result.get() != null);
        // The refusal reaches the callback as -1, not as a list.
        assertEquals(-1, result.get());
    }
}
