/*
 * Routes PCM audio frames either through a shared SoundTouch pitch processor or straight into a
 * caller's ByteDataBuffer, using one lazily created instance. init sets the processor's channels
 * and rate and sizes the output threshold and read buffer. setChangeSwitch and setPitchSemiTones
 * choose whether and how far the pitch is shifted. engineSoundTouch is then called per frame and
 * returns the same buffer it was given, appended to.
 */
package com.fenrotor.soundtouch;

import android.util.Log;

import com.xiaomi.audioprocess.ByteDataBuffer;

public class SoundTouchHelper {
    public static final String TAG = "SoundTouchHelper";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile SoundTouchHelper instance;
    /**
     * Byte count at which engineSoundTouch stops draining processed output; init sets 640 for 8000
     * Hz and 2048 for any other rate.
     */
    private   int simpleSize = 640;
    private   int bufferSize = 2048;
    private  byte[] outBuffer = new byte[2048];
    private SoundTouch soundTouch = SoundTouch.getInstance();
    private boolean changeSwitch;

    public interface OnEnginedCallBack{
        void onEngined();
    }
    private void notifyCallBack(OnEnginedCallBack callBack){
        if(callBack != null){
            callBack.onEngined();
        }
    }

    public static class AudioFrame{
        public byte[] data;
        public int type;
        public AudioFrame(byte[] data,int type){
            this.data = data;
            this.type = type;
        }
    }

    public static SoundTouchHelper  getInstance(){
        if(instance == null){
            synchronized (SoundTouchHelper.class){
                if(instance == null) instance = new SoundTouchHelper();
            }
        }
        return instance;
    }


    public ByteDataBuffer engineSoundTouch(ByteDataBuffer byteDataBuffer, AudioFrame audioFrame){
        if(changeSwitch) {
            soundTouch.putSamples(audioFrame.data, audioFrame.data.length);
            Log.d(TAG, "soundTouch put :" + audioFrame.data.length);
            int readLen = 0; //读取长度
            do {
                // receiveSamples is read until it returns 0, and each read fills at most
                // bufferSize bytes of outBuffer, which the defaults and init keep exactly that
                // long.
                readLen = SoundTouchHelper.this.soundTouch.receiveSamples(outBuffer, bufferSize);
                if (readLen > 0) {
                    Log.d(TAG, "soundTouch read:" + readLen);
                    // Copies only the readLen valid bytes into a fresh array, since outBuffer is
                    // overwritten by the next read.
                    byte[] data = new byte[readLen];
                    System.arraycopy(outBuffer, 0, data, 0, readLen);
                    byteDataBuffer.put(data);
                    Log.d(TAG, "byteDataBuffer.totalLen:" + byteDataBuffer.totalLen);
                    // Returning here leaves any further processed samples inside soundTouch, to be
                    // drained on a later call.
                    if (byteDataBuffer.totalLen >= simpleSize) {
                        Log.d(TAG, "onEngined...");
                        return byteDataBuffer;
                    }
                }
            } while (readLen > 0);
        } else {
            // With the switch off, frames pass through unchanged; both branches below return the
            // buffer, so the threshold here only affects logging.
            byteDataBuffer.put(audioFrame.data);
            Log.d(TAG, "byteDataBuffer.totalLen:" + byteDataBuffer.totalLen);
            if (byteDataBuffer.totalLen < simpleSize) {
                return byteDataBuffer;
            }else {
                Log.d(TAG, "onEngined...");
                return byteDataBuffer;
            }
        }
        return byteDataBuffer;
    }

    public boolean getBiansheng(){
        return changeSwitch;
    }

    public void init(int channel , int rate){
        Log.d(TAG,"init channel="+channel+" rate="+rate);
        soundTouch.setChannels(channel);
        soundTouch.setSampleRate(rate);
        if(rate == 8000){
            simpleSize = 640;
        }else{
            simpleSize = 2048;
        }
        // For example, rate 16000 gives simpleSize 2048, bufferSize 4096 and a 4096-byte
        // outBuffer.
        bufferSize = simpleSize * 2;
        outBuffer = new byte[bufferSize];
        Log.d(TAG,"init SIMPLE_SIZE="+ simpleSize);
    }

    public void setChangeSwitch(boolean changeSwitch){
        this.changeSwitch = changeSwitch;
    }

    public void setPitchSemiTones(int semis){
        soundTouch.setPitchSemiTones(semis);
    }


}
