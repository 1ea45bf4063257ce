/*
 * Shows the result of opening an account, with the "jumpBundle" extra deciding both the layout and
 * the button. A value of 1 keeps the success layout and sends the button to RechargeActivity. Any
 * other value, including a missing extra read as -1, swaps in the failure image, text and the
 * prompt from "openAccountTag", and sends the button to MainActivity. The top bar's right button
 * always goes to MainActivity.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;

/** 开户结果 **/
public class OpenUpActivity extends BaseActivity {
	@ViewById(R.id.img_result)
	private ImageView resultImage;
	@ViewById(R.id.tv_result)
	private TextView resultText;
	@ViewById(R.id.tv_open_up_prom)
	private TextView promptText;
	@ViewById(R.id.btn_recharge)
	private Button rechargeButton;

	private int jumpTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_up);
		initViews();
	}

	private void initViews() {
		ViewInjector.inject(this);
		jumpTag = getIntent().getIntExtra("jumpBundle", -1);
		if (jumpTag == 1) {
			setTopBarTitle("开户成功", "随便看看");
		} else {
			setTopBarTitle("开户失败", "随便看看");
			resultImage.setImageResource(R.drawable.bid_fail);
			resultText.setText("开户失败");
			// The prompt text comes from the caller; on success, the layout's own prompt text
			// stays.
			promptText.setText(getIntent().getStringExtra("openAccountTag"));
			rechargeButton.setText("随便看看");
		}
		rechargeButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (jumpTag == 1) {
				// Unlike the other two launches in this class, setFinishAfter is not set here.
				new JumpBuilder().setLauncher(OpenUpActivity.this)
						.setTargetClass(RechargeActivity.class).start();
			} else {
				new JumpBuilder().setLauncher(OpenUpActivity.this).setFinishAfter(true)
						.setTargetClass(MainActivity.class).start();
			}
		}
	};

	@Override
	protected void onRightClick(View rightView) {
		new JumpBuilder().setLauncher(OpenUpActivity.this).setFinishAfter(true)
				.setTargetClass(MainActivity.class).start();
	}
}
