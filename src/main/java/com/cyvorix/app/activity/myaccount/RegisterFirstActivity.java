/*
 * First step of registering by phone number. The entered number has its spaces stripped, is
 * checked for emptiness and format, then is sent to the server to ask whether it is already
 * registered. A response of 1 shows a "registered" dialog, and any other value opens
 * RegisterSecondActivity with the number. Part of the agreement text is made clickable to open
 * RegistProtocolActivity, and the back key and the left image both leave through
 * CommonUtils.finishToBottom.
 */
package com.cyvorix.app.activity.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 手机号码注册 **/
public class RegisterFirstActivity extends SwipeBackActivity implements View.OnClickListener {
	@ViewById(R.id.img_left)
	private ImageView leftImage;
	@ViewById(R.id.tv_protocol)
	private TextView protocolText;
	@ViewById(R.id.btn_next)
	private Button nextButton;
	@ViewById(R.id.et_input_phone)
	private EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_first);
		initViews();
	}

	private void initViews() {
		ViewInjector.inject(this);
		linkProtocol(protocolText);
		leftImage.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		EditTextBinder.bindInputIcon(phoneInput, null);
		// 11 is the phone-number length passed to EditTextBinder for controlling nextButton.
		EditTextBinder.bindButtonByLength(phoneInput, nextButton, 11);
	}

	public void linkProtocol(TextView mTextView) {
		SpannableString spStr = new SpannableString(mTextView.getText());
		// This span covers characters from index 13 (zero-based) to the end. The text must be at
		// least 13 characters long, or setSpan throws IndexOutOfBoundsException.
		ClickableSpan urlSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(Color.parseColor("#FF9922"));
				// Shows the link in the accent colour without the usual underline.
				textPaint.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				new JumpBuilder().setContext(RegisterFirstActivity.this).setTargetClass(RegistProtocolActivity.class)
						.start();
			}
		};
		// 从第 13 个字符到末尾为协议链接
		spStr.setSpan(urlSpan, 13, mTextView.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTextView.setHighlightColor(Color.TRANSPARENT); // 设置点击后的颜色为透明
		mTextView.setText(spStr);
		// Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			CommonUtils.finishToBottom(this);
			break;
		case R.id.btn_next:
			// For example, "123 4567 8901" becomes "12345678901" before the checks run.
			final String phoneNumber = phoneInput.getText().toString().replace(" ", "");
			if (TextFormatter.checkEmpty(phoneNumber, "手机号码不能为空")) {
				return;
			}
			if (!TextFormatter.isMobileNumber(phoneNumber)) {
				ToastUtils.showToast(getApplicationContext(), "手机号码格式错误");
				return;
			}
			LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
			paraMap.put("clientKey", "YOUR_CLIENT_KEY");
			paraMap.put("mobile", phoneNumber);
			new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/checkMobile").setParams(paraMap)
					.setMobile(phoneNumber).setListener(new ResponseListener() {
						@Override
						public void onSuccess(String response) {
							if (1 == CommonUtils.parseInt(response)) {
								CommonUtils.showMessageDialog(RegisterFirstActivity.this, false, "手机号码已注册");
							} else {
								Bundle mBundle = new Bundle();
								// phoneNumber is final so this callback can read it and pass it
								// on.
								mBundle.putString("phoneNumber", phoneNumber);
								new JumpBuilder().setContext(RegisterFirstActivity.this).setExtras(mBundle)
										.setTargetClass(RegisterSecondActivity.class).start();
							}
						}

						@Override
						public void onFailure(String response) {
						}

						@Override
						public void onError(VolleyError error) {
						}
					}).build().send();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key leaves the same way as the left image in onClick.
		CommonUtils.finishToBottom(this);
	}
}
