/*
 * First link of the chain built by PerformanceManager: it starts a hardware-decode test thread and
 * reacts to that thread's callbacks. A measured average rate is checked against VIDEO_HARD_FPS
 * through onRequest. A failure or a low rate either ends the run on newer Android versions or
 * hands control to the next link. handleRequest returns 0 without waiting, and results come only
 * through the listener.
 */
package com.veldevan.decoder.performance.duty;

import android.os.Build;
import android.util.Log;

import com.veldevan.decoder.performance.PlayerHardVideoThread;
import com.veldevan.decoder.performance.PlayerVideoListener;
import com.veldevan.decoder.utils.VideoConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceHard extends Performance {
    @Override
    public int getLowFps() {
        //TODO 可以根据具体手机品牌机型设置
        return VideoConstants.VIDEO_HARD_FPS;
    }

    @Override
    public int handleRequest(final PerformanceListener listener) {
        this.listener = listener;
        PlayerHardVideoThread hardDecoderVideoThread = new PlayerHardVideoThread("hard");
        hardDecoderVideoThread.setPlayerVideoThreadListener(new PlayerVideoListener() {
            @Override
            public void onFailure(int onFailureErrorCode) {
                // On API level 25 (N_MR1) and above, a hardware failure ends the run with
                // HARD_PLAY_NOT_SUPPORT; below it, the error code is handed to the next link,
                // which then runs its own test.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    PerformanceHard.this.notifyPerformanceFailure("", PerformanceListener.HARD_PLAY_NOT_SUPPORT);
                } else {
                    nexPerformance.setErrorCode(onFailureErrorCode);
                    nexPerformance.handleRequest(listener);
                    Log.d(TAG, "PerformanceHard onFailure: " + listener + "  performance  " + nexPerformance);
                }
            }

            @Override
            public void onSuccess(float lastFps, float averageFps) {
                // Fallback is off on N_MR1 and above when the average is at or below the
                // threshold. With the threshold at 16, an average of 12 there is reported as a
                // success with HARD_PLAY_PREFORMANCE_LOW; on an older version the same 12 goes to
                // the next link.
                PerformanceHard.this.canFallback = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                        && averageFps <= getLowFps());
                // lastFps fills the reference slot, and averageFps is the rate compared with the
                // threshold.
                onRequest(lastFps, averageFps);
            }
        });
        hardDecoderVideoThread.start();
        return 0;
    }

    @Override
    public String onAllow() {
        // The JSON names the hardware decoder with the H265 format.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_TYPE,
                    VideoConstants.DECODER_HARD_KEY);
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_FORMAT,
                    VideoConstants.DECODER_H265);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onAllow: 使用硬解码进行播放  jsonObject："
                + jsonObject.toString());
        return jsonObject.toString();
    }


}
