/*
 * Shares one transparent progress-spinner dialog per Context. getInstance builds a new dialog when
 * called with a different Context and dismisses the old one first. The fluent setters configure
 * the current dialog before show. Cancelling runs whichever callback is set at that moment, and it
 * stays set across show calls until replaced.
 */
package com.cyvorix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中提示框：全局只有一个实例，Context改变时重新创建
 */
public class LoadingDialog {

	public interface LoadingCallback {
		/** 用户按返回键取消了加载框 */
		void onCancel();
	}

	private static LoadingDialog instance;

	private Context context;
	private Dialog dialog;
	private LoadingCallback callback;

	private LoadingDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside never cancels. The back key cancels while the dialog is cancelable,
		// which setCancelable controls.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// The callback is read when the cancel happens, so a later setCallback replaces an
				// earlier one. With null, cancelling only closes the dialog.
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
	}

	/**
	 * A new Context replaces the shared instance, and the old dialog is dismissed so only one shows.
	 */
	public static LoadingDialog getInstance(Context context) {
		// Contexts are compared by reference. The same Context reuses the dialog, and any other
		// Context builds a new one.
		if (instance == null || instance.context != context) {
			if (instance != null) {
				instance.dismiss();
			}
			instance = new LoadingDialog(context);
		}
		return instance;
	}

	public LoadingDialog show() {
		// Calling show again while visible does nothing, so chains may call it freely.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	public LoadingDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public LoadingDialog setCallback(LoadingCallback callback) {
		this.callback = callback;
		return this;
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
