/*
 * A timer that does nothing on each tick and only pauses the given GifView once the full duration
 * has passed.
 */
package com.cyvorix.app.util;

import android.os.CountDownTimer;

import com.cyvorix.app.view.GifView;

/**
 * 倒计时结束后暂停gif
 */
public class GifCountdownTimer extends CountDownTimer {
	private GifView gifView;

	public GifCountdownTimer(long millisInFuture, long countDownInterval,
			GifView mGifView) {
		super(millisInFuture, countDownInterval);
		gifView = mGifView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		// Pausing is the timer's only effect, so the tick interval does not matter.
		gifView.setPaused(true);
	}

}
