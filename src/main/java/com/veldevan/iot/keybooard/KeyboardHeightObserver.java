package com.veldevan.iot.keybooard;

/**
 * The interface Keyboard height observer.
 */
public interface KeyboardHeightObserver {
    /**
     * On keyboard height changed.
     *
     * @param height      the height
     * @param orientation the orientation
     * @return true if the change was consumed
     */
    boolean onKeyboardHeightChanged(int height, int orientation);
}
