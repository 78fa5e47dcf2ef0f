/*
 * Calls must go in this order: startRecord, then any number of writeVideoData and writeAudioData
 * calls, then stopRecord. All of them synchronize on the instance, so frames from different
 * threads and the stop never interleave. ImiVideoSynthesis receives its settings and per-frame
 * values through element 0 of its array fields, filled just before each call. The recording's
 * length comes from the video time stamps passed in, not from the wall clock.
 */
package com.veldevan.mp4;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Records live frames into an MP4 file through ImiVideoSynthesis. Writing starts at the first key
 * frame, so the file begins with a decodable picture; audio before that is dropped too. A
 * recording shorter than MIN_RECORD_MS is deleted and reported as too short.
 */
public class VideoRecord implements IRecord {
    private static final String TAG = "VideoRecord";
    /** Shortest recording that is kept, in ms. */
    public static final int MIN_RECORD_MS = 1000;
    /** Unit of the frame counts writeVideoData returns, in ms. */
    private static final int TIME_UNIT_MS = 5;

    /**
     * A default instance, so startRecord also works when setRecordInfo was never called.
     */
    private RecordInfo recordInfo = new RecordInfo();
    private ImiVideoSynthesis synthesis;
    private String recordPath;
    private boolean started;
    private boolean gotKeyFrame;
    private long firstTime = -1;
    private long lastTime = -1;

    @Override
    public void setRecordInfo(IRecordInfo info) {
        // Other IRecordInfo implementations are ignored, and the previous info stays in use.
        if (info instanceof RecordInfo) {
            this.recordInfo = (RecordInfo) info;
        }
    }

    @Override
    public synchronized int startRecord(String fileName) {
        // A second start while recording returns -1 and leaves the current file alone.
        if (started) {
            return -1;
        }
        recordPath = fileName;
        // Reset so a new recording does not inherit the key frame or time stamps of the previous
        // one.
        gotKeyFrame = false;
        firstTime = -1;
        lastTime = -1;
        synthesis = new ImiVideoSynthesis();
        synthesis.container[0] = recordInfo.container;
        synthesis.videoCodecID[0] = recordInfo.videoCodecID;
        synthesis.audioCodecID[0] = recordInfo.audioCodecID;
        // A frame rate of 0 or less falls back to FPS_20.
        synthesis.vFps[0] = recordInfo.vFps > 0 ? recordInfo.vFps : FPS_20;
        synthesis.vWidth[0] = recordInfo.vWidth;
        synthesis.vHeight[0] = recordInfo.vHeight;
        synthesis.aChannel[0] = recordInfo.aChannel;
        synthesis.aSampleRate[0] = recordInfo.aSampleRate;
        int ret = synthesis.createFileJava(fileName);
        // started becomes true only when createFileJava returns 0; otherwise later writes return 0
        // and stopRecord reports that recording never started.
        started = ret == 0;
        Log.d(TAG, "startRecord " + fileName + " " + recordInfo + " ret " + ret);
        return ret;
    }

    /**
     * @return how many TIME_UNIT_MS steps of recording this frame added (0 when it was not written)
     */
    @Override
    public synchronized int writeVideoData(byte[] videoData, boolean isKeyFrame, int time) {
        if (!started || videoData == null) {
            return 0;
        }
        // Frames before the first key frame are dropped and return 0.
        if (!gotKeyFrame) {
            if (!isKeyFrame) {
                return 0;
            }
            gotKeyFrame = true;
        }
        synthesis.dataLen[0] = videoData.length;
        synthesis.vTimesTamp[0] = time;
        synthesis.isKeyFrame[0] = isKeyFrame ? 1 : 0;
        int ret = synthesis.writeVideoFrameFileJava(videoData);
        if (ret < 0) {
            Log.e(TAG, "writeVideoData failed " + ret);
            return 0;
        }
        // lastTime changes only after a successful write. With times 1000, 1040 and 1080, the
        // first write returns 0 and each later one returns 40 / 5 = 8; a time stamp that goes
        // backwards gives 0.
        long elapsed = lastTime < 0 ? 0 : Math.max(0, time - lastTime);
        // Set by the first frame actually written, so the dropped frames before the key frame do
        // not count toward the length.
        if (firstTime < 0) {
            firstTime = time;
        }
        lastTime = time;
        return (int) (elapsed / TIME_UNIT_MS);
    }

    @Override
    public synchronized void writeAudioData(byte[] audioData) {
        if (!started || !gotKeyFrame || audioData == null) {
            return;
        }
        // Audio write errors are only logged; recording continues.
        int ret = synthesis.writeAudioFrameFileJava(audioData);
        if (ret < 0) {
            Log.e(TAG, "writeAudioData failed " + ret);
        }
    }

    @Override
    public synchronized void stopRecord(IRecordListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onFailed(IRecordListener.ERROR_CODE_SAVE, "recording not started");
            }
            return;
        }
        // Cleared before closing, so every later write returns 0 even if closing fails.
        started = false;
        int ret = synthesis.closeFileJava();
        // If the first written frame had time 1000 and the last 1800, the length is 800 ms,
        // shorter than MIN_RECORD_MS, so the file is deleted. With no video frame written, the
        // length is 0.
        long duration = firstTime < 0 ? 0 : lastTime - firstTime;
        synthesis = null;
        if (ret != 0) {
            // A file that failed to close is deleted and never reported as a success.
            new File(recordPath).delete();
            if (listener != null) {
                listener.onFailed(IRecordListener.ERROR_CODE_SAVE, "close failed " + ret);
            }
            return;
        }
        if (duration < MIN_RECORD_MS) {
            new File(recordPath).delete();
            if (listener != null) {
                listener.onFailed(IRecordListener.ERROR_CODE_RECORDING_TIME_SHORT, "recording shorter than " + MIN_RECORD_MS + " ms");
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(recordPath);
        }
    }

    @Deprecated
    @Override
    public boolean mergeFile() {
        // Always returns false and merges nothing.
        return false;
    }

    @Override
    public void closeFile(Closeable closeable) {
        // A null argument is ignored, and a failed close is only logged.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "closeFile " + e);
        }
    }
}
