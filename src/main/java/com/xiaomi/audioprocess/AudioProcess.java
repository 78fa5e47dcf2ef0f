/*
 * Runs two-way voice audio on Android. A record thread captures 10 ms frames of mono 16-bit PCM
 * from the microphone, passes them through the native AudioProcessJni processor when one exists,
 * and queues them for pullRecordAudio. A play thread takes frames given to putPlayAudio, regroups
 * them into 10 ms blocks and writes them to an AudioTrack. With echo cancellation on and playback
 * started, the recorder's session id reaches the track through a ConditionVariable, and played
 * blocks go back to the native processor as the echo reference. setAudioParams must run before
 * startPlay or startSpeaking, since rates and frame sizes come from it.
 */
package com.xiaomi.audioprocess;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.ConditionVariable;
import android.os.Process;
import android.util.Log;

import com.veldevan.audio.AudioParams;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioProcess {
    private static final String TAG = "AudioProcess";

    /**
     * One unit of audio in the play and record queues; recorded frames carry PCM bytes, a
     * System.currentTimeMillis() timestamp and a codec tag from AudioParams.
     */
    public static class AudioFrame {
        public byte[] data;
        public long timeStamp;
        public int type;

        public AudioFrame(byte[] data, long time,int type) {
            this.data = data;
            this.timeStamp = time;
            this.type = type;
        }
    }

    public final static int AAC_FRAME_SIZE = 2 * 1024;
    /**
     * Both per-frame byte sizes are derived from this duration in setAudioParams.
     */
    private static final int FRAME_DURATION_MS = 10; // 10ms

    //default delay time
    private int delayTime = 50;

    private AudioManager audioManager;
    /**
     * Written by the record thread after each read and read by getVolume from other threads, hence
     * volatile.
     */
    private volatile int volume = 0;
    private boolean aecEnable = false;
    /**
     * Set by startPlay; the record thread's initialisation reads it to decide whether to share its
     * session id, and initTrack reads it to decide whether to wait for that id.
     */
    private boolean playing = false;

    private AudioRecordThread recordThread;
    private AudioPlayThread playThread;
    /**
     * When true, each raw recorded frame is also copied into recordCacheQueue before native
     * processing.
     */
    private boolean recordCacheEnabled = false;

    private int playSampleRate;
    private int recordSampleRate;

    /**
     * Size in bytes of one 10 ms frame, computed in setAudioParams.
     */
    private int recordBufferSize;
    private int playBufferSize;

    private volatile boolean headSetOn = false;

    /**
     * When null, recorded frames are queued unprocessed and played blocks are not fed back as an
     * echo reference.
     */
    private AudioProcessJni audioProcessJni;

    // aec
    private int audioSessionId;
    /**
     * Platform effects attached to the recorder's session by initHardAec; releaseEffects frees all
     * three together.
     */
    private AcousticEchoCanceler acousticEchoCanceler = null;
    private NoiseSuppressor noiseSuppressor = null;
    private AutomaticGainControl automaticGainControl = null;
    /**
     * Opened by the record thread once the session id and effects are ready, and waited on by the
     * play thread so its AudioTrack can join that session; stop closes it so the next start waits
     * again.
     */
    private ConditionVariable audioTrackReady = new ConditionVariable();

    private boolean hardAec;

    private AudioProcessJni.Build jniBuilder = new AudioProcessJni.Build();
    /**
     * Bounded to 30 frames: putPlayAudio blocks when it is full, and the play loop drops the
     * backlog when more than 25 frames remain.
     */
    private LinkedBlockingQueue<AudioFrame> playQueue = new LinkedBlockingQueue<AudioFrame>(30);
    /**
     * Filled by the record thread and drained by pullRecordAudio; once 30 frames wait unread, the
     * recorder's put blocks and capture stalls.
     */
    private LinkedBlockingQueue<AudioFrame> recordQueue = new LinkedBlockingQueue<AudioFrame>(30);
    /**
     * add throws when this queue already holds 30 frames, and the record loop catches that instead
     * of blocking.
     */
    private LinkedBlockingQueue<AudioFrame> recordCacheQueue = new LinkedBlockingQueue<AudioFrame>(30);

    /**
     * Only logs changes; the same instance goes to requestAudioFocus and abandonAudioFocus, so the
     * abandon call matches the request.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange focusChange : " + focusChange);
        }
    };
    /**
     * Decides the tag on recorded frames: G711A stays G711A, and any other value is tagged AAC_LC.
     */
    private int mStreamType = AudioParams.CODEC_G711A;

    public AudioProcess(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Configures the native processor for the capture rate, so setAudioParams must already have
     * set recordSampleRate.
     */
    private void buildJni() {
        jniBuilder.setSampleRate(recordSampleRate);
        jniBuilder.build();
        audioProcessJni = jniBuilder.build();
    }

    /**
     * A session id of zero or less does nothing; otherwise the echo canceller is required, while
     * noise suppression and gain control are added only where the device offers them.
     */
    private void initHardAec(int audioSessionId) {
        if (audioSessionId > 0) {
            Log.d(TAG, "initialHardInAec");
            acousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
            // create returns null when the device has no echo canceller, leaving the other effects
            // and the AEC flags untouched.
            if (acousticEchoCanceler == null) {
                Log.e(TAG, "AcousticEchoCanceler.createFish failed mAcousticEchoCanceler ==null ");
                return;
            }

            int ret = acousticEchoCanceler.setEnabled(true);
            // A failed enable tears everything down through releaseEffects, which also drops the
            // native processor and clears aecEnable and hardAec.
            if (ret != AudioEffect.SUCCESS) {
                releaseEffects();
                return;
            }

            AudioEffect.Descriptor d = acousticEchoCanceler.getDescriptor();
            Log.d(TAG, "AcousticEchoCanceler name: " + d.name
                    + ", implementor: " + d.implementor
                    + ", uuid: " + d.uuid
                    + "getEnabled:" + acousticEchoCanceler.getEnabled());

            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor =
                        NoiseSuppressor.create(audioSessionId);
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                    Log.e(TAG, "NoiseSuppressor.getEnabled: " + noiseSuppressor.getEnabled());
                }
            }

            if (AutomaticGainControl.isAvailable()) {
                automaticGainControl =
                        AutomaticGainControl.create(audioSessionId);
                if (automaticGainControl != null) {
                    automaticGainControl.setEnabled(true);
                    Log.e(TAG, "AutomaticGainControl.getEnabled: " + automaticGainControl.getEnabled());
                }
            }
        }
    }

    /**
     * Releases each effect and the native processor, resets the session id to 0 so a later
     * AudioTrack gets no shared session, and turns both AEC flags off; a repeat call finds
     * everything null and only resets the fields.
     */
    private void releaseEffects() {
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }

        if (automaticGainControl != null) {
            automaticGainControl.release();
            automaticGainControl = null;
        }

        if (acousticEchoCanceler != null) {
            acousticEchoCanceler.release();
            acousticEchoCanceler = null;
        }
        if (audioProcessJni != null) {
            audioProcessJni.release();
            audioProcessJni = null;
        }

        audioSessionId = 0;
        hardAec = false;
        aecEnable = false;
    }

    public void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    public void clearPlay() {
        playQueue.clear();
    }

    public int getVolume() {
        return volume;
    }

    public boolean isAecEnable() {
        return aecEnable;
    }

    public boolean isHardAec() {
        return hardAec;
    }

    /**
     * Blocks until the record thread queues a frame, and throws InterruptedException if the caller
     * is interrupted while waiting.
     */
    public AudioFrame pullRecordAudio() throws InterruptedException {
        return recordQueue.take();
    }

    public void putPlayAudio(AudioFrame audio) throws InterruptedException {
        // Frames are dropped silently when no play thread is running; otherwise this blocks while
        // 30 frames are already queued.
        if (playThread != null && playThread.isRunning()) playQueue.put(audio);
    }

    public void requestAudioFocus() {
        if (audioManager != null) {
            // Requests lasting focus on the music stream, the stream the AudioTrack plays on.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void setAecEnable(final boolean aecEnable) {
        // Thread initialisation reads this flag only once, so session sharing changes only for
        // threads started afterwards, while the play loop rechecks it for every block.
        this.aecEnable = aecEnable;

        //use hard aec
        hardAec = AudioUtils.isAcousticEchoCancelerApproved();
    }

    public void setAudioParams(int playSampleRate, int recordSampleRate) {
        this.playSampleRate = playSampleRate;
        this.recordSampleRate = recordSampleRate;

        // Bytes per frame are the rate times 2 bytes per mono 16-bit sample times 10 ms / 1000:
        // 16000 Hz gives 320 bytes and 8000 Hz gives 160.
        playBufferSize = playSampleRate * 2  * FRAME_DURATION_MS / 1000;
        recordBufferSize = recordSampleRate * 2  * FRAME_DURATION_MS / 1000;
    }

    public void setAudioStremType(int streamType) {
        mStreamType = streamType;
    }

    /**
     * @param delayTime audio delay time
     */
    public void setDelayTime(int delayTime) {
        // Passed unchanged as the delay argument of every later ProcessStream call.
        this.delayTime = delayTime;
    }

    /**
     * Routing changes only while playing; in communication mode the speakerphone is on only
     * without a headset, as in startSpeaking, and it is forced off otherwise.
     */
    synchronized public void setHeadSetOn(boolean headSetOn) {
        this.headSetOn = headSetOn;
        if (!playing)
            return;
        if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            audioManager.setSpeakerphoneOn(!this.headSetOn);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
        Log.d(TAG, "initPlayer  isSpeakerphoneOn : " + audioManager.isSpeakerphoneOn());
    }

    /**
     * The thread is created only once; later calls while it exists only set playing and request
     * focus again.
     */
    synchronized public void startPlay() {
        Log.d(TAG, "startPlay");
        // Set before the thread starts, so initTrack and the recorder's initialisation both see
        // that playback is on.
        playing = true;
        if (playThread == null) {
            playThread = new AudioPlayThread();
            playThread.start();
        }

        requestAudioFocus();
    }

    /**
     * Communication mode is set first, with the speakerphone on only when no headset is connected;
     * the record thread is then created if none exists.
     */
    synchronized public void startSpeaking() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(!headSetOn);

        Log.d(TAG, "startSpeaking");

        if (recordThread == null) {
            recordThread = new AudioRecordThread();
            recordThread.start();
        }
    }

    /**
     * Returns to normal mode, closes the readiness gate, stops both threads, and only after both
     * thread references are cleared releases the effects and the native processor.
     */
    synchronized public void stop() {
        audioManager.setMode(AudioManager.MODE_NORMAL);

        audioTrackReady.close();
        Log.d(TAG, "stop");

        stopPlay();
        stopSpeaking();
        releaseEffects();
    }

    synchronized public void stopPlay() {
        // Pending frames are dropped first; clearing the reference lets the next startPlay create
        // a fresh thread.
        playQueue.clear();
        if (playThread != null) {
            playThread.stopThreadSyn();
            playThread = null;
        }

        abandonAudioFocus();
    }

    synchronized public void stopSpeaking() {
        Log.d(TAG, "stopSpeaking");

        // Both record queues are emptied so that after a restart pullRecordAudio sees no stale
        // frames; the speakerphone is then switched off whatever the headset state.
        recordQueue.clear();
        recordCacheQueue.clear();
        if (recordThread != null) {
            recordThread.stopThreadSyn();
            recordThread = null;
        }

        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Captures one 10 ms frame per doRepeatWork call, measures its volume, tags it and queues it
     * for pullRecordAudio.
     */
    public class AudioRecordThread extends WorkThread {
        private byte[] buffer;
        private AudioRecord audioRecord;
        private int minBufferSize;

        public AudioRecordThread() {
            super("AudioRecordThread");
            Log.e("thread", "[Thread createFish] " + getName());
        }

        @Override
        protected void doInitial() {
            Log.d(TAG, "AudioRecordThread doInitial");
            // Urgent audio priority is set on the thread running doInitial before the recorder is
            // opened.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            initialRecorder();
        }

        @Override
        protected void doRelease() {
            releaseRecorder();
            Log.d(TAG, "AudioRecordThread doRelease");
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            // A recorder that failed to open leaves audioRecord null, so each call then returns
            // without reading.
            if (!isRunning() || audioRecord == null)
                return 0;

            // Blocking read of one frame; a short read is only logged, and a zero or negative
            // result produces no frame.
            int size = audioRecord.read(buffer, 0, buffer.length);
            if (size != buffer.length) {
                Log.e(TAG, "error record:" + size);
            }
            if (size > 0) {
                long v = 0;
                // 将 buffer 内容取出，进行平方和运算
                for (int i = 0; i < buffer.length; i++) {
                    v += buffer[i] * buffer[i];
                }
                // 平方和除以数据总长度，得到音量大小。
                double mean = v / (double) size;
                // Volume is 10 times log10 of the mean squared byte value: a mean of 100 gives 20,
                // while an all-zero frame gives log10(0) = -Infinity, which the int cast turns
                // into Integer.MIN_VALUE.
                volume = (int) (10 * Math.log10(mean));

                if (audioProcessJni != null) {
                    if (recordCacheEnabled) {
                        // The cached copy keeps the unprocessed samples because it is taken before
                        // ProcessStream runs on a separate array.
                        byte[] tmp = new byte[size];
                        System.arraycopy(buffer, 0, tmp, 0, size);
                        final long recordTime = System.currentTimeMillis();

                        AudioFrame mic = new AudioFrame(tmp, recordTime, mStreamType == AudioParams.CODEC_G711A ?
                                AudioParams.CODEC_G711A : AudioParams.CODEC_AAC_LC);
                        try {
                            recordCacheQueue.add(mic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // isRunning is rechecked before and after the native call, so a stop in
                    // progress does not queue another frame.
                    if (!isRunning()) return 0;
                    final byte[] audio = new byte[size];
                    System.arraycopy(buffer, 0, audio, 0, size);

                    // Length is given in 16-bit samples, so a 320-byte frame is passed as 160.
                    int ret = audioProcessJni.ProcessStream(audio, size / 2,
                            recordSampleRate, delayTime);
                    if (ret != 0) {
                        Log.e(TAG, "AECMProcess ProcessStream error:" + ret);
                    }
                    if (!isRunning()) return 0;

                    final long recordTime = System.currentTimeMillis();

                    AudioFrame mic = new AudioFrame(audio, recordTime, mStreamType == AudioParams.CODEC_G711A ?
                            AudioParams.CODEC_G711A : AudioParams.CODEC_AAC_LC);
                    // put blocks while 30 frames wait unread.
                    recordQueue.put(mic);
                } else {
                    // Without a native processor, a copy of the raw frame is queued directly.
                    long recordTime = System.currentTimeMillis();
                    final byte[] audio = new byte[size];
                    System.arraycopy(buffer, 0, audio, 0, size);

                    AudioFrame mic = new AudioFrame(audio, recordTime, mStreamType == AudioParams.CODEC_G711A ?
                            AudioParams.CODEC_G711A : AudioParams.CODEC_AAC_LC);
                    recordQueue.put(mic);
                }

            }

            return 0;
        }

        void initialRecorder() {
            // Opens the microphone only once; while audioRecord exists, a second call changes
            // nothing.
            if (audioRecord != null)
                return;

            // Stale frames from an earlier session are dropped before capture starts.
            recordQueue.clear();
            recordCacheQueue.clear();

            minBufferSize = AudioRecord.getMinBufferSize(recordSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            Log.d(TAG, "AudioRecord mMinSize:" + minBufferSize + " mRecordSampleSize " + recordBufferSize + " is > " + (recordBufferSize > minBufferSize));
            // The recorder's internal buffer is the larger of the platform minimum and one frame,
            // but reads always use one frame: a minimum of 1280 with 320-byte frames gives an
            // internal size of 1280 and reads of 320.
            if (recordBufferSize > minBufferSize) {
                minBufferSize = recordBufferSize;
            }

            Log.d(TAG, "AudioRecord mMinSize 2:" + minBufferSize);
            buffer = new byte[recordBufferSize];

            try {
                int  audioSourceType = MediaRecorder.AudioSource.MIC;

                audioRecord = new AudioRecord(audioSourceType, recordSampleRate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize);

                audioRecord.startRecording();
            } catch (Exception e) {
                audioRecord = null;
                Log.e(TAG, "AudioRecord initial " + e);
                return;
            }

            // Opening audioTrackReady after initHardAec releases a play thread waiting in
            // initTrack, which then reads the session id published here.
            if (aecEnable && playing) {
                audioSessionId = audioRecord.getAudioSessionId();
                initHardAec(audioSessionId);
                audioTrackReady.open();
            }
        }

        /**
         * Stops and frees the recorder and drops the read buffer.
         */
        void releaseRecorder() {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            buffer = null;
        }
    }

    /**
     * Regroups frames of any size into fixed 10 ms blocks through ByteDataBuffer, plays each
     * block, and with AEC on also hands it to the native processor as the far-end reference.
     */
    public class AudioPlayThread extends WorkThread {
        private AudioTrack audioTrack;
        /**
         * playBuffer and directBuffer are allocated on the first frame, both playBufferSize bytes
         * long.
         */
        private byte[] playBuffer = null;
        private ByteDataBuffer pcmBuffer = null;
        private ByteBuffer directBuffer = null;

        AudioPlayThread() {
            super("AudioPlayThread");
            Log.d(TAG, "AudioPlayThread");
            Log.e("thread", "[Thread createFish] " + getName());
        }

        void initTrack() {
            // Opens the track only once; the rates and sizes it uses come from setAudioParams.
            if (audioTrack != null)
                return;

            Log.d(TAG, "mPlayAudioSampleRate " + playSampleRate);

            if (aecEnable && playing) {
                // Waits up to 1500 ms for the record thread to publish its session id; after a
                // timeout the track uses whatever audioSessionId holds, and 0 means no shared
                // session.
                audioTrackReady.block(1500);
            }

            int minBufferSize = AudioTrack.getMinBufferSize(playSampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            Log.d(TAG, "AudioTrack minSize:" + minBufferSize);

            try {
                // A positive id puts the track on the recorder's session; otherwise it gets its
                // own.
                if (audioSessionId > 0) {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize, AudioTrack.MODE_STREAM, audioSessionId);

                } else {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize, AudioTrack.MODE_STREAM);
                }

                audioTrack.play();
            } catch (Exception e) {
                // On failure audioTrack stays null, and no block is written.
                Log.e(TAG, "AudioTrack init" + e);
                audioTrack = null;
            }

            if (pcmBuffer != null)
                pcmBuffer.clear();
            // Each playback starts with a fresh ByteDataBuffer and an empty play queue.
            pcmBuffer = new ByteDataBuffer();

            playQueue.clear();
        }

        @Override
        protected void doInitial() {
            Log.d(TAG, "AudioPlayThread doInitial");
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            initTrack();
        }

        @Override
        protected void doRelease() {
            Log.d(TAG, "AudioPlayThread doRelease");

            releasePlayer();
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            if (!isRunning())
                return 0;

            // take fills playBuffer only when a full block is buffered; before the first frame
            // playBuffer is still null, but take returns false on an empty buffer before using it.
            final boolean finished = pcmBuffer.take(playBuffer);
            if (finished && directBuffer != null && audioTrack != null) {
                int ret;

                // On Lollipop and later the block is copied into the direct buffer, which is
                // cleared, filled and rewound so all capacity bytes are written with
                // WRITE_BLOCKING.
                if (AudioUtils.runningOnLollipopOrHigher()) {
                    directBuffer.clear();
                    directBuffer.put(playBuffer);
                    directBuffer.rewind();
                    ret = audioTrack.write(directBuffer, directBuffer.capacity(), AudioTrack.WRITE_BLOCKING);
                } else {
                    //old version
                    ret = audioTrack.write(playBuffer, 0, playBuffer.length);
                }

                // write returns the bytes written or a negative error code; both cases are only
                // logged, and the block is still used as the echo reference.
                if (ret != playBuffer.length) {
                    Log.e(TAG, "audioTrack.write size error");
                }

                if (ret < 0) {
                    Log.e(TAG, "audioTrack.write size error:" + ret);
                }

                if (audioProcessJni != null && aecEnable) {

                    if (!isRunning()) return 0;
                    // Length is given in 16-bit samples: a 320-byte block is passed as 160 at
                    // playSampleRate.
                    ret = audioProcessJni.AnalyzeReverseStream(playBuffer, playBuffer.length / 2, playSampleRate);
                    if (ret != 0) {
                        Log.e(TAG, "AECMProcess AnalyzeReverseStream error:" + ret);
                    }
                }
            } else {
                AudioFrame audioFrame;
                // When no full block is buffered, this waits for the next frame.
                audioFrame = playQueue.take();

                // If more than 25 frames are still waiting after this take, playback has fallen
                // behind: the whole queue and the frame just taken are dropped, so with 27
                // waiting, all 28 go.
                if (playQueue.size() > 25) {
                    //clear buffer
                    playQueue.clear();
                    return 0;
                }

                if (audioFrame != null) {
                    // The first frame allocates the block buffers; initBuffer clears pcmBuffer,
                    // which is why it runs before the put.
                    if (directBuffer == null)
                        initBuffer(playBufferSize);

                    pcmBuffer.put(audioFrame.data);
                }
            }

            return 0;
        }

        /**
         * Sizes both block buffers to one playback frame and empties any partly collected data.
         */
        void initBuffer(int size) {
            if (pcmBuffer != null)
                pcmBuffer.clear();

            playBuffer = new byte[size];

            if (directBuffer != null) {
                directBuffer.clear();
            }
            directBuffer = ByteBuffer.allocateDirect(size);
        }

        void releasePlayer() {
            if (audioTrack != null) {
                // Pending audio is flushed before the track is released.
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }

            if (pcmBuffer != null) {
                pcmBuffer.clear();
                pcmBuffer = null;
            }

            playBuffer = null;
        }
    }
}
