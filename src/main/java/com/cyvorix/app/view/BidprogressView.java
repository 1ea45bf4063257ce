/*
 * Draws a bid's progress bar: a percentage label above a marker bitmap, both centred on the
 * progress point, over a fill bar with a tiled bitmap strip covering the part that is done.
 * setProgress parses the percent string, computes all four rectangles against the screen width and
 * invalidates; onDraw only paints those rectangles. init calls setProgress("0") so the text and
 * rectangles exist before the first draw, and onMeasure takes its height from the text size and
 * both bitmaps.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorix.app.R;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.util.TextFormatter;

/**
 * 标的详情的进度条
 */
public class BidprogressView extends View {

	private TextPaint textPaint;
	private Paint bitmapPaint;
	private Paint fillPaint;
	private Paint shaderPaint;
	/**
	 * Text size in raw pixels, also used as the height of the label row in the layout maths.
	 */
	private int textSize = 32;
	/**
	 * Pixel space between the label row and the marker.
	 */
	private int gap = 6;
	private Bitmap targetBitmap;
	private Bitmap progressBitmap;
	private Rect targetRect;
	private Rect fillRect;
	private Rect progressRect;
	private double progress;
	private String progressText;
	private Rect textRect;

	public BidprogressView(Context context) {
		super(context);
		init();
	}

	public BidprogressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BidprogressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.WHITE);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.parseColor("#FCC988"));

		shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);

		// Both bitmaps are decoded before setProgress runs, because it reads their sizes.
		targetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_schedule_biaodi_details);
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_progressbar);
		// REPEAT tiling lets the strip pattern cover any width progressRect takes.
		BitmapShader bitmapshader = new BitmapShader(progressBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		shaderPaint.setShader(bitmapshader);
		targetRect = new Rect();
		fillRect = new Rect();
		progressRect = new Rect();
		textRect = new Rect();
		setProgress("0");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(progressText, textRect.left, textRect.bottom, textPaint);
		canvas.drawBitmap(targetBitmap, null, targetRect, bitmapPaint);
		canvas.drawRect(fillRect, fillPaint);
		canvas.drawRect(progressRect, shaderPaint);
	}

	/**
	 * 
	 * 绑定进度
	 * @param progress
	 */
	public void setProgress(String progress) {
		// Input is a percentage string: "45" becomes 0.45, and an unparseable value falls back to
		// 0.
		this.progress = CommonUtils.parseDoubleOrDefault(progress, 0d) / 100d;
		this.progressText = TextFormatter.formatMoney(progress) + "%";
		int textWidth = (int) textPaint.measureText(progressText);
		// Positions are based on screen width, not the view's own width.
		int screenWidth = ScreenUtils.getScreenSize(getContext()).x;
		int showProgress = (int) (screenWidth * this.progress);
		// width is the wider of the label and the marker, the room needed to centre them.
		int width = textWidth > targetBitmap.getWidth() ? textWidth : targetBitmap.getWidth();
		// Near the left edge: on a 1080 screen at 5%, showProgress is 54; with width 120 the label
		// and marker are centred at 60 and the strip ends at 60, so nothing is clipped on the
		// left.
		if (showProgress < width) {
			textRect.set(width / 2 - textWidth / 2, 0, width / 2 + textWidth / 2, textSize);
			targetRect.set(width / 2 - targetBitmap.getWidth() / 2, textSize + gap, width / 2 + targetBitmap.getWidth() / 2, textSize
					+ targetBitmap.getHeight() + gap);
			fillRect.set(0, textSize + targetBitmap.getHeight() + gap, screenWidth, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
			progressRect.set(0, textSize + targetBitmap.getHeight() + gap, width / 2, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
		} else if (showProgress + width > screenWidth) {
			textRect.set(screenWidth - width / 2 - textWidth / 2, 0, screenWidth - width / 2 + textWidth / 2, textSize);
			targetRect.set(screenWidth - width / 2 - targetBitmap.getWidth() / 2, textSize + gap, screenWidth - width / 2 + targetBitmap.getWidth() / 2, textSize
					+ targetBitmap.getHeight() + gap);
			fillRect.set(0, textSize + targetBitmap.getHeight() + gap, screenWidth - width / 2, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
			progressRect.set(0, textSize + targetBitmap.getHeight() + gap, screenWidth - width / 2, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
		} else {
			textRect.set(showProgress - textWidth / 2, 0, textWidth / 2 + showProgress, textSize);
			targetRect.set(showProgress - targetBitmap.getWidth() / 2, textSize + gap, targetBitmap.getWidth() / 2 + showProgress, textSize
					+ targetBitmap.getHeight() + gap);
			fillRect.set(0, textSize + targetBitmap.getHeight() + gap, screenWidth, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
			progressRect.set(0, textSize + targetBitmap.getHeight() + gap, showProgress, textSize + targetBitmap.getHeight() + progressBitmap.getHeight());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The two gap terms cancel, leaving textSize + marker height + strip height, which is the
		// bottom edge of the bar rectangles; the width takes whatever size the spec gives.
		int measuredHeight = textSize + gap + targetBitmap.getHeight() + progressBitmap.getHeight() - gap;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

}
