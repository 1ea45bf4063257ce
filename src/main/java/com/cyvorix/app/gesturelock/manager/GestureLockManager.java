/*
 * Counts failed gesture confirmations for the current run. The count lives only in memory and
 * starts at zero with each new instance.
 */
package com.cyvorix.app.gesturelock.manager;

import android.content.Context;

/**
 * 手势密码的失败计数，应用内唯一一份（MyApplication 持有）；手势本身按手机号存于
 * gesture.GesturePasswordManager
 */
public class GestureLockManager {

	/** 本次运行中手势确认失败的次数 */
	private int failedAttempts;

	public GestureLockManager(Context context) {
	}

	/**
	 * 记录一次手势确认失败
	 */
	public void reportFailedAttempt() {
		failedAttempts++;
	}
}
