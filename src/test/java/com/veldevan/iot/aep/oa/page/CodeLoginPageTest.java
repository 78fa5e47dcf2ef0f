package com.veldevan.iot.aep.oa.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.TelveLiaCommFactory;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMICodeLoginFragment;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;
import com.veldevan.iot.login.R;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaLoginImpl;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.sdk.Component;
import com.veldevan.comm.sdk.ImiConfig;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.ILCountryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 2's login page: on the login page's code tab the account and the code sent to it sign in;
 * the maker's server answers the code login with an auth code, the login component signs in to
 * the device cloud with it, and the page ends with RESULT_LOGIN_SUCCESS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CodeLoginPageTest.App.class)
public class CodeLoginPageTest {

    public static class App extends AApplication {
    }

    private static boolean kitReady;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(server.url("/").toString()).language("en"));
        new BaseApp(app).onInit(app, config);
        BaseApplication.init(app);
        if (!kitReady) {
            ILNetKit.getDefault().onInit(app, config);
            kitReady = true;
        }
        ILNetKit.getDefault().setBaseUrl(server.url("/").toString());
        // As the program's start does: the SDK type names the login component, which is installed.
        ImiConfig imiConfig = new ImiConfig(app.getPackageName());
        imiConfig.setSdkType(SDKType.TYPE_AL_LIVING);
        ImiSDKManager.getInstance().setConfig(imiConfig);
        ILCountryManager countryManager = ILCountryManager.getInstance();
        countryManager.parseJsonConfig(app);
        countryManager.setDefaultCountry("CN");
        ImiSDKManager.getInstance().setAppCountry(countryManager);
        List<Component<String>> components = new ArrayList<>();
        components.add(new TelveLiaLoginImpl());
        LoginPlatform.getInstance().setup(app, components);
        IndependentHelper.init(new TelveLiaCommFactory());
        IoTAPIClientImpl.clearRequests();
    }

    @After
    public void tearDown() throws Exception {
        LoginBusiness.logout(null);
        IoTAPIClientImpl.setRequestHandler(null);
        server.shutdown();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theCodeTabSignsInThroughTheServerAndTheCloud() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"authCode\":\"ac-42\",\"uid\":\"u-1\","
                + "\"accessToken\":\"t\",\"refreshToken\":\"r\",\"expiresIn\":3600}}"));
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, null, "ok"));
        NewImiLoginActivity activity = Robolectric.buildActivity(NewImiLoginActivity.class,
                NewImiLoginActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.login_pager);
        Fragment codeTab = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(codeTab instanceof IMICodeLoginFragment);
        android.view.View page = codeTab.getView();

        ((com.fentaria.view.base.IMIInputBoxWithClear) page.findViewById(R.id.login_id)).getEditText().setText("a@b.example");
        ((ImiSmsCodeInputBox) page.findViewById(R.id.sms_code_input_box)).getEditText().setText("123456");
        ((Button) page.findViewById(R.id.next)).performClick();
        waitUntil(activity::isFinishing);

        RecordedRequest login = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(login.getPath().contains("login_by_code"));
        assertTrue(login.getBody().readUtf8().contains("\"code\":\"123456\""));
        IoTRequest cloudLogin = IoTAPIClientImpl.getRequests().get(0);
        assertEquals(LoginBusiness.PATH_AUTH_CODE_LOGIN, cloudLogin.getPath());
        assertEquals("ac-42", cloudLogin.getParams().get("authCode"));
        assertEquals(ICommApi.RESULT_LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        assertTrue(LoginBusiness.isLogin());
    }
}
