/*
 * Registers WXAuthComponent on LoginPlatform with a real started activity, looks it up by the name
 * "wechat" and logs in, recording each callback. With no WeChat app installed the component must
 * report loading and then error -2, and both must arrive before login returns.
 */
package com.veldevan.wx.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.LoginPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The WeChat sign-in runs to the WeChat SDK's answer: the WeChat app is not installed here,
 * so the component reports loading and then that error.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

    @Test
    public void weChatSignInAnswersNotInstalled() {
        List<String> events = new ArrayList<>();
        // Robolectric's setup() runs the activity through create, start and resume, so the
        // component gets a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // registered as the user page does, then looked up by its name
        LoginPlatform.getInstance().setup(activity, new WXAuthComponent());
        LoginPlatform.getInstance().getLoginComponent("wechat").login(activity, new ComponentListener<String>() {
            public void onSuccess(String code) { events.add("success " + code); }
            public void onError(String message, int code) { events.add("error " + code); }
            public void onLoading() { events.add("loading"); }
            public void onCancel() { events.add("cancel"); }
        });

        // No success and no cancel: exactly loading, then error -2, before login returns.
        assertEquals(Arrays.asList("loading", "error -2"), events);
    }
}
