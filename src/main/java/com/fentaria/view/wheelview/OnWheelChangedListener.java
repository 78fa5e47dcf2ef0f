/*
 * Receives the wheel plus the item indexes before and after a turn.
 */
package com.fentaria.view.wheelview;

/**
 * Told when a wheel turns to another item.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
