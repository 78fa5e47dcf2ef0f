package com.veldevan.vrlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Called on the GL thread each frame.
 */
public interface OnDrawListener {

    /**
     * 在清屏之后、绘制画面之前调用
     *
     * @param unused GL 接口
     */
    void onDrawFrame(GL10 unused);
}
