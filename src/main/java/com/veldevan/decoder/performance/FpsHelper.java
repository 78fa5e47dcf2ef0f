/*
 * Measures frame rate for a decode test by being called once per decoded frame. It keeps a
 * windowed rate and an overall rate, and the getters return them. calculationFps and
 * calculationFpsNumber share lastFpsTime and frameCountNumber, so a caller uses one of them. reset
 * must run before counting so both timestamps start from now.
 */
package com.veldevan.decoder.performance;

import com.xiaomi.fastvideo.LogUtil;

/**
 * Description: 帧率监测辅助类
 */
public class FpsHelper {

    public static final String TAG = "FpsHelper";

    /**
     * fps时间间隔
     */
    public static final float FPS_MAX_INTERVAL = 1 * 1000;

    /**
     * globalFps:总的，从 startTime 开始累加计算
     */
    private int globalFps;

    /**
     * 上次的 fps
     */
    private int tempLastFps;

    /**
     * FPS 周期帧统计
     */
    private int frameCount;
    /**
     * 每周期更新
     */
    private long lastFpsTime;
    private long startTime;

    private int frameCountNumber;

    private String
            tagClassName = "";

    /**
     * 计算 Fps 帧率
     */
    public void calculationFps() {

        long sinceWindowStart = System.currentTimeMillis() - lastFpsTime;
        frameCount++;

        frameCountNumber++;

        // The frame that closes the window is counted in it, so 30 calls spread over 1005 ms give
        // tempLastFps 30.
        if (sinceWindowStart > FPS_MAX_INTERVAL) {
            tempLastFps = frameCount;
            LogUtil.d(TAG + tagClassName, " this  is  LastFps :" + frameCount);
            frameCount = 0;
            lastFpsTime = System.currentTimeMillis();
        }

        long time = System.currentTimeMillis() - startTime;
        // Average since reset: 90 frames over 3000 ms gives round(90 / 3000 * 1000) = 30.
        globalFps = Math.round(((float) frameCountNumber) / time * 1000);
        LogUtil.d(TAG + tagClassName, "this  is  globalFps:" + globalFps);

    }

    public void calculationFpsNumber() {
        int number = 15;
        frameCountNumber++;
        // Every 15 frames the rate over that batch is computed and truncated: 15 frames in 500 ms
        // gives 30.
        if (frameCountNumber >= number){
            long time = System.currentTimeMillis();
            globalFps =(int) (((float) frameCountNumber) / (time - lastFpsTime) * 1000);
            lastFpsTime = time;
            frameCountNumber = 0;
            LogUtil.d(TAG + tagClassName, "this  is  globalFps:" + globalFps);
        }
    }

    /**
     * 获取 全局的 Fps 帧率
     */
    public int getGlobalFps() {

        return globalFps;
    }

    public int getTempLastFps() {
        return tempLastFps;
    }

    public void reset() {
        lastFpsTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
        frameCount = 0;
        frameCountNumber = 0;
    }

    /**
     * 追加日志标签中的类名
     */
    public void setTagClassName(String className) {
        // Each call appends rather than replaces, so calls with A then B give "->A->B" after TAG.
        this.tagClassName = tagClassName + "->" + className;
    }

}
