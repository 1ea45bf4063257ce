/*
 * Shows a progress marker made of three parts: a line bitmap stretched from the left edge to the
 * current position, a triangle bitmap centered there, and the percent text above it. setProgress
 * turns the percentage into a pixel position along barWidth and starts a Handler loop that moves
 * the text, triangle and line toward it step by step. On arrival, the loop clamps the text and
 * triangle so they stay inside the bar. onDraw only paints the three rectangles, and onMeasure
 * sets the height from the text, triangle and gap.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorix.app.R;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.util.TextFormatter;

/**
 * 项目进度
 */
public class MyProgressBar extends View {

	public MyProgressBar(Context context) {
		super(context);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		if (isInEditMode()) {
			return;
		}
		gap = ScreenUtils.dipToPx(4.0F);
		bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.WHITE);
		bitmapPaint.setAntiAlias(true);

		textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(24.0F);

		lineBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_line_progress_bar);
		triangleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_progress_bar);

		// Screen width is a fallback until the first measure replaces it with the measured width.
		// A setProgress call before then uses the screen width.
		barWidth = ScreenUtils.getScreenSize(getContext()).x;
	}

	private Bitmap lineBitmap;
	private Bitmap triangleBitmap;
	private Paint bitmapPaint;
	private Rect textRect;
	private Rect lineRect;
	private Rect triangleRect;

	private TextPaint textPaint;
	private String progressText;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setProgress, since the text and rects are created there.
		if (progressText == null) {
			return;
		}

		canvas.drawBitmap(lineBitmap, null, lineRect, bitmapPaint);
		canvas.drawBitmap(triangleBitmap, null, triangleRect, bitmapPaint);
		// The baseline sits at the text height, so the text hugs the top.
		canvas.drawText(progressText, textRect.left, textRect.height(),
				textPaint);

	}

	private int barWidth;
	private int gap;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Before setProgress the text height comes from the font metrics. After it, the height
		// comes from the bounds of the progress text.
		int textHeight = null == textRect ? TextFormatter.fontHeight(textPaint)
				: textRect.height();
		int hight = textHeight + triangleBitmap.getHeight() + gap;
		setMeasuredDimension(width, hight);
		// Only the first measured width is kept as barWidth, so later width changes do not rescale
		// the bar.
		if (firstMeasure) {
			barWidth = getMeasuredWidth();
			firstMeasure = false;
		}
	}

	public void setProgress(String progress) {
		progressText = TextFormatter.formatMoney(progress) + "%";
		// Gives the target position in pixels. For example, barWidth 1000 and "37.5" give total
		// 375, and input that cannot be parsed gives 0.
		final int total = (int) (barWidth * CommonUtils.parseDoubleOrDefault(
				progress, 0) / 100);
		animatedProgress = 0;
		textRect = new Rect();
		textPaint.getTextBounds(progressText, 0, progressText.length(),
				textRect);
		triangleRect = new Rect();
		lineRect = new Rect();
		// Removes the pending step of an earlier call, so the earlier loop stops moving the rects.
		if (null != animHandler) {
			animHandler.removeMessages(0);
			postInvalidate();
		}
		// The no-argument Handler binds to the calling thread's Looper, so setProgress must run on
		// a thread that has one.
		animHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (animatedProgress < total) {
					// Moves in steps of 20 px every 3 ms. The text and triangle stay centered on
					// animatedProgress with their heights unchanged, while the line grows from the
					// left.
					animatedProgress += 20;
					if (animatedProgress > total) {
						animatedProgress = total;
					}
					textRect.set(animatedProgress - textRect.width() / 2,
							textRect.top, textRect.width() + animatedProgress
									- textRect.width() / 2, textRect.bottom);
					// Vertically, the triangle sits a gap below the text, and the line's bottom is
					// aligned with the triangle's bottom.
					triangleRect.set(
							animatedProgress - triangleBitmap.getWidth() / 2,
							textRect.height() + gap, triangleBitmap.getWidth()
									/ 2 + animatedProgress,
							textRect.height() + triangleBitmap.getHeight() + 	gap);	
					lineRect.set(lineRect.left, triangleBitmap.getHeight()
							+ textRect.height() - lineBitmap.getHeight() + 	gap,
							animatedProgress,
							triangleBitmap.getHeight() + textRect.height() +	gap);
					postInvalidate();
					sendEmptyMessageDelayed(0, 3);
				} else {
					// Reached one message after animatedProgress equals total. minWidth is the
					// wider of the text and triangle. A final position closer than that to either
					// end is shifted inward to keep them inside the bar; positions in between keep
					// the last step.
					int textWidth = textRect.width();
					int triangleWidth = triangleBitmap.getWidth();
					int minWidth = textWidth > triangleWidth ? textWidth
							: triangleWidth;
					int maxWidth = barWidth - minWidth;
					if (total < minWidth) {
						// Example: text 60 and triangle 30 give minWidth 60. Total 40 puts the
						// text at 0-60, the triangle at 15-45 and the line end at 45. Here the
						// minus is applied before >>, so each sum or difference is halved.
						textRect.set(minWidth - textWidth >> 1, textRect.top, minWidth
								+ textWidth >> 1, textRect.bottom);
						triangleRect.set(minWidth - triangleBitmap.getWidth() >> 1,
								textRect.height() + gap,
								triangleBitmap.getWidth() + minWidth >> 1, textRect
										.height() + triangleBitmap.getHeight() +gap);
						lineRect.set(0, triangleBitmap.getHeight()+ 
								textRect.height() - lineBitmap.getHeight() + 	gap,
								minWidth - triangleBitmap.getWidth() / 2,
									triangleBitmap.getHeight()+ 
									textRect.height() + gap);
					} else if (total > maxWidth) {
						// Example: barWidth 1000 and minWidth 60 give maxWidth 940. Total 980 puts
						// the triangle at 940-970, centers the text on 955 and ends the line at
						// 955.
						textRect.set(maxWidth - textRect.width() / 2
								+ triangleBitmap.getWidth() / 2, textRect.top,
								textRect.width() / 2 + maxWidth
										+ triangleBitmap.getWidth() / 2,
								textRect.bottom);
						triangleRect.set(maxWidth, textRect.height() + gap,
								triangleBitmap.getWidth() + maxWidth, textRect
										.height() + triangleBitmap.getHeight()+
										gap );
						lineRect.set(0, triangleBitmap.getHeight()+ 
								textRect.height() - lineBitmap.getHeight() +	gap,
								triangleBitmap.getWidth() / 2 + maxWidth, 
									triangleBitmap.getHeight() + 
									textRect.height() + 	gap);
					}
					postInvalidate();
				}
			}
		};
		animHandler.sendEmptyMessage(0);
	}

	/**
	 * Current animated position in pixels. Each setProgress resets it to 0.
	 */
	private int animatedProgress;
	private Handler animHandler;
	private boolean firstMeasure = true;
}
