/*
 * Bridges a two-way audio stream. Incoming encoded frames are queued by playAudio and decoded on a
 * worker thread into AudioProcess for playback. A second worker pulls captured PCM from
 * AudioProcess, regroups it into 2048-byte blocks, encodes it with G711 or AAC and hands it to the
 * registered sender. The synchronized start and stop methods record the mode in status and skip
 * repeated calls. A broadcast receiver keeps headSetOn current, and both workers process audio
 * only while it is true.
 */
package com.xiaomi.audioprocess;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.veldevan.audio.AACDecodeEx;
import com.veldevan.audio.AACEncodeEx;
import com.veldevan.audio.AudioParams;
import com.xiaomi.aaccodec.G711;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioEngine {
    private static final String TAG = "AudioEngine";
    public IAudioSender mIAudioSender;
    /**
     * Holds at most 200 frames, so playAudio blocks while the queue is full until the decode
     * thread takes from it.
     */
    public LinkedBlockingQueue<SAudioFrame> mAudioFrameQueue;
    public Context mContext;
    public AudioProcess mAudioProcess;
    private BroadcastReceiver monitorReceiver = null;
    /**
     * Volatile because playAudio reads these references without holding the engine lock.
     */
    private volatile WorkThread decodeThread;
    private volatile WorkThread encodeThread;

    /**
     * Written by the broadcast receiver and read by both worker threads, hence volatile.
     */
    private volatile boolean headSetOn;

    /**
     * Mode values: 1 playing, 2 speaking, 3 playing and speaking, 0 after stop, -1 after stopPlay,
     * -2 after stopSpeak.
     */
    private int status;

    public AudioEngine(Context c, int audioRate, int momoPlayAudioStreamType) {
        this.mContext = c.getApplicationContext();

        mAudioFrameQueue = new LinkedBlockingQueue<SAudioFrame>(200);
        mAudioProcess = new AudioProcess(c);
        // The fixed delay and AAC stream type are set before the caller's rate and stream type are
        // applied.
        mAudioProcess.setDelayTime(30);
        mAudioProcess.setAudioStremType(AudioParams.CODEC_AAC_LC);
        mAudioProcess.setAudioParams(audioRate, momoPlayAudioStreamType);
    }

    private synchronized void enableAec() {
        if (mAudioProcess != null) {
            mAudioProcess.setAecEnable(true);
        }

    }

    private synchronized void disableAec() {
        if (mAudioProcess != null) {
            mAudioProcess.setAecEnable(false);
        }
    }

    /**
     * Discards encoded frames not yet decoded as well as audio already handed to AudioProcess for
     * playback.
     */
    public void clearQueue() {
        mAudioFrameQueue.clear();
        mAudioProcess.clearPlay();
    }

    /**
     * The type must be CODEC_G711A or CODEC_AAC_LC, or the decode thread logs an error and drops
     * the frame.
     */
    public void playAudio(byte[] data, long timeStamp, int type) {
        // Frames arriving after stop() (status 0) or while no decode thread runs are discarded.
        if (status == 0 || decodeThread == null) {
            return;
        }
        SAudioFrame frame = new SAudioFrame();
        frame.data = data;
        frame.timeStamp = timeStamp;
        frame.type = type;
        try {
            // Blocks while 200 frames are pending; if interrupted, the frame is lost and only the
            // stack trace is printed.
            mAudioFrameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void registerMonitor() {
        if (monitorReceiver != null) {
            // A second registration is skipped so one receiver at most is active.
            return;
        }

        monitorReceiver = new AudioBroadcastReceiver();
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        headSetOn = am.isWiredHeadsetOn();
        boolean isBluetoothA2dpOn = am.isBluetoothA2dpOn();
        // Bluetooth A2DP can only turn headSetOn to true; with a wired headset and no A2DP it
        // stays true from the line above.
        if (isBluetoothA2dpOn) {
            headSetOn = isBluetoothA2dpOn;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mContext.registerReceiver(monitorReceiver, intentFilter);
        // The receiver keeps both this field and AudioProcess up to date afterwards.
        mAudioProcess.setHeadSetOn(headSetOn);
    }

    public void setAudioSender(IAudioSender audioSender) {
        mIAudioSender = audioSender;
    }

    public synchronized void startPlay() {

        Log.d(TAG, "startPlay: mStatus :" + status);

        if (status == 1) {
            return;
        }

        // stopPlay stops any existing decode thread and sets status -1, so a fresh decode thread
        // is created below.
        stopPlay();

        mAudioFrameQueue.clear();
        mAudioProcess.startPlay();

        if (decodeThread == null) {
            decodeThread = new AudioDecodeThread();
            decodeThread.start();
        }

        registerMonitor();
        status = 1;
    }

    /**
     * Unlike startPlay and startSpeak, this does not stop running threads first; like startPlay it
     * registers the headset monitor.
     */
    public synchronized void startPlayAnSpeak() {

        if (status == 3) {
            return;
        }
        // Echo cancellation is turned on only in this combined mode and is turned off again in
        // stop.
        enableAec();
        mAudioFrameQueue.clear();
        mAudioProcess.startPlay();

        if (decodeThread == null) {
            decodeThread = new AudioDecodeThread();
            decodeThread.start();
        }

        mAudioProcess.startSpeaking();

        if (encodeThread == null) {
            encodeThread = new AudioEncodeSendThread();
            encodeThread.start();
        }

        registerMonitor();
        status = 3;
    }

    public synchronized void startSpeak() {
        Log.d(TAG, "startSpeak: mStatus :" + status);

        if (status == 2) {
            return;
        }

        // The speaking side is restarted from scratch; a playback thread already running is left
        // alone.
        stopSpeak();
        mAudioProcess.startSpeaking();
        if (encodeThread == null) {
            encodeThread = new AudioEncodeSendThread();
            encodeThread.start();
        }
        status = 2;
    }

    public synchronized void stop() {
        Log.d(TAG, "stop mStatus begin: " + status);
        // Status goes to 0 first so playAudio rejects new frames while teardown runs.
        status = 0;
        Log.d(TAG, "stop mStatus end: " + status);

        unregisterMonitor();
        disableAec();
        mAudioProcess.stop();
        if (decodeThread != null) {
            decodeThread.stopThreadSyn();
            // Dropping the reference lets the next start method create a new thread.
            decodeThread = null;
        }
        if (encodeThread != null) {
            encodeThread.stopThreadSyn();
            encodeThread = null;
        }

        // Cleared after the decode thread is gone so leftover frames cannot reach a later session.
        mAudioFrameQueue.clear();

    }

    public synchronized void stopPlay() {
        if (status == -1) {
            return;
        }
        // Only the playback side is stopped; an encode thread keeps running.
        mAudioProcess.stopPlay();
        Log.d(TAG, "stopPlay: mStatus :" + status);
        if (decodeThread != null) {
            decodeThread.stopThreadSyn();
            decodeThread = null;
        }

        status = -1;
    }

    public synchronized void stopSpeak() {
        if (status == -2) {
            return;
        }
        Log.d(TAG, "stopSpeak: mStatus :" + status);
        // Only the capture side is stopped; the decode thread keeps running.
        mAudioProcess.stopSpeaking();
        if (encodeThread != null) {
            encodeThread.stopThreadSyn();
            encodeThread = null;
        }

        status = -2;
    }

    public void unregisterMonitor() {
        if (monitorReceiver == null) {
            return;
        }
        // Clearing the field afterwards lets registerMonitor register a new receiver later.
        mContext.unregisterReceiver(monitorReceiver);
        monitorReceiver = null;

    }

    /**
     * Worker that turns captured audio into encoded packets for mIAudioSender; its encoder and
     * buffers exist only between doInitial and doRelease.
     */
    class AudioEncodeSendThread extends WorkThread {
        AACEncodeEx aacEncoder;
        ByteDataBuffer dataBuffer;
        private byte[] pcmBuffer;

        public AudioEncodeSendThread() {
            super("AudioEncodeSendThread");
        }

        @Override
        protected void doInitial() {
            aacEncoder = new AACEncodeEx();
            aacEncoder.initial(16000, 1, 32000);
            // Every encoded packet comes from exactly one 2048-byte PCM block.
            pcmBuffer = new byte[2048];
            dataBuffer = new ByteDataBuffer();
        }

        @Override
        protected void doRelease() {
            if (aacEncoder != null) {
                aacEncoder.release();
                aacEncoder = null;
            }
            pcmBuffer = null;
            dataBuffer.clear();
            dataBuffer = null;
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {

            // headSetOn is the engine's own field, set in registerMonitor and updated by the
            // receiver on plug events. When false the loop returns at once without blocking, so
            // it spins.
            if (!headSetOn) {
                return 0;
            }

            AudioProcess.AudioFrame audioFrame = mAudioProcess.pullRecordAudio();
            if (audioFrame != null) {
                // Without a sender, pulled frames are dropped rather than buffered.
                if (mIAudioSender != null) {
                    dataBuffer.put(audioFrame.data);
                    // Captured frames can vary in size, so the bytes are accumulated and encoding
                    // happens only when take reports that pcmBuffer was filled.
                    if (dataBuffer.take(pcmBuffer)) {

                        // 1027: G711, otherwise AAC (1030)
                        if (audioFrame.type == AudioParams.CODEC_G711A) {
                            byte[] ret = G711.encode(pcmBuffer, 0, pcmBuffer.length);
                            mIAudioSender.onSendAudio(ret, AudioParams.CODEC_G711A);
                        } else {
                            byte[] ret = aacEncoder.encode(pcmBuffer, 0, pcmBuffer.length);
                            // A null result from the AAC encoder means nothing is sent for this
                            // block.
                            if (ret != null) {
                                mIAudioSender.onSendAudio(ret, AudioParams.CODEC_AAC_LC);
                            }
                        }

                    }
                }
            }

            return 0;
        }
    }

    /**
     * Worker that drains mAudioFrameQueue, decodes each frame and passes the PCM to AudioProcess
     * for playback.
     */
    class AudioDecodeThread extends WorkThread {
        byte[] decodeBuffer;
        AACDecodeEx aacDecoder;

        public AudioDecodeThread() {
            super("AudioDecodeThread");
        }

        @Override
        protected void doInitial() {
            // Shared output buffer for both decoders; ret gives how many of its 10240 bytes a
            // frame produced.
            decodeBuffer = new byte[10240];
            aacDecoder = new AACDecodeEx();
            aacDecoder.initial();
            aacDecoder.setContext(mContext);
        }

        @Override
        protected void doRelease() {
            decodeBuffer = null;
            aacDecoder.release();
        }

        @Override
        protected int doRepeatWork() throws InterruptedException {
            // Blocks until a frame arrives; an empty queue parks the thread here rather than
            // spinning.
            SAudioFrame frame = mAudioFrameQueue.take();
            if (frame == null) {
                return 0;
            }
            // The frame is already taken, so while headphones are off incoming audio is discarded
            // rather than delayed.
            if (!headSetOn) {
                return 0;
            }
            Log.d(TAG, "audioType: " +
                    frame.type);


            int ret = -1;
            if (frame.type == AudioParams.CODEC_G711A) {
                ret = G711.decode(frame.data, 0, frame.data.length, decodeBuffer);
            } else if (frame.type == AudioParams.CODEC_AAC_LC) {
                ret = aacDecoder.decode(frame.data, 0, frame.data.length, decodeBuffer, decodeBuffer.length);
            } else {
                Log.e(TAG, "not found audio   codec ");
                return 0;
            }

            Log.d(TAG, "ret " + ret + " frame.data.length " + frame.data.length);

            // headSetOn is checked again because the receiver may switch it off during decoding.
            // The result is copied out because decodeBuffer is reused on the next frame: a ret of
            // 640 yields a new 640-byte frame stamped with the current time.
            if (ret >= 0 && headSetOn) {
                byte[] ret2 = new byte[ret];
                System.arraycopy(decodeBuffer, 0, ret2, 0, ret);
                AudioProcess.AudioFrame audioFrame = new AudioProcess.AudioFrame(ret2, System.currentTimeMillis(), frame.type);
                if (mAudioProcess != null) {
                    mAudioProcess.putPlayAudio(audioFrame);
                }
            }

            return 0;
        }
    }

    /**
     * Inner receiver that writes the engine's headSetOn and forwards the same value to
     * AudioProcess.
     */
    class AudioBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //监听耳机插拔和蓝牙耳机连接状态
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                // Both extras default to 0 when read, so a missing one never counts as connected.
                if (intent.hasExtra("state") || intent.hasExtra(BluetoothProfile.EXTRA_STATE)) {
                    // Only a connect (wired state 1 or Bluetooth STATE_CONNECTED) turns headphones
                    // on; a disconnect is picked up through ACTION_AUDIO_BECOMING_NOISY instead.
                    if (intent.getIntExtra("state", 0) == 1
                            || intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0) == BluetoothProfile.STATE_CONNECTED) {
                        headSetOn = true;
                        mAudioProcess.setHeadSetOn(true);
                    }
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Fired when audio output leaves the headphones, so headphones are treated as
                // gone.
                headSetOn = false;
                mAudioProcess.setHeadSetOn(false);
            }
        }
    }


}
