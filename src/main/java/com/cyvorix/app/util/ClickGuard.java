/*
 * Debounces clicks app-wide with one static timestamp shared by every caller, in a synchronized
 * check.
 */
package com.cyvorix.app.util;

public class ClickGuard {
	/**
	 * It starts at 0, so the first check always passes.
	 */
	private static long lastClickTime = 0;

	/**
	 * 1000毫秒内重复点击时返回true
	 * 
	 * @return
	 */
	public synchronized static boolean isFastClick() {
		return isFastClick(1000);

	}

	/**
	 * @param outTime
	 *            间隔毫秒数，间隔内重复点击时返回true
	 * @return
	 */
	public synchronized static boolean isFastClick(int outTime) {
		boolean result = false;
		long time = System.currentTimeMillis();
		// A blocked click does not move lastClickTime, so the window counts from the last accepted
		// click. Example with outTime 1000: accepted at 1000, a click at 1500 is blocked, and a
		// click at 2100 is accepted and becomes the new start.
		if (time - lastClickTime < outTime) {
			result = true;
		} else {
			lastClickTime = time;
		}
		return result;
	}

}
