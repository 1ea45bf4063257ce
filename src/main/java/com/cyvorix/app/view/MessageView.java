/*
 * Draws a message icon with a white circular badge centered on its right edge near the top, and an
 * orange count inside the badge. measureText sizes the badge from the count's text bounds.
 * updateLayoutParams sizes the view to the icon plus one badge radius in each direction, which is
 * why setCount measures again before laying out again.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;

public class MessageView extends TextView {

	private Bitmap icon;
	private Paint textPaint;
	private Paint badgePaint;

	private int textWidth;
	private int textHeight;
	private float badgeSize;
	/**
	 * The badge diameter is 1.5 times the larger text dimension, as set in measureText.
	 */
	private float badgeDiameter;

	private float badgeRadius;// 消息圆点半径
	private String count = "0";// 消息个数

	public MessageView(Context context) {
		super(context);
		initPaints();
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public MessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_message);

		badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		badgePaint.setFilterBitmap(true);
		badgePaint.setDither(true);
		badgePaint.setColor(Color.WHITE);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.parseColor("#FF8617"));
		textPaint.setTextSize(36);// FIXME 字体大小

		measureText();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The icon is shifted down by the badge radius so the circle, centered at the icon's right
		// edge and y = radius, fits at the top of the view.
		canvas.drawBitmap(icon, 0, badgeRadius, badgePaint);
		canvas.drawCircle(icon.getWidth(), badgeRadius, badgeRadius, badgePaint);
		// The text is centered horizontally on the circle. A baseline of (diameter + textHeight) /
		// 2 puts the middle of the text at y = radius.
		canvas.drawText(count, icon.getWidth() - textWidth / 2, (badgeDiameter + textHeight) / 2,
				textPaint);
	}

	public void updateLayoutParams() {
		// The view gets RelativeLayout params sized to icon plus radius, rounded up, with a 6 dp
		// left margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) Math.ceil(icon.getWidth() + badgeRadius),
				(int) Math.ceil(icon.getHeight() + badgeRadius));
		params.setMargins(ScreenUtils.dipToPx(6), 0, 0, 0);// FIXME Margin值
		setLayoutParams(params);
	}

	public void setCount(String count) {
		// Counts above 99, such as "120", show as "99+". Other values are kept as given.
		this.count = CommonUtils.parseInt(count) > 99 ? "99+" : count;
		measureText();
		updateLayoutParams();
	}

	private void measureText() {
		Rect rect = new Rect();
		textPaint.getTextBounds(count, 0, count.length(), rect);
		textWidth = rect.width();
		textHeight = rect.height();

		// Example: text bounds of 20 by 26 give badgeSize 26, diameter 39 and radius 19.5.
		badgeSize = textWidth > textHeight ? textWidth : textHeight;
		badgeDiameter = badgeSize * 3 / 2;
		badgeRadius = badgeDiameter / 2;
	}
}
