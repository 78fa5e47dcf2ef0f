package com.veldevan.decoder.videoview;

import android.view.MotionEvent;

/**
 * 为拖动对应的监听回调
 */
public interface OnScrollListener {

    /**
     * 拖动事件回调
     *
     * @param e1        开始时的MotionEvent事件
     * @param e2        当前的MotionEvent事件
     * @param distanceX 在X轴方向的距离
     * @param distanceY 在Y轴方向的距离
     * @return 是否已处理该事件
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                     float distanceY);
}
