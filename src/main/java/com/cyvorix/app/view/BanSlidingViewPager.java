/*
 * A ViewPager whose swipe paging stays off until setPagingEnabled(true); while the flag is false
 * it neither intercepts nor handles touches, so page changes must come from code.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * 类描述：禁止滑动的viewpager
 *
 */
public class BanSlidingViewPager extends ViewPager {

	private boolean pagingEnabled = false;

	public BanSlidingViewPager(Context context) {
		super(context);
	}

	public BanSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, the short-circuit skips the pager's own handling and returns false.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
}
