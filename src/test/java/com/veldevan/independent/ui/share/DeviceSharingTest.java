package com.veldevan.independent.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.iot.protocol.listener.IMemberCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Job 17: the users a device is shared with are listed from the device cloud and one is taken
 * off; sharing to an account that already has the device is told apart. The factory is installed
 * as the program's start does it; the cloud stand-in's handler plays the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceSharingTest.App.class)
public class DeviceSharingTest {

    public static class App extends AApplication {
    }

    @Before
    public void setUp() {
        IndependentHelper.init(new TelveLiaCommFactory());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static IoTRequest lastRequest(String path) {
        List<IoTRequest> requests = IoTAPIClientImpl.getRequests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).getPath())) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void sharedUsersAreListedAndOneIsTakenOff() throws Exception {
        JSONObject bob = new JSONObject()
                .put("identityAlias", "bob").put("identityId", "u-2").put("iotId", "iot-1")
                .put("productKey", "pk-1").put("gmtModified", 1700000000000L);
        JSONObject listing = new JSONObject().put("data", new JSONArray().put(bob));
        IoTAPIClientImpl.setRequestHandler(request -> {
            if ("/uc/listBindingByDev".equals(request.getPath())) {
                return IoTAPIClientImpl.response(200, lastRequest("/uc/unbindByManager") == null
                        ? listing : new JSONObject().put("data", new JSONArray()), "ok");
            }
            return IoTAPIClientImpl.response(200, null, "ok");
        });
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("iot-1");
        ActivityController<ShareDeviceManagerActivity> controller = Robolectric.buildActivity(
                ShareDeviceManagerActivity.class, ShareDeviceManagerActivity.createIntent(
                        org.robolectric.RuntimeEnvironment.getApplication(), device)).setup();
        ShareDeviceManagerActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("iot-1", lastRequest("/uc/listBindingByDev").getParams().get("iotId"));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertNotNull(row);
        assertEquals("bob", ((TextView) row.findViewById(R.id.settings_item_title)).getText().toString());

        row.findViewById(R.id.settings_item_switch_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);

        IoTRequest unbind = lastRequest("/uc/unbindByManager");
        assertEquals("u-2", unbind.getParams().get("targetIdentityId"));
        assertEquals("iot-1", ((List<?>) unbind.getParams().get("iotIdList")).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_device_default).getVisibility());
    }

    @Test
    public void sharingIsRefusedWithTheCloudsReason() throws Exception {
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(2087, null, "already shared"));
        AtomicReference<Integer> code = new AtomicReference<>();
        IndependentHelper.getCommMemberManger().shareDevice("iot-1", "u-3", new IMemberCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                code.set(0);
            }

            @Override
            public void onFailed(int c, String msg) {
                code.set(c);
            }
        });
        waitUntil(() -> code.get() != null);

        assertEquals(IMemberCallback.ERROR_CODE_ALAR_SHAER, (int) code.get());
        IoTRequest share = lastRequest("/uc/shareDevicesAndScenes");
        assertEquals("u-3", share.getParams().get("targetIdentityId"));
        assertTrue(((List<?>) share.getParams().get("iotIdList")).contains("iot-1"));
    }
}
