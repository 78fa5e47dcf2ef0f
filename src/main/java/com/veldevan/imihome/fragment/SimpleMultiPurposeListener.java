/*
 * Implements every callback of the refresh library's OnMultiListener with an empty body, so a
 * subclass overrides only the header, footer, state or refresh events it needs and inherits no-ops
 * for the rest.
 */
package com.veldevan.imihome.fragment;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnMultiListener;

/**
* 多用途监听器的空实现类
*/
public class SimpleMultiPurposeListener implements OnMultiListener {

    /**
     * Header callbacks ignore all their arguments here; an override receives the drag values the
     * layout passes in, such as percent and offset.
     */
    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
    }

    @Override
    public void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight) {
    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {
    }

    @Override
    public void onHeaderFinish(RefreshHeader header, boolean success) {
    }

    /**
     * Footer callbacks, like the header ones, do nothing unless a subclass overrides them.
     */
    @Override
    public void onFooterMoving(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int maxDragHeight) {
    }

    /**
     * 上拉加载松开时
     */
    @Override
    public void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight) {
    }

    /**
     * 上拉动画开始时
     */
    @Override
    public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int maxDragHeight) {
    }

    /**
     * 上拉加载 结束时
     */
    @Override
    public void onFooterFinish(RefreshFooter footer, boolean success) {

    }

    /**
     * State transitions are ignored; override this to react when the layout moves from oldState to
     * newState.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    /**
     * onRefresh and onLoadMore do nothing here; a subclass that reacts to pull-to-refresh or
     * load-more overrides these two.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

}
