/*
 * Walks through email registration from the login page against a loopback cloud with canned
 * answers. The register form sends a code, the code page checks it, and each page's result is
 * handed back to the page that opened it. That finishes the form and then the login page. The test
 * then checks the requests the app made: the code, the email, and the password, which is
 * RSA-encrypted with the public key served by login/tick and decrypted here with the private key.
 * Finally it checks that the returned token is stored and the host reports a login.
 */
package com.veldevan.netkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.fentaria.view.base.SmsCodeWidget;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;
import com.veldevan.iot.aep.oa.page.register.RegistAuthActivity;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.sdk.IMIHomeSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The registration from the start: the login page's register link, the account and its
 * password, the code sent to the account and checked, the account registered and signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void codeIsSentCheckedAndTheAccountRegisteredAndSignedIn() throws Exception {
        // An hour ahead, so the token expiry timestamps in the reply lie in the future.
        long later = System.currentTimeMillis() + 3_600_000L;
        TheProgram.answer("send/email", TheProgram.ok("{}"));
        TheProgram.answer("is/go/next/email/page", TheProgram.ok("{}"));
        // A fresh RSA pair: its public key is served as the tick, and the private key later
        // decrypts what the app sent.
        KeyPair tickKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        TheProgram.answer("login/tick", TheProgram.ok("{\"tick\":\""
                + Base64.encodeToString(tickKey.getPublic().getEncoded(), Base64.NO_WRAP) + "\"}"));
        // Register reply carrying the token, refresh token and their expiry times.
        TheProgram.answer("register/email", TheProgram.ok("{\"authCode\":\"ac-3\",\"uid\":\"u-3\",\"token\":\"T3\","
                + "\"token_expires_time\":3600,\"token_expires_timestamp\":" + later + ",\"refresh_token\":\"R3\","
                + "\"refresh_token_expires_time\":7200,\"refresh_token_expires_timestamp\":" + (later * 2) + "}"));
        // Every device cloud request gets a 200 with body "ok".
        TheProgram.deviceCloud(request -> IoTAPIClientImpl.response(200, null, "ok"));
        // the register page's host lookup, single-region, applies the default server index: the
        // custom server setting that the base URL reads first points at the loopback cloud
        SharePreUtil.putString(RuntimeEnvironment.getApplication(), IMIHomeSDK.SP_KEY_CUSTOM_SERVICE, TheProgram.cloud().url("/").toString());
        // The custom server value is stored before the program starts, so the first pages already
        // use the loopback cloud.
        ImiHomeMainActivity main = TheProgram.start();

        NewImiLoginActivity login = TheProgram.open(main, NewImiLoginActivity.class);
        login.findViewById(R.id.login_register).performClick();
        NewRegistActivity form = TheProgram.open(login, NewRegistActivity.class);
        ((EditText) form.findViewById(R.id.account_input)).setText("new@example.com");
        ((EditText) form.findViewById(R.id.password_edit)).setText("Secret123");
        ((EditText) form.findViewById(R.id.password_again_edit)).setText("Secret123");
        ((CheckBox) form.findViewById(R.id.agree_check)).setChecked(true);
        // Both password fields match and the agreement box is checked, so Next moves on to the
        // code page.
        form.findViewById(R.id.next).performClick();
        RegistAuthActivity auth = TheProgram.open(form, RegistAuthActivity.class);
        // The code request carries the account as the email query parameter.
        RecordedRequest send = TheProgram.request("send/email");
        assertEquals("new@example.com", send.getRequestUrl().queryParameter("email"));

        ((SmsCodeWidget) auth.findViewById(R.id.sms_code_widget)).getEditText().setText("135790");
        // Submits the six-digit code, which the app sends in the JSON body of
        // is/go/next/email/page.
        auth.findViewById(R.id.next).performClick();
        TheProgram.waitUntil("the code page to close once the code is checked", auth::isFinishing);
        assertEquals("135790", JSON.parseObject(TheProgram.request("is/go/next/email/page").getBody().readUtf8()).getString("code"));
        // the pages hand their results back as Android does to the page that started them
        shadowOf(form).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // The register page closes only after register/email has been answered.
        TheProgram.waitUntil("the register page to close once the account is registered", form::isFinishing);
        shadowOf(login).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The login page closes as soon as it receives the register page's result.
        assertTrue(login.isFinishing());

        // Register body: email, code, and d, which holds the password JSON RSA-encrypted with the
        // tick key and Base64-encoded.
        JSONObject body = JSON.parseObject(TheProgram.request("register/email").getBody().readUtf8());
        assertEquals("new@example.com", body.getString("email"));
        assertEquals("135790", body.getString("code"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, tickKey.getPrivate());
        assertEquals("Secret123", JSON.parseObject(new String(rsa.doFinal(Base64.decode(body.getString("d"), Base64.DEFAULT)),
                StandardCharsets.UTF_8)).getString("password"));
        // The token from the register reply is stored, and the host reports a logged-in user.
        assertEquals("T3", ILTokenManager.getInstance().getToken());
        assertTrue(IndependentHelper.getImiHostApi().isLogin());
    }
}
