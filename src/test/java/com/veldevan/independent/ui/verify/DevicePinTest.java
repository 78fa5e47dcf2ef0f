/*
 * Plays the device's PIN services inside the faked device cloud. device() records each service
 * call, keeps the PIN in devicePin and answers code 0 or 1. The test sets a PIN on the open page,
 * then closes it on the close page, first with a wrong PIN and then the right one. Last, it sets
 * the PIN again and has the device refuse the clear. type() presses the on-screen keypad key by
 * key and answered() waits for the page to finish, so the device state and the recorded calls can
 * be checked after each step.
 */
package com.veldevan.independent.ui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.imihome.TheProgram;
import com.veldevan.independent.R;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.setting.SecurityPinCodeSettingActivity;
import com.veldevan.independent.ui.setting.ToDevice;

import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * From a device's settings page the device PIN is set (entered twice), then closed: the
 * PIN is verified first, a wrong one is refused and the right one clears it. The device cloud's
 * handler plays the device, which keeps the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePinTest {

    /**
     * The PIN the played device holds. Only an accepted SetPinCode changes it.
     */
    private String devicePin = "";
    /**
     * When set, a SetPinCode with an empty new PIN is refused even if the old PIN is right.
     */
    private boolean refusesClear;
    /**
     * Params of every service call the device got, in arrival order, for the count and order
     * checks.
     */
    private final List<Map<String, Object>> calls = new ArrayList<>();

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Both services are judged against devicePin. SetPinCode needs a matching OldPinCode and then
     * replaces the PIN with PinCode. Any other identifier, such as CheckPinCode, only compares
     * PinCode. For example, with devicePin 1234, a CheckPinCode with 9999 answers code 1 and
     * leaves the PIN as it is.
     */
    private Object device(IoTRequest request) throws Exception {
        Map<String, Object> args = (Map<String, Object>) request.getParams().get("args");
        String identifier = (String) request.getParams().get("identifier");
        // Recorded before judging, so refused calls are counted too.
        calls.add(request.getParams());
        boolean accepted;
        if ("SetPinCode".equals(identifier)) {
            accepted = devicePin.equals(args.get("OldPinCode")) && !(refusesClear && "".equals(args.get("PinCode")));
            if (accepted) {
                devicePin = (String) args.get("PinCode");
            }
        } else {
            accepted = devicePin.equals(args.get("PinCode"));
        }
        JSONObject output = new JSONObject();
        // Code 0 means accepted, code 1 refused.
        output.put("code", accepted ? 0 : 1);
        return output;
    }

    private static void type(Activity page, String pin) {
        ViewGroup keys = page.findViewById(R.id.xiaomi_sm_pin_softkeyboard);
        // Each character maps to a child: '0' to 10, 'x' to 11 (delete), and any other digit d to
        // d - '1', so '4' gives 3. Back, at 9, is never pressed.
        for (char digit : pin.toCharArray()) {
            // the keys: 1 to 9, back, 0, delete
            keys.getChildAt(digit == '0' ? 10 : digit == 'x' ? 11 : digit - '1').performClick();
        }
        // Advances the main looper 200 ms, so delayed work posted after the last key can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void answered(Activity page) {
        // isFinishing turns true once the page has finished itself after the device's answer.
        TheProgram.waitUntil("the PIN page to close with the device's answer", page::isFinishing);
    }

    @Test
    public void thePinIsSetThenVerifiedAndClosed() {
        // Lamp is iot-2, so the service calls must carry that iotId.
        CommSettingActivity settings = ToDevice.settings("Lamp");
        // Only the service-invoke path reaches the played device, and every other path answers
        // empty.
        TheProgram.deviceCloud(request -> "/thing/service/invoke".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, device(request), "ok") : IoTAPIClientImpl.response(200, null, "ok"));

        settings.findViewById(R.id.comm_setting_verify).performClick();
        SecurityPinCodeSettingActivity security = TheProgram.open(settings, SecurityPinCodeSettingActivity.class);
        security.findViewById(R.id.security_open_pwd).performClick();
        OpenVerifyPinActivity open = TheProgram.open(security, OpenVerifyPinActivity.class);
        // The PIN is typed twice, once to enter it and once to confirm it.
        type(open, "1234");
        type(open, "1234");
        answered(open);

        assertEquals("1234", devicePin);
        // The open page finishes with RESULT_OK once the device has accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());

        // With a PIN set, the same entry now opens the close page.
        security.findViewById(R.id.security_open_pwd).performClick();
        CloseUpdateVerifyPinActivity close = TheProgram.open(security, CloseUpdateVerifyPinActivity.class);
        type(close, "9999");
        // The wrong PIN makes the second call, a CheckPinCode, which the device refuses.
        TheProgram.waitUntil("the device to be asked to check the wrong PIN", () -> calls.size() == 2);
        TheProgram.waitUntil("the PIN page to say the PIN is wrong", () -> ((TextView) close.findViewById(R.id.xiaomi_sm_pin_inputs_desc)).getText()
                .toString().equals(close.getString(R.string.device_more_verify_pin_error)));
        // After the refusal, the page stays open and shows the error text.
        assertFalse(close.isFinishing());
        assertEquals(close.getString(R.string.device_more_verify_pin_error),
                ((TextView) close.findViewById(R.id.xiaomi_sm_pin_inputs_desc)).getText().toString());

        // Four deletes clear any digits left from the wrong entry, then the right PIN is typed.
        type(close, "xxxx1234");
        answered(close);

        // The clear went through: the accepted SetPinCode left devicePin empty, and the page
        // finished with RESULT_OK.
        assertEquals("", devicePin);
        assertEquals(Activity.RESULT_OK, shadowOf(close).getResultCode());
        // Call 0 is the first set, call 1 the wrong check and call 3 the clear, four calls in all.
        // Only the first call's iotId is compared.
        assertEquals("iot-2", calls.get(0).get("iotId"));
        assertEquals("CheckPinCode", calls.get(1).get("identifier"));
        assertEquals("SetPinCode", calls.get(3).get("identifier"));
        assertTrue(calls.size() == 4);

        // set again; a clear that the device refuses keeps the PIN page open
        security.findViewById(R.id.security_open_pwd).performClick();
        OpenVerifyPinActivity again = TheProgram.open(security, OpenVerifyPinActivity.class);
        type(again, "1234");
        type(again, "1234");
        answered(again);
        // From here on, the device refuses an empty new PIN, so the next close must fail.
        refusesClear = true;
        security.findViewById(R.id.security_open_pwd).performClick();
        CloseUpdateVerifyPinActivity refused = TheProgram.open(security, CloseUpdateVerifyPinActivity.class);
        // The right PIN passes the check, and then the clear is refused.
        type(refused, "1234");
        String failed = refused.getString(R.string.action_fail);
        // Waits for either outcome, so a page that finishes by mistake ends the wait and fails the
        // assertions below instead of timing out.
        TheProgram.waitUntil("the PIN page to take the device's refusal",
                () -> refused.isFinishing() || failed.equals(ShadowToast.getTextOfLatestToast()));
        // The refused clear kept the PIN, and the page stayed open.
        assertEquals("1234", devicePin);
        assertFalse(refused.isFinishing());
    }
}
