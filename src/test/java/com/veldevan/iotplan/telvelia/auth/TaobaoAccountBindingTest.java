/*
 * Drives shop-account binding end to end from the main page: the last tab, the user info page, the
 * binding status page, then the authorize web page. The maker's API answers are registered by path
 * through TheProgram.answer. The device cloud is a handler that returns 200 with an empty object
 * for every request. The authorize redirect is handed straight to the web view's client. The test
 * then checks that the code in the redirect reaches both the device cloud's bind request, as
 * authCode, and the maker's bind request body. It also checks that the authorize page finishes and
 * that the success toast shows.
 */
package com.veldevan.iotplan.telvelia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.UserInfoActivity;
import com.veldevan.independent.ui.setting.ToDevice;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import okhttp3.mockwebserver.RecordedRequest;

/**
 * Account binding: from the My tab's user info the shop account is bound: the device
 * cloud says it is not bound yet, the authorize page's redirect carries a code, the device cloud
 * binds it and the maker's API binds it to the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoAccountBindingTest {

    @After
    public void tearDown() {
        IoTAPIClientImpl.setRequestHandler(null);
    }

    /**
     * Resolves an id from its resource name in the page's own package. getIdentifier gives 0 when
     * no id has that name.
     */
    private static int id(Activity page, String name) {
        return page.getResources().getIdentifier(name, "id", page.getPackageName());
    }

    @Test
    public void theShopAccountIsBound() throws Exception {
        TheProgram.answer("api/app/account/info", "{\"uid\":\"u-1\",\"nickName\":\"Ann\",\"mail\":\"user@example.com\"}");
        ImiHomeMainActivity main = TheProgram.startSignedIn();
        TheProgram.deviceCloud(request -> IoTAPIClientImpl.response(200, new JSONObject(), "ok"));
        ViewGroup tabs = main.findViewById(id(main, "main_tab_bar"));
        // The last child of the tab bar is the tab that holds the user info row.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        TheProgram.idle();
        main.findViewById(id(main, "rl_user_info")).performClick();
        UserInfoActivity userInfo = TheProgram.open(main, UserInfoActivity.class);
        // The page's texts change only after the account info answer arrives, so the test polls
        // them instead of reading them once.
        TheProgram.waitUntil("the account page to show the user Ann", () -> ToDevice.texts(userInfo.getWindow().getDecorView()).contains("Ann|"));
        userInfo.findViewById(id(userInfo, "ali_living_mj_root")).performClick();
        TaobaoBindStatusActivity status = TheProgram.open(userInfo, TaobaoBindStatusActivity.class);
        TextView bind = status.findViewById(id(status, "bind"));
        // A non-null tag on the bind view is taken as the sign that the page has learned the
        // binding state.
        TheProgram.waitUntil("the shop binding page to learn the account's binding state", () -> bind.getTag() != null);
        // With the device cloud's empty answer, the button offers authorization, that is, the
        // account is not bound yet.
        assertEquals(status.getString(com.veldevan.iot.login.R.string.imi_app_account_authorization), bind.getText().toString());

        // Registered before the tap, so the maker's bind call made after the redirect already
        // finds its answer.
        TheProgram.answer("api/app/oauth/bind", "{\"bind\":true,\"nickName\":\"shopper\"}");
        bind.performClick();
        TaobaoOauthActivity oauth = TheProgram.open(status, TaobaoOauthActivity.class);
        WebView web = oauth.findViewById(id(oauth, "auth_linerLayout_webview"));
        // the authorize page sends the browser back to the registered address with the code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.camera-vendor.example/?code=tb-9&state=1");
        TheProgram.waitUntil("the authorize page to close once it has the code", oauth::isFinishing);
        RecordedRequest bound = TheProgram.request("api/app/oauth/bind");
        TheProgram.waitUntil("the toast saying the binding succeeded", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(status.getString(com.veldevan.iot.login.R.string.binding_device_success)));

        // Both bind calls must carry the same code: as the authCode param to the device cloud, and
        // somewhere in the maker's request body.
        assertEquals("tb-9", TheProgram.lastDeviceCloudRequest("/account/taobao/bind").getParams().get("authCode"));
        String body = bound.getBody().readUtf8();
        assertTrue(body.contains("tb-9"));
        assertTrue(oauth.isFinishing());
        assertEquals(status.getString(com.veldevan.iot.login.R.string.binding_device_success), ShadowToast.getTextOfLatestToast());
    }
}
