/*
 * Widens the touch area of a text view. Its four extra margins come from styleable indexes 1 to 4,
 * and index 0, when positive, overrides all four. Whenever the layout bounds change, it installs
 * on the parent a TouchDelegate whose rectangle is the view's bounds grown by those margins, so
 * touches there go to this view.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.cyvorix.app.ResourceIds;

/**
 * 增加文字按钮的有效点击范围
 */

public class LargeTouchableAreasTextView extends TextView {
	private final int defaultPadding = 0;

	private int bottomPadding = defaultPadding;
	private int leftPadding = defaultPadding;
	private int rightPadding = defaultPadding;
	private int topPadding = defaultPadding;

	/**
	 * These start at -1 so the first layout always installs the delegate.
	 */
	private int lastLeft = -1;
	private int lastRight = -1;
	private int lastBottom = -1;
	private int lastTop = -1;

	/**
	 * Without attributes all four margins stay 0, so the delegate covers only the view's own
	 * bounds.
	 */
	public LargeTouchableAreasTextView(Context context) {
		super(context);
	}

	public LargeTouchableAreasTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public LargeTouchableAreasTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				ResourceIds.Styleable.LargeTouchableAreaView);
		bottomPadding = a.getDimensionPixelSize(1,
				bottomPadding);
		leftPadding = a.getDimensionPixelSize(2,
				leftPadding);
		rightPadding = a.getDimensionPixelSize(3,
				rightPadding);
		topPadding = a.getDimensionPixelSize(4,
				topPadding);
		int vertical = a.getDimensionPixelSize(0,
				defaultPadding);
		if (vertical > 0) {
			bottomPadding = vertical;
			leftPadding = vertical;
			rightPadding = vertical;
			topPadding = vertical;
		}
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bounds are in parent coordinates, which is what TouchDelegate expects, and the cast
		// requires a View parent. A parent holds one TouchDelegate, so a new one replaces the old.
		// For example, bounds (10,20,110,60) with margin 8 give (2,12,118,68).
		if (left != lastLeft || top != lastTop || right != lastRight || bottom != lastBottom) {
			lastLeft = left;
			lastTop = top;
			lastRight = right;
			lastBottom = bottom;
			View outerRegion = (View) this.getParent();
			outerRegion.setTouchDelegate(new TouchDelegate(new Rect(left - leftPadding, top
					- topPadding, right + rightPadding, bottom + bottomPadding), this));
		}
	}
}
