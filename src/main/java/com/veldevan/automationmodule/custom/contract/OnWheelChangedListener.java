/*
 * Callbacks a WheelView reports to: scroll offset changes, the selected position, scroll state
 * changes and the end of a loop.
 */
package com.veldevan.automationmodule.custom.contract;

import com.veldevan.automationmodule.custom.widget.WheelView;

/**
 * WheelView 时间回调
 */
public interface OnWheelChangedListener {

    void onWheelScrolled(WheelView view, int offset);

    void onWheelSelected(WheelView view, int position);

    void onWheelScrollStateChanged(WheelView view, int state);

    void onWheelLoopFinished(WheelView view);
}
