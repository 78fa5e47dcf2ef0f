/*
 * Shared constants for the decoder checks: the frame-rate thresholds read by each link's
 * getLowFps, the decoder type and format values written into onAllow JSON, and the preferences
 * file name used by PerformanceManager.
 */
package com.veldevan.decoder.utils;

/**
 * 常量配置参数
 */
public interface VideoConstants {
    //背景
    String VIEW_BACKGROUND_COLOR = "#000000";
    //使用MSTART
    boolean IS_MSTART = true;
    //默认模式
    String DEFAULT_DECODER_MODE = "hard";
    /***
     * 性能数据SP文件名
     */
    String SP_PERFORMANCE = "sp_performance";
    /***
     * H265支持
     */
    int VIDEO_HARD_FPS = 16;
    /***
     * H264 及H265，高清以上支持H264
     */
    int VIDEO_H264_AND_265_FPS = 1;
    /***
     * H264支持
     */
    int VIDEO_H264_FPS = 1;
    /***
     * H265软解码支持
     */
    int VIDEO_SOFT_FPS = 16;
    String sDid = null;
    /**
     * 硬解码
     */
    String DECODER_HARD = "hard";
    /**
     * Same string as DECODER_HARD. onAllow JSON uses the _KEY names for the decoder type and for
     * the H264 formats, and uses DECODER_H265 directly.
     */
    String DECODER_HARD_KEY = "hard";
    /**
     * 软解码
     */
    String DECODER_SOFT = "soft";
    String DECODER_SOFT_KEY = "soft";
    /**
     * H265解码
     */
    String DECODER_H265 = "h265";
    /**
     * H264解码
     */
    String DECODER_H264 = "h264";
    String DECODER_H264_KEY = "h264";
    /**
     * H264及H265 解码
     */
    String DECODER_H264_AND_H265 = "h264_and_h265";
    String DECODER_H264_AND_H265_KEY = "h264_and_h265";
}
