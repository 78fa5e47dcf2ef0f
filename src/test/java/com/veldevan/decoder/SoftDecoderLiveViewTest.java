package com.veldevan.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
import com.xiaomi.fastvideo.VideoFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 19's LAN live view on this host, which has no hardware H.264 decoder: the camera page's
 * video view for a LAN camera starts with the hardware decoder, switches to the soft one
 * (VideoFrameDecoderSurface over jni.VideoSurfaceDecode, loaded at the start) and decodes the
 * camera's frames, whose size comes back from the decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftDecoderLiveViewTest {

    @Test
    public void lanCameraFramesAreDecodedBySoftDecoder() {
        ImiHomeMainActivity main = TheProgram.startWithDevices(
                CameraPluginPage.CAMERA.replace("\"useRn\":true", "\"useRn\":true,\"useLocalConnect\":true"));
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ReactNativePluginActivity plugin = CameraPluginPage.open(main);
        TheProgram.waitUntil(() -> plugin.getReactInstanceManager().getCurrentReactContext() != null);

        ReactInstanceManager instance = plugin.getReactInstanceManager();
        ILCameraVideoViewManager manager = (ILCameraVideoViewManager) instance.getViewManagers().stream()
                .filter(m -> m instanceof ILCameraVideoViewManager).findFirst().get();
        BaseVideoView view = manager.createViewInstance(new ThemedReactContext(
                (ReactApplicationContext) instance.getCurrentReactContext(), plugin));
        WritableMap source = Arguments.createMap();
        source.putString("did", "cam-1");
        source.putString("playerClass", "live");
        manager.setDataSource(view, source);
        // The render thread's first passes: the surface is made, the queued decoder set-up runs
        // (the hardware decoder finds no H.264 codec and queues the switch), then the switch runs.
        VideoGLTextureView glView = view.getVideoGLTextureView();
        glView.getGlRender().onSurfaceCreated(null, null);
        glView.getGlRender().onDrawFrame(null);
        glView.getGlRender().onDrawFrame(null);
        assertTrue(view.getVideoFrameDecoder() instanceof VideoFrameDecoderSurface);

        // As LocalCameraPlayerImpl.onReceivedVideoData does with each camera frame (the LAN link
        // itself is the LAN camera's test); the header's size is left 0 so only the decoder can
        // tell it.
        List<byte[]> frames = H264Sample.frames();
        for (int i = 0; i < frames.size(); i++) {
            byte[] data = frames.get(i);
            glView.putVideoFrame(new VideoFrame(data, i, data.length, 0, 0, i * 50L, i % 5 == 0, false, false, 1));
        }
        TheProgram.waitUntil(() -> view.getVideoFrameDecoder().getPhotoWidth() != 0);

        assertEquals(H264Sample.WIDTH, view.getVideoFrameDecoder().getPhotoWidth());
        assertEquals(H264Sample.HEIGHT, view.getVideoFrameDecoder().getPhotoHeight());
    }
}
