/*
 * Base fragment with the same top-bar helper as BaseActivity. It works on a root view the caller
 * passes in instead of on the activity's window, so it can run as soon as the fragment's view is
 * inflated. Unlike the activity version, it hides the left view by default, wires no left click
 * handler and does not look up the divider line. The fragment implements ActivityLauncher so it
 * can be passed to ActivityJumper.
 */
package com.cyvorix.app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.context.ActivityLauncher;

public class BaseFragment extends Fragment implements ActivityLauncher {

	protected TextView titleView;
	protected TextView leftView;
	protected TextView rightView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected void setTopBarTitle(View mView, String titleName) {
		setTopBarTitle(mView, titleName, "");
	}

	protected void setTopBarTitle(View mView, String titleName, String rightText) {
		// Passing false hides the left view. Only setTopBar with leftShow true shows it, and even
		// then clicking it does nothing here.
		setTopBar(mView, false, titleName, rightText, Color.WHITE);
	}

	/**
	 * mView must contain rl_title, tv_left, tv_title and tv_right. As in BaseActivity, Color.WHITE
	 * means "keep the existing background".
	 */
	protected void setTopBar(View mView, Boolean leftShow, String titleName,
			String rightText, int color) {
		RelativeLayout rl_title = (RelativeLayout) mView
				.findViewById(R.id.rl_title);
		leftView = (TextView) mView.findViewById(R.id.tv_left);
		titleView = (TextView) mView.findViewById(R.id.tv_title);
		rightView = (TextView) mView.findViewById(R.id.tv_right);
		if (leftShow) {
			leftView.setVisibility(View.VISIBLE);
		} else {
			leftView.setVisibility(View.GONE);
		}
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
		// Only the right view gets a listener. Clicks go to the onRightClick hook through the
		// field below.
		rightView.setOnClickListener(rightClickListener);
		
	}

	private OnClickListener rightClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onRightClick(v);
		}
	};

	
	/**
	 * Empty hook for subclasses. Without an override, clicking the right view does nothing.
	 */
	protected void onRightClick(View v) {

	}
}
