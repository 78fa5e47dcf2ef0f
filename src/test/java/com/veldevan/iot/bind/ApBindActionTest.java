/*
 * Runs ApBindAction in virtual time. RxJava's computation scheduler is replaced by a TestScheduler
 * and IO work runs inline, so the bind's timers move only when the test advances the clock and
 * idles the main looper. The phone is on the camera's hotspot from the start, while the hotspot's
 * host cannot be reached. The test counts the network callbacks registered with
 * ConnectivityManager to see when the app asks for the hotspot's network.
 */
package com.veldevan.iot.bind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * Soft-AP bind when the phone's scan never lists the camera's hotspot: the user is left to join it
 * by hand, and once the phone has stayed on that hotspot for six polls (25 s) the app takes the
 * hotspot's network itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApBindActionTest.App.class)
public class ApBindActionTest {
    public static class App extends AApplication {
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handlers so other tests get the real schedulers back.
        RxJavaPlugins.reset();
    }

    @Test
    public void hotspotJoinedByHandIsTakenAfterSixPolls() {
        TestScheduler time = new TestScheduler();
        // Timers on the computation scheduler fire only when time is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        // IO work runs at once, on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // Built with the Robolectric application before the bind starts. The instance itself is
        // not used again.
        new BaseApp(app);
        // the camera's hotspot cannot be reached from here: the Wi-Fi hand-over fails, the bind waits
        AddDeviceBiz.deviceApHost = "127.0.0.1";
        // Port -1 cannot be connected to, so every connection attempt to the camera fails.
        AddDeviceBiz.deviceApPort = -1;
        android.net.wifi.WifiInfo joined = ShadowWifiInfo.newInstance();
        // The SSID contains the model and the tail d4e5f6 of the camera's address set below.
        shadowOf(joined).setSSID("imi_a1softapcam_d4e5f6");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        // The network callbacks registered on this manager show when the app asks for the
        // hotspot's network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        WifiInfo router = new WifiInfo();
        router.ssid = "HomeWifi";
        router.passWord = "secret-pw";
        // The router's name and password are given to a soft-AP action.
        ApBindAction action = new ApBindAction(LinkType.ALI_SOFT_AP.getName(), router);
        // Every callback is empty: the bind is judged only by the network callbacks it registers.
        action.setBindDeviceCallback(new IDeviceLinkManager.IBindDeviceCallback() {
            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback) {
            }

            @Override
            public void onBindState(ILBindState state) {
            }

            @Override
            public void onBindStart() {
            }

            @Override
            public void onBinding() {
            }

            @Override
            public void onBindError(ILBindError error) {
            }

            @Override
            public void onBindSuccess(DeviceInfo deviceInfo) {
            }
        });
        DeviceInfo camera = new DeviceInfo();
        camera.setModel("a1softapcam");
        camera.setAddress("a4:c1:38:d4:e5:f6");
        // Starts the bind for the camera, given its model and address.
        action.action(camera);

        // the scan gives up after 10 s without the hotspot; polling starts
        time.advanceTimeBy(10, TimeUnit.SECONDS);
        // Idling the main looper runs what the timers posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // Six polls over 25 s means one poll every 5 s from the 10 s mark: 10, 15, 20, 25, 30 and
        // 35 s. At 30 s only five polls have run, so no network has been requested yet.
        time.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
        // At 35 s the sixth poll still finds the phone on the hotspot, and exactly one network
        // callback is registered.
        time.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        // Stops the action once the count has been checked.
        action.stop();
    }
}
