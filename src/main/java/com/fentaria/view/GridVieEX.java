/*
 * A GridView that measures with a huge AT_MOST height so it reports the height needed for all its
 * rows.
 */
package com.fentaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridVieEX extends GridView {

	public GridVieEX(Context context) {
		super(context);
	}	

	public GridVieEX(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GridVieEX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有子项都展开显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size within the 30-bit size field of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
