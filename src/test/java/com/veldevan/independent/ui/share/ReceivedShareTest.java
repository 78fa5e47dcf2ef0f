/*
 * Accepts an incoming share through the My tab's share manager. The faked device cloud returns one
 * notice for the account. The test opens the pager's receive tab, waits for that notice's row and
 * clicks its switch. It then checks the confirmShare request for the notice's record id and the
 * agree flag.
 */
package com.veldevan.independent.ui.share;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A received share: the My tab's share manager lists on its receive tab the shares the
 * device cloud has for the account, and one waiting for an answer is accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedShareTest {

    /**
     * Clears the faked device cloud's handler so later tests do not get these answers.
     */
    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    @Test
    public void aReceivedShareIsAccepted() throws Exception {
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        // The confirmation must carry this notice's recordId, r-1.
        JSONObject share = new JSONObject().put("recordId", "r-1").put("initiatorAlias", "bob").put("status", -1)
                .put("targetId", "iot-7").put("productName", "Camera").put("gmtModified", 1700000000000L).put("isReceiver", 1);
        // Only the notice list has data, and every other path succeeds empty.
        TheProgram.deviceCloud(request -> "/uc/getShareNoticeList".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, new JSONObject().put("data", new JSONArray().put(share)), "ok")
                : IoTAPIClientImpl.response(200, null, "ok"));
        // The tab bar and rl_share are looked up by name in the app's package rather than through
        // this module's R.
        ViewGroup tabs = main.findViewById(main.getResources().getIdentifier("main_tab_bar", "id", main.getPackageName()));
        // The last tab of the bar is the one clicked to reach the share entry.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // Runs pending main-thread work so the tab's page exists before rl_share is looked up.
        TheProgram.idle();
        main.findViewById(main.getResources().getIdentifier("rl_share", "id", main.getPackageName())).performClick();
        ShareManagerActivity shares = TheProgram.open(main, ShareManagerActivity.class);
        ViewPager pager = shares.findViewById(R.id.share_main_pager);
        // Page 1 of the pager is the receive tab.
        pager.setCurrentItem(1);
        TheProgram.idle();
        // The list is read from the view of the fragment that the pager's adapter gives back for
        // page 1.
        RecyclerView received = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 1))
                .getView().findViewById(R.id.share_recycler_vew);
        // The row appears once the notice list from the device cloud has been handled.
        TheProgram.waitUntil("the received-shares list to show bob's share", () -> received.getAdapter() != null && received.getAdapter().getItemCount() == 1);
        // Measure and layout bind the adapter's row to a child view, so getChildAt(0) has one.
        received.measure(0, 0);
        received.layout(0, 0, 1080, 1920);
        View row = received.getChildAt(0);

        row.findViewById(R.id.settings_item_switch_btn).performClick();
        // The confirmation is read only after the wait has seen it recorded.
        TheProgram.waitUntil("the device cloud to be asked to confirm the accepted share", () -> TheProgram.lastDeviceCloudRequest("/uc/confirmShare") != null);

        IoTRequest confirm = TheProgram.lastDeviceCloudRequest("/uc/confirmShare");
        assertEquals("r-1", ((List<?>) confirm.getParams().get("recordIdList")).get(0));
        // agree is sent as the string "1", not as a number.
        assertEquals("1", confirm.getParams().get("agree"));
    }
}
