/*
 * A ScrollView with its own Scroller for animated scrolls started from code. As a
 * ScrollBoundaryChecker it never reports the top, and it reports the bottom once the first child
 * is fully scrolled.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 
 * 类描述：只有两个view的日历view
 *
 */
public class CalendarScrollView extends ScrollView implements ScrollBoundaryChecker {

	/**
	 * Drives only smoothScrollTo(int), which is separate from ScrollView's fling handling.
	 */
	private Scroller scroller;

	public CalendarScrollView(Context context) {
		super(context);
		initScroller(context);
	}

	public CalendarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	public CalendarScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context);
	}

	public void smoothScrollTo(int destY) {
		int scrollY = getScrollY();
		int delta = destY - scrollY;
		// The duration in milliseconds equals the distance, so a 300 px jump takes 300 ms.
		scroller.startScroll(0, scrollY, 0, delta, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// ScrollView's own step moves a fling on.
		super.computeScroll();
		// Each frame advances the custom scroller and asks for another frame until it finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean isAtTop() {
		return false;
	}

	@Override
	public boolean isAtBottom() {
		// Same bottom test as the overflow check: the view must hold a first child.
		return getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());
	}

}
