/*
 * Opens the camera page on a LoopbackCamera, plays a "vod" source whose span is a start and an end
 * time, and waits until ten frames are queued and the page has received the progress event. It
 * then reads the playback request the camera recorded. Finally it compares the first queued frame
 * with the loopback's first frame.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start, LAN SD-card playback: the plugin's playback view asks a useLocalConnect
 * camera for the chosen span of its SD card (278, type 1), shows the frames the camera plays back
 * and tells the page's time bar the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LanPlaybackTest {

    @Test
    public void sdCardSpanPlaysFromTheCamera() {
        LoopbackCamera camera = new LoopbackCamera();
        WritableMap span = Arguments.createMap();
        span.putInt("startTime", 1700000000);
        span.putInt("endTime", 1700000600);
        // The view's source map names the player class and carries the span under that same key,
        // "vod"; the span's ends are 600 apart.
        WritableMap source = Arguments.createMap();
        source.putString("playerClass", "vod");
        source.putMap("vod", span);
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        BaseVideoView view = LoopbackCamera.play(plugin, ILVideoViewManager.class, source);
        VideoGLTextureView shown = LanLiveViewTest.find(view, VideoGLTextureView.class);
        TheProgram.waitUntil("the camera's 10 playback frames and the time bar's progress event", () -> shown.getAVFrameQueue().size() == 10 && progress(plugin) != null);

        // Takes the first recorded command with the playback request code; get() fails the test if
        // there is none.
        JSONObject asked = camera.commands.stream().filter(c -> c.getIntValue("cmd") == CMDs.WIFI_DIRECT_CMD_PLAYBACK_REQ).findFirst().get()
                .getJSONObject("data");
        assertEquals(1, asked.getIntValue("type"));
        assertEquals(1700000000, asked.getIntValue("startTime"));
        assertEquals(1700000600, asked.getIntValue("endTime"));
        assertArrayEquals(LoopbackCamera.frames().get(0), shown.getAVFrameQueue().peek().data);
        // The stamp is startTime × 1000 + 200: 1,700,000,000 × 1000 = 1,700,000,000,000, plus 200.
        assertEquals(1700000000200L, shown.getAVFrameQueue().peek().timeStamp);
        // the time bar hears where the playback is
        assertNotNull(progress(plugin));
    }

    /**
     * Scans the JS calls recorded by the page's catalyst instance for an onEventChange call whose
     * map has code 10014. Returns null while there is none yet, which is how waitUntil polls for
     * it.
     */
    private static CatalystInstance.JSCall progress(ReactNativePluginActivity plugin) {
        return plugin.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getJSCalls().stream()
                .filter(c -> "onEventChange".equals(c.args[1]) && ((ReadableMap) c.args[2]).getInt("code") == 10014)
                .findFirst().orElse(null);
    }
}
