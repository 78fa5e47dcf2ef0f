/*
 * Listener interface for changes to a counted quantity, such as selected items.
 */
package com.melvenex.cameralib.ui.base;

public interface IQuantityChangeListener {

    /**
     * 数量变更的时候回调 eg. 录像文件多选时数量的变更
     */
    void onQuantityChange(int currentCount);
}
