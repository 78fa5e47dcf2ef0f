/*
 * Runs the code sign-in through the login page's first pager tab, with canned answers for
 * send_code and login_by_code registered before the main page starts. The send button has to be
 * pressed after the account is typed, because send_code carries that account as its mobileOrEmail
 * query parameter. The code typed afterwards goes with the account in the login_by_code body.
 * Token T2 from that answer ends up in ILTokenManager.
 */
package com.veldevan.netkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.token.ILTokenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The code sign-in from the start: on the login page's code tab the code is sent to the
 * account typed, and the code typed signs in; the token answered is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeSignInTest {

    @Test
    public void smsCodeIsSentAndSignsIn() throws Exception {
        // One hour ahead in epoch milliseconds, so T2 is not expired; the refresh expiry is double
        // that.
        long later = System.currentTimeMillis() + 3_600_000L;
        TheProgram.answer("send_code", TheProgram.ok("{}"));
        TheProgram.answer("login_by_code", TheProgram.ok("{\"authCode\":\"ac-2\",\"uid\":\"u-2\",\"token\":\"T2\","
                + "\"token_expires_time\":3600,\"token_expires_timestamp\":" + later + ",\"refresh_token\":\"R2\","
                + "\"refresh_token_expires_time\":7200,\"refresh_token_expires_timestamp\":" + (later * 2) + "}"));
        // Every device-cloud call gets a bare success with no data.
        TheProgram.deviceCloud(request -> IoTAPIClientImpl.response(200, null, "ok"));
        ImiHomeMainActivity main = TheProgram.start();

        NewImiLoginActivity login = TheProgram.open(main, NewImiLoginActivity.class);
        ViewPager pager = login.findViewById(R.id.login_pager);
        // Position 0 is the code tab; instantiateItem returns the fragment the adapter already
        // holds for it.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        ((IMIInputBoxWithClear) page.findViewById(R.id.login_id)).getEditText().setText("user@example.com");
        ImiSmsCodeInputBox code = page.findViewById(R.id.sms_code_input_box);
        // The send button inside the code box asks for a code for the account typed above.
        code.findViewById(R.id.send).performClick();
        RecordedRequest send = TheProgram.request("send_code");
        assertEquals("user@example.com", send.getRequestUrl().queryParameter("mobileOrEmail"));

        code.getEditText().setText("246810");
        ((Button) page.findViewById(R.id.next)).performClick();
        // The login page finishing marks the end of the login_by_code call and the token handling.
        TheProgram.waitUntil("the login page to close once the code sign-in is done", login::isFinishing);

        JSONObject body = JSON.parseObject(TheProgram.request("login_by_code").getBody().readUtf8());
        assertEquals("user@example.com", body.getString("mobileOrEmail"));
        assertEquals("246810", body.getString("code"));
        assertEquals("T2", ILTokenManager.getInstance().getToken());
        assertTrue(IndependentHelper.getImiHostApi().isLogin());
    }
}
