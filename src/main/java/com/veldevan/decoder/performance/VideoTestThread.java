/*
 * Base class for the decode-speed test threads built on WorkThread. Each instance gets its own
 * FpsHelper whose log tag ends with the runtime subclass name. Subclasses report the outcome to an
 * optional PlayerVideoListener through onPlayerFailure and onPlayerSuccess, which do nothing when
 * no listener is set.
 */
package com.veldevan.decoder.performance;

import com.xiaomi.audioprocess.WorkThread;

/**
 * Description: 具体 MediaCodec、MSTAR 线程后续继承该线程
 */
public abstract class VideoTestThread extends WorkThread {

    protected FpsHelper fpsHelper;

    /**
     * Set only by the two-argument constructor; each subclass's doInitial opens this path.
     */
    protected String filePath;

    public PlayerVideoListener mPlayerVideoListener;

    public VideoTestThread(String name) {
        super(name);
        initFpsHelper();
    }

    public VideoTestThread(String name, String filePath) {
        super(name);
        this.filePath = filePath;
        initFpsHelper();
    }

    private void initFpsHelper() {
        fpsHelper = new FpsHelper();
        fpsHelper.setTagClassName(getClass().getSimpleName());
    }

    /**
     * 测试失败，回调失败类型
     */
    public void onPlayerFailure(int errorType) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onFailure(errorType);
        }
    }

    /**
     * 测试成功，回调 fps
     */
    public void onPlayerSuccess(float lastFps, float globalFps) {
        if (mPlayerVideoListener != null) {
            mPlayerVideoListener.onSuccess(lastFps, globalFps);
        }
    }

    public void setPlayerVideoThreadListener(PlayerVideoListener mPlayerVideoListener) {
        this.mPlayerVideoListener = mPlayerVideoListener;
    }

}
