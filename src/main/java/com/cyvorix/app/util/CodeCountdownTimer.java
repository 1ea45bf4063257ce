/*
 * Disables a button and shows a seconds countdown on it while the timer runs, then restores and
 * re-enables it with a retry label when the timer ends.
 */
package com.cyvorix.app.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.cyvorix.app.R;

/**
 * 按钮倒计时
 */
public class CodeCountdownTimer extends CountDownTimer {
	private Button button;

	public CodeCountdownTimer(long millisInFuture, long countDownInterval,
			Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setBackgroundResource(R.drawable.register_rounded_rectangle_dis);
		button.setEnabled(false);
		// Integer division floors the remaining time, so 59,500 ms left shows 59.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		// Cancelling here makes sure no further ticks arrive after the finish state is applied.
		this.cancel();
		button.setBackgroundResource(R.drawable.register_rounded_rectangle);
		button.setEnabled(true);
		button.setText("重新获取");
	}
}
