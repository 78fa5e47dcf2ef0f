/*
 * Plays the camera's live view from program start, doing by hand what the plugin's script does. It
 * sets a 30-frame stream handler on LVStreamSource, reports OpenGL ES 2.0 support through the
 * activity manager's shadow, opens the plugin page and waits for its React context. It then
 * creates a camera video view through ILCameraVideoViewManager and drives it in order: lens
 * correction, data source, prepare, start. The test passes once the view is playing and the first
 * opened stream is cam-1's live:MAJOR source.
 */
package com.melvenex.cameralib.player.component.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.aliyun.iotx.linkvisual.media.player.LVStreamSource;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.melvenex.cameralib.CameraPluginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.command.CommandCodes.CommandCodeConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * From the start: the camera's plugin page shows its live view (the plugin's script makes
 * the camera video view, gives it the camera as a live source and prepares and starts it); the
 * device cloud's live stream plays through the media module's camera player.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    @Test
    public void cameraPagePlaysTheLiveStream() {
        // Records each opened stream as "iotId source".
        List<String> opened = new ArrayList<>();
        List<Yuv420pFrame> stream = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Each frame is 16x8 YUV 4:2:0, 192 bytes, with timestamps 40 apart.
            stream.add(new Yuv420pFrame(16, 8, i * 40L, new byte[16 * 8 * 3 / 2]));
        }
        LVStreamSource.setHandler((iotId, source) -> {
            opened.add(iotId + " " + source);
            return stream;
        });
        ImiHomeMainActivity main = TheProgram.startWithDevices(CameraPluginPage.CAMERA);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 has 2 in its upper 16 bits, which reqGlEsVersion reads as OpenGL ES 2.0; it is
        // set before the plugin page opens.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        // The view manager and the context cast below depend on the React context being up.
        TheProgram.waitUntil("the camera plugin's React context", () -> plugin.getReactInstanceManager().getCurrentReactContext() != null);

        ReactInstanceManager instance = plugin.getReactInstanceManager();
        ILCameraVideoViewManager manager = (ILCameraVideoViewManager) instance.getViewManagers().stream()
                .filter(m -> m instanceof ILCameraVideoViewManager).findFirst().get();
        BaseVideoView view = manager.createViewInstance(new ThemedReactContext(
                (ReactApplicationContext) instance.getCurrentReactContext(), plugin));
        WritableMap lens = Arguments.createMap();
        // Lens correction is turned off, with a zero offset, before the source is set.
        lens.putBoolean("use", false);
        lens.putDouble("x", 0);
        lens.putDouble("y", 0);
        manager.lensCorrect(view, lens);
        WritableMap source = Arguments.createMap();
        source.putString("did", "cam-1");
        // The did and playerClass reach the stream handler, which the last assertion shows as
        // cam-1 and live:MAJOR.
        source.putString("playerClass", "live");
        manager.setDataSource(view, source);
        manager.receiveCommand(view, CommandCodeConstants.prepareCode, null);
        // Runs the work that prepare posted before start is sent.
        TheProgram.idle();
        manager.receiveCommand(view, CommandCodeConstants.startCode, null);
        // Waits on isPlaying; the assertTrue below repeats that check after the wait.
        TheProgram.waitUntil("the live view to play", view::isPlaying);

        assertTrue(view.isPlaying());
        // Only the first opened stream is checked, as the device id followed by the source.
        assertEquals("cam-1 live:MAJOR", opened.get(0));
    }
}
