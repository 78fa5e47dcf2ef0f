/*
 * Base class for player UI components that combines view, player-event, shared-data and lifecycle
 * callbacks. initComponent stores the context, each lifecycle method records the current state,
 * and onDestroy also clears the context. Outgoing traffic goes two ways: doReceiverEvent goes to
 * the receiverEventListener and sendShareData goes to the shareDataSender, both posted to the main
 * thread. Player, error and shared-data callbacks are empty defaults for subclasses to override.
 */
package com.veldevan.media.player.component;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.media.player.component.handle.ILifeCycle;
import com.veldevan.media.player.component.handle.IReceiver;
import com.veldevan.media.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.component.handle.IShareDataReceiver;
import com.veldevan.media.player.component.handle.IShareDataSender;
import com.veldevan.media.player.component.handle.IViewCover;

/**
 * 最底层的用户界面显示组件 封装view的创建 回收 展示 事件
 */
public abstract class BaseComponent implements IViewCover, IReceiver, IShareDataReceiver, ILifeCycle {

    /**
     * 预览视图类型
     */
    public static final int PREVIEW_VIEW = 101;

    /**
     * 功能视图类型
     */
    public static final int FUNCTION_VIEW = 102;

    /**
     * 返回当前生命周期状态，取值见 ILifeCycle 的 STATE_ON_* 常量
     */
    protected int getCurState() {
        return mCurState;
    }

    /**
     * 发送组件与外界的事件
     */
    protected IReceiverEventListener receiverEventListener;

    /**
     * 发送组件之间的数据
     */
    protected IShareDataSender shareDataSender;
    /**
     * Starts at 0, which equals ILifeCycle.STATE_ON_START, so before any lifecycle call
     * getCurState already reports the start state.
     */
    private int mCurState = 0;

    /**
     * 在主线程把组件事件通知给事件监听
     */
    public void doReceiverEvent(int eventCode, Bundle bundle) {
        // The listener is read when the posted task runs, not at call time, so a listener set or
        // cleared in between decides delivery; a null listener drops the event.
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != receiverEventListener) {
                    receiverEventListener.onReceiverEvent(eventCode, bundle);
                }
            }
        });
    }

    /**
     * 组件所在的上下文，onDestroy 后为 null
     */
    protected Context context;

    /**
     * 组件的覆盖类型
     *
     * @see #PREVIEW_VIEW 101
     */
    public abstract int getCoverType();

    /**
     * 用于初始化一些资源
     */
    @Override
    public void initComponent(Context context) {
        this.context = context;
    }


    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    /**
     * 组件发送数据给其他组件
     */
    public void sendShareData(String key, int eventCode, Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // As in doReceiverEvent, the sender is checked on the main thread when the task
                // runs; with no sender set the data is dropped.
                if (null != shareDataSender) {
                    shareDataSender.sendEvent(key, eventCode, bundle);
                }
            }
        });
    }

    public void sendShareData(String key, int eventCode) {
        // Takes a bundle from ILBundlePool so callers with no payload still pass one through.
        sendShareData(key, eventCode, ILBundlePool.obtain());
    }

    public void setShareDataSender(IShareDataSender sender) {
        this.shareDataSender = sender;
    }

    /**
     * 设置组件事件监听
     */
    public void setReceiverEventListener(IReceiverEventListener listener) {
        this.receiverEventListener = listener;
    }

    /**
     * 当activity start时调用
     */
    @Override
    public void onStart() {
        mCurState = ILifeCycle.STATE_ON_START;
    }

    /**
     * 当activity pause时调用
     */
    @Override
    public void onPause() {
        mCurState = ILifeCycle.STATE_ON_PAUSE;
    }

    /**
     * 当activity resume时调用
     */
    @Override
    public void onResume() {
        mCurState = ILifeCycle.STATE_ON_RESUME;
    }

    /**
     * 当activity onStop时调用
     */
    @Override
    public void onStop() {
        mCurState = ILifeCycle.STATE_ON_STOP;
    }


    /**
     * 当activity destroy时调用
     */
    @Override
    public void onDestroy() {
        mCurState = ILifeCycle.STATE_ON_DESTORY;
        // From here on the context is null, so subclasses must not use it after destroy.
        context = null;
    }

}
