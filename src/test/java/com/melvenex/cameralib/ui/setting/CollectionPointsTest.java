package com.melvenex.cameralib.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.comm.BaseApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.core.ILNetConfig;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.netkit.ILNetKit;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Collection points of a camera: the page lists the points the maker's API holds for the camera
 * after its "add" cell, and adding one asks where the camera points now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollectionPointsTest.App.class)
public class CollectionPointsTest {

    /** The IoT application base that the program's application extends. */
    public static class App extends AApplication {
    }

    private static boolean sKitReady;
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        // the maker's HTTP API on loopback, reached through the kit's base url setting
        mServer = new MockWebServer();
        mServer.start(InetAddress.getLoopbackAddress(), 0);
        App app = (App) RuntimeEnvironment.getApplication();
        ILInitConfig config = new ILInitConfig().netConfig(new ILNetConfig().baseUrl(mServer.url("/").toString()));
        // the application context, main handlers and network kit that the program's start sets up
        new BaseApp(app).onInit(app, config);
        BaseApplication.init(app);
        if (!sKitReady) {
            ILNetKit.getDefault().onInit(app, config);
            sKitReady = true;
        }
        ILNetKit.getDefault().setBaseUrl(mServer.url("/").toString());
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(200, "{}", null));
    }

    @After
    public void tearDown() throws Exception {
        IoTAPIClientImpl.setRequestHandler(null);
        CameraManagerSDK.destroy();
        mServer.shutdown();
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Test
    public void pointsOfTheCameraAreListedAfterTheAddCell() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"result\":{\"current\":1,\"total\":2,"
                + "\"records\":[{\"id\":7,\"serialNum\":1,\"url\":\"http://127.0.0.1/p1.jpg\"},"
                + "{\"id\":8,\"serialNum\":2,\"url\":\"http://127.0.0.1/p2.jpg\"}]}}"));
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId("ptz-cam");
        camera.setModel("a1TestCamera");
        camera.setShare(false);

        ActivityController<AddCollectionPointActivity> controller = Robolectric.buildActivity(AddCollectionPointActivity.class);
        controller.get().attach(camera);
        AddCollectionPointActivity page = controller.setup().get();
        settle();

        RecordedRequest asked = mServer.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(asked.getPath(), asked.getPath().contains("api/app_device/collect/query_page_list"));
        assertTrue(asked.getBody().readUtf8().contains("ptz-cam"));
        RecyclerView grid = page.findViewById(R.id.list_view);
        assertEquals(3, grid.getAdapter().getItemCount());

        // the "add" cell asks where the camera points now
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent choose = shadowOf((Activity) page).getNextStartedActivity();
        assertEquals(ChooseCollectionPointsActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(2, choose.getIntExtra(ChooseCollectionPointsActivity.KEY_SERIAL_NUM, -1));
    }
}
