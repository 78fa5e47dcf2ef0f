/*
 * Starts the program with one owned device, with the version query answered by an error body, then
 * opens that device's plugin page and polls until the page finishes; the page must end with a
 * toast that begins with "queryRNVersion fail".
 */
package com.veldevan.rn.core.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

/**
 * From the program's start: a device whose plugin bundle the cloud does not serve (and
 * none is on disk) closes its page and says why, instead of loading for good.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePluginUnavailableTest {

    @Test
    public void pluginTheCloudDoesNotServeClosesThePage() {
        // Registered before the program starts, so the page's very first version query already
        // gets the failing code and no zip is ever named.
        TheProgram.answer("api/app/rn/v2/queryVersionInfo", new MockResponse().setBody("{\"code\":5003,\"message\":\"no plugin\"}"));
        ImiHomeMainActivity main = TheProgram.startWithDevices("[{\"iotId\":\"iot-8\",\"productKey\":\"imi.plug.n1\""
                + ",\"nickName\":\"Plug\",\"status\":1,\"owned\":1}]");
        // the page's loading mark spins without end: its frames run only as the clock moves (a
        // frame at a time), so that idling the main looper ends
        ShadowChoreographer.setPaused(true);

        // Opens the device by its nickname "Plug" from the main page and returns the started page
        // of the given class.
        ReactNativePluginActivity page = TheProgram.openDevice(main, "Plug", ReactNativePluginActivity.class);
        TheProgram.waitUntil("the Plug plugin page to close", () -> {
            // Each poll moves the main looper's clock by 20 ms, which lets one frame of the paused
            // animation and any queued work run; idle() alone would not end while the loading mark
            // keeps scheduling frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return page.isFinishing();
        });
        // The toast is read after the page has finished, so it is the message that went with the
        // close.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("queryRNVersion fail"));
    }
}
