/*
 * Checks that talk started with no headset sends no microphone audio, and that after a wired
 * headset is plugged in the microphone reaches the loopback camera as media frames. The shadowed
 * AudioRecord and AAC encoder feed the talk engine, and the loopback camera counts the commands it
 * receives and collects the media it gets. The plugin's SPEAK_START command is sent only after the
 * live view has started. Audio routing is checked once frames have arrived.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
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

/**
 * LAN talk begun without a headset: once one is plugged in, the microphone goes to the
 * camera and the speakerphone is off.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTalkHeadsetTest {

    @Test
    public void aHeadsetPluggedInDuringTalkSendsTheMicrophoneAndTurnsTheSpeakerOff() {
        // Every read reports the full requested size and leaves the buffer untouched, so only the
        // flow of frames matters here, not their content.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return sizeInBytes;
            }
        });
        // The encoder shadow copies each input buffer straight to its output, with 16 KiB input
        // and output buffers.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024, (in, out) -> out.put(in)));
        LoopbackCamera camera = new LoopbackCamera();
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        BaseVideoView view = LoopbackCamera.playLive(plugin);
        // Talk is started only after the video start command has reached the camera, which fixes
        // the order of commands the camera sees.
        TheProgram.waitUntil("the live view's start command (265) at the camera", () -> camera.sent(CMDs.WIFI_DIRECT_CMD_VIDEO_START) == 1);
        LoopbackCamera.command(plugin, view, ILCameraVideoViewManager.CommandId.SPEAK_START);
        TheProgram.waitUntil("the talk request (269) at the camera", () -> camera.sent(CMDs.WIFI_DIRECT_CMD_SPEAKER_START_REQ) == 1);
        // Nothing has arrived even though the talk request went out, because no headset is on yet.
        assertEquals(0, camera.media.size());

        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The audio manager's headset flag is set before the broadcast, so a receiver that reads
        // the flag when the broadcast arrives already sees it on; a state extra of 1 in
        // ACTION_HEADSET_PLUG means plugged in.
        audio.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        TheProgram.waitUntil("5 audio frames of the talk at the camera", () -> camera.media.size() >= 5);

        // This runs after five frames have arrived, so the routing change that came with the plug
        // event has already happened.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
