/*
 * Displays the user's verified real name and ID number from a UserMessagemodel passed as the
 * "mUserMessagemodel" parcelable extra; the ID number goes through TextFormatter.maskId before
 * display.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.UserMessagemodel;
import com.cyvorix.app.util.TextFormatter;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 实名认证 **/
public class RealnameAuthenticationActivity extends SwipeBackActivity {
	@ViewById(R.id.tv_real_name)
	private TextView realNameText;
	@ViewById(R.id.tv_id_no)
	private TextView idNoText;

	private UserMessagemodel userMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_authentication);
		initViews();
	}

	private void initViews() {
		ViewInjector.inject(this);
		// The caller must supply this extra, since the lines below read its fields directly.
		userMessage = getIntent().getParcelableExtra("mUserMessagemodel");
		setTopBarTitle("实名认证");
		realNameText.setText("用户名：" + userMessage.getRealityName());
		idNoText.setText("身份证号：" + TextFormatter.maskId(userMessage.getIdNumber()));
	}
}
