/*
 * Shows a message in a system AlertDialog with one confirm button. The null listener means the
 * button only closes the dialog, and each show builds a new dialog.
 */
package com.cyvorix.app.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 只有一个确定按钮的消息提示框
 */
public class MessageDialog {

	private Context context;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public void show(String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}
}
