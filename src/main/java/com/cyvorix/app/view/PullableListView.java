/*
 * A ListView that tells PullToRefreshLayout when it is scrolled to either end. Each check looks at
 * the first or last adapter position and whether that row lies fully inside the list's bounds.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在PullToRefreshLayout中的ListView
 */
public class PullableListView extends ListView implements ScrollBoundaryChecker {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * getChildAt indexes visible rows, so child 0 is the first visible row. It must be adapter
	 * position 0 and must not be shifted above the top.
	 */
	@Override
	public boolean isAtTop() {
		// An empty list counts as being at the top.
		return getCount() == 0
				|| getFirstVisiblePosition() == 0
				&& getChildAt(0) != null
				&& getChildAt(0).getTop() >= 0;
	}

	/**
	 * The last visible row's child index is its position minus the first visible position. It must
	 * be the last adapter position and must end within the measured height.
	 */
	@Override
	public boolean isAtBottom() {
		// An empty list also counts as being at the bottom.
		return getCount() == 0
				|| getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
				&& getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
	}
}
