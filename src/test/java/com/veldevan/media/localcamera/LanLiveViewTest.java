package com.veldevan.media.localcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.xiaomi.fastvideo.VideoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 19 from the start, LAN player: a camera that the cloud marks useLocalConnect plays, on its
 * plugin page, the frames that the camera on loopback sends over camera_sdk's link.
 */
@RunWith(RobolectricTestRunner.class)
public class LanLiveViewTest {

    @Test
    public void lanCameraPlaysItsFrames() {
        LoopbackCamera camera = new LoopbackCamera();
        WritableMap source = Arguments.createMap();
        source.putString("playerClass", "live");
        BaseVideoView view = LoopbackCamera.play(LoopbackCamera.openCameraPage(), ILCameraVideoViewManager.class, source);
        VideoGLTextureView shown = find(view, VideoGLTextureView.class);
        TheProgram.waitUntil(() -> shown.getAVFrameQueue().size() == 10);

        assertEquals(1, camera.sent(265));
        assertTrue(view.isPlaying());
        // the camera's frames, from its key frame on, wait in the video view for its decoder
        VideoFrame first = shown.getAVFrameQueue().peek();
        assertArrayEquals(LoopbackCamera.frames().get(0), first.data);
        assertEquals(LoopbackCamera.WIDTH, first.width);
        assertEquals(10, shown.getAVFrameQueue().size());
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
