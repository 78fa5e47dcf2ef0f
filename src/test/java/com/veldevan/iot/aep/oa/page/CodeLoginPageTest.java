/*
 * Checks the code login that startSignedIn goes through. The request to the maker's server must
 * carry the account and the code, the device cloud must get the auth-code login with auth code
 * ac-1, and the login component must end up signed in.
 */
package com.veldevan.iot.aep.oa.page;

import static org.junit.Assert.assertTrue;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The login page: the main page of a first start with no account opens the login page, whose
 * code tab signs in with the account and the code sent to it; the maker's server answers the code
 * login with an auth code and the login component signs in to the device cloud with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginPageTest {

    @After
    public void tearDown() {
        // Clears the faked device cloud's handler so later tests do not get these answers.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    @Test
    public void theCodeTabSignsInThroughTheServerAndTheCloud() {
        // startSignedIn performs the login, and the test only checks what it left recorded.
        TheProgram.startSignedIn();

        // The server request whose path contains login_by_code. Its body is JSON.
        RecordedRequest login = TheProgram.request("login_by_code");
        String body = login.getBody().readUtf8();
        assertTrue(body.contains("\"code\":\"123456\""));
        assertTrue(body.contains("user@example.com"));
        // Among the recorded device cloud requests, one must be the auth-code login carrying ac-1.
        assertTrue(IoTAPIClientImpl.getRequests().stream().anyMatch(r -> LoginBusiness.PATH_AUTH_CODE_LOGIN.equals(r.getPath())
                && "ac-1".equals(r.getParams().get("authCode"))));
        assertTrue(LoginBusiness.isLogin());
    }
}
