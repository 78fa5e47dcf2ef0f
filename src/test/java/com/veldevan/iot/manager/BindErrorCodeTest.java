/*
 * Checks how ALDeviceManager.addDevice reports a bind that the device cloud refuses. Every device
 * cloud request answers with the given code, and the ILException passed to onFailed carries the
 * code the caller sees. Both already-bound constants must come out as 3, while any other code,
 * such as 6221, passes through unchanged.
 */
package com.veldevan.iot.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.TheProgram;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rule that the binding rests on: after its retries, a refused bind reaches the caller
 * with the cloud's code, except that both "already bound" codes become 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindErrorCodeTest.App.class)
public class BindErrorCodeTest {

    public static class App extends AApplication {
    }

    @After
    public void tearDown() {
        // Clears the faked device cloud's handler so later tests do not get these answers.
        IoTAPIClientImpl.setRequestHandler(null);
    }

    private static int bindRefusedWith(int cloudCode) throws InterruptedException {
        // Every request, retries included, gets the same refusal with cloudCode.
        IoTAPIClientImpl.setRequestHandler(request -> IoTAPIClientImpl.response(cloudCode, null, "refused"));
        DeviceInfo device = new DeviceInfo();
        device.setModel("pk-1");
        device.setDeviceName("dn-1");
        device.setToken("token-1");
        device.setLinkType("QR");
        // Only onFailed sets it. A success leaves it null, and the wait below then times out.
        AtomicReference<ILException> failed = new AtomicReference<>();
        ALDeviceManager.getInstance().addDevice(device, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(ILException e) {
                failed.set(e);
            }
        });
        TheProgram.waitUntil("the device cloud's refusal of the bind to reach the caller", () -> {
            // Each poll moves the main looper 2 s ahead, so delayed retries run until the failure
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return failed.get() != null;
        });
        // Reached only after onFailed has run, so failed.get() is not null.
        return failed.get().getCode();
    }

    @Test
    public void bothAlreadyBoundCodesBecomeThree() throws Exception {
        // Two binds in one test. The handler is replaced for each, so the second bind sees only
        // its own code.
        assertEquals(3, bindRefusedWith(ALDeviceManager.ERROR_CODE_DEVICE_BEEN_BOUND));
        assertEquals(3, bindRefusedWith(ALDeviceManager.ERROR_CODE_DEVICE_BEEN_BOUNDV2));
    }

    @Test
    public void anotherRefusalKeepsItsCode() throws Exception {
        // 6221 is not one of the two already-bound constants, so it must come back as it is.
        assertEquals(6221, bindRefusedWith(6221));
    }
}
