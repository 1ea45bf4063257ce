/*
 * A ScrollView without a vertical scrollbar that reports through ScrollBoundaryChecker whether it
 * sits at its top or bottom edge. Each report is gated by a boolean read from XML, so an edge
 * counts only when its attribute turns it on.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.cyvorix.app.ResourceIds;

/**
 * 
 * 类描述：将scrollview内容填满后不允许scrollview上下滑动，而由外层的scollview处理滑动
 *
 */
public class BidScrollViewConflict extends ScrollView implements ScrollBoundaryChecker {

	/**
	 * 内部ScrollView到达底部是否能继续滑动
	 */
	private boolean bottomEnabled;
	/**
	 * 内部ScrollView到达顶部是否能继续滑动
	 */
	private boolean topEnabled;

	public BidScrollViewConflict(Context context) {
		this(context, null);
	}

	public BidScrollViewConflict(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public BidScrollViewConflict(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		setVerticalScrollBarEnabled(false);
		// Index 0 is the bottom flag and index 1 the top flag, both defaulting to false, so
		// without attributes neither isAtTop nor isAtBottom can return true.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BidScrollViewConflict);
		bottomEnabled = mTypedArray.getBoolean(0, false);
		topEnabled = mTypedArray.getBoolean(1, false);
		mTypedArray.recycle();
	}

	@Override
	public boolean isAtTop() {
		return topEnabled && getScrollY() == 0;
	}

	@Override
	public boolean isAtBottom() {
		// Bottom means scrollY covers the child's overflow: a child 1500 tall in a view 1000 tall
		// reaches it at scrollY >= 500. A first child must exist.
		return bottomEnabled && getScrollY() >= (getChildAt(0).getHeight() - getMeasuredHeight());
	}

}
