/*
 * An EditText that paints a delete icon at its right edge while it holds text, and clears the text
 * when a touch goes down near that icon. The right margin, a fixed top and the touch slop come
 * from XML. onDraw places the icon rectangle on each frame, and onTouchEvent tests against the
 * same horizontal bounds widened by the slop.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cyvorix.app.R;
import com.cyvorix.app.ResourceIds;
import com.cyvorix.app.util.TextFormatter;

/**
 * 
 * 类描述：有删除图标的输入框
 *
 */
public class DeletIconEditText extends EditText {

	private Paint iconPaint;
	private Bitmap deleteIcon;
	private int iconMarginRight = 36;
	private int touchSlop = 24;
	/**
	 * -1 centres the icon vertically; any other value is a fixed top in pixels.
	 */
	private int iconTop = -1;
	private Rect iconRect;

	public DeletIconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public DeletIconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		// Index 0 is the right margin, 1 the top and 2 the slop; each defaults to its field's
		// starting value.
		TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.DeletEdit);
		iconMarginRight = a.getDimensionPixelSize(0, iconMarginRight);
		iconTop = a.getDimensionPixelSize(1, iconTop);
		touchSlop = a.getDimensionPixelSize(2, touchSlop);
		a.recycle();
		iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.delet);
		iconRect = new Rect();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextFormatter.isEmpty(getText().toString())) {
			// Vertical centring: with a height of 120 and an icon 40 tall, the icon spans 40 to
			// 80.
			if (iconTop == -1) {
				iconRect.set(getMeasuredWidth() - deleteIcon.getWidth() - iconMarginRight, ((getMeasuredHeight() - deleteIcon.getHeight())) / 2, getMeasuredWidth() - iconMarginRight, ((getMeasuredHeight() + deleteIcon
						.getHeight())) / 2);
			} else {
				iconRect.set(getMeasuredWidth() - deleteIcon.getWidth() - iconMarginRight, iconTop, getMeasuredWidth() - iconMarginRight, iconTop + deleteIcon.getHeight());
			}
			canvas.drawBitmap(deleteIcon, null, iconRect, iconPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int down_x = (int) event.getX();
			// Only x is checked, even when the text is empty and no icon is drawn. With width 600,
			// icon width 40, margin 36 and slop 24, a down event with 500 < x < 588 clears the
			// field and skips the EditText's own handling for that event.
			if (down_x > (getMeasuredWidth() - deleteIcon.getWidth() - iconMarginRight-touchSlop) && down_x < (getMeasuredWidth() - iconMarginRight+touchSlop)) {
				this.setText("");
				return true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

}
