/*
 * Base activity that the app's screens extend. It registers each instance with ActivityManager in
 * onCreate and removes it in onDestroy, so every subclass must call through to these super
 * methods. It also fills in a shared top bar from fixed layout ids and sends clicks on its left
 * and right views to hooks that subclasses can override. Going back, whether from the system back
 * key or the left view, hides the keyboard and then leaves through ActivityJumper. Because it
 * implements ActivityLauncher, the activity can be passed straight to
 * ActivityJumper.JumpBuilder.setLauncher.
 */
package com.cyvorix.app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.context.ActivityLauncher;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.SystemUtils;
import com.cyvorix.app.view.DialogHelper;

public class BaseActivity extends FragmentActivity implements ActivityLauncher {
	protected TextView titleView;
	protected TextView rightView;
	
	protected DialogHelper openAccountDialog;

	protected TextView leftView;
	protected View lineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy, so the manager only holds activities that
		// have not yet been destroyed.
		ActivityManager.getInstance().register(this);
	}

	@Override
	public Resources getResources() {
		// Every lookup pushes a freshly defaulted Configuration into the resources, so settings
		// that setToDefaults resets, such as font scale, go back to their defaults however the
		// system configuration was changed.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A subclass that assigns openAccountDialog gets it dismissed here automatically, before
		// the activity leaves the manager.
		if (openAccountDialog != null) {
			openAccountDialog.dismiss();
		}
		ActivityManager.getInstance().unregister(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SystemUtils.hideKeyboard(this);
		// With no target class, the jump below takes ActivityJumper's finish branch, which
		// finishes this activity and applies the default finish animation pair.
		exitWithAnimation();
	}

	protected void exitWithAnimation() {
		new JumpBuilder().setLauncher(this).start();
	}

	protected void setTopBarTitle(String titleName) {
		setTopBarTitle(titleName, "");
	}

	protected void setTopBarTitle(String titleName, String rightText) {
		// White is the "leave the layout's background alone" value in setTopBar, so this overload
		// never repaints the bar.
		setTopBar(true, titleName, rightText, Color.WHITE);
	}

	protected void setTopBarTitle(String titleName, String rightText,
			String colorStr) {
		// Color.parseColor throws IllegalArgumentException on an unparseable string, for example
		// one without a leading '#'.
		setTopBar(true, titleName, rightText, Color.parseColor(colorStr));
	}

	protected void setTopBarTitle(String titleName, String rightText,
			int color) {
		setTopBar(true, titleName, rightText, color);
	}

	/**
	 * The current layout must contain rl_title, tv_left, tv_title, tv_right and view_line, or the
	 * lookups return null and the calls below fail. Example: setTopBarTitle("A") shows the left
	 * view, hides the right view because its text is empty, and keeps the layout's background.
	 */
	protected void setTopBar(Boolean leftShow, String titleName,
			String rightText, int color) {
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		leftView = (TextView) findViewById(R.id.tv_left);
		titleView = (TextView) findViewById(R.id.tv_title);
		rightView = (TextView) findViewById(R.id.tv_right);
		lineView = findViewById(R.id.view_line);
		if (leftShow) {
			leftView.setVisibility(View.VISIBLE);
		} else {
			leftView.setVisibility(View.GONE);
		}
		// Color.WHITE works as a sentinel, so a caller cannot use this method to paint the bar
		// white.
		if (color != Color.WHITE) {
			rl_title.setBackgroundColor(color);
		}
		titleView.setText(titleName);
		if (TextUtils.isEmpty(rightText)) {
			rightView.setVisibility(View.GONE);
		} else {
			rightView.setVisibility(View.VISIBLE);
			rightView.setText(rightText);
		}
		// The listeners are fields that call overridable methods, so subclasses change the
		// behaviour by overriding onLeftClick or onRightClick, not by replacing listeners.
		leftView.setOnClickListener(leftClickListener);
		rightView.setOnClickListener(rightClickListener);
	}

	private OnClickListener leftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onLeftClick(v);
		}
	};
	private OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onRightClick(v);
		}
	};

	/**
	 * By default the left view acts like back but skips super.onBackPressed: it hides the keyboard
	 * and then leaves.
	 */
	protected void onLeftClick(View v) {
		SystemUtils.hideKeyboard(this);
		exitWithAnimation();
	}

	/**
	 * Empty hook. Without an override, clicking the right view does nothing.
	 */
	protected void onRightClick(View v) {

	}
	/**
	 * 显示一个提示框，确定按钮为提示框唯一的一个按钮
	 * @param mContext
	 * @param prompt
	 */
	protected void showPrompt(Context mContext,String prompt) {
		// The confirm callback is empty, so confirming runs no extra action beyond what
		// DialogHelper does itself.
		DialogHelper.create(mContext).setTitle("提示").setMessage(prompt)
				.setCancelable(false).setSingleCallback(new DialogHelper.SingleCallback() {
					@Override
					public void onConfirm() {
					}
		});
	}
}
