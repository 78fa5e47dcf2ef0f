/*
 * Turns an adapter into the NumberPicker's displayed strings with range 0 to count minus 1, so the
 * picker's value is the item index. Setting an adapter keeps the current index where it fits.
 * Value changes from the user are passed to every added listener.
 */
package com.fentaria.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A turning wheel of the adapter's items (each followed by the label), over the platform's
 * number picker; cyclic wheels go round from the last item to the first.
 */
public class WheelView extends NumberPicker {
    /** Size (px) of the items' text; 0 keeps the picker's own. */
    public int TEXT_SIZE;
    private WheelAdapter mAdapter;
    private String mLabel;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps focus off the picker's inner text field so it is not edited by keyboard.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Loops over a copy, so a listener may add listeners while being told.
                for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        int current = getValue();
        showItems();
        // Clamps the old index to the new range: index 10 with a 5-item adapter becomes 4, and an
        // empty adapter gives 0.
        setValue(Math.min(current, Math.max(0, adapter.getItemsCount() - 1)));
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setLabel(String label) {
        mLabel = label;
        if (mAdapter != null) {
            showItems();
        }
    }

    private void showItems() {
        // At least one entry, since the picker needs max not below min; an empty adapter shows one
        // blank or label-only row.
        int count = Math.max(1, mAdapter.getItemsCount());
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            String item = mAdapter.getItem(i);
            values[i] = (item == null ? "" : item) + (mLabel == null ? "" : mLabel);
        }
        // Cleared first so the old, perhaps shorter, array is not read against the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(values);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applied at measure time and only when it differs from the current size.
        if (TEXT_SIZE > 0 && getTextSize() != TEXT_SIZE) {
            setTextSize(TEXT_SIZE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        // NumberPicker.setValue does not call the change listener, so changes made in code reach
        // no OnWheelChangedListener.
        setValue(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }
}
