/*
 * Mutable, serializable holder that pairs a play mode code, LIVE (901) or PLAYBACK (902), with a
 * JSON string for the application layer. The constructor sets both, and setters can replace either
 * later. avType is never checked, so any int is accepted.
 */
package com.veldevan.localdevkit.client.camea.bean;

import java.io.Serializable;

public class ILAVMode implements Serializable {

    /**
     * 直播
     */
    public static final int LIVE = 901;

    /**
     * 回放
     */
    public static final int PLAYBACK = 902;

    /**
     * 当前的播放模式 ： 直播，回放
     */
    private int avType;

    /**
     * 应用层反序列化数据
     */
    private String dataJson;

    public ILAVMode(int avType, String dataJson) {
        this.avType = avType;
        this.dataJson = dataJson;
    }

    public int getAvType() {
        return avType;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setAvType(int avType) {
        this.avType = avType;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }
}
