/*
 * Each test builds a VideoViewGl on a Robolectric context whose device reports GL ES 2.0 and whose
 * codec list holds one AVC decoder that echoes its input. The GL render callbacks are called by
 * hand on the test thread, which runs the view's queued decoder set-up. The first test feeds
 * repeating non-key, key, non-key frames until two have passed the codec, then takes a snapshot.
 * The others check that initial and release leave one display view and one surface decode thread
 * at a time.
 */
package com.veldevan.decoder.videoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Looper;

import com.veldevan.decoder.VideoFrameDecoderHard;
import com.veldevan.decoder.VideoFrameDecoderSurface;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.imihome.TheProgram;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;
import com.xiaomi.fastvideo.VideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LAN live view's decoding: the camera's H.264 frames put into the video view go, from the first
 * key frame on, to the device's hardware decoder, whose output is drawn through the view's
 * SurfaceTexture.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewGlTest {
    /**
     * Filled by the codec's processing and read by the test thread's wait loop, so it uses a
     * copy-on-write list.
     */
    private final List<byte[]> decoded = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is how ConfigurationInfo encodes GL ES 2.0, with the major version in the upper
        // 16 bits.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // One AVC decoder at 640x360 with surface output, registered under the same name the
        // decoder shadow uses below.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.decoder")
                .setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360))
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The decoder is created by the name the codec list gives.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> {
                    byte[] data = new byte[in.remaining()];
                    in.get(data);
                    decoded.add(data);
                    out.put(data);
                }));
    }

    @After
    public void tearDown() {
        // The codec registries are static, so they are reset to keep this decoder from reaching
        // other tests.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    private static VideoFrame frame(int num, boolean key, byte fill) {
        byte[] data = new byte[32];
        java.util.Arrays.fill(data, fill);
        // The first four bytes are the 00 00 00 01 start code, and the other 28 hold the fill
        // byte.
        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 1;
        return new VideoFrame(data, num, data.length, 640, 360, num * 50L, key, false, false, 1);
    }

    @Test
    public void framesFromTheFirstKeyFrameReachTheHardwareDecoder() throws Exception {
        VideoViewGl view = new VideoViewGl(context);
        view.initial(new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, DisplayMode.Plane),
                new DecoderType(DecoderType.Type.DECODER_HARD));
        VideoGLTextureView glView = view.getVideoGLTextureView();
        // The render thread's first passes: the surface is created, then the queued decoder set-up
        // runs.
        glView.getGlRender().onSurfaceCreated(null, null);
        glView.getGlRender().onDrawFrame(null);
        assertTrue(view.getVideoFrameDecoder() instanceof VideoFrameDecoderHard);

        // A live stream keeps sending; the decoder starts with the first key frame it sees.
        int[] num = {0};
        TheProgram.waitUntil("the hardware decoder to decode two frames of the stream", () -> {
            // (the view's queue is bounded: a stream that finds it full would block)
            if (glView.getAVFrameQueue().remainingCapacity() >= 3) {
                // Each pass adds a non-key 0x11, a key 0x22 and a non-key 0x33 frame, so the first
                // frame the decoder accepts is 0x22.
                view.putVideoFrame(frame(++num[0], false, (byte) 0x11));
                view.putVideoFrame(frame(++num[0], true, (byte) 0x22));
                view.putVideoFrame(frame(++num[0], false, (byte) 0x33));
            }
            try {
                // Each pass sleeps 200 ms before checking, giving the decoder thread time between
                // batches.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return decoded.size() >= 2;
        });

        assertTrue(decoded.size() >= 2);
        // Only the bytes are compared, and they depend on the fill byte alone, so frame number 0
        // builds the same data: 0x22 first, then 0x33.
        assertArrayEquals(frame(0, true, (byte) 0x22).data, decoded.get(0));
        assertArrayEquals(frame(0, false, (byte) 0x33).data, decoded.get(1));
        // The decoder reports the width carried by the frames.
        assertEquals(640, view.getVideoFrameDecoder().getPhotoWidth());

        // A snapshot that the render thread completes while the view is out of any window still
        // reaches its callback on the main thread.
        List<Bitmap> snaps = new ArrayList<>();
        // The render pass completes the snapshot, and the main-looper idle delivers the bitmap.
        view.snap(snaps::add);
        glView.getGlRender().onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, snaps.size());
        view.release();
    }

    @Test
    public void initialWithoutARenderTypeBuildsAPlaneDisplay() {
        VideoViewGl view = new VideoViewGl(context);
        view.initial();
        assertNotNull(view.getPhotoGLTextureView());

        // Released and set up again, the view holds only the new display.
        view.release();
        // After release and a second initial there is exactly one child, the parent of the current
        // display view, so the old display was removed.
        view.initial();
        assertEquals(1, view.getChildCount());
        assertSame(view.getChildAt(0), view.getDisplayView().getParent());
    }

    private static long surfaceDecodeThreads() {
        // Counts live threads named surfaceThread across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "surfaceThread".equals(t.getName()) && t.isAlive()).count();
    }

    @Test
    public void theSurfaceDecoderKeepsOneThreadAndStopsItOnRelease() {
        VideoViewGl view = new VideoViewGl(context);
        view.initial(new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, DisplayMode.Plane),
                new DecoderType(DecoderType.Type.DECODER_SOFT));
        VideoGLTextureView glView = view.getVideoGLTextureView();
        glView.getGlRender().onSurfaceCreated(null, null);
        glView.getGlRender().onDrawFrame(null);
        assertTrue(view.getVideoFrameDecoder() instanceof VideoFrameDecoderSurface);
        // Set-up starts exactly one such thread.
        assertEquals(1, surfaceDecodeThreads());

        view.getVideoFrameDecoder().initial();
        // Polled rather than checked once, since a replaced thread may take time to end.
        TheProgram.waitUntil("one surface decode thread after a second initial", () -> surfaceDecodeThreads() == 1);

        view.release();
        // release stops the thread, but not necessarily before it returns, so the test waits for
        // the count to reach zero.
        TheProgram.waitUntil("the surface decode thread to end", () -> surfaceDecodeThreads() == 0);
    }
}
