/*
 * Drives the whole share flow against a faked device cloud and the maker's faked account API. The
 * path runs settings page, share list, share-to-account page with its area picker, confirm page
 * and result dialog, then the share manager's member list and the removal of a member. One handler
 * answers every device cloud request by path. Its member list depends on whether an
 * unbindByManager request has been recorded, so the same handler serves the list both before and
 * after the removal. Assertions check both what the pages show and the parameters of the recorded
 * requests.
 */
package com.veldevan.independent.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.setting.ToDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * From a device's settings page the device is shared to an account (its area chosen on
 * the picker, the account found by the maker's API), then the share manager lists the users the device cloud has it shared with and one is
 * taken off.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSharingTest {

    /**
     * Clears the faked device cloud's handler so a later test does not get this test's answers.
     */
    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /** Whether from has started an activity of type (other activities started before it are passed over). */
    private static boolean started(Activity from, Class<?> type) {
        // Walks the queue of started intents. A match is only peeked, so it stays in the queue for
        // TheProgram.open to take, while each intent that is not a match is consumed. Returns
        // false once the queue is empty.
        for (Intent next = Shadows.shadowOf(from).peekNextStartedActivity(); next != null;
             next = Shadows.shadowOf(from).peekNextStartedActivity()) {
            // Intents without an explicit component never match and are consumed like the rest.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
            Shadows.shadowOf(from).getNextStartedActivity();
        }
        return false;
    }

    @Test
    public void aDeviceIsSharedAndAMemberTakenOff() throws Exception {
        CommSettingActivity settings = ToDevice.settings("Door");
        // The one member the device cloud reports for iot-1. Its identityId u-2 is what the
        // removal must send.
        JSONObject bob = new JSONObject()
                .put("identityAlias", "bob").put("identityId", "u-2").put("iotId", "iot-1")
                .put("productKey", "pk-1").put("gmtModified", 1700000000000L);
        // Requests recorded while the program started are dropped before this flow makes its own.
        IoTAPIClientImpl.clearRequests();
        TheProgram.deviceCloud(request -> {
            if ("/uc/listBindingByDev".equals(request.getPath())) {
                // The member list holds the one member until an unbindByManager request has been
                // recorded, and is empty after that.
                return IoTAPIClientImpl.response(200, new JSONObject().put("data", TheProgram.lastDeviceCloudRequest("/uc/unbindByManager") == null
                        ? new JSONArray().put(bob) : new JSONArray()), "ok");
            }
            if (IoTSmart.PATH_COUNTRY_LIST.equals(request.getPath())) {
                // A country list with the single entry CN, which the picker and
                // getBeanByAbbreviation look for.
                return IoTAPIClientImpl.response(200, "[{\"areaName\":\"China\",\"code\":\"86\",\"domainAbbreviation\":\"CN\"}]", "ok");
            }
            // Every other path, the share and unbind calls included, succeeds with no data.
            return IoTAPIClientImpl.response(200, null, "ok");
        });

        // Settings page, then share list, then the share-to-account item. Each open takes the
        // intent that the click before it started.
        settings.findViewById(R.id.comm_setting_share).performClick();
        CommShareDeviceListActivity shares = TheProgram.open(settings, CommShareDeviceListActivity.class);
        shares.findViewById(R.id.share_mi_user_item).performClick();
        CommShareDeviceActivityV2 toAccount = TheProgram.open(shares, CommShareDeviceActivityV2.class);
        // the area code: the picker that the page opens lists the device cloud's countries and
        // answers with the chosen one
        toAccount.findViewById(R.id.ll_code_select_content).performClick();
        // Asks for the country list with a null callback. The wait that follows polls until
        // getBeanByAbbreviation finds CN.
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(null);
        TheProgram.waitUntil("the device cloud's country list with China (CN)", () -> ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation("CN") != null);
        // The picker's intent is taken so a result can be sent back for it.
        Intent picker = Shadows.shadowOf(toAccount).getNextStartedActivity();
        // Answers the picker as if CN had been chosen, under the page's own result key.
        Shadows.shadowOf(toAccount).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(CommShareDeviceActivityV2.KEY_COUNTRY_RESULT, "CN"));
        ((IMIInputBoxWithClear) toAccount.findViewById(R.id.share_account)).getEditText().setText("carol@example.com");
        // The account API's set answer: the found account's device cloud id u-3, which is later
        // expected as the share's target.
        TheProgram.answer("api/app/account/target_user", "{\"aliIotUid\":\"u-3\",\"nickName\":\"Carol\"}");
        toAccount.findViewById(R.id.share_ok_btn).performClick();
        // The typed account goes into the request path URL-encoded, with the at sign as %40.
        assertTrue(TheProgram.request("api/app/account/target_user").getPath().contains("carol%40example.com"));
        // Uses started rather than a plain peek, because other activities may have started before
        // the confirm page.
        TheProgram.waitUntil("the share confirmation page to start once the account is found", () -> started(toAccount, ShareDeviceConfirmActivity.class));
        ShareDeviceConfirmActivity confirm = TheProgram.open(toAccount, ShareDeviceConfirmActivity.class);
        confirm.findViewById(R.id.share_ok_btn).performClick();
        // The result dialog is known by its text, which names the shared device followed by a
        // colon.
        TheProgram.waitUntil("the dialog with the Door share's result", () -> ShadowDialog.getLatestDialog() != null
                && ToDevice.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Door:"));

        IoTRequest share = TheProgram.lastDeviceCloudRequest("/uc/shareDevicesAndScenes");
        // The share must name the found account's id and include the device's iotId.
        assertEquals("u-3", share.getParams().get("targetIdentityId"));
        assertTrue(((List<?>) share.getParams().get("iotIdList")).contains("iot-1"));
        Dialog result = ShadowDialog.getLatestDialog();
        // After the colon, the dialog shows the success string.
        assertTrue(ToDevice.texts(result.getWindow().getDecorView()).contains("Door:" + confirm.getString(R.string.share_user_success)));

        // Back on the share list page, whose manager entry opens the device's member list.
        shares.findViewById(R.id.msg_share_manager).performClick();
        ShareDeviceManagerActivity manager = TheProgram.open(shares, ShareDeviceManagerActivity.class);
        RecyclerView list = manager.findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly the one reported member. The listing request must
        // have asked about iot-1.
        TheProgram.waitUntil("the share manager to list the device's member bob", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("iot-1", TheProgram.lastDeviceCloudRequest("/uc/listBindingByDev").getParams().get("iotId"));
        // An explicit measure and a layout in a 1080 by 1920 frame bind the adapter's rows to
        // child views, so the first row can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertNotNull(row);
        assertEquals("bob", ((TextView) row.findViewById(R.id.settings_item_title)).getText().toString());

        // The row's switch takes the member off. The wait holds until the adapter has no items
        // left.
        row.findViewById(R.id.settings_item_switch_btn).performClick();
        TheProgram.waitUntil("the share manager to drop the member taken off", () -> list.getAdapter().getItemCount() == 0);

        IoTRequest unbind = TheProgram.lastDeviceCloudRequest("/uc/unbindByManager");
        // The unbind names the member's identityId and puts the device's iotId first in its list.
        assertEquals("u-2", unbind.getParams().get("targetIdentityId"));
        assertEquals("iot-1", ((List<?>) unbind.getParams().get("iotIdList")).get(0));
        // With no members left, the page shows its default view.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.share_device_default).getVisibility());
    }
}
