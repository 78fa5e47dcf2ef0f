/*
 * Drives CloudPushServiceHelper through off, on and off again, reads the reported status after
 * each switch, and collects every callback answer.
 */
package com.alibaba.sdk.android.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.push.CommonCallback;
import com.taobao.agoo.TaobaoRegister;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The push channel switch that push rests on: turning it on binds the agoo channel and then the
 * account channel; turning it off undoes both, and is a plain success when it is already off.
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    /**
     * One entry per switch call, in the form "ok <response>" or "failed <code>".
     */
    private final List<String> answers = new ArrayList<>();

    private final CommonCallback callback = new CommonCallback() {
        public void onSuccess(String response) { answers.add("ok " + response); }
        public void onFailed(String code, String message) { answers.add("failed " + code); }
    };

    /**
     * Returns null unless checkPushChannelStatus calls back before it returns, so the assertions
     * depend on it answering synchronously.
     */
    private String status(CloudPushServiceHelper helper) {
        String[] status = new String[1];
        helper.checkPushChannelStatus(new CommonCallback() {
            public void onSuccess(String response) { status[0] = response; }
            public void onFailed(String code, String message) { status[0] = "failed"; }
        });
        return status[0];
    }

    @Test
    public void channelTurnsOnAndOff() {
        CloudPushServiceHelper helper = new CloudPushServiceHelper(RuntimeEnvironment.getApplication());

        // The channel is already off here, yet this first switch must still report success.
        helper.turnOffPushChannel(callback);
        assertEquals("off", status(helper));

        helper.turnOnPushChannel(callback);
        assertEquals("on", status(helper));
        assertTrue(TaobaoRegister.isBound());

        helper.turnOffPushChannel(callback);
        assertEquals("off", status(helper));
        assertFalse(TaobaoRegister.isBound());

        // Three switch calls give three answers; the first, "ok off", is the success reported
        // while the channel was already off.
        assertEquals(3, answers.size());
        assertEquals("ok off", answers.get(0));
    }
}
