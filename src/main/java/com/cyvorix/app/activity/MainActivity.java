/*
 * Hosts the three bottom tabs: home, safety guarantee and my account. Each tab's fragment is added
 * the first time it is selected and is only hidden or shown after that. The account tab opens only
 * for a logged-in user whose mobile number has a non-empty gesture password; otherwise the login
 * screen is launched, and onResume moves the selection back to home. At launch, unless the start
 * extra is 17, the code checks the server version (skipped on a day when the update prompt was
 * dismissed) and then asks whether to prompt for opening a custodial account.
 */
package com.cyvorix.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.home.model.VersionModel;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.model.LoginModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.fragment.HomeFragment;
import com.cyvorix.app.fragment.MyAccountFragment;
import com.cyvorix.app.fragment.SafetyGuaranteeFragment;
import com.cyvorix.app.gesture.GesturePassword;
import com.cyvorix.app.gesture.GesturePasswordManager;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.PrefsStore;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.util.SystemUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.UpdateManager;
import com.cyvorix.app.view.DialogHelper;

import java.util.Date;
import java.util.LinkedHashMap;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity  implements OnClickListener, OnCheckedChangeListener  {

	/**
	 * Compared in exitApp; two Back presses less than 2000 ms apart close the app.
	 */
	private long lastBackPressTime; // 上次按返回键的时间
	/* 定义Fragment相关的变量 */
	private HomeFragment homeFragment;
	private SafetyGuaranteeFragment safetyFragment;
	private MyAccountFragment myAccountFragment;
	/**
	 * Holds the tag of the fragment now shown; switchFragment reads it to hide the previous
	 * fragment and to skip a switch to the same tab.
	 */
	private String currentTag;// 当前显示的Fragment的tag
	private GesturePasswordManager gesturePasswordManager;
	private FragmentManager fragmentManager;
	private RadioGroup tabGroup;
	/**
	 * Starts on home and is updated on every tab change, so onResume knows whether the account tab
	 * is still selected.
	 */
	private int checkedTabId = R.id.rb_homepage_toolbar;
	private RadioButton myAccountButton;
	/**
	 * Read from the "jumpBundle" extra. A value of 17 skips the startup checks and selects the
	 * account tab on the first resume.
	 */
	private int jumpTag = -1;		//启动时传入的跳转标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initFragments();
		initTabs();
	}

	/** 初始化主页面三个模块数据 */
	private void initFragments() {
		homeFragment = new HomeFragment();
		safetyFragment = new SafetyGuaranteeFragment();
		myAccountFragment = new MyAccountFragment();
		gesturePasswordManager = new GesturePasswordManager(this);
	}

	/** 初始化底部Tab栏 */
	private void initTabs() {
		jumpTag = getIntent().getIntExtra("jumpBundle", -1);
		fragmentManager = getSupportFragmentManager();
		tabGroup = (RadioGroup) findViewById(R.id.rg_toolbar);
		myAccountButton = (RadioButton) findViewById(R.id.rb_MyAccount_toolbar);
		// The listener is registered before check() so that the initial check adds the home
		// fragment through onCheckedChanged.
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.check(checkedTabId);
		if (jumpTag != 17) {
			// PromptUpdateDate holds the date on which the update dialog was last closed. For
			// example, if the prompt is closed today, any later launch today formats the same date
			// string, skips the version request and goes straight to the open-account check.
			if (TextUtils.equals(DateUtils.formatDate(new Date(), DateUtils.DateFormatStyle.DATEFORMAT7), (String) PrefsStore.get(MainActivity.this, "PromptUpdateDate", ""))) {
				checkOpenAccount();
			}else {
				checkVersion();
			}
		}
	}

	/** 底部Tab选中切换监听器 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkedTabId = checkedId;
		switch (checkedId) {
		case R.id.rb_homepage_toolbar:
			switchFragment(homeFragment, "fragmenthome");
			break;
		case R.id.rb_safetyguarantee_toolbar:
			switchFragment(safetyFragment, "fragmentsafetyguarantee");
			break;
		case R.id.rb_MyAccount_toolbar:
			// Only the newly checked state is acted on.
			if (myAccountButton.isChecked()) {
				GesturePassword mGesturePassword = null;
				LoginModel mLoginModel = MyApplication.getInstance().getLoginModel();
				if (mLoginModel != null) {
					mGesturePassword = gesturePasswordManager.findByPhoneNo(mLoginModel.getMobile());
				}
				if (mGesturePassword != null && !TextFormatter.isEmpty(mGesturePassword.getGesturePassword()) && MyApplication.getInstance().isLoggedIn()) {
					switchFragment(myAccountFragment, "fragmentMyAccount");
				} else {
					// The radio button stays checked while the login screen is open; onResume
					// switches back to home if the user returns still unqualified.
					new ActivityJumper.JumpBuilder().setContext(MainActivity.this).setTargetClass(LoginActivity.class).setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change).start();
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		GesturePassword mGesturePassword = null;
		LoginModel mLoginModel = MyApplication.getInstance().getLoginModel();
		if (mLoginModel != null) {
			mGesturePassword = gesturePasswordManager.findByPhoneNo(mLoginModel.getMobile());
		}
		// A selected account tab whose user lacks a login or a non-empty gesture password falls
		// back to home; check() fires onCheckedChanged, which shows the home fragment.
		if (checkedTabId == R.id.rb_MyAccount_toolbar && (!MyApplication.getInstance().isLoggedIn() || mGesturePassword == null || TextFormatter.isEmpty(mGesturePassword.getGesturePassword()))) {
			tabGroup.check(R.id.rb_homepage_toolbar);
		}else if (checkedTabId == R.id.rb_MyAccount_toolbar && MyApplication.getInstance().isLoggedIn()) {
			switchFragment(myAccountFragment, "fragmentMyAccount");
		}else if (jumpTag == 17) {
			// Reset before check(), so the jump to the account tab happens only on the first
			// resume. Because of the earlier branches, it runs only while another tab is selected.
			jumpTag = -1;
			tabGroup.check(R.id.rb_MyAccount_toolbar);
		}
	}

	private void switchFragment(Fragment fragment, String tag) {
		// Callers always pass the same tag literal for each fragment, and an equal tag means the
		// tab is already shown, so nothing happens.
		if (currentTag != tag) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// On the first call currentTag is still null, so there is no earlier fragment to hide.
			Fragment beforeFragment = fragmentManager.findFragmentByTag(currentTag);
			if (beforeFragment != null && beforeFragment.isAdded()) {
				fragmentManager.beginTransaction().hide(beforeFragment).commit();
			}
			// Fragments already added are shown again with their state kept; a fragment added for
			// the first time is placed in the container under its tag.
			if (fragmentManager.findFragmentByTag(tag) != null && fragment.isAdded()) {
				fragmentManager.beginTransaction().show(fragment).commit();
			} else {
				transaction.add(R.id.fragment_container, fragment, tag);
				transaction.commit();
			}
			currentTag = tag;
		}
	}

	/** 返回键交给双击退出处理 */
	@Override
	public void onBackPressed() {
		exitApp();
	}

	/** 双击返回键提示退出APP并真正的退出APP */
	private void exitApp() {
		// The time is stored on every press. For example, presses at 0 ms and 1500 ms exit, while
		// presses at 0 ms and 2500 ms only show the hint a second time.
		if (System.currentTimeMillis() - lastBackPressTime < 2000) {
			ActivityManager.getInstance().exitApp();
		} else {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		}
		lastBackPressTime = System.currentTimeMillis();
	}

	private void checkVersion() {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// Sends "facility" = "A" with the version request; the failure dialog is turned off, so a
		// failed check stays silent.
		paraMap.put("facility", "A");
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/version").setShowFailureDialog(false).setParams(paraMap).setListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				VersionModel mVersionModel = JsonUtils.fromJson(response, VersionModel.class);
				// If the response does not parse into a model, neither the update dialog nor the
				// open-account check runs.
				if (mVersionModel != null) {
					// An update is offered only when the server's Android version code is higher
					// than the installed one; otherwise, as on failure or network error, the flow
					// continues to the open-account check.
					if (SystemUtils.getPackageInfo().versionCode < mVersionModel.getAndroid_code()) {
						showUpdateDialog(mVersionModel);
					}else {
						checkOpenAccount();
					}
				}
			}

			@Override
			public void onFailure(String response) {
				checkOpenAccount();
			}

			@Override
			public void onError(VolleyError error) {
				checkOpenAccount();
			}
		}).build().send();
	}

	private void checkOpenAccount() {
		// Both conditions are needed: the flag is re-armed at each app start and cleared by
		// requestOpenAccountPrompt, and guests are never asked.
		if ((boolean) PrefsStore.get(MainActivity.this, "isCheckOpenAccount", true) && MyApplication.getInstance().isLoggedIn()) {
			requestOpenAccountPrompt();
		}
	}

	private void requestOpenAccountPrompt() {
		// The flag is cleared before the request is sent, so the prompt is requested at most once
		// per start, even when the request fails.
		PrefsStore.put(MainActivity.this, "isCheckOpenAccount", false);
		new HttpRequest.Builder().setContext(this).setShowFailureDialog(false).setUrl(MyApplication.SERVER_URL + "/api/userMessage").setListener(new ErrorCodeListener() {

			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onFailure(String response) {

			}

			@Override
			public void onError(VolleyError error) {

			}

			@Override
			public void onCodeError(String content, int exceptionCode) {
				// Only error code 500 from this endpoint leads to the open-account dialog; all
				// other outcomes are ignored.
				if (exceptionCode == 500) {
					showOpenAccountDialog("开通资金托管账户后才可以进行投标操作");
				}
			}
		}).build().send();
	}

	private void showOpenAccountDialog(String promptString) {
		View mView = View.inflate(MainActivity.this, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		openAccountDialog = DialogHelper.createFromView(mView);
		// The dialog cannot be cancelled, so only the close icon or the open button, both handled
		// in onClick, dismiss it.
		openAccountDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delet:
			// openAccountDialog is the dialog built in showOpenAccountDialog; both buttons dismiss
			// it, and only the open button goes on to real-name authentication.
			openAccountDialog.dismiss();
			break;
		case R.id.btn_immediately_open_up:
			openAccountDialog.dismiss();
			openRealNameAuth();
			break;
		default:
			break;
		}
	}

	private void openRealNameAuth() {
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/authentication").setListener(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Bundle mBundle = new Bundle();
				// The response body is passed unchanged as the page URL for the web view activity.
				mBundle.putString("htmlUrl", response);
				mBundle.putString("titleName", "实名认证");
				new ActivityJumper.JumpBuilder().setLauncher(MainActivity.this).setExtras(mBundle).setTargetClass(WebViewHuiFuActivity.class).start();
			}

			@Override
			public void onFailure(String response) {

			}

			@Override
			public void onError(VolleyError error) {

			}
		}).build().send();
	}

	private void showUpdateDialog(VersionModel mVersionModel) {
		View mView = View.inflate(MainActivity.this, R.layout.update_layout, null);
		final Dialog mAlertDialog = new Dialog(MainActivity.this, R.style.update_dialog);
		mAlertDialog.setContentView(mView);
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();
		Button btn_query = (Button) mView.findViewById(R.id.btn_query);
		ImageView img_close = (ImageView) mView.findViewById(R.id.img_close);
		LinearLayout ll_content = (LinearLayout) mView.findViewById(R.id.ll_content);
		// These listeners are replaced further down by the anonymous listeners, because
		// setOnClickListener keeps only the last one set.
		btn_query.setOnClickListener(MainActivity.this);
		img_close.setOnClickListener(MainActivity.this);
		if (!TextFormatter.isEmpty(mVersionModel.getAndroid_msg())) {
			// Release notes are split on newlines and at most three lines are shown. For example,
			// "a\nb\nc\nd" gives four parts, and only a, b and c are added, each with a 6 dp top
			// and 40 dp left margin.
			String[] lines = mVersionModel.getAndroid_msg().split("\n");
			int length = lines.length;
			if (length > 3) {
				length = 3;
			}
			for (int i = 0; i < length; i++) {
				TextView mTextView = (TextView) View.inflate(MainActivity.this, R.layout.update_item, null);
				mTextView.setText(lines[i]);
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.topMargin = ScreenUtils.dipToPx(6.0F);
				params.leftMargin = ScreenUtils.dipToPx(40.0F);
				params.gravity = Gravity.CENTER_VERTICAL;
				ll_content.addView(mTextView, params);
			}
		}
		btn_query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// The download gets the link and the content length parsed to an int.
				new UpdateManager(MainActivity.this).startDownload(mVersionModel.getAndroid_download_link(), CommonUtils.parseInt(mVersionModel.getContentLength()));
			}
		});
		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing today's formatted date makes initTabs skip the version check on later
				// launches today. The flow then continues to the open-account check, just as when
				// no update is needed.
				PrefsStore.put(MainActivity.this, "PromptUpdateDate", DateUtils.formatDate(new Date(), DateUtils.DateFormatStyle.DATEFORMAT7));
				mAlertDialog.dismiss();
				checkOpenAccount();
			}
		});
	}
}
