/*
 * Drives the camera player built by CameraPlayerProxy under Robolectric, using faked Link Visual
 * stream and talk handlers. setUp installs a 60-frame YUV stream for one device and source. Each
 * test starts a player with startPlayer, then stands in for the render thread and the main looper
 * to draw frames and deliver callbacks. The listener callbacks and the talk handler append to
 * thread-safe lists that the assertions read. tearDown clears both handlers so no test sees
 * another test's stream or talk channel.
 */
package com.veldevan.media.alibaba.playerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVTalkChannel;
import com.aliyun.iotx.linkvisual.media.player.LVStreamSource;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cloud camera player (through CameraPlayerProxy, as the camera pages make it): live view (the stream's frames drawn through the GL view, events to
 * the listener), recording and snapshots, and the talk's audio path with voice change.
 */
@RunWith(RobolectricTestRunner.class)
public class ALLivePlayerImplTest {
    /**
     * Frame size shared by the faked stream and the assertions; an I420 frame of this size is 16 ×
     * 8 × 3 / 2 = 192 bytes.
     */
    private static final int W = 16;
    private static final int H = 8;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Copy-on-write lists, because the player's listeners and the talk handler may add to them off
     * the test thread while waitUntil and the assertions read them.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final List<byte[]> sentToDevice = new CopyOnWriteArrayList<>();
    private List<Yuv420pFrame> stream;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new BaseApp(app);
        // Makes the shadowed ActivityManager report OpenGL ES 2.0 as the device's GL support;
        // reqGlEsVersion keeps the major version in its upper 16 bits.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        stream = new ArrayList<>();
        // Sixty frames stamped 0, 40, ..., 2360, each filled from its own index as seed, so the
        // bytes of frame 59 mark the end of the stream.
        for (int i = 0; i < 60; i++) {
            stream.add(new Yuv420pFrame(W, H, i * 40L, i420((byte) i)));
        }
        // Frames go only to device "cam-1" asking for "live:MAJOR"; any other pair gets null,
        // which the unopenable-stream test relies on.
        LVStreamSource.setHandler((iotId, source) -> "cam-1".equals(iotId) && "live:MAJOR".equals(source) ? stream : null);
    }

    @After
    public void tearDown() {
        LVStreamSource.setHandler(null);
        LVTalkChannel.setHandler(null);
    }

    /**
     * Fills a 192-byte frame with seed, seed + 1, ... in wrapping byte arithmetic, so each seed
     * gives its own pattern; for seed 59, index 68 holds 127 and index 69 wraps to -128.
     */
    private static byte[] i420(byte seed) {
        byte[] data = new byte[W * H * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (seed + i);
        }
        return data;
    }

    /** As the camera pages do: a cloud camera's player comes from the proxy. */
    private ICameraPlayer startPlayer(String deviceId, PhotoGLTextureView view) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(deviceId);
        device.setModel("camera.model");
        ICameraPlayer player = new CameraPlayerProxy(device);
        // Listeners are registered before the data source is set and the player starts, so events
        // and errors raised while the stream opens are captured.
        player.registerOnPlayerEventListener((event, bundle) -> events.add(event));
        player.registerOnErrorEventListener((code, bundle) -> errors.add(code));
        Bundle source = new Bundle();
        source.putParcelable("bundle_key_device_info", device);
        // Same order as the camera pages: data source, then display, then prepare and start.
        player.setDataSource(source);
        player.setDisplay(view);
        player.prepare(app);
        player.start();
        return player;
    }

    private PhotoGLTextureView view() {
        return new PhotoGLTextureView(app, null, new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, DisplayMode.Plane));
    }

    /** Does what the view's render thread does until the last frame of the stream is drawn. */
    private void drawUntilLastFrame(PhotoGLTextureView view) throws InterruptedException {
        // The host has no GL context, so the renderer's callbacks are called directly with null GL
        // arguments, surface creation first.
        view.getGlRender().onSurfaceCreated(null, null);
        byte[] last = i420((byte) 59);
        YUVTextureSourceImage source = (YUVTextureSourceImage) view.getGlTextureSource();
        // Each poll draws one more frame and compares the texture's current pixels with frame 59,
        // so the wait ends only once the whole stream has reached the view.
        TheProgram.waitUntil("the stream's last frame to be drawn", () -> {
            view.getGlRender().onDrawFrame(null);
            return java.util.Arrays.equals(last, source.getCurrentPixelsByte());
        });
    }

    private void idleMain() {
        // Advances the main looper by 100 ms of simulated time, so callbacks the player posted
        // there, such as listener events, run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void liveStreamIsDrawnAndReported() throws Exception {
        PhotoGLTextureView view = view();
        ICameraPlayer player = startPlayer("cam-1", view);
        drawUntilLastFrame(view);
        idleMain();

        YUVTextureSourceImage source = (YUVTextureSourceImage) view.getGlTextureSource();
        assertArrayEquals(i420((byte) 59), source.getCurrentPixelsByte());
        // Width and height must come from the stream's frames, 16 × 8.
        assertEquals(W, player.getVideoWidth());
        assertEquals(H, player.getVideoHeight());
        assertTrue(player.isPlaying());
        // 10011 is the code this assertion labels as the preview event.
        assertTrue("preview event", events.contains(10011));
        player.destroy();
    }

    @Test
    public void streamThatCannotBeOpenedStopsThePlayerWithAnError() {
        // For "cam-unknown" the stream handler returns null, so the stream cannot be opened; after
        // idling, the player must be stopped, must have reported exactly one error and must have
        // sent event 99007.
        ICameraPlayer player = startPlayer("cam-unknown", view());
        idleMain();
        assertTrue(player.isStopped());
        assertEquals(1, errors.size());
        assertTrue(events.contains(99007));
        player.destroy();
    }

    @Test
    public void recordingKeepsTheFramesAndSnapshotScalesTheCurrentOne() throws Exception {
        PhotoGLTextureView view = view();
        ICameraPlayer player = startPlayer("cam-1", view);
        File file = new File(folder.getRoot(), "record.mp4");
        // Recording starts before any frame is drawn, so it covers the frames drawn afterwards.
        player.startRecord(file.getAbsolutePath());
        drawUntilLastFrame(view);
        // A one-element array lets the anonymous listener hand the saved path back to the test.
        String[] saved = new String[1];
        player.stopRecord(new IRecordListener() {
            @Override
            public void onSuccess(String recordPath) {
                saved[0] = recordPath;
            }

            @Override
            public void onFailed(int errorCode, String message) {
            }
        });
        idleMain();
        assertEquals(file.getAbsolutePath(), saved[0]);
        assertTrue(file.length() > 0);
        // The file's length must be a whole number of 192-byte frames.
        assertEquals(0, file.length() % (W * H * 3 / 2));
        assertFalse(player.isRecording());

        Bitmap[] snap = new Bitmap[1];
        // Half scale on each axis asks for an 8 × 4 bitmap; the callback's result is read with no
        // idling, so it must have run by the time screenshot returns.
        player.screenshot(W / 2f, H / 2f, bitmap -> snap[0] = bitmap);
        assertNotNull(snap[0]);
        assertEquals(W / 2, snap[0].getWidth());
        assertEquals(H / 2, snap[0].getHeight());
        player.destroy();
    }

    /**
     * Estimates a tone's pitch from 16-bit little-endian PCM at 16 kHz: the low byte is masked to
     * unsigned, the high byte keeps its sign, and each step from negative to non-negative counts
     * as one cycle. Example: 20 chunks of 320 samples are 6,400 samples; a 300 Hz tone crosses
     * about 120 times, and 120 × 16000 / 6400 = 300.
     */
    private static double frequency(List<byte[]> chunks) {
        int crossings = 0;
        int samples = 0;
        short last = 0;
        for (byte[] chunk : chunks) {
            // Steps over byte pairs; an odd trailing byte in a chunk is ignored.
            for (int i = 0; i + 1 < chunk.length; i += 2) {
                short s = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
                if (samples > 0 && last < 0 && s >= 0) {
                    crossings++;
                }
                last = s;
                samples++;
            }
        }
        return crossings * 16000.0 / samples;
    }

    @Test
    public void talkSendsTheMicrophoneAudioWithTheChosenVoice() throws Exception {
        // Fifty chunks of 320 samples each, one second of a 400 Hz sine at amplitude 3000 in all;
        // the index c × 320 + i keeps the phase continuous across chunk edges.
        List<byte[]> mic = new ArrayList<>();
        for (int c = 0; c < 50; c++) {
            byte[] chunk = new byte[640];
            for (int i = 0; i < 320; i++) {
                short s = (short) (3000 * Math.sin(2 * Math.PI * 400 * (c * 320 + i) / 16000.0));
                // Low byte first, then high byte: the little-endian order that frequency decodes.
                chunk[2 * i] = (byte) s;
                chunk[2 * i + 1] = (byte) (s >> 8);
            }
            mic.add(chunk);
        }
        LVTalkChannel.setHandler(new LVTalkChannel.Handler() {
            @Override
            public List<byte[]> capture(String iotId, AudioParams params) {
                // Microphone chunks are captured only for "cam-1", and send collects every chunk
                // the player passes on to the device.
                return "cam-1".equals(iotId) ? mic : null;
            }

            @Override
            public void send(String iotId, byte[] pcm, AudioParams params) {
                sentToDevice.add(pcm);
            }
        });
        ICameraPlayer player = startPlayer("cam-1", view());
        player.startSpeak();
        // The user picks the lower "uncle" voice while talking.
        player.setVoiceChangeType(ALLivePlayerImpl.VOICE_TYPE_UNCLE);
        TheProgram.waitUntil("40 chunks of the talk's audio to reach the camera", () -> sentToDevice.size() >= 40);
        idleMain();
        assertTrue(player.isSpeaking());
        assertTrue("talk ready", events.contains(10098));
        assertTrue(sentToDevice.size() >= 40);
        // Five semitones down: 400 Hz goes out at about 300 Hz.
        double hz = frequency(sentToDevice.subList(20, 40));
        // The window allows 10% either side of the expected 300 Hz.
        assertTrue("sent voice at " + hz + " Hz", hz > 270 && hz < 330);

        player.stopSpeak();
        // stopSpeak must clear the speaking state at once, with no idling in between.
        assertFalse(player.isSpeaking());
        player.destroy();
    }
}
