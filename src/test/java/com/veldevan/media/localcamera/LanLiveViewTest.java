package com.veldevan.media.localcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.melvenex.cameralib.CameraPluginPage;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;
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
        ImiHomeMainActivity main = TheProgram.startWithDevices(LoopbackCamera.LAN_CAMERA);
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
        manager.receiveCommand(view, 101, null);
        TheProgram.idle();
        manager.receiveCommand(view, 102, null);
        VideoGLTextureView shown = find(view, VideoGLTextureView.class);
        TheProgram.waitUntil(() -> shown.getAVFrameQueue().size() == 5);

        assertEquals(1, camera.sent(265));
        assertTrue(view.isPlaying());
        // the camera's frames, from its key frame on, wait in the video view for its decoder
        VideoFrame first = shown.getAVFrameQueue().peek();
        assertArrayEquals(LoopbackCamera.videoData(true), first.data);
        assertEquals(640, first.width);
        assertEquals(5, shown.getAVFrameQueue().size());
    }

    private static <T extends View> T find(View view, Class<T> type) {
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
