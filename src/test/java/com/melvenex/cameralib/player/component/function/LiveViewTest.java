package com.melvenex.cameralib.player.component.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.iotx.linkvisual.media.player.LVStreamSource;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Live view as the device list plays a camera: the media part's player view with this part's
 * loading and error covers, fed by the cloud stream stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new BaseApp(app).onInit(app, null);
        BaseApplication.init(app);
        // the application context that the program's start hands on
        ContextProvider.setContext(app);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        List<Yuv420pFrame> stream = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            stream.add(new Yuv420pFrame(16, 8, i * 40L, new byte[16 * 8 * 3 / 2]));
        }
        LVStreamSource.setHandler((iotId, source) -> "live-cam".equals(iotId) ? stream : null);
    }

    @After
    public void tearDown() {
        ListDevVideoView.get().destroy();
        LVStreamSource.setHandler(null);
        CameraManagerSDK.destroy();
    }

    private static DeviceInfo camera(String id) {
        DeviceInfo camera = new DeviceInfo();
        camera.setDeviceId(id);
        camera.setModel("a1TestCamera");
        camera.setOnline(true);
        return camera;
    }

    private ViewGroup play(DeviceInfo camera) {
        ListDevVideoView.get().doPlayDevVideo(camera);
        FrameLayout row = new FrameLayout(app);
        ListDevVideoView.get().changePlayerContainer(row);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        return (ViewGroup) ListDevVideoView.get().getCameraVideoView();
    }

    private static boolean shown(View view, int id) {
        View found = view.findViewById(id);
        for (View v = found; v != null && v != view; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return found != null;
    }

    @Test
    public void cameraStreamPlaysAndTheLoadingCoverGoes() {
        ViewGroup view = play(camera("live-cam"));
        assertTrue(ListDevVideoView.get().isPlaying());
        assertNotNull(view.findViewById(R.id.loading_anim));
        assertFalse(shown(view, R.id.loading_anim));
    }

    @Test
    public void streamThatCannotOpenShowsTheErrorCover() {
        ViewGroup view = play(camera("gone-cam"));
        assertFalse(ListDevVideoView.get().isPlaying());
        assertFalse(shown(view, R.id.loading_anim));
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains(view.getContext().getString(R.string.camera_play_error1, -1)));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
