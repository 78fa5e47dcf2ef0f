/*
 * Runs two WorkThreads over two bounded queues. The play thread takes frames from playQueue and
 * writes them to an AudioTrack. The record thread cuts AudioRecord input into 20 ms frames for
 * recordQueue, which callers drain with pullRecordAudio. The start and stop methods are
 * synchronized and build a fresh thread each time, because a WorkThread runs only once. The thread
 * fields are volatile so putPlayAudio can check them without the lock. Both threads read the
 * record parameters only in doInitial, so initRecordParams must come before the starts.
 */
package com.xiaomi.audionew;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.veldevan.audio.AudioParams;
import com.xiaomi.audioprocess.WorkThread;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Plays decoded PCM with an AudioTrack and, during a call, records PCM with an AudioRecord:
 * recorded frames (20 ms of 16-bit audio each, typed with the call's stream type) wait in a
 * queue for pullRecordAudio, frames to play wait in a queue for the play thread.
 */
public class AudioProcessNew {
    private static final String TAG = "AudioProcessNew";
    private static final int FRAME_MS = 20;
    /**
     * Each queue holds at most 100 frames, which is 2 seconds of audio at 20 ms per frame.
     */
    private static final int QUEUE_SIZE = 100;

    public static class AudioFrame {
        public byte[] data;
        public int type;
        public long timeStamp;

        public AudioFrame(byte[] data, int type) {
            this.data = data;
            this.type = type;
            this.timeStamp = System.currentTimeMillis();
        }

        /**
         * Wraps decoded bytes but keeps the type and timestamp of the received frame instead of
         * stamping the current time.
         */
        public AudioFrame(byte[] data, RAudioFrame source) {
            this.data = data;
            this.type = source.type;
            this.timeStamp = source.timeStamp;
        }
    }

    private final AudioManager audioManager;
    private final LinkedBlockingQueue<AudioFrame> playQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
    private final LinkedBlockingQueue<AudioFrame> recordQueue = new LinkedBlockingQueue<>(QUEUE_SIZE);
    private int recordStreamType = AudioParams.CODEC_G711A;
    private int recordChannel = 1;
    private int recordContentType = AudioManager.STREAM_VOICE_CALL;
    private int sampleRate = 16000;
    private volatile WorkThread playThread;
    private volatile WorkThread recordThread;

    public AudioProcessNew(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param streamType  type the recorded frames carry: 1027 G711, 1030 AAC or 1024 PCM
     * @param contentType audio stream the player uses during a call
     */
    public void initRecordParams(int streamType, int channel, int contentType, int samplingRate) {
        recordStreamType = streamType;
        // Channel counts below 1 become 1. A non-positive rate keeps the previous one, which is
        // 16000 at first.
        recordChannel = Math.max(1, channel);
        recordContentType = contentType;
        if (samplingRate > 0) {
            sampleRate = samplingRate;
        }
    }

    public void setAudioMode(int mode) {
        if (audioManager != null) {
            audioManager.setMode(mode);
        }
    }

    public synchronized void startPlay() {
        if (playThread != null) {
            return;
        }
        // Frames left over from an earlier session are dropped, so playing starts fresh.
        playQueue.clear();
        playThread = new PlayThread();
        playThread.start();
    }

    public synchronized void stopPlay() {
        if (playThread != null) {
            // The interrupt wakes the thread from playQueue.take(), and the join waits until
            // doRelease has freed the AudioTrack.
            playThread.stopThreadSyn();
            playThread = null;
        }
        playQueue.clear();
    }

    public synchronized void startCall() {
        if (recordThread != null) {
            return;
        }
        recordQueue.clear();
        recordThread = new RecordThread();
        recordThread.start();
    }

    public synchronized void stopCall() {
        if (recordThread != null) {
            // Stops the record loop, then waits until doRelease has released the AudioRecord.
            recordThread.stopThreadSyn();
            recordThread = null;
        }
        recordQueue.clear();
    }

    public void stop() {
        stopCall();
        stopPlay();
    }

    public void clearPlay() {
        playQueue.clear();
    }

    /**
     * Waits for the next recorded frame.
     */
    public AudioFrame pullRecordAudio() throws InterruptedException {
        // Blocks until a frame arrives. Interrupting the calling thread ends the wait with
        // InterruptedException.
        return recordQueue.take();
    }

    /**
     * Queues a frame for playing; it is dropped while nothing plays or the queue is full.
     */
    public void putPlayAudio(AudioFrame frame) {
        if (playThread != null && frame != null && frame.data != null) {
            // Uses offer rather than put, so the caller never blocks.
            playQueue.offer(frame);
        }
    }

    private class PlayThread extends WorkThread {
        private AudioTrack track;

        PlayThread() {
            super("AudioProcessNew-play");
        }

        @Override
        protected void doInitial() {
            int channelMask = recordChannel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int minSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer holds at least four 20 ms frames. At 16000 Hz mono one frame is 16000 * 2
            // * 1 * 20 / 1000 = 640 bytes, so the buffer is 2560 bytes unless the platform minimum
            // is larger.
            int size = Math.max(minSize, sampleRate * 2 * recordChannel * FRAME_MS / 1000 * 4);
            try {
                // The stream is chosen once, here. If the record thread exists (a call is
                // running), the call's content type is used, otherwise STREAM_MUSIC. Starting a
                // call later does not change a running track.
                track = new AudioTrack(recordThread != null ? recordContentType : AudioManager.STREAM_MUSIC,
                        sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
                track.play();
            } catch (RuntimeException e) {
                Log.e(TAG, "AudioTrack failed " + e);
                track = null;
                // Stopping here ends the loop before its first round. doRelease still runs and
                // finds no track.
                stopThreadAsyn();
            }
        }

        @Override
        protected void doRelease() {
            if (track != null) {
                try {
                    // stop throws IllegalStateException if the track never began playing. release
                    // must run either way.
                    track.stop();
                } catch (IllegalStateException ignored) {
                    // not playing
                }
                track.release();
                track = null;
            }
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            // Blocks until a frame arrives. Returning 0 means no pause, so the pace follows the
            // queued frames and the track's write.
            AudioFrame frame = playQueue.take();
            if (track != null && frame.data != null) {
                track.write(frame.data, 0, frame.data.length);
            }
            return 0;
        }
    }

    private class RecordThread extends WorkThread {
        private AudioRecord record;
        private byte[] buffer;

        RecordThread() {
            super("AudioProcessNew-record");
        }

        @Override
        protected void doInitial() {
            int channelMask = recordChannel == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // Size in bytes of one 20 ms frame of 16-bit PCM. At 16000 Hz mono this is 640 bytes,
            // and at 48000 Hz stereo 3840. The recorder's buffer holds four such frames unless the
            // platform minimum is larger.
            int frameBytes = sampleRate * 2 * recordChannel * FRAME_MS / 1000;
            int minSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            buffer = new byte[frameBytes];
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelMask,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameBytes * 4));
                record.startRecording();
            } catch (RuntimeException e) {
                Log.e(TAG, "AudioRecord failed " + e);
                record = null;
                stopThreadAsyn();
            }
        }

        @Override
        protected void doRelease() {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException ignored) {
                    // not recording
                }
                record.release();
                record = null;
            }
        }

        @Override
        protected int doRepeatWork() {
            if (record == null) {
                return 0;
            }
            int read = record.read(buffer, 0, buffer.length);
            if (read <= 0) {
                // A failed or empty read waits one frame length, 20 ms, before trying again.
                return FRAME_MS;
            }
            // The read buffer is reused by every read, so each frame gets its own copy of the
            // bytes.
            byte[] data = new byte[read];
            System.arraycopy(buffer, 0, data, 0, read);
            // When the queue is full, the oldest frame is dropped to make room, so a slow reader
            // loses old audio rather than the newest.
            if (!recordQueue.offer(new AudioFrame(data, recordStreamType))) {
                recordQueue.poll();
                recordQueue.offer(new AudioFrame(data, recordStreamType));
            }
            return 0;
        }
    }
}
