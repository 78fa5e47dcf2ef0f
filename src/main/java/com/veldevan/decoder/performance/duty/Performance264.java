/*
 * Simulated H264 soft-decode step that runs no decoder. It turns the previous link's average frame
 * rate into a rate for onRequest, with 10 as the reference value and VIDEO_H264_FPS as the pass
 * threshold. Because canFallback stays false, every path ends in onSuccess with this link's JSON.
 */
package com.veldevan.decoder.performance.duty;

import android.util.Log;

import com.veldevan.decoder.utils.VideoConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Performance264 extends Performance {

    /**
     * Averages from 10 up to but not including 16 send a zero fps to onRequest; averages under 10
     * send a just-passing fps, and averages of 16 or more send the average itself.
     */
    public final int MAX_FPS_SOFT = 10 + 6;
    public final int MIN_FPS_SOFT = 10;

    @Override
    public int getLowFps() {
        //TODO 可以根据具体手机设置
        return VideoConstants.VIDEO_H264_FPS;
    }

    @Override
    public int handleRequest(PerformanceListener listener) {
        this.listener = listener;

        final float currentFps;
        // With the threshold at 1, an average of 12 maps to 0 and is reported with
        // HARD_PLAY_PREFORMANCE_LOW. An average of 5 maps to 2 and an average of 20 stays 20, and
        // both are reported with HARD_PLAY_SUCCESS.
        if (getLastOneAverageFps() >= MIN_FPS_SOFT
                && getLastOneAverageFps() < MAX_FPS_SOFT) {
            //当前的帧数接近最低了
            currentFps = 0;
        } else if (getLastOneAverageFps() < MIN_FPS_SOFT) {
            //模拟一个刚好达标的帧率
            currentFps = getLowFps() + 1;
        } else {
            //最接近满帧率
            currentFps = getLastOneAverageFps();
        }

        onRequest(MIN_FPS_SOFT, currentFps);

        // The return value is fixed; the real outcome reaches the caller only through the
        // listener.
        return PerformanceListener.HARD_PLAY_SUCCESS;
    }

    @Override
    public String onAllow() {
        // Builds a two-key JSON naming soft decoding and the H264 format; a JSONException is
        // printed and whatever was built so far is still returned.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_TYPE,
                    VideoConstants.DECODER_SOFT_KEY);

            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_FORMAT,
                    VideoConstants.DECODER_H264_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onAllow: 使用软解码H264进行播放 jsonObject :" + jsonObject.toString());
        return jsonObject.toString();
    }
}
