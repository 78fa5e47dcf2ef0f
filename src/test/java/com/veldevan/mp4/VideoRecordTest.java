/*
 * Records sample H.264 frames with AAC audio through VideoRecord and reads the MP4 back with
 * ImiVideoSynthesis. A video frame and an audio frame written before the first key frame must not
 * appear in the file. The frames after it keep their key flags, and their timestamps are shifted
 * so that the first key frame is at 0.
 */
package com.veldevan.mp4;

import static org.junit.Assert.assertEquals;

import com.veldevan.decoder.H264Sample;
import com.xiaomi.aaccodec.AACEncode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recording's frames become an MP4 through VideoRecord and ImiVideoSynthesis: from the first key
 * frame on, with each frame's timestamp and key flag.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void framesFromTheFirstKeyFrameBecomeAnMp4() throws Exception {
        List<byte[]> frames = H264Sample.frames();
        RecordInfo info = new RecordInfo();
        // The video size is read back from the file below.
        info.vWidth = 96;
        info.vHeight = 64;
        info.aChannel = 1;
        info.aSampleRate = 8000;
        AACEncode aac = new AACEncode();
        // 8000 Hz, one channel, 32000 bit/s, matching the audio fields set in RecordInfo.
        aac.initial(8000, 1, 32000);
        String path = new File(folder.getRoot(), "record.mp4").getPath();
        VideoRecord record = new VideoRecord();
        record.setRecordInfo(info);
        // 0 means the recording started.
        assertEquals(0, record.startRecord(path));
        // Frames before the first key frame are left out.
        record.writeVideoData(frames.get(3), false, 100);
        // This audio frame also comes before any key frame, and the count of 10 at the end shows
        // it is left out too.
        record.writeAudioData(aac.encode(new byte[1024], 0, 1024));
        for (int i = 0; i < frames.size(); i++) {
            // Every fifth frame is flagged as a key frame, and timestamps are 1000 + 120·i, so the
            // first key frame is at 1000.
            record.writeVideoData(frames.get(i), i % 5 == 0, 1000 + i * 120);
            record.writeAudioData(aac.encode(new byte[1024], 0, 1024));
        }
        String[] saved = new String[1];
        // The listener is called before stopRecord returns, as the check right after it needs.
        record.stopRecord(new IRecordListener() {
            @Override
            public void onSuccess(String file) {
                saved[0] = file;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        assertEquals(path, saved[0]);

        ImiVideoSynthesis mp4 = new ImiVideoSynthesis();
        assertEquals(0, mp4.openFileJava(path));
        assertEquals(96, mp4.vWidth[0]);
        assertEquals(64, mp4.vHeight[0]);
        List<Integer> keys = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        int audio = 0;
        byte[] buf = new byte[64 * 1024];
        // Frames are read until the call returns non-zero; isAudioFrame tells which fields
        // describe the frame just read.
        while (mp4.getVideoFrameJava(buf) == 0) {
            if (mp4.isAudioFrame[0] == 1) {
                audio++;
            } else {
                keys.add(mp4.isKeyFrame[0]);
                times.add(mp4.vTimesTamp[0]);
            }
        }
        mp4.closeFileForOpenJava();
        // Ten video frames, key frames at positions 0 and 5, matching the i % 5 flags.
        assertEquals(Arrays.asList(1, 0, 0, 0, 0, 1, 0, 0, 0, 0), keys);
        // 1000 + 120·i minus the first key frame's 1000 gives 0, 120, … 1080.
        assertEquals(Arrays.asList(0, 120, 240, 360, 480, 600, 720, 840, 960, 1080), times);
        // One audio frame for each recorded video frame; the one written before the key frame is
        // not counted.
        assertEquals(10, audio);
    }
}
