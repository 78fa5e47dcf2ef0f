/*
 * Callback reporting that an item's checked state changed at a position.
 */
package com.veldevan.automationmodule.adapter.recycler;

public interface OnItemCheckStateListener<T> {
    void onItemCheckStateChange(T sceneBean, int position);
}
