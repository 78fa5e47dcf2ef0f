/*
 * Checks LAN talk from the live view: the talk request goes to the camera and microphone audio
 * follows as framed AAC. A shadowed microphone produces a 400 Hz sine, and a pass-through encoder
 * keeps those samples readable inside the frames. The test then takes apart the first media frame
 * and measures the tone's peak to show that the samples arrived intact.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaFormat;

import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * From the start, LAN talk: on a useLocalConnect camera's live view the plugin's talk
 * button asks the camera to talk (269); then, with a headset on, the microphone's audio goes to it
 * as AAC frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTalkTest {

    @Test
    public void talkSendsTheMicrophoneToTheCamera() {
        // Counts the samples produced so far, so each read continues the sine where the last one
        // stopped, with no jump in phase.
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Each 16-bit sample is written little-endian, low byte first; sizeInBytes / 2
                // samples fill the requested bytes.
                for (int i = 0; i < sizeInBytes / 2; i++) {
                    // At 16000 samples per second a 400 Hz tone takes 40 samples per cycle; for
                    // example, sample 10 gives sin(π/2) = 1, which is 3000.
                    short s = (short) (3000 * Math.sin(2 * Math.PI * 400 * (heard.get() + i) / 16000.0));
                    audioData[offsetInBytes + 2 * i] = (byte) s;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
                }
                heard.addAndGet(sizeInBytes / 2);
                return sizeInBytes;
            }
        });
        // the phone's AAC encoder: here one that hands the PCM on as it is
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024, (in, out) -> out.put(in)));
        // the engine sends the microphone only while a headset is on (AudioEngine's own check)
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setWiredHeadsetOn(true);
        // The headset is set before any of the talk starts, so audio is sent from the first frame
        // on.
        LoopbackCamera camera = new LoopbackCamera();
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        BaseVideoView view = LoopbackCamera.playLive(plugin);
        TheProgram.waitUntil("the live view's start command (265) at the camera", () -> camera.sent(CMDs.WIFI_DIRECT_CMD_VIDEO_START) == 1);
        LoopbackCamera.command(plugin, view, ILCameraVideoViewManager.CommandId.SPEAK_START);
        TheProgram.waitUntil("5 audio frames of the talk at the camera", () -> camera.media.size() >= 5);

        // The talk request goes out exactly once, even though frames keep flowing.
        assertEquals(1, camera.sent(CMDs.WIFI_DIRECT_CMD_SPEAKER_START_REQ));
        assertTrue("audio frames " + camera.media.size(), camera.media.size() >= 5);
        // an audio frame (type 1): an ADTS frame of the microphone's 400 Hz tone (2048 bytes)
        ByteBuffer frame = ByteBuffer.wrap(camera.media.get(0));
        // Each media entry is read as a type byte (1 for audio), then a big-endian int giving the
        // length of a header, then the header, then an ADTS frame.
        assertEquals(1, frame.get());
        int header = frame.getInt();
        frame.position(frame.position() + header);
        // 0xFFF1 is the ADTS sync word together with the no-CRC flag, which makes the ADTS header
        // 7 bytes: 2 are read here and 5 are skipped next.
        assertEquals(0xFFF1, frame.getShort() & 0xFFFF);
        frame.position(frame.position() + 5);
        int peak = 0;
        // Because the encoder passes the PCM through unchanged, the ADTS payload is the raw
        // microphone samples, and 1024 little-endian shorts are read from it.
        for (int i = 0; i < 1024; i++) {
            peak = Math.max(peak, Math.abs(frame.order(ByteOrder.LITTLE_ENDIAN).getShort()));
        }
        // The sine never goes past 3000. With 9° between samples, one sample always lies within
        // 4.5° of each crest, which gives at least 3000·cos 4.5° ≈ 2990, so 2900 leaves some
        // margin.
        assertTrue("peak " + peak, peak > 2900 && peak <= 3000);
    }
}
