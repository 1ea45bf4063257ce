/*
 * A ListView that always measures its full content height. Inside a ScrollView, the outer view
 * does the scrolling and the list shows every row without scrolling itself.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView，用于嵌套在ScrollView中
 */
public class ListViewShowAll extends ListView {

	public ListViewShowAll(Context context) {
		super(context);
	}

	public ListViewShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewShowAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST height makes the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is Integer.MAX_VALUE >> 2 because a MeasureSpec keeps its mode in the top two
		// bits, leaving only the rest for the size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
