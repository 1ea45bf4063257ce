package com.cyvorix.app.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Toast提示信息工具
 */
public class ToastUtils {
	/**
	 * Shared by all callers so a new toast can cancel the one still showing; only one is visible
	 * at a time.
	 */
	private static Toast currentToast;
	/**
	 * 使用Toast显示文本信息
	 * @param context
	 * @param resId
	 */
	public static void showToastRes(Context context, int resId) {
		showToastWithDuration(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * 使用Toast显示文本信息
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, CharSequence text) {
		showToastWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 使用Toast显示文本信息
	 * 指定在屏幕上浮动显示窗口的时间，也就是窗口能够显示多久
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void showToastWithDuration(Context context, CharSequence text, int duration) {
		// The toast is cancelled 2500 ms after it is shown, whatever duration says.
		showToastDelayed(context,text,duration,2500);
	}

	public static void showToastDelayed(Context context, CharSequence text, int duration,int time) {
		//移除已经显示的toast
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = Toast.makeText(context,text,duration);
		final Toast shownToast = currentToast;
		//显示新的toast
		currentToast.show();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Cancels the toast this call showed, not a newer one.
				shownToast.cancel();
			}
		}, time);
	}

}
