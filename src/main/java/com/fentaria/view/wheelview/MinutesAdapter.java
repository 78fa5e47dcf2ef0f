/*
 * Count is max minus min plus one, e.g. 0 to 59 gives 60 items; index 5 gives "05", and an index
 * out of range gives null.
 */
package com.fentaria.view.wheelview;

import java.util.Locale;

/**
 * The minutes from min to max, two digits each ("05").
 */
public class MinutesAdapter implements WheelAdapter {
    private final int mMin;
    private final int mMax;

    public MinutesAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d", mMin + index);
    }
}
