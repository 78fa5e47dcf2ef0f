/*
 * Draws grid lines over a GridView after its children are drawn, using the first child's width to
 * work out the column count. Cells in the last column get only a bottom line. Cells past the last
 * full row get only a right line, and all other cells get both. If the last row is short, extra
 * right lines are drawn after the last cell for each empty slot.
 */
package com.fentaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.xiaomi.common.R;

/**
 * GridView that draws divider lines between its cells.
 */
public class LineGridView extends GridView {
    public LineGridView(Context context) {
        super(context);
    }


    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        // All cells are taken to be as wide as the first visible child; with no child, or a zero
        // width, nothing extra is drawn.
        View localView = getChildAt(0);
        if (localView == null || localView.getWidth() == 0) {
            return;
        }
        int col = getWidth() / localView.getWidth();//计算出一行应有多少列
        // Counts only the children currently laid out, so positions below are relative to the
        // first visible cell.
        int childCount = this.getChildCount();
        Paint localPaint;
        localPaint = new Paint();
        localPaint.setStyle(Paint.Style.STROKE);
        localPaint.setColor(this.getContext().getResources().getColor(R.color.divider_line_color));
        // i is incremented right after the child is fetched, so in the tests below it is the
        // 1-based position of that cell.
        for (int i = 0; i < childCount; ) {
            View cellView = getChildAt(i);
            i++;
            // For 7 children and 3 columns, positions 3 and 6 take this branch, position 7 takes
            // the next one (7 > 7 - 1), and 1, 2, 4 and 5 get both lines.
            if (i % col == 0) {//最后一列格子只画下横线条
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView
                        .getRight(), cellView.getBottom(), localPaint);
            } else if (i > childCount - (childCount % col)) {
                //最后一行格子只画右竖线条
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView
                        .getRight(), cellView.getBottom(), localPaint);
            } else {//同时画竖线和下横线
                canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView
                        .getRight(), cellView.getBottom(), localPaint);
                canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView
                        .getRight(), cellView.getBottom(), localPaint);
            }
        }
        // For 7 children and 3 columns, 7 % 3 = 1, so two lines are drawn at the last cell's right
        // edge plus 0 and plus 1 cell width, marking the two empty slots.
        if (childCount % col != 0) {
            for (int j = 0; j < (col - childCount % col); j++) {
                View lastCellView = getChildAt(childCount - 1);//最后一格右竖线条补齐
                canvas.drawLine(lastCellView.getRight() + lastCellView.getWidth() *
                                j,
                        lastCellView.getTop(), lastCellView.getRight() + lastCellView.getWidth() * j, lastCellView.getBottom(), localPaint);
            }
        }

    }
}
