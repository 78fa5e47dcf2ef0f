/*
 * Checks that a voice-change command sent without a type does not stop the LAN live view: the view
 * starts, the command is sent, and it must still be playing.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertTrue;

import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.localdevkit.jni.CMDs;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the start, LAN talk: the plugin's voice-change command (202) sent without a type
 * keeps the original voice, and the live view goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class LanVoiceTypeTest {

    @Test
    public void voiceCommandWithoutATypeKeepsTheLiveView() {
        LoopbackCamera camera = new LoopbackCamera();
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        BaseVideoView view = LoopbackCamera.playLive(plugin);
        TheProgram.waitUntil("the live view's start command (265) at the camera", () -> camera.sent(CMDs.WIFI_DIRECT_CMD_VIDEO_START) == 1);
        // The check follows right after the command, so it covers what the command does at once,
        // not later.
        LoopbackCamera.command(plugin, view, ILCameraVideoViewManager.CommandId.VOICE_TYPE);

        assertTrue(view.isPlaying());
    }
}
