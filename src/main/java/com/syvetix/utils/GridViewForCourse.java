/*
 * GridView that measures to the full height of its content, so inside a scroll container every row
 * is laid out instead of the grid scrolling on its own.
 */
package com.syvetix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 课程列表GridView：在ScrollView中显示全部行
 */
public class GridViewForCourse extends GridView {

	public GridViewForCourse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the shift leaves the largest size
		// that fits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
