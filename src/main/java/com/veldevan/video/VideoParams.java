/*
 * Wraps one codec type code from VideoStreamType. The two shared instances carry 1 and 2, and
 * getVideoCodeType returns the code given at construction.
 */
package com.veldevan.video;

import java.io.Serializable;

public class VideoParams implements Serializable {

    public final static VideoParams VIDEO_PARAM_264 = new VideoParams(VideoStreamType.AUDIO_TYPE_H264);
    public final static VideoParams VIDEO_PARAM_265 = new VideoParams(VideoStreamType.AUDIO_TYPE_H265);

    private int codeType;

    /**
     * @param codeType 传入接收到的数据的类型
     */
    public VideoParams(int codeType) {
        this.codeType = codeType;
    }


    /**
     * @return 返回目前的数据类型
     */
    public int getVideoCodeType() {
        return codeType;
    }
}
