/*
 * Checks microphone access by opening an AudioRecord with the shared static settings (microphone
 * source, 44100 Hz, stereo, 16-bit PCM) and seeing whether recording actually starts. It also
 * flags special devices by matching Build.DEVICE against a fixed list.
 */
package com.veldevan.independent.permission;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CheckAudioPermission {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSizeInBytes = 0;

    /** 特殊设备，需要特殊的处理*/
    public static List<String> getLowDevice() {
        ArrayList<String> list = new ArrayList<>();
        list.add("M5s");
        return list;
    }

    /**
     * 检测是否具备录音权限
     */
    public static boolean isHasPermission(Context context) {
        bufferSizeInBytes = 0;
        // The minimum buffer size is recomputed on every call from the current static fields,
        // which are public and may have been changed since the last call.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        //开始录制音频
        try{
            // If start fails with IllegalStateException, the exception is only logged, and the
            // recording-state check below decides the result.
            audioRecord.startRecording();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        /**
         * 根据开始录音判断是否有录音权限
         */
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // The recorder is released on both the failure and success paths, so each probe frees
            // the microphone before returning.
            audioRecord.release();
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }

    public static boolean isSpecialDevice(){
        // The list is rebuilt on every call and matched by exact string equality against
        // Build.DEVICE.
        return getLowDevice().contains(Build.DEVICE);
    }
}
