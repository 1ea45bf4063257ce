/*
 * Draws its text underlined and sends any tap to the login screen.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.util.ActivityJumper;

/**************************************************
 * @summary：带下划线的文本
 **************************************************/
public class UnderlineTextView extends TextView implements View.OnClickListener {

	public UnderlineTextView(Context context) {
		super(context);
		initView();
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// setFlags replaces all paint flags, so only underline and anti-aliasing stay set.
		getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click opens LoginActivity with jumpLogintag set to 6. The login screen enters with
		// in_from_bottom while the current screen uses out_no_change.
		Bundle mBundle = new Bundle();
		mBundle.putInt("jumpLogintag", 6);
		new ActivityJumper.JumpBuilder().setContext(getContext())
				.setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change).setExtras(mBundle)
				.setTargetClass(LoginActivity.class).start();
	}

}
