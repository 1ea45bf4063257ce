/*
 * Counts down in a TextView to a target time string. The string is parsed as yyyy-MM-dd HH:mm:ss
 * and the time left is recomputed on every tick instead of using millisUntilFinished.
 */
package com.cyvorix.app.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCountDown extends CountDownTimer {

	private TextView textView;
	private String time;

	/**
	 * 
	 * 类描述：构造函数
	 * 
	 */
	public TimeCountDown(long millisInFuture, long countDownInterval,TextView mView, String time) {
		super(millisInFuture, countDownInterval);
		this.textView = mView;
		this.time = time;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String remainingTime = DateUtils.getRemainingTime(time,DateUtils.DateFormatStyle.DATEFORMAT2);
		// When the target has passed, the timer stops and shows zeros. An unparsable target yields
		// an empty string, which is shown as it is.
		if ("0".equals(remainingTime)) {
			cancel();
			textView.setText("00:00:00");
		} else {
			textView.setText(remainingTime);
		}
	}

	@Override
	public void onFinish() {
		textView.setText("00:00:00");
	}
	
	public void setTextView(TextView mView) {
		this.textView = mView;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
}
