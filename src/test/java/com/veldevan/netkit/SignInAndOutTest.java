/*
 * Drives the whole password sign-in and logout through the real pages under Robolectric, with
 * canned cloud answers registered before the main page starts. Control runs from the main page to
 * the login page, on to the region page, and back through a forwarded activity result. It then
 * goes into the password tab of the login pager, whose next button sends login_by_pwd. The test
 * decrypts that request body with the private half of an RSA pair whose public half it served as
 * the tick. Token T1 then sits in the shared ILTokenManager, which later requests read and the
 * logout resets, so the steps must run in this order.
 */
package com.veldevan.netkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.server.CountrySearchCodeActivity;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;
import com.veldevan.imihome.activity.MySettingActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.token.ILTokenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * From the start: the login page that the main page opens signs in with a password (the
 * password goes out encrypted with the cloud's tick key), the token answered is kept and the
 * project's interceptors send it on the main page's later calls; logging out from the My tab's
 * settings clears it and the main page opens the login page again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInAndOutTest {

    @Test
    public void passwordSignInKeepsTokenAndLogoutClearsIt() throws Exception {
        // A fresh RSA pair each run: the public half is served as the tick, and the private half
        // is kept so the test can open the sealed part of the login body later.
        KeyPair tickKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The tick is the public key's encoded bytes in Base64 without line breaks, wrapped in a
        // JSON object as the answer for login/tick.
        TheProgram.answer("login/tick", TheProgram.ok("{\"tick\":\""
                + Base64.encodeToString(tickKey.getPublic().getEncoded(), Base64.NO_WRAP) + "\"}"));
        // One hour ahead in epoch milliseconds, so the token answered is not already expired; the
        // refresh token's expiry is this value doubled, later still.
        long later = System.currentTimeMillis() + 3_600_000L;
        // The sign-in answer carries token T1 and refresh token R1; T1 is what the later
        // assertions look for in the token manager and in request headers.
        TheProgram.answer("login_by_pwd", TheProgram.ok("{\"authCode\":\"ac-1\",\"uid\":\"u-1\",\"token\":\"T1\","
                + "\"token_expires_time\":3600,\"token_expires_timestamp\":" + later + ",\"refresh_token\":\"R1\","
                + "\"refresh_token_expires_time\":7200,\"refresh_token_expires_timestamp\":" + (later * 2) + "}"));
        // The device cloud answers the region list with a single entry with code 86 and every
        // other path with an empty success, so the region page has exactly one row to pick.
        TheProgram.deviceCloud(request -> "region/country/list".equals(request.getPath())
                ? IoTAPIClientImpl.response(200, "[{\"areaName\":\"China\",\"code\":\"86\",\"domainAbbreviation\":\"CN\",\"isoCode\":\"CHN\"}]", "")
                : IoTAPIClientImpl.response(200, null, "ok"));
        // The main page comes up with nobody signed in and opens the login page, which open then
        // takes as the next started activity.
        ImiHomeMainActivity main = TheProgram.start();
        NewImiLoginActivity login = TheProgram.open(main, NewImiLoginActivity.class);
        // the region row opens the region page; a row there and "next" choose it
        login.findViewById(R.id.login_region).performClick();
        // The region page was started for a result, so its answer has to be handed back to the
        // login page by hand further down.
        CountrySearchCodeActivity regions = TheProgram.open(login, CountrySearchCodeActivity.class);
        RecyclerView list = regions.findViewById(com.veldevan.imihome.R.id.device_search_list);
        // The list fills in from the device cloud's answer after the page opens, so the test waits
        // until the adapter has at least one item before laying it out.
        TheProgram.waitUntil("the region page to list the device cloud's regions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay views out on its own; measuring and laying out at 1080 x 1920
        // creates the child rows, so getChildAt(0) returns the only row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        android.view.View row = list.getChildAt(0);
        // The row is accepted either as the settings item itself or as a group holding it as its
        // first child.
        SettingsItemViewV2 item = row instanceof SettingsItemViewV2 ? (SettingsItemViewV2) row
                : (SettingsItemViewV2) ((android.view.ViewGroup) row).getChildAt(0);
        item.getSelectCheckBox().performClick();
        regions.findViewById(com.veldevan.imihome.R.id.next).performClick();
        // Feeds the region page's result code and intent back to the login page as the answer to
        // the activity it last started for a result; this is how the chosen code reaches the
        // region row.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // Runs pending main-looper work so the login page has applied the region before the pager
        // is touched.
        TheProgram.idle();
        ViewPager pager = login.findViewById(R.id.login_pager);
        // Index 1 is the password tab; index 0 is the code tab that SmsCodeSignInTest uses.
        pager.setCurrentItem(1);
        TheProgram.idle();
        // instantiateItem returns the fragment the adapter already holds for that position, and
        // its view holds the account, password and next controls.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        ((IMIInputBoxWithClear) page.findViewById(R.id.login_id)).getEditText().setText("user@example.com");
        ((PasswordInputBox) page.findViewById(R.id.password_input)).getEditText().setText("Secret123");
        ((Button) page.findViewById(R.id.next)).performClick();
        // Tick and login_by_pwd run off the main thread; the login page finishing marks the end of
        // the whole chain.
        TheProgram.waitUntil("the login page to close once the password sign-in is done", login::isFinishing);

        assertTrue(login.isFinishing());
        // The region row now shows +86, which proves the forwarded result was applied.
        assertTrue(((android.widget.TextView) login.findViewById(R.id.login_region)).getText().toString().contains("+86"));
        RecordedRequest pwd = TheProgram.request("login_by_pwd");
        // The sign-in call goes out with no token header, since no token exists yet.
        assertNull(pwd.getHeader("X-TELVELIA-TOKEN"));
        JSONObject body = JSON.parseObject(pwd.getBody().readUtf8());
        // Only the country code travels in clear; the account and password are sealed inside the d
        // field.
        assertEquals("86", body.getString("countryCode"));
        // The decrypt only succeeds if d was sealed with the same PKCS#1 v1.5 padding over a
        // single RSA block.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, tickKey.getPrivate());
        // d is Base64 of the RSA ciphertext; decrypted, it is UTF-8 JSON holding the account and
        // password.
        JSONObject sealed = JSON.parseObject(new String(rsa.doFinal(Base64.decode(body.getString("d"), Base64.DEFAULT)), StandardCharsets.UTF_8));
        assertEquals("user@example.com", sealed.getString("account"));
        assertEquals("Secret123", sealed.getString("password"));
        assertEquals("T1", ILTokenManager.getInstance().getToken());

        // the main page's next call carries the token
        assertEquals("T1", TheProgram.request("room/total").getHeader("X-TELVELIA-TOKEN"));
        // The host API reports the account as signed in as well.
        assertTrue(IndependentHelper.getImiHostApi().isLogin());

        // My tab, settings, logout, confirmed
        android.view.ViewGroup tabs = main.findViewById(com.veldevan.imihome.R.id.main_tab_bar);
        // The My tab is the last child of the tab bar.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        main.findViewById(com.veldevan.imihome.R.id.rlSetting).performClick();
        MySettingActivity settings = TheProgram.open(main, MySettingActivity.class);
        settings.findViewById(com.veldevan.imihome.R.id.btn_logout).performClick();
        // The logout button pops a confirm dialog, and its open button confirms the logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.xiaomi.common.R.id.alarm_dialog_open).performClick();
        TheProgram.waitUntil("the settings page to close once the logout is done", settings::isFinishing);

        assertTrue(settings.isFinishing());
        // After logout the token manager holds an empty token, not null.
        assertEquals("", ILTokenManager.getInstance().getToken());
        assertFalse(IndependentHelper.getImiHostApi().isLogin());
        // Closing settings leads back to a main page, which opens the login page again as at the
        // start.
        ImiHomeMainActivity home = TheProgram.open(settings, ImiHomeMainActivity.class);
        TheProgram.open(home, NewImiLoginActivity.class);
    }
}
