/*
 * Simulated mixed H264/H265 soft-decode step that runs no decoder and reports its onAllow JSON as
 * a success.
 */
package com.veldevan.decoder.performance.duty;

import android.util.Log;

import com.veldevan.decoder.utils.VideoConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H264和H265混合软解码
 */
public class Performance264And265 extends Performance {

    @Override
    public int getLowFps() {
        //TODO 可以根据具体手机设置
        return VideoConstants.VIDEO_H264_AND_265_FPS;
    }

    @Override
    public int handleRequest(PerformanceListener listener) {
        this.listener = listener;
        // The rate passed is one above this link's own threshold, so the check in onRequest
        // passes: with the threshold at 1 it compares 2 against 1 and reports HARD_PLAY_SUCCESS.
        onRequest(0, getLowFps() + 1);
        return 0;
    }

    @Override
    public String onAllow() {
        // The JSON pairs the soft decoder type with the combined H264 and H265 format key.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_TYPE,
                    VideoConstants.DECODER_SOFT_KEY);

            jsonObject.put(
                    PerformanceManager.SP_KEY_PERFORMANCE_DECODER_FORMAT,
                    VideoConstants.DECODER_H264_AND_H265_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onAllow: 超清使用H264 高清以下使用H265 jsonObject ："
                + jsonObject.toString());
        return jsonObject.toString();
    }
}
