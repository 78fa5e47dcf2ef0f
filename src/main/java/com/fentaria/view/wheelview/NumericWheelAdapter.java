/*
 * Count is max minus min plus one, e.g. 1 to 12 gives 12 items with index 0 as "1"; indexes out of
 * range give null.
 */
package com.fentaria.view.wheelview;

/**
 * The whole numbers from min to max, as plain text.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(int min, int max) {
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
        return Integer.toString(mMin + index);
    }
}
