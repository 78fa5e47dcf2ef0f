/*
 * Drives an AudioProcessNew player and recorder with two worker threads. Incoming frames from
 * playAudio go into a bounded queue, which a decode thread drains, turning G711 or AAC into PCM or
 * passing raw PCM through, and then hands the PCM to the player. In a call, an encode thread pulls
 * recorded PCM, amplifies and buffers it, encodes it to AAC or G711, and passes it to the
 * IAudioSender. The mode field records the state: 0 idle, 1 playback only, 3 call. The start and
 * stop methods create or stop the threads and set mode to match.
 */
package com.xiaomi.audionew;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.veldevan.audio.AACDecodeEx;
import com.veldevan.audio.AACEncodeEx;
import com.veldevan.audio.AudioParams;
import com.fenrotor.soundtouch.SoundTouchHelper;
import com.xiaomi.aaccodec.G711;
import com.xiaomi.audioprocess.ByteDataBuffer;
import com.xiaomi.audioprocess.IAudioSender;
import com.xiaomi.audioprocess.WorkThread;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioEngineNew extends AudioEngineBase {
    private static final String TAG = "AudioEngineNew";
    private volatile WorkThread sendThread;
    private volatile WorkThread playThread;
    /**
     * playAudio drops frames once more than 150 are queued, so put stays under the 200 bound and
     * normally does not block the caller.
     */
    private LinkedBlockingQueue<RAudioFrame> frameQueue = new LinkedBlockingQueue<>(200);
    public AudioProcessNew mAudioProcess = null;//播放器
    private IAudioSender audioSender;
    private int mode;
    private SoundTouchHelper soundTouchHelper;//变声的

    public AudioEngineNew(Context context) {
        mAudioProcess = new AudioProcessNew(context);
        this.context = context;
    }

    public void abandonFoucs() {
        AudioFoucsTool.abandon(context, "abandonFoucs");
    }

    public void audioFoucs() {
        AudioFoucsTool.request(context, "audioFoucs");
    }

    public void clearQueue() {
        frameQueue.clear();
        if (mAudioProcess != null) {
            mAudioProcess.clearPlay();
        }
    }

    public void initCodec(int i) {
    }


    public void initRecordParams(int streamType, int contentType, int channel, int samplingRate) {
        mAudioProcess.initRecordParams(streamType, channel, contentType, samplingRate);
    }

    //播放视频
    public void playAudio(byte[] data, long timeStamp, int type, int sampleRate, short audioDataBits, short audioChannel) {
        // Frames are discarded while mode is 0, that is, before startPlay or startCall, or after
        // stop.
        if (mode == 0) {
            return;
        }
        // Incoming payload numbers are mapped to the codec values the decode thread tests: 138 to
        // G711A, 136 to AAC-LC, and 140 to 1024, which is treated as raw PCM. Any other value
        // passes through unchanged, gets no decoder, and is never played.
        if (type == 138) {
            type = AudioParams.CODEC_G711A;
        } else if (type == 136) {
            type = AudioParams.CODEC_AAC_LC;
        } else if (type == 140) {
            type = 1024;
        }
        RAudioFrame frame = new RAudioFrame();
        frame.data = data;
        frame.timeStamp = timeStamp;
        frame.simpleRate = sampleRate;
        frame.audioChannel = audioChannel;
        frame.audioDataBits = audioDataBits;
        frame.type = type;

        // For example, with 151 frames already waiting, this frame is logged as full and dropped.
        if (frameQueue.size() > 150) {
            Log.d(TAG, "playAudio is full");
            return;
        }
        try {
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setAudioMode(int audioMode) {
        mAudioProcess.setAudioMode(audioMode);
    }

    public void setAudioSender(IAudioSender sender) {
        this.audioSender = sender;
    }

    /**
     * The helper is created and initialised only on the first call. A sampleRate of 0 selects 8000
     * and any other value selects 16000, and later calls never reinitialise it with new values.
     * Types 1 to 3 switch the change on with pitch shifts of +6, -3 and +3 semitones, type 0
     * switches it off, and other types leave the current setting.
     */
    public void setVoiceChangerType(int sampleRate, int channel, int type) {
        if (soundTouchHelper == null) {
            soundTouchHelper = SoundTouchHelper.getInstance();
            soundTouchHelper.init(channel, sampleRate == 0 ? 8000 : 16000);
        }
        switch (type) {
            case 0:
                //正常
                soundTouchHelper.setPitchSemiTones(0);
                soundTouchHelper.setChangeSwitch(false);
                break;
            case 1:
                soundTouchHelper.setPitchSemiTones(6);
                soundTouchHelper.setChangeSwitch(true);
                break;
            case 2:
                soundTouchHelper.setPitchSemiTones(-3);
                soundTouchHelper.setChangeSwitch(true);
                break;
            case 3:
                soundTouchHelper.setPitchSemiTones(3);
                soundTouchHelper.setChangeSwitch(true);
                break;
            default:
                break;
        }
    }

    /**
     * Any existing send thread is stopped and the process's call is restarted; if a play thread
     * exists, the player is stopped and restarted with it. A fresh encode thread is then started.
     * Repeated calls while mode is 3 return early.
     */
    public synchronized void startCall() {
        if (mode == 3) {
            return;
        }
        boolean bPlay = false;
        if (playThread != null) {
            bPlay = true;
        }
        if (sendThread != null) {
            sendThread.stopThreadAsyn();
            sendThread = null;
        }
        if (mAudioProcess != null) {
            mAudioProcess.stopCall();
            if (bPlay) {
                mAudioProcess.stopPlay();
            }
        }
        if (null != mAudioProcess) {
            mAudioProcess.startCall();
            if (bPlay) {
                mAudioProcess.startPlay();
            }
        }
        if (sendThread == null) {
            sendThread = new AudioEncodeSendThread();
            sendThread.start();
        }
        mode = 3;
    }

    /**
     * This returns only if mode is 1; from mode 3 it still runs, and the call keeps going because
     * sendThread is left alone.
     */
    public synchronized void startPlay() {
        if (mode == 1) {
            return;
        }

        if (playThread != null) {
            playThread.stopThreadAsyn();
            playThread = null;
        }

        if (null != mAudioProcess) {
            mAudioProcess.stopPlay();
        }
        // The queue is cleared before the new decode thread starts, so frames queued for an
        // earlier session are not played.
        frameQueue.clear();
        mAudioProcess.startPlay();

        if (playThread == null) {
            playThread = new AudioDecodeThread();
            playThread.start();
        }
        audioFoucs();
        mode = 1;
        AudioFoucsTool.request(context, "focus audio");
    }

    //停止播放和通话
    public synchronized void stop() {
        // Mode drops to 0 first, so playAudio stops queuing frames while the player and threads
        // shut down.
        mode = 0;
        if (mAudioProcess != null) {
            mAudioProcess.stop();
        }
        frameQueue.clear();
        if (playThread != null) {
            playThread.stopThreadAsyn();
            playThread = null;
        }
        if (sendThread != null) {
            sendThread.stopThreadAsyn();
            sendThread = null;
        }
        AudioFoucsTool.abandon(context, "abandon audio");
    }

    public void stopBlueBoothSco() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

    /**
     * If a play thread exists, playback is stopped around stopping the call and restarted
     * afterwards, and mode falls back to 1; without one, mode becomes 0.
     */
    public void stopCall() {
        boolean bPlay = false;
        if (playThread != null) {
            bPlay = true;
        }
        if (null != mAudioProcess) {
            mAudioProcess.stopCall();
            if (bPlay) {
                mAudioProcess.stopPlay();
            }
        }
        if (sendThread != null) {
            sendThread.stopThreadAsyn();
            sendThread = null;
        }
        if (bPlay && null != mAudioProcess) {
            mAudioProcess.startPlay();
        }
        if (bPlay) {
            mode = 1;
        } else {
            mode = 0;
        }
    }

    /**
     * Mode stays 3 while a send thread still runs, so an ongoing call continues without playback.
     */
    public void stopPlay() {
        if (null != mAudioProcess) {
            mAudioProcess.stopPlay();
        }
        if (playThread != null) {
            playThread.stopThreadAsyn();
            playThread = null;
        }
        if (sendThread != null) {
            mode = 3;
        } else {
            mode = 0;
        }
        AudioFoucsTool.abandon(context, "abandon audio");
    }

    /**
     * Recording side of a call: each pass pulls one recorded frame and, if a sender is set,
     * encodes and sends it.
     */
    private class AudioEncodeSendThread extends WorkThread {
        private byte[] aacInput;
        ByteDataBuffer pcmBuffer;
        AACEncodeEx aacEncoder;
        private byte[] g711Input;
        /**
         * G711 frames are sent as 138, AAC as 136 and raw PCM as 140, the same numbers playAudio
         * maps on the receiving side.
         */
        private int payloadType = 138;

        AudioEncodeSendThread() {
            super("AudioEncodeSendThread");
        }


        @Override
        public void doInitial() {
            aacEncoder = new AACEncodeEx();
            aacEncoder.initial(16000, 1, 32000);
            // For 16-bit PCM, 2048 bytes hold 1024 samples per AAC encode, and 1280 bytes hold 640
            // samples per G711 encode, which is 40 ms at 16000 Hz.
            aacInput = new byte[2048];
            g711Input = new byte[1280];
            pcmBuffer = new ByteDataBuffer();
        }

        @Override
        public void doRelease() {
            if (aacEncoder != null) {
                aacEncoder.release();
                aacEncoder = null;
            }

            aacInput = null;
            pcmBuffer.clear();
            g711Input = null;
            pcmBuffer = null;
        }

        @Override
        public int doRepeatWork() throws InterruptedException {
            if (!isRunning()) {
                return 0;
            }
            AudioProcessNew.AudioFrame audioFrame = null;
            if (mAudioProcess != null) {
                audioFrame = mAudioProcess.pullRecordAudio();
            }
            // A pulled frame is dropped without sending when no sender is set, or when
            // soundTouchHelper.getBiansheng() returns true.
            if (audioFrame != null && audioFrame.data != null) {

                if (audioSender == null) {
                    return 0;
                }
                //变声开关
                if (soundTouchHelper != null && soundTouchHelper.getBiansheng()) {
                    return 0;
                }
                sendFrame(audioFrame);
            }
            return 0;
        }

        private void sendFrame(AudioProcessNew.AudioFrame frame) {
            if (frame == null || frame.data == null) {
                return;
            }
            // Only AAC and G711 frames are amplified and buffered. The gain is the stored
            // multiple, which amplifyPCMData lowers by 1 after a block with two or more clipped
            // samples.
            if (frame.type == AudioParams.CODEC_AAC_LC || frame.type == AudioParams.CODEC_G711A) {
                byte[] data = frame.data;
                byte[] amplified = new byte[data.length];
                amplifyPCMData(data, amplified, 16000, multiple);
                pcmBuffer.put(amplified);
            }
            if (frame.type == AudioParams.CODEC_AAC_LC) {
                // If take returns false, nothing is encoded or sent for this frame.
                if (!pcmBuffer.take(aacInput)) {
                    return;
                }
                // When encode returns null, nothing is sent.
                byte[] aacFrameData = aacEncoder.encode(aacInput, 0, aacInput.length);
                if (aacFrameData != null) {
                    audioSender.onSendAudio(aacFrameData, 136);

                }
            } else if (frame.type == AudioParams.CODEC_G711A) {
                if (!pcmBuffer.take(g711Input)) {
                    return;
                }
                byte[] g711FrameData = G711.encode(g711Input, 0, g711Input.length);
                audioSender.onSendAudio(g711FrameData, payloadType);
            } else if (frame.type == 1024) {
                // Frames of type 1024 skip amplification and the buffer, and are sent unchanged.
                audioSender.onSendAudio(frame.data, 140);
            }
        }
    }

    /**
     * Playback side: each pass takes one queued frame, decodes it into pcmOutput, and hands a copy
     * to the player.
     */
    class AudioDecodeThread extends WorkThread {

        byte[] pcmOutput;
        AACDecodeEx aacDecoder;

        public AudioDecodeThread() {
            super("AudioDecodeThread");
        }

        @Override
        public void doInitial() {
            // One 10240-byte buffer is shared by all decoders. Each result is copied into a new
            // array of exactly the right size before it is queued, so later decodes never
            // overwrite audio the player still holds.
            pcmOutput = new byte[10240];
            aacDecoder = new AACDecodeEx();
            aacDecoder.initial();
        }

        @Override
        public void doRelease() {
            try {
                pcmOutput = null;
                aacDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int doRepeatWork() {
            try {
                Log.d("audio", "mAudioFrameQueue==" + frameQueue.size());
                int size = 0;
                // take blocks until a frame arrives. isRunning is checked after take, so a frame
                // taken after the thread was stopped is discarded. Interruption and other
                // exceptions are printed, and the pass returns 0.
                RAudioFrame frame = frameQueue.take();
                if (frame != null && isRunning()) {
                    if (frame.type == AudioParams.CODEC_G711A) {//g711
                        size = G711.decode(frame.data, 0, frame.data.length, pcmOutput);
                    } else if (frame.type == AudioParams.CODEC_AAC_LC) {//AAC
                        size = aacDecoder.decode(frame.data, 0, frame.data.length, pcmOutput, pcmOutput.length);
                    } else if (frame.type == 1024) {
                        // Raw frames are taken as 640 bytes, which is 320 16-bit samples. A
                        // shorter frame makes arraycopy throw, and the catch below skips that
                        // frame.
                        size = 640;
                        // The frame's samples are copied into the decode buffer, which keeps its
                        // full size for later G711 or AAC frames.
                        System.arraycopy(frame.data, 0, pcmOutput, 0, size);
                    }
                    if (size > 0 && isRunning()) {
                        byte[] mPlayCacheBufer = new byte[size];
                        System.arraycopy(pcmOutput, 0, mPlayCacheBufer, 0, size);
                        AudioProcessNew.AudioFrame audioFrame = new AudioProcessNew.AudioFrame(mPlayCacheBufer, frame);
                        if (mAudioProcess != null) {
                            mAudioProcess.putPlayAudio(audioFrame);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
