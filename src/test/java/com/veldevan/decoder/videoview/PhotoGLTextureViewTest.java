/*
 * Drives PhotoGLTextureView's renderer by hand, with no render thread or real GL context, to check
 * how it takes frames from the provider set through setYuvFrameProvider. Each test builds a view
 * for YUV texture rendering and calls the renderer's surface and draw callbacks in the order the
 * render thread would. It then inspects the YUVTextureSourceImage the view exposes. A supplied
 * I420 frame must reach that texture byte for byte, while a null frame must leave it at zero size
 * with no pixels.
 */
package com.veldevan.decoder.videoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/**
 * The drawing end of live view and playback: a player's I420 frame, pulled by the view through its
 * frame provider on a render pass, reaches the YUV texture the shaders draw from.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGLTextureViewTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is GL ES 2.0 in reqGlEsVersion's packed major/minor form; the device must report
        // it before any view is built.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /**
     * An I420 frame is a full-size Y plane plus quarter-size U and V planes, width*height*3/2
     * bytes in all; 8x4 gives 32+8+8 = 48. Multiplying the index by 7 makes the bytes vary, so a
     * shifted or truncated copy fails the array comparison.
     */
    private static byte[] i420(int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void renderPassDrawsTheProvidedFrame() {
        PhotoGLTextureView view = new PhotoGLTextureView(context, null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane));
        byte[] frame = i420(8, 4);
        YUVRenderResolve resolve = new YUVRenderResolve();
        // A one-element array lets the lambda count its calls, because a captured local must be
        // effectively final.
        int[] pulls = {0};
        view.setYuvFrameProvider(() -> {
            pulls[0]++;
            return resolve.createFrame(8, 4, ByteBuffer.wrap(frame));
        });

        // What the view's render thread does once its surface exists.
        view.getGlRender().onSurfaceCreated(null, null);
        // 320x180 is the view's size; the texture keeps the frame's own 8x4, as the assertions
        // below expect.
        view.getGlRender().onSurfaceChanged(null, 320, 180);
        view.getGlRender().onDrawFrame(null);

        // One draw pass pulls exactly one frame from the provider.
        assertEquals(1, pulls[0]);
        YUVTextureSourceImage source = (YUVTextureSourceImage) view.getGlTextureSource();
        assertEquals(8, source.getTextureWidth());
        assertEquals(4, source.getTextureHeight());
        assertArrayEquals(frame, source.getCurrentPixelsByte());
    }

    @Test
    public void noFrameFromThePlayerKeepsTheTextureEmpty() {
        PhotoGLTextureView view = new PhotoGLTextureView(context, null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane));
        view.setYuvFrameProvider(() -> null);
        // No surface size is set and the provider gives null; the draw pass still runs and leaves
        // the texture empty.
        view.getGlRender().onSurfaceCreated(null, null);
        view.getGlRender().onDrawFrame(null);
        YUVTextureSourceImage source = (YUVTextureSourceImage) view.getGlTextureSource();
        assertEquals(0, source.getTextureWidth());
        assertTrue(source.getCurrentPixelsByte().length == 0);
    }
}
