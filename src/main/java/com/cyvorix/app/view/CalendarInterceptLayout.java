/*
 * A LinearLayout that claims every touch gesture from its children. Events therefore reach its own
 * onTouchEvent and any OnTouchListener set on it, and never reach the list rows inside.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 还款日历下方的列表容器：拦截所有触摸事件，交给它的OnTouchListener拖动日历
 */
public class CalendarInterceptLayout extends LinearLayout {

	public CalendarInterceptLayout(Context context) {
		super(context);
	}

	public CalendarInterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CalendarInterceptLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The list rows take no clicks, so every gesture goes to this layout's touch listener.
		return true;
	}
}
