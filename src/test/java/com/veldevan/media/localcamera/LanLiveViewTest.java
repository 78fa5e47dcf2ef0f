/*
 * Plays a LAN camera's live view through the LoopbackCamera helpers and waits for the camera's
 * frames in the view's queue. It then calls the renderer's first callbacks by hand, which moves
 * the video view from the hardware decoder to the surface decoder. After a further batch of frames
 * whose headers carry zero sizes, it waits for the decoder to report the camera's width and
 * height.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.veldevan.decoder.VideoFrameDecoderHard;
import com.veldevan.decoder.VideoFrameDecoderSurface;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.media.player.videoview.BaseVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * From the start, LAN player: a camera that the cloud marks useLocalConnect plays, on its
 * plugin page, the frames that the camera on loopback sends over camera_sdk's link; the video view
 * starts on the hardware decoder, which finds no codec on this host, switches to the soft one
 * (VideoFrameDecoderSurface over jni.VideoSurfaceDecode) and decodes the camera's frames, whose
 * size comes back from the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class LanLiveViewTest {

    @Test
    public void lanCameraPlaysItsFrames() throws IOException {
        LoopbackCamera camera = new LoopbackCamera();
        BaseVideoView view = LoopbackCamera.playLive(LoopbackCamera.openCameraPage());
        VideoGLTextureView shown = find(view, VideoGLTextureView.class);
        // Ten queued frames, one video start command at the camera and still the hardware decoder,
        // all before any render pass has run.
        TheProgram.waitUntil("the camera's 10 live frames", () -> shown.getAVFrameQueue().size() == 10);
        assertEquals(1, camera.sent(CMDs.WIFI_DIRECT_CMD_VIDEO_START));
        assertTrue(view.isPlaying());
        assertTrue(shown.getVideoFrameDecoder() instanceof VideoFrameDecoderHard);

        // The render thread's first passes, which this host (no EGL) cannot run: the surface is
        // made, the queued decoder set-up runs (the hardware decoder finds no H.264 codec and
        // queues the switch), then the switch runs; the frames that waited are dropped.
        shown.getGlRender().onSurfaceCreated(null, null);
        shown.getGlRender().onDrawFrame(null);
        shown.getGlRender().onDrawFrame(null);
        assertTrue(shown.getVideoFrameDecoder() instanceof VideoFrameDecoderSurface);

        // The camera goes on sending; its headers leave the size out, so only the decoder can tell it.
        camera.headerWidth = 0;
        camera.headerHeight = 0;
        // A second batch is sent after the switch, because the frames that were queued before it
        // were dropped.
        camera.sendVideo();
        // Polls until the decoder reports a non-zero width, which it can know only from the frames
        // of this batch.
        TheProgram.waitUntil("the decoder to tell the size of the camera's frames", () -> shown.getVideoFrameDecoder().getPhotoWidth() != 0);
        assertEquals(LoopbackCamera.WIDTH, shown.getVideoFrameDecoder().getPhotoWidth());
        assertEquals(LoopbackCamera.HEIGHT, shown.getVideoFrameDecoder().getPhotoHeight());
    }

    /**
     * Depth-first search from view through ViewGroup children in index order, the root included;
     * returns the first view of the type, or null when nothing matches. The other LAN tests use it
     * as well.
     */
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
