/*
 * A GridView that always measures tall enough for every row, so all items are laid out at once
 * instead of being scrolled.
 */
package com.veldevan.imifeedbackmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OrderConfirmGridView extends GridView {
    public OrderConfirmGridView(Context context) {
        super(context);
    }

    public OrderConfirmGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderConfirmGridView(Context context,
                                AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    // 高度不受限制，展开显示全部条目
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size field of a MeasureSpec holds 30 bits, so MAX_VALUE shifted right by 2 is a very
        // large AT_MOST bound that does not spill into the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
