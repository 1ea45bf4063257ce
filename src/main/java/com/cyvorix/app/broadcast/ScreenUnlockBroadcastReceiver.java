/*
 * Opens the gesture unlock screen when the user returns to the device or leaves with the Home key.
 * This happens only when a user is logged in through MyApplication and GesturePasswordManager
 * holds a gesture password for that user's mobile number.
 */
package com.cyvorix.app.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.gesturelock.activity.UnlockGesturePasswordActivity;
import com.cyvorix.app.util.TextFormatter;

/**
 * 解锁屏幕或按Home键离开后，已登录且设置了手势密码的用户需要先解锁手势密码
 */
public class ScreenUnlockBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Because && binds tighter than ||, this reads: user present, or system dialogs closed
		// with reason homekey. Closes with any other reason are ignored.
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
				|| Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& "homekey".equals(intent.getStringExtra("reason"))) {
			LoginModel mLoginModel = MyApplication.getInstance().getLoginModel();
			if (mLoginModel == null) {
				return;
			}
			GesturePassword mGesturePassword = new GesturePasswordManager(context).findByPhoneNo(mLoginModel.getMobile());
			if (!TextFormatter.isEmpty(mGesturePassword.getGesturePassword())) {
				Intent unlockIntent = new Intent(context, UnlockGesturePasswordActivity.class);
				// A lock screen already on top is not opened twice.
				unlockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(unlockIntent);
			}
		}
	}
}
