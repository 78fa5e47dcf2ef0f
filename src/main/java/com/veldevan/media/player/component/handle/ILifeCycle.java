/*
 * Lifecycle callbacks that follow the host Activity, plus the STATE_ON_* codes 0 to 4 that
 * BaseComponent records in each callback.
 */
package com.veldevan.media.player.component.handle;

public interface ILifeCycle {

    int STATE_ON_START = 0;
    int STATE_ON_RESUME = 1;
    int STATE_ON_PAUSE = 2;
    int STATE_ON_STOP = 3;
    int STATE_ON_DESTORY = 4;

    void onStart();

    /**
     * 当activity resume的回调
     */
    void onResume();

    void onPause();

    void onStop();

    /**
     * 当框架Activity销毁时调用
     */
    void onDestroy();
}
