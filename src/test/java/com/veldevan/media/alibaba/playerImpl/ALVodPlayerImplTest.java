/*
 * Runs ALVodPlayerImpl and ALHlsPlayerImpl under Robolectric against a faked stream source. The
 * fake records every source string it is asked for and serves ten small frames to "cam-1". Each
 * test sets a data-source bundle, a display and a completion listener, prepares and starts the
 * player, then checks the source string it opened. The card-recording test also drives the
 * renderer and the main looper by hand until completion is reported.
 */
package com.veldevan.media.alibaba.playerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.player.LVStreamSource;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Playback: the camera card's recording of a time range (or a cloud recording by file name) is
 * drawn to its end, then the completion reaches the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ALVodPlayerImplTest {
    private static final int W = 8;
    private static final int H = 4;
    private Application app;
    /**
     * Source strings in the order the players asked for them; the first entry is the one each test
     * checks.
     */
    private final List<String> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new BaseApp(app);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // The source is recorded even for other devices, for which the handler then returns null.
        LVStreamSource.setHandler((iotId, source) -> {
            opened.add(source);
            List<Yuv420pFrame> frames = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                // Ten frames stamped 1,000,000 to 1,000,900 in steps of 100, so first to last
                // spans 900.
                frames.add(new Yuv420pFrame(W, H, 1000_000L + i * 100L, frame((byte) i)));
            }
            return "cam-1".equals(iotId) ? frames : null;
        });
    }

    @After
    public void tearDown() {
        LVStreamSource.setHandler(null);
    }

    /**
     * Every byte of the 48-byte (8 × 4 × 3 / 2) frame is the seed, so frame 9 is all nines.
     */
    private static byte[] frame(byte seed) {
        byte[] data = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(data, seed);
        return data;
    }

    private ALVodPlayerImpl player(Bundle source, PhotoGLTextureView view, AtomicInteger completions) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("cam-1");
        ALVodPlayerImpl player = new ALVodPlayerImpl(device, app);
        player.setDataSource(source);
        player.setDisplay(view);
        // Completions are counted so the test can check both that completion came and that it came
        // exactly once.
        player.setOnCompletionListener(mp -> completions.incrementAndGet());
        player.prepare(app);
        player.start();
        return player;
    }

    @Test
    public void cardRecordingPlaysToItsEnd() throws Exception {
        PhotoGLTextureView view = new PhotoGLTextureView(app, null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane));
        Bundle source = new Bundle();
        // A start and an end 60 apart, which the player joins into the source string
        // "local:start-end".
        source.putInt(ALVodPlayerImpl.BUNDLE_KEY_START_TIME, 1_700_000_000);
        source.putInt(ALVodPlayerImpl.BUNDLE_KEY_END_TIME, 1_700_000_060);
        AtomicInteger completions = new AtomicInteger();
        ALVodPlayerImpl player = player(source, view, completions);

        view.getGlRender().onSurfaceCreated(null, null);
        YUVTextureSourceImage texture = (YUVTextureSourceImage) view.getGlTextureSource();
        // Each poll draws one frame and then runs 10 ms of the main looper, so posted callbacks
        // can run, until the completion listener has fired.
        TheProgram.waitUntil("the card recording to play to its end", () -> {
            view.getGlRender().onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return completions.get() != 0;
        });
        // One more draw, so the texture check sees any frame still queued when completion was
        // reported.
        view.getGlRender().onDrawFrame(null);

        assertEquals(1, completions.get());
        assertEquals("local:1700000000-1700000060", opened.get(0));
        assertArrayEquals(frame((byte) 9), texture.getCurrentPixelsByte());
        // Position and duration are both 900, the gap from the first frame's stamp to the last
        // one's.
        assertEquals(900, player.getCurrentPosition());
        assertEquals(900, player.getDuration());
        player.destroy();
    }

    @Test
    public void cloudFileNameWinsOverATimeRange() {
        Bundle source = new Bundle();
        // With both a file name and a start time given, only the name reaches the source string,
        // as "cloud:" plus the name.
        source.putString(ALVodPlayerImpl.BUNDLE_KEY_FILE_NAME, "rec-0001.mp4");
        source.putInt(ALVodPlayerImpl.BUNDLE_KEY_START_TIME, 1_700_000_000);
        ALVodPlayerImpl player = player(source, new PhotoGLTextureView(app, null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane)), new AtomicInteger());
        assertEquals("cloud:rec-0001.mp4", opened.get(0));
        player.destroy();
    }

    @Test
    public void eventRecordingPlaysItsCloudFile() {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId("cam-1");
        ALHlsPlayerImpl player = new ALHlsPlayerImpl(app, device);
        Bundle source = new Bundle();
        // The HLS player gets both a file id and a file name, and the source it opens is built
        // from the name.
        source.putString("bundle_key_file_id", "event-42");
        source.putString("bundle_key_file_name", "event-42.m3u8");
        player.setDataSource(source);
        player.setDisplay(new PhotoGLTextureView(app, null,
                new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane)));
        player.prepare(app);
        player.start();
        assertEquals("cloud:event-42.m3u8", opened.get(0));
        player.destroy();
    }
}
