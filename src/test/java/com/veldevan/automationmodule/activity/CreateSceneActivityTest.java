/*
 * Follows the making of an automation from the main activity's scenes tab. CreateSceneActivity
 * registers itself as the ListenerCallBackManager listener, and the test calls that listener the
 * way the condition and action choosing pages would. It then checks when the save button is
 * enabled, the rows of the condition list, that an unnamed automation sends nothing, and the
 * fields of the /living/scene/create request. The home id comes from the HTTP answer given before
 * the program starts.
 */
package com.veldevan.automationmodule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.tag.AllTAG;
import com.veldevan.imihome.MainTabs;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * An automation is made from a device condition and a device action handed back by the
 * choosing pages, named, and saved to the device cloud with the user's home.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSceneActivityTest {

    @After
    public void tearDown() {
        // Clears the device-cloud handler so later tests don't get this test's answers.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    private static IoTRequest awaitRequest(String path) {
        // A one-element array lets the lambda pass the matching request back out.
        IoTRequest[] found = new IoTRequest[1];
        TheProgram.waitUntil("the device cloud to be asked for " + path, () -> {
            // Returns the earliest recorded request with that path; between scans the looper clock
            // moves 50 ms so queued work can send it.
            for (IoTRequest request : IoTAPIClientImpl.getRequests()) {
                if (path.equals(request.getPath())) {
                    found[0] = request;
                    return true;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return false;
        });
        return found[0];
    }

    /**
     * Condition: device dev-1's PowerSwitch property equals 1.
     */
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

    /**
     * Action: set device dev-2's LightSwitch to 1.
     */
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
        // Answered before the start, so the signed-in start reads home-7 as the user's home.
        TheProgram.answer("api/app/home/receive", "{\"homeId\":\"home-7\"}");
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        // Cleared after the start, so the emptiness check below sees only what the automation page
        // sends.
        IoTAPIClientImpl.clearRequests();
        // Every device-cloud call succeeds with the scene id s1.
        TheProgram.deviceCloud(request -> IoTAPIClientImpl.response(200, "{\"sceneId\":\"s1\"}", "success"));

        // the scenes tab's add button opens the page that makes a new automation
        MainTabs.tap(main, com.veldevan.imihome.R.string.main_bottom_bar_scene);
        main.findViewById(R.id.to_add_automation).performClick();
        CreateSceneActivity activity = TheProgram.open(main, CreateSceneActivity.class);

        Listener listener = ListenerCallBackManager.getInstance().getListener();
        // The page itself is the registered listener, so calling it stands in for what the
        // choosing pages hand back.
        assertSame(activity, listener);
        assertFalse(activity.findViewById(R.id.scene_save_btn).isEnabled());
        listener.onCommonConditionsListener(powerCondition(), AllTAG.PROPERTIES_TAG);
        listener.onSelectActionListener(lightAction());
        // Save becomes enabled once one condition and one action have arrived.
        assertTrue(activity.findViewById(R.id.scene_save_btn).isEnabled());
        // a second condition shows below the first on a phone's screen
        listener.onCommonConditionsListener(powerCondition(), AllTAG.PROPERTIES_TAG);
        View page = activity.getWindow().getDecorView();
        // The RecyclerView has no child rows until it is measured and laid out, here at 1080 by
        // 1920.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.scene_condition_list)).getChildCount());

        // without a name nothing is sent
        activity.findViewById(R.id.scene_save_btn).performClick();
        // Draining the looper runs any send the click posted, so an empty request record means
        // nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IoTAPIClientImpl.getRequests().isEmpty());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.scene_name_edit)).setText("Night light");
        activity.findViewById(R.id.scene_save_btn).performClick();

        IoTRequest create = awaitRequest("/living/scene/create");
        JSONObject params = JSON.parseObject(JSON.toJSONString(create.getParams()));
        assertEquals("Night light", params.getString("name"));
        assertEquals("home-7", params.getString("homeId"));
        // sceneType CA, mode ALL_TAG, the condition's uri PROPERTIES from its tag, and the action
        // sent as a setProperty call.
        assertEquals("CA", params.getString("sceneType"));
        assertEquals(AllTAG.ALL_TAG, params.getString("mode"));
        assertEquals(AllTAG.PROPERTIES, params.getJSONArray("caConditions").getJSONObject(0).getString("uri"));
        assertEquals("PowerSwitch", params.getJSONArray("caConditions").getJSONObject(0).getJSONObject("params").getString("propertyName"));
        assertEquals("action/device/setProperty", params.getJSONArray("actions").getJSONObject(0).getString("uri"));
        // The page closes only after the create call's answer arrives, so the looper moves 50 ms a
        // round until the page is finishing.
        TheProgram.waitUntil("the automation page to close once the automation is saved", () -> {
            if (!activity.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            return activity.isFinishing();
        });
        assertTrue(activity.isFinishing());
    }
}
