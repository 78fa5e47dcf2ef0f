/*
 * Starts a LoopbackCamera's live view on the camera page and sends the plugin's start and stop
 * record commands around a second batch of frames. It then reads the written MP4 back with
 * ImiVideoSynthesis and counts its frames. Finally it opens the album page through the camera
 * plugin page and waits for the album list to show the file.
 */
package com.veldevan.media.localcamera;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenex.cameralib.CameraPluginPage;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.local.AlbumAdapter;
import com.melvenex.cameralib.ui.local.LocalFileData;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.veldevan.decoder.videoview.VideoGLTextureView;
import com.veldevan.imihome.TheProgram;
import com.veldevan.localdevkit.LoopbackCamera;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.mp4.ImiVideoSynthesis;
import com.veldevan.rn.core.plugin.ReactNativePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rn.command.CommandCodes.CommandCodeConstants;

/**
 * From the start, LAN recording: on a useLocalConnect camera's live view the plugin's
 * record button (126, then -126) writes the camera's frames into an MP4 in the camera's album
 * folder, and the album page lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanRecordTest {

    @Test
    public void recordingOfTheLanCameraIsAnMp4InTheAlbum() throws Exception {
        LoopbackCamera camera = new LoopbackCamera();
        ReactNativePluginActivity plugin = LoopbackCamera.openCameraPage();
        BaseVideoView view = LoopbackCamera.playLive(plugin);
        VideoGLTextureView shown = LanLiveViewTest.find(view, VideoGLTextureView.class);
        TheProgram.waitUntil("the camera's 10 live frames", () -> shown.getAVFrameQueue().size() == 10);
        // The file goes into the external directory for "cam-1", the album folder the album page
        // lists.
        String path = FilePathUtils.getExternalDir("cam-1") + "record.mp4";
        LoopbackCamera.command(plugin, view, CommandCodeConstants.startRecordCode, path);
        camera.sendVideo();
        // Twenty queued frames means the ten sent after the start command have all reached the
        // view before recording is stopped.
        TheProgram.waitUntil("the camera's 10 more frames while recording", () -> shown.getAVFrameQueue().size() == 20);
        LoopbackCamera.command(plugin, view, CommandCodeConstants.stopRecordCode);

        ImiVideoSynthesis mp4 = new ImiVideoSynthesis();
        // openFileJava must return 0, and the video width read from the file must match the
        // camera's.
        assertEquals(0, mp4.openFileJava(path));
        assertEquals(LoopbackCamera.WIDTH, mp4.vWidth[0]);
        int frames = 0;
        byte[] buf = new byte[64 * 1024];
        // Reads frames into a 64 KiB buffer until the call returns non-zero; exactly ten, the
        // frames sent while recording, must be in the file.
        while (mp4.getVideoFrameJava(buf) == 0) {
            frames++;
        }
        mp4.closeFileForOpenJava();
        assertEquals(10, frames);
        CameraPluginPage.goTo(plugin, "startAlbumPage", "cam-1");
        AlbumActivityCamera album = TheProgram.open(plugin, AlbumActivityCamera.class);
        RecyclerView list = album.findViewById(R.id.album_list);
        // Waits for exactly one content item; other item types in the adapter are not counted.
        TheProgram.waitUntil("the album to list the recording", () -> ((AlbumAdapter) list.getAdapter()).getItemCount(LocalFileData.ITEM_TYPE_CONTENT) == 1);
        assertEquals(1, ((AlbumAdapter) list.getAdapter()).getItemCount(LocalFileData.ITEM_TYPE_CONTENT));
    }
}
