package com.veldevan.automationmodule.custom.contract;

import androidx.annotation.NonNull;

/**
 * WheelView format接口.
 */
public interface WheelFormatter {

    /**
     * Format item with a text before displaying.
     *
     * @param item own object of list which extend Object.
     * @return string will be shown at item.
     */
    String formatItem(@NonNull Object item);
}
