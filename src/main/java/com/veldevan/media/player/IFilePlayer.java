package com.veldevan.media.player;

/**
 * 适用于文件播放
 *
 */
public interface IFilePlayer {

    /**
     * 获取文件的总时长
     * @return 时长
     */
    int getDuration();

    /**
     * 获取当前 seek 的位置
     * @return 时间点
     */
    int getCurrentPosition();

    /**
     * seek 到指定的时间点
     * @param msec 时间
     */
    void seekTo(final int msec);
}
