/*
 * Replaces the device cloud's client with a request handler, then drives the messages tab through
 * a refresh and an open. The handler answers by path and, for push messages, by whether the params
 * mention announcement. The red points are found by walking views: the plain View child of the
 * settings row, the right-hand drawable of the tab, and the home tab's red dot. The client records
 * requests; they are cleared after sign-in and later searched for the read-state change.
 */
package com.veldevan.imihome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.R;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MessageDetailsActivity;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The messages tab asks the device cloud for system, share and alarm messages; an unread
 * system message puts red points on its row, the tab and the home tab's message button, and opening
 * it marks the announcements read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @After
    public void tearDown() {
        // The handler is static, so it is cleared after each test to keep its answers from
        // reaching the next one.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    @Test
    public void unreadSystemMessageShowsRedPointsUntilOpened() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(
                "[{\"iotId\":\"cam-1\",\"productKey\":\"pk-c\",\"nickName\":\"Gate\",\"status\":1,\"owned\":1}]");
        // Drops the sign-in's requests so modify only sees the ones made after this point.
        IoTAPIClientImpl.clearRequests();
        IoTAPIClientImpl.setRequestHandler(request -> {
            // The params are serialised to JSON so their type can be found by text; String.valueOf
            // turns a null result into the text null instead of failing.
            String type = String.valueOf(JSON.toJSONString(request.getParams()));
            // Checked before the plain path test, since both branches share the path: an
            // announcement query gets one unread message (isRead 0), and every other push query
            // gets one read alarm for cam-1.
            if ("/message/center/query/push/message".equals(request.getPath()) && type.contains("announcement")) {
                return IoTAPIClientImpl.response(200, new JSONObject("{\"data\":[{\"id\":1,\"title\":\"Notice\",\"body\":\"New version\",\"gmtCreate\":1700000000000,\"isRead\":0}]}"), "success");
            }
            if ("/message/center/query/push/message".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, new JSONObject("{\"data\":[{\"id\":2,\"title\":\"Motion\",\"body\":\"Someone passed\",\"gmtCreate\":1700000000000,\"isRead\":1,"
                        + "\"extData\":{\"iotId\":\"cam-1\",\"productKey\":\"pk-c\",\"nickName\":\"Gate\"}}]}"), "success");
            }
            if ("/uc/getShareNoticeList".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, new JSONObject("{\"data\":[]}"), "success");
            }
            // Any other call gets a plain ok.
            return IoTAPIClientImpl.response(200, "ok", "success");
        });

        MainTabs.tap(main, R.string.main_bottom_bar_msg);
        // a pull on the list asks again
        CustomPullDownRefreshListView list = main.findViewById(R.id.list_view_device_msg);
        // postRefresh then doRefresh runs the pull by hand, which asks the cloud again with the
        // handler in place.
        list.postRefresh();
        list.doRefresh();
        SettingsItemView system = main.findViewById(R.id.msg_system_item);
        TheProgram.waitUntil("the system messages' red point", () -> redDot(system).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, redDot(system).getVisibility());
        TextView tab = tab(main, R.string.main_bottom_bar_msg);
        // Index 2 of the compound drawables is the right-hand one, where the tab's red point sits.
        assertNotNull("the messages tab shows a red point", tab.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, main.findViewById(com.veldevan.imihomemodule.R.id.red_dot_iv).getVisibility());

        system.performClick();
        TheProgram.open(main, MessageDetailsActivity.class);
        TheProgram.waitUntil("the read state sent to the cloud", () -> modify() != null);
        assertTrue(JSON.toJSONString(modify().getParams()).contains("announcement"));
    }

    /**
     * Returns the first recorded read-state change, or null while none has been sent.
     */
    private static IoTRequest modify() {
        for (IoTRequest request : IoTAPIClientImpl.getRequests()) {
            if ("/message/center/record/modify".equals(request.getPath())) {
                return request;
            }
        }
        return null;
    }

    /**
     * The red dot is the row's child whose class is exactly View, so subclasses such as TextView
     * never match; the test fails when the row has no such child.
     */
    private static View redDot(SettingsItemView item) {
        ViewGroup row = (ViewGroup) item.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getClass() == View.class) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no red dot");
    }

    /**
     * Every child of the tab bar is taken as a TextView; contentEquals compares the title with the
     * tab's text whatever CharSequence holds it.
     */
    private static TextView tab(ImiHomeMainActivity main, int title) {
        ViewGroup bar = main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(title).contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                return (TextView) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no tab");
    }
}
