/*
 * Second link of the chain: it starts a soft-decode test thread and turns its callbacks into
 * listener results. A success passes the measured average to onRequest, where it is checked
 * against VIDEO_SOFT_FPS. Since this class never sets canFallback, a low rate is still reported as
 * a success, with HARD_PLAY_PREFORMANCE_LOW. handleRequest returns 0 without waiting.
 */
package com.veldevan.decoder.performance.duty;

import android.util.Log;

import com.veldevan.decoder.performance.PlayerSoftMstartVideoThread;
import com.veldevan.decoder.performance.PlayerVideoListener;
import com.veldevan.decoder.utils.VideoConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceSoft extends Performance {
    @Override
    public int getLowFps() {
        return VideoConstants.VIDEO_SOFT_FPS;
    }

    @Override
    public int handleRequest(final PerformanceListener listener) {
        this.listener = listener;
        PlayerSoftMstartVideoThread softDecoderVideoThread =
                new PlayerSoftMstartVideoThread("soft");
        softDecoderVideoThread.setPlayerVideoThreadListener(new PlayerVideoListener() {
            @Override
            public void onFailure(int onFailureErrorCode) {
                // nexPerformance is null when this is built by PerformanceManager, so a soft
                // decode failure there is reported to the listener as a failure.
                if (nexPerformance == null) {
                    notifyPerformanceFailure("", onFailureErrorCode);
                    return;
                }
                // Otherwise the error code is handed on, and the next link runs its own test with
                // the same listener.
                nexPerformance.setErrorCode(onFailureErrorCode);
                nexPerformance.handleRequest(listener);
            }

            @Override
            public void onSuccess(float lastFps, float averageFps) {
                // An error code of -1, the value of HARD_PLAY_FAIL, set by an earlier link is only
                // logged here and does not change the outcome.
                if (getErrorCode() == -1) {
                    Log.d("PerformanceSoft", "onSuccess: getErrorCode() ：" + getErrorCode());
                }
                // With the threshold at 16, an average of 20 is reported with HARD_PLAY_SUCCESS
                // and an average of 12 with HARD_PLAY_PREFORMANCE_LOW.
                onRequest(lastFps, averageFps);
            }
        });
        softDecoderVideoThread.start();
        return 0;
    }

    @Override
    public String onAllow() {
        // The JSON names the soft decoder with the H265 format.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_TYPE,
                    VideoConstants.DECODER_SOFT_KEY);
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_FORMAT,
                    VideoConstants.DECODER_H265);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onAllow:  使用软解码播放 jsonObject："
                + jsonObject.toString());

        return jsonObject.toString();
    }
}
