/*
 * Checks the net kit's token handling against a MockWebServer that stands in for the cloud API.
 * Each test gets a fresh server on loopback, and setUp points the kit's base url at it, while the
 * kit itself is set up only once, guarded by a static flag. Tests queue the server's answers in
 * the order the kit will ask for them, drive the kit through call or the token manager, then read
 * back the recorded requests. tearDown wipes the saved token, the device-cloud session and its
 * request handler, so no test inherits another's sign-in.
 */
package com.veldevan.netkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihome.TheProgram;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.model.ILAuthInfo;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.netkit.token.TokenUtils;
import com.veldevan.netkit.token.message.ITokenListener;
import com.veldevan.netkit.token.message.TokenManageError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Rules under the sign-in (SignInAndOutTest runs it from the start): the project's interceptors
 * renew a token the cloud rejects once and repeat the call; a renewal answer without a token fails
 * and keeps the saved one; an error answer or no network fails the call. The maker's API is a
 * MockWebServer on loopback, reached through the kit's base url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SignInTokenTest.App.class)
public class SignInTokenTest {

    public static class App extends AApplication {
    }

    /**
     * Static so it survives across tests; JUnit builds a new instance for each test, so an
     * instance field would be false every time.
     */
    private static boolean kitReady;

    private MockWebServer server;
    /**
     * One hour (3,600,000 ms) past the moment the instance is built, so tokens made by token() are
     * not expired while a test runs.
     */
    private final long later = System.currentTimeMillis() + 3_600_000L;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()).language("zh-CN"));
        new BaseApp(app).onInit(app, config);
        if (!kitReady) {
            // the kit and its interceptors are set up once per process, as at the program's start
            ILNetKit.getDefault().onInit(app, config);
            kitReady = true;
        }
        // Needed on every test because onInit runs only once and saw only the first test's url,
        // while each new server is started on port 0 and gets a newly chosen port.
        ILNetKit.getDefault().setBaseUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        ILTokenManager.getInstance().clear();
        LoginBusiness.logout(null);
        IoTAPIClientImpl.setRequestHandler(null);
        server.shutdown();
    }

    /**
     * Builds the renewal result the kit parses: token("T1", "R1") gives access token T1 expiring
     * at later, a lifetime of 7200 and refresh token R1 expiring at later * 2.
     */
    private String token(String token, String refresh) {
        return "{\"token\":\"" + token + "\",\"token_expires_timestamp\":" + later + ",\"token_expires_time\":7200"
                + ",\"refresh_token\":\"" + refresh + "\",\"refresh_token_expires_timestamp\":" + (later * 2) + "}";
    }

    /**
     * Wraps a result in the success envelope with code 0; ok("null") gives a JSON null result,
     * which the renewal tests use as an answer without a token.
     */
    private static MockResponse ok(String result) {
        return new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":" + result + "}");
    }

    /** Sends the item through the kit and waits for its answer: "ok:" + data or "failed:" + message. */
    private String call(ILNetItem item) throws InterruptedException {
        // One-element array so the anonymous callback can store its answer; the waiting lambda
        // polls it until it is no longer null.
        String[] answer = new String[1];
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String data) {
                answer[0] = "ok:" + data;
            }

            @Override
            public void onFailed(ILException e) {
                answer[0] = "failed:" + e.getMessage();
            }
        });
        TheProgram.waitUntil("the network kit's answer for " + item.getApiUrl(), () -> answer[0] != null);
        return answer[0];
    }

    private ILNetItem roomList() {
        return new ILNetItem.Builder().apiUrl("api/app/home/room/manage").method(ILHTTPMethod.GET).create();
    }

    /**
     * Stubs every device-cloud request with a 200 answer of "{}" and signs in with an auth code;
     * only the success callback sets the flag that waitUntil watches.
     */
    private static void signInToTheDeviceCloud() {
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, "{}", "ok"));
        boolean[] session = new boolean[1];
        LoginBusiness.authCodeLogin("code", new ILoginCallback() {
            public void onLoginSuccess() { session[0] = true; }
            public void onLoginFailed(int code, String error) { }
        });
        TheProgram.waitUntil("the auth-code sign-in to the device cloud to succeed", () -> session[0]);
        assertTrue(session[0]);
    }

    @Test
    public void rejectedTokenIsRenewedOnceAndTheCallRepeated() throws Exception {
        signInToTheDeviceCloud();
        ILTokenManager.getInstance().setToken(TokenUtils.parseTokenJson(token("T1", "R1")));

        // Queue order is request order: the rejected room list, the renewal, the repeated room
        // list. The fourth answer is spare, and the count of 3 below shows no further request
        // takes it.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(ok(token("T2", "R2")));
        server.enqueue(ok("[\"room\"]"));
        server.enqueue(ok("[]"));

        assertEquals("ok:[\"room\"]", call(roomList()));
        assertEquals("T1", server.takeRequest().getHeader("X-TELVELIA-TOKEN"));
        RecordedRequest refresh = server.takeRequest();
        // The renewal sends the saved refresh token R1 as a query parameter.
        assertEquals("/oauth/sdk/refreshToken?refreshToken=R1", refresh.getPath());
        assertEquals("T2", server.takeRequest().getHeader("X-TELVELIA-TOKEN"));
        assertEquals(3, server.getRequestCount());
        assertEquals("T2", ILTokenManager.getInstance().getToken());
    }

    @Test
    public void renewalAnswerWithoutATokenFailsAndKeepsTheSavedOne() throws Exception {
        ILTokenManager.getInstance().setToken(TokenUtils.parseTokenJson(token("T1", "R1")));
        server.enqueue(ok("null"));
        String[] answer = new String[1];
        ILTokenManager.getInstance().asyncRefreshToken(new ITokenListener() {
            public void onRefreshSuccess(ILAuthInfo info) { answer[0] = "renewed:" + info; }
            public void onRefreshFailed(TokenManageError error) { answer[0] = "failed"; }
            public void onRefreshTokenExpired() { answer[0] = "expired"; }
        });
        TheProgram.waitUntil("the renewal's answer", () -> answer[0] != null);
        assertEquals("failed", answer[0]);
        assertEquals("T1", ILTokenManager.getInstance().getToken());

        // the same answer to the renewal that a rejected call starts, signed in to the device cloud
        signInToTheDeviceCloud();
        // Through a real call: the rejection starts a renewal that again gets no token, yet the
        // call still ends with the room list from the third answer and T1 stays saved.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(ok("null"));
        server.enqueue(ok("[\"room\"]"));
        assertEquals("ok:[\"room\"]", call(roomList()));
        assertEquals("T1", ILTokenManager.getInstance().getToken());
    }

    @Test
    public void answerWithErrorCodeOrNoNetworkFails() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":10001,\"message\":\"wrong password\"}"));
        // Code 10001 is nonzero, so the kit calls onFailed with the envelope's message.
        assertEquals("failed:wrong password", call(new ILNetItem.Builder().apiUrl("oauth/enter/v3/login/pwd").params("{}").create()));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("failed:网络开小差了～", call(roomList()));
        // Only the login attempt reached the server, so the call without an active network failed
        // before sending anything.
        assertEquals(1, server.getRequestCount());
    }
}
