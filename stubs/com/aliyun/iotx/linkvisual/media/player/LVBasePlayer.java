/*
 * Stand-in for the Link Visual media SDK (com.aliyun.iotx.linkvisual.media): the common part of
 * the live and recorded players. start() plays the frames that LVStreamSource opens for the data
 * source on a thread of its own: each frame becomes the current one (getYuv420pFrame, snapShot)
 * and is announced through the external render listener; the state goes BUFFERING, READY and, at
 * the end of a recorded stream, ENDED. Recording writes the raw I420 frames that pass while it
 * runs into the given file.
 */
package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class LVBasePlayer {
    /** Pause between two frames of a stream, in ms. */
    private static final long FRAME_GAP_MS = 5;

    protected final Context context;
    protected String iotId;
    protected String source;
    private volatile LVPlayerState state = LVPlayerState.STATE_IDLE;
    private volatile ILVPlayerListener playerListener;
    private volatile ILVPlayerExternalRenderListener renderListener;
    private volatile Yuv420pFrame currentFrame;
    private volatile boolean mute;
    private volatile boolean paused;
    private volatile long positionMs;
    private volatile long durationMs;
    private volatile int seekIndex = -1;
    private Thread playThread;
    private final LVPlayInfo playInfo = new LVPlayInfo();
    private final Object recordLock = new Object();
    private OutputStream recordStream;
    private long recordFirstTs = -1;
    private long recordLastTs = -1;
    private int recordFrames;

    protected LVBasePlayer(Context context) {
        this.context = context;
    }

    /**
     * This stub ignores the decoder strategy, since it decodes nothing and only plays frames that
     * are already I420; the real player uses the strategy to choose hardware or software decoding.
     */
    public void setDecoderStrategy(LVDecoderStrategy strategy) {
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * This stub ignores both flags: only onVideoFrameUpdate is ever called, once per frame, and
     * onAudioData and onAudioHeader never fire. The real player sends only the media chosen by the
     * flags to the listener.
     */
    public void setUseExternalRender(boolean video, boolean audio, ILVPlayerExternalRenderListener listener) {
        this.renderListener = listener;
    }

    protected abstract boolean endsAtLastFrame();

    protected void onStreamEnded() {
    }

    public synchronized LVPlayerCode start() {
        if (iotId == null || source == null) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        stopThread();
        paused = false;
        final List<Yuv420pFrame> frames = LVStreamSource.open(iotId, source);
        setState(LVPlayerState.STATE_BUFFERING);
        if (frames == null) {
            ILVPlayerListener listener = playerListener;
            if (listener != null) {
                listener.onError(new LVPlayerError(LVPlayerError.SOURCE_ERROR, -1, "stream not found: " + iotId + " " + source));
            }
            setState(LVPlayerState.STATE_IDLE);
            return LVPlayerCode.LV_PLAYER_SUCCESS;
        }
        durationMs = frames.isEmpty() ? 0 : frames.get(frames.size() - 1).timestamp - frames.get(0).timestamp;
        playThread = new Thread(() -> play(frames), "LVPlayer-" + iotId);
        playThread.setDaemon(true);
        playThread.start();
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    private void play(List<Yuv420pFrame> frames) {
        long startTs = frames.isEmpty() ? 0 : frames.get(0).timestamp;
        int lastWidth = 0;
        int lastHeight = 0;
        long bytesThisSecond = 0;
        long secondStart = -1;
        boolean first = true;
        for (int i = 0; i < frames.size() && !Thread.currentThread().isInterrupted(); i++) {
            while (paused) {
                if (!sleep(FRAME_GAP_MS)) {
                    return;
                }
            }
            if (seekIndex >= 0) {
                i = Math.min(seekIndex, frames.size() - 1);
                seekIndex = -1;
            }
            Yuv420pFrame frame = frames.get(i);
            currentFrame = frame;
            positionMs = frame.timestamp - startTs;
            int size = frame.getDirectBuffer().remaining();
            if (secondStart < 0 || frame.timestamp - secondStart >= 1000) {
                playInfo.bitRate = (int) (bytesThisSecond * 8);
                secondStart = frame.timestamp;
                bytesThisSecond = 0;
            }
            bytesThisSecond += size;
            record(frame);
            ILVPlayerListener listener = playerListener;
            if (listener != null && (frame.width != lastWidth || frame.height != lastHeight)) {
                listener.onVideoSizeChanged(frame.width, frame.height);
            }
            lastWidth = frame.width;
            lastHeight = frame.height;
            ILVPlayerExternalRenderListener render = renderListener;
            if (render != null) {
                render.onVideoFrameUpdate(frame.width, frame.height, frame.timestamp);
            }
            if (first) {
                first = false;
                setState(LVPlayerState.STATE_READY);
                if (listener != null) {
                    // This stub always reports 0 ms elapsed, where the real player reports how
                    // long the first frame took to render.
                    listener.onRenderedFirstFrame(0);
                }
            }
            if (!sleep(FRAME_GAP_MS)) {
                return;
            }
        }
        if (endsAtLastFrame() && !Thread.currentThread().isInterrupted()) {
            setState(LVPlayerState.STATE_ENDED);
            onStreamEnded();
        }
    }

    private boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void setState(LVPlayerState newState) {
        state = newState;
        ILVPlayerListener listener = playerListener;
        if (listener != null) {
            listener.onPlayerStateChange(newState);
        }
    }

    private synchronized void stopThread() {
        if (playThread != null) {
            playThread.interrupt();
            try {
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
    }

    public LVPlayerCode stop() {
        stopThread();
        stopRecordingContent();
        state = LVPlayerState.STATE_IDLE;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void reset() {
        stop();
        currentFrame = null;
        positionMs = 0;
    }

    public void release() {
        reset();
        playerListener = null;
        renderListener = null;
    }

    /**
     * Goes to the first frame at or after the position, counted from the stream's first frame.
     */
    public void seekTo(long positionMs) {
        List<Yuv420pFrame> frames = iotId == null ? null : LVStreamSource.open(iotId, source);
        if (frames == null || frames.isEmpty()) {
            return;
        }
        long startTs = frames.get(0).timestamp;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).timestamp - startTs >= positionMs) {
                seekIndex = i;
                return;
            }
        }
        seekIndex = frames.size() - 1;
    }

    public LVPlayerState getPlayerState() {
        return state;
    }

    /**
     * Once the player has left idle, this stub always answers RELAY, where the real player reports
     * how it actually connected.
     */
    public LVStreamConnectType getStreamConnectType() {
        return state == LVPlayerState.STATE_IDLE ? LVStreamConnectType.LV_STREAM_CONNECT_TYPE_UNKNOWN
                : LVStreamConnectType.LV_STREAM_CONNECT_TYPE_RELAY;
    }

    public LVPlayInfo getCurrentPlayInfo() {
        return playInfo;
    }

    public long getCurrentPositionMs() {
        return positionMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public Yuv420pFrame getYuv420pFrame() {
        return currentFrame;
    }

    /**
     * This stub only stores the flag, because it plays no audio that could be silenced.
     */
    public LVPlayerCode mute(boolean mute) {
        this.mute = mute;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public boolean isMute() {
        return mute;
    }

    public LVPlayerCode audioFocus() {
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /**
     * The current frame as an ARGB bitmap (BT.601 from I420), or null before the first frame.
     */
    public Bitmap snapShot() {
        Yuv420pFrame frame = currentFrame;
        if (frame == null) {
            return null;
        }
        int w = frame.width;
        int h = frame.height;
        ByteBuffer buffer = frame.getDirectBuffer().duplicate();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int[] pixels = new int[w * h];
        int uOffset = w * h;
        int vOffset = uOffset + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int yy = (data[y * w + x] & 0xff) - 16;
                int chroma = (y / 2) * (w / 2) + x / 2;
                int u = (data[uOffset + chroma] & 0xff) - 128;
                int v = (data[vOffset + chroma] & 0xff) - 128;
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                pixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }

    public LVPlayerCode startRecordingContent(String path) {
        synchronized (recordLock) {
            if (recordStream != null || path == null) {
                return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
            }
            try {
                recordStream = new FileOutputStream(path);
            } catch (IOException e) {
                return LVPlayerCode.LV_PLAYER_ERROR_INVALID_PARAM;
            }
            recordFirstTs = -1;
            recordLastTs = -1;
            recordFrames = 0;
            return LVPlayerCode.LV_PLAYER_SUCCESS;
        }
    }

    private void record(Yuv420pFrame frame) {
        synchronized (recordLock) {
            if (recordStream == null) {
                return;
            }
            ByteBuffer buffer = frame.getDirectBuffer().duplicate();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            try {
                recordStream.write(data);
                if (recordFirstTs < 0) {
                    recordFirstTs = frame.timestamp;
                }
                recordLastTs = frame.timestamp;
                recordFrames++;
            } catch (IOException e) {
                recordFrames = 0;
            }
        }
    }

    public long getCurrentRecordingContentDurationInMs() {
        synchronized (recordLock) {
            return recordFirstTs < 0 ? 0 : recordLastTs - recordFirstTs;
        }
    }

    /**
     * Closes the recording; it fails when no frame was written.
     */
    public LVPlayerCode stopRecordingContent() {
        synchronized (recordLock) {
            if (recordStream == null) {
                return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
            }
            try {
                recordStream.close();
            } catch (IOException e) {
                recordFrames = 0;
            }
            recordStream = null;
            return recordFrames > 0 ? LVPlayerCode.LV_PLAYER_SUCCESS : LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
    }
}
