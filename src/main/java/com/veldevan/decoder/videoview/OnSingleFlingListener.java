package com.veldevan.decoder.videoview;

import android.view.MotionEvent;

/**
 * 为快速滑动对应的监听回调
 */
public interface OnSingleFlingListener {

    /**
     * 快速滑动事件回调
     *
     * @param e1        开始时的MotionEvent事件
     * @param e2        当前的MotionEvent事件
     * @param velocityX 在X轴方向的速度
     * @param velocityY 在Y轴方向的速度
     * @return 是否已处理该事件
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
