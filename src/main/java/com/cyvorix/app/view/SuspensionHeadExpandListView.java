/*
 * Extends an expandable list so that a copy of the current group's header stays pinned over the
 * top rows. The header view is never added as a child: onMeasure measures it, onLayout and
 * updateHeader place it, and dispatchDraw paints it after the rows. The adapter must also
 * implement SuspensionAdapter. Its getState tells, for the first visible row, whether to hide the
 * header (0), pin it fully opaque (1) or push it up and fade it as the next group arrives (2);
 * configureHeader fills it with that row's content and alpha.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SuspensionHeadExpandListView extends ExpandableListView implements
		AbsListView.OnScrollListener,ScrollBoundaryChecker {
	public interface SuspensionAdapter {
		int getState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition,
				int childPosition, int alpha);
	}

	private View headerView;
	private boolean headerVisible;
	private int headerHeight;
	private int headerWidth;
	private SuspensionAdapter adapter;
	private int lastState = -1;

	public SuspensionHeadExpandListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SuspensionHeadExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SuspensionHeadExpandListView(Context context) {
		super(context);
		init();
	}


	private void init() {
		// The list is its own scroll listener; another setOnScrollListener call would replace it
		// and stop header updates during scrolling.
		this.setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// These params let measureChild measure the header at full width and natural height;
			// requestLayout then runs onMeasure so its size is known.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headerView.setLayoutParams(lp);
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws ClassCastException if the adapter does not also implement
		// SuspensionAdapter.
		this.adapter = (SuspensionAdapter) adapter;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // Taken for the first visible flat row; the child position is -1 when that row is a group.
        long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
        int childPos = ExpandableListView.getPackedPositionChild(flatPostion);

		int state = -1;
		if(adapter!=null) {
			state = this.adapter.getState(groupPos, childPos);
		}
		// The header is reset to the top only when the state changes between layouts. lastState
		// starts at -1, so the first state differs unless getState itself returns -1.
		if (headerView != null && this.adapter != null && state != lastState) {

			lastState = state;

			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		
		updateHeader(groupPos, childPos);
	}

	public void updateHeader(int groupPosition, int childPosition) {
		if (headerView == null || this.adapter == null || ((ExpandableListAdapter) this.adapter).getGroupCount()==0) {
			// With no header or no groups, no header is drawn.
			headerVisible = false;
			return;
		}
		int state = this.adapter.getState(groupPosition, childPosition);
		switch (state) {
		case 0:
			headerVisible = false;
			break;
		case 1: {
			this.adapter.configureHeader(headerView, groupPosition,
					childPosition, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}

			headerVisible = true;
			break;
		}
		case 2: {
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int itemHeight = headerView.getHeight();
			int y;
			int alpha;
			// While the first row's bottom is above the header's height, the header slides up by
			// the difference and fades in proportion. Example: height 60 and bottom 45 give y =
			// -15 and alpha 255 * 45 / 60 = 191.
			if (bottom < itemHeight) {
				y = (bottom - itemHeight);
				alpha = 255 * (itemHeight + y) / itemHeight;
			} else {
				y = 0;
				alpha = 255;
			}
			this.adapter.configureHeader(headerView, groupPosition,
					childPosition, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}

			headerVisible = true;
			break;
		}
		// Any other state leaves headerVisible as it was.
		default:
			break;
		}
	}

	@Override
    protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers them.
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
		updateHeader(groupPosition, childPosition);
	}

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	
	/**
     * 判断当前是否滚动到顶部
     *
     * @see ScrollBoundaryChecker#isAtTop()
     */
    @Override
    public boolean isAtTop() {
        // && binds tighter than ||, so this reads: empty list, or first item at position 0 with
        // its top not above the list.
        return getCount() == 0
                || getFirstVisiblePosition() == 0
                && getChildAt(0).getTop() >= 0;
    }

    /**
     * 判断当前是否滚动到底部
     *
     * @see ScrollBoundaryChecker#isAtBottom()
     */
    @Override
    public boolean isAtBottom() {
        // True for an empty list, or when the last item is on screen and its bottom fits within
        // the measured height; the null check guards the child lookup.
        return getCount() == 0
                || getLastVisiblePosition() == getCount() - 1
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()) != null
                && getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
    }

}
