/*
 * Animates a money amount counting up from zero to a target. setTextNumber parses the target and
 * restarts a Handler loop. Every 10 ms the loop adds a fiftieth of the target, clamps at the
 * target and invalidates the view. Each onDraw then sets the formatted current value as the text.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.TextFormatter;

import java.lang.ref.SoftReference;

/**
 * 金钱累加动画
 */
public class MoneyAccumulationView extends TextView {

	private double targetValue;
	private double currentValue = 0;
	private UpdateHandler updateHandler;

	public MoneyAccumulationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		updateHandler = new UpdateHandler(this);
	}

	public void setTextNumber(String number) {
		targetValue = CommonUtils.parseDouble(number);
		currentValue = 0;
		// A count still running is dropped, so only one runs.
		updateHandler.removeMessages(0);
		updateHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setText(TextFormatter.formatMoneyWithSymbol(currentValue + ""));
	}

	class UpdateHandler extends Handler {
		/**
		 * The handler reaches the view through a soft reference and stops stepping once that
		 * reference is cleared. The counters it changes are fields of the outer view.
		 */
		private SoftReference<MoneyAccumulationView> viewRef;

		public UpdateHandler(MoneyAccumulationView mTextView) {
			viewRef = new SoftReference<MoneyAccumulationView>(mTextView);
		}

		@Override
		public void handleMessage(Message msg) {
			if (viewRef.get() != null) {
				if (targetValue >= 0) {
					if (currentValue < targetValue) {
						// For example, a target of 100 steps by 2 and reaches 100 after 50
						// messages, about half a second. A target of 0 schedules no steps.
						currentValue += targetValue / 50.0;
						if (currentValue > targetValue) {
							currentValue = targetValue;
						}
						updateHandler.sendEmptyMessageDelayed(0, 10);
						viewRef.get().invalidate();
					}
				} else {
					// Negative targets step downward by the same fiftieth and are clamped from
					// below.
					if (currentValue > targetValue) {
						currentValue += targetValue / 50.0;
						if (currentValue < targetValue) {
							currentValue = targetValue;
						}
						updateHandler.sendEmptyMessageDelayed(0, 10);
						viewRef.get().invalidate();
					}
				}

			}
		}
	}
}
