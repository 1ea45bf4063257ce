/*
 * Shows one debt transfer and lets a logged-in user buy it. On create it reads bidId, id and
 * bidStatus from the intent, fetches the debt detail and, when logged in, the available balance.
 * It then builds a three-page ViewPager whose header labels and underline follow the current page.
 * The detail response fills bidId, description, debtDetail and status, which the fragments read
 * through the getters and buyDebt reads later. Buying is a chain: the buy button calls confirmBid,
 * whose success calls buyDebt, whose response opens WebViewHuiFuActivity with the returned HTML.
 */
package com.cyvorix.app.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.detailfragment.CollateralFragment;
import com.cyvorix.app.activity.home.detailfragment.PaymentConditionFragment;
import com.cyvorix.app.activity.home.detailfragment.ProjectDetailsFragment;
import com.cyvorix.app.activity.home.model.DebtDebtDetailmodel;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.model.AssetsModel;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.context.StringCallback;
import com.cyvorix.app.context.TabIndicator;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.ScrollViewContainer;
import com.cyvorix.app.view.TransferDetailsShowLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class TransferDetailsActivity extends SwipeBackActivity implements
		OnClickListener {

	@ViewById(R.id.scrollviewcontainer)
	public ScrollViewContainer scrollViewContainer;
	/**
	 * Receives both the parsed debt detail and the available balance, which come from two separate
	 * requests.
	 */
	@ViewById(R.id.ll_show)
	public TransferDetailsShowLayout showLayout;
	/**
	 * Server status from the last detail response; it is only written and read in the logged-in
	 * branch, so it stays null for a guest.
	 */
	private String status;

	@ViewById(R.id.tv_payment_condition)
	private TextView paymentConditionText;

	@ViewById(R.id.tv_project_details)
	private TextView projectDetailsText;

	@ViewById(R.id.tv_collateral_info)
	private TextView collateralInfoText;

	@ViewById(R.id.img_tab_line)
	private ImageView tabLineImage;

	@ViewById(R.id.id_page_vp)
	private ViewPager pageViewPager;

	@ViewById(R.id.btn_panic_buying)
	private Button panicBuyingButton;

	/**
	 * Points at the project-details fragment so it gets the description when the detail response
	 * arrives.
	 */
	private StringCallback descriptionListener;
	/**
	 * Starts as the intent's bidId and is replaced by the bid id from the detail response.
	 */
	private String bidId;
	private String debtId;
	private String description;
	private String bidStatus;
	/**
	 * Kept for buyDebt, which reads the transfer price and debt amount from it; null until a
	 * detail response parses.
	 */
	private DebtDebtDetailmodel debtDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_details);
		initData();

	}

	private void initData() {
		// Injection must come first so every @ViewById field is set before the steps below touch
		// it.
		ViewInjector.inject(this);
		setTopBarTitle("债权转让详情");
		Intent mIntent = getIntent();
		bidId = mIntent.getStringExtra("bidId");
		debtId = mIntent.getStringExtra("id");
		bidStatus = mIntent.getStringExtra("bidStatus");
		// Sets a provisional button state from the intent's bidStatus; the detail response later
		// sets it again from the server status.
		updateBuyButton();
		loadDebtDetail();
		// The balance request is only sent for a logged-in user; onActivityResult can send it
		// again.
		if (MyApplication.getInstance().isLoggedIn()) {
			loadBalance();
		}
		setTabLineWidth();
		panicBuyingButton.setOnClickListener(this);
		PaymentConditionFragment mPaymentConditionFragment = new PaymentConditionFragment();
		ProjectDetailsFragment mProjectDetailsFragment = new ProjectDetailsFragment();
		CollateralFragment mCollateralInfoFragment = new CollateralFragment();
		// The null check in loadDebtDetail covers a response that arrives while this is still
		// unset.
		descriptionListener = mProjectDetailsFragment;
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mPaymentConditionFragment);
		mFragmentList.add(mProjectDetailsFragment);
		mFragmentList.add(mCollateralInfoFragment);
		paymentConditionText.setOnClickListener(this);
		projectDetailsText.setOnClickListener(this);
		collateralInfoText.setOnClickListener(this);
		// Highlights the first label to match the initial page 0, using the same highlight colour
		// that is passed to TabIndicator.
		paymentConditionText.setTextColor(Color.parseColor("#FF8F0A"));
		FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(),
				mFragmentList);
		pageViewPager.setAdapter(mFragmentAdapter);
		pageViewPager.setCurrentItem(0);
		List<TextView> mTextViews = new ArrayList<TextView>();
		mTextViews.add(paymentConditionText);
		mTextViews.add(projectDetailsText);
		mTextViews.add(collateralInfoText);
		// TabIndicator gets the underline, the tab count 3, the labels and the normal and
		// highlight colours; the label order must match the fragment order above.
		pageViewPager.setOnPageChangeListener(new TabIndicator(tabLineImage, 3, mTextViews, "black",
				"#FF8F0A"));
	}

	/**
	 * For a logged-in user the button is enabled only when bidStatus equals that exact text; any
	 * other value, including null, disables it. For a guest only the text changes, and a click
	 * goes to login.
	 */
	private void updateBuyButton() {
		if (MyApplication.getInstance().isLoggedIn()) {
			if ("立即购买".equals(bidStatus)) {
				panicBuyingButton.setText("抢购");
				panicBuyingButton.setEnabled(true);
				panicBuyingButton.setBackgroundResource(R.drawable.login_button);
			} else {
				panicBuyingButton.setEnabled(false);
				panicBuyingButton.setBackgroundResource(R.drawable.btn_ban_click);
				panicBuyingButton.setText("已转让");
			}
		} else {
			panicBuyingButton.setText("立即登录");
		}
	}

	/**
	 * These getters are read from outside; bidId and description reflect the detail response once
	 * it has arrived, and description is null before then.
	 */
	public String getBidId() {
		return bidId;
	}

	public String getDebtId() {
		return debtId;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 1 refreshes the balance, whatever the result code.
		if (1 == requestCode) {
			loadBalance();
		}
	}

	private void setTabLineWidth() {
		// Sizes the tab underline to one third of the screen width, one slot per tab; a 1080 px
		// screen gives 360 px.
		int screenWidth = ScreenUtils.getScreenSize(this).x;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabLineImage
				.getLayoutParams();
		lp.width = screenWidth / 3;
		tabLineImage.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delet:
			openAccountDialog.dismiss();
			break;
		case R.id.btn_immediately_open_up:
			openAccountDialog.dismiss();
			startRealNameAuth();
			break;
		case R.id.btn_panic_buying:
			// A guest is sent to LoginActivity with jumpLogintag 7, sliding in from the bottom,
			// instead of buying.
			if (MyApplication.getInstance().isLoggedIn()) {
				confirmBid();
			} else {
				Bundle mBundle = new Bundle();
				mBundle.putInt("jumpLogintag", 7);
				new ActivityJumper.JumpBuilder().setContext(this).setExtras(mBundle)
						.setEnterAnim(R.anim.in_from_bottom).setExitAnim(R.anim.out_no_change)
						.setTargetClass(LoginActivity.class).start();
			}

			break;
		// Each label's page index matches its position in the fragment list: 0, 1 and 2.
		case R.id.tv_payment_condition:
			pageViewPager.setCurrentItem(0);
			break;
		case R.id.tv_project_details:
			pageViewPager.setCurrentItem(1);
			break;
		case R.id.tv_collateral_info:
			pageViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	private void confirmBid() {
		// Checks the user's account through /api/userMessage before buying. The generic failure
		// dialog is turned off, so problems surface through onCodeError. Success goes straight on
		// to buyDebt with the current debtId.
		new HttpRequest.Builder()
				.setContext(this)
				.setShowFailureDialog(false)
				.setUrl(MyApplication.SERVER_URL + "/api/userMessage")
				.setListener(new ErrorCodeListener() {
					@Override
					public void onSuccess(String response) {
						buyDebt(debtId);
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onCodeError(String content, int exceptionCode) {
						// Code 500 builds the open-account dialog; any other code shows the
						// server's content as a prompt.
						if (exceptionCode == 500) {
							showOpenAccountDialog("开通资金托管账户后才可以进行投标操作");
						} else {
							TransferDetailsActivity.this.showPrompt(
									TransferDetailsActivity.this,
									content);
						}
					}

				}).build().send();
	}

	private void startRealNameAuth() {
		// Asks /api/authentication and passes the response body as htmlUrl, which
		// WebViewHuiFuActivity renders as HTML markup.
		new HttpRequest.Builder()
				.setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/authentication")
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						mBundle.putString("htmlUrl", response);
						mBundle.putString("titleName", "实名认证");
						new ActivityJumper.JumpBuilder().setContext(TransferDetailsActivity.this)
								.setExtras(mBundle).setTargetClass(WebViewHuiFuActivity.class).start();
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
					}

				}).build().send();
	}

	private void showOpenAccountDialog(String promptString) {
		// Builds the open-account dialog from its layout with the given prompt. Both controls
		// route to onClick, and the dialog is marked non-cancelable.
		View mView = View.inflate(this, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView
				.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView
				.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		openAccountDialog = DialogHelper.createFromView(mView);
		openAccountDialog.setCancelable(false);
	}

	private void loadDebtDetail() {
		// Sends debtId to /api/debt/debtDetail; the request sets setFinishOnFailure(true), while
		// its own failure and error callbacks do nothing.
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		paraMap.put("debtId", debtId);
		new HttpRequest.Builder().setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/debt/debtDetail")
				.setParams(paraMap).setFinishOnFailure(true)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						DebtDebtDetailmodel mDebtDebtDetailmodel = JsonUtils
								.fromJson(response,
										DebtDebtDetailmodel.class);
						// If the response does not parse, every field and view is left untouched.
						if (mDebtDebtDetailmodel != null) {
							debtDetail = mDebtDebtDetailmodel;
							// Replaces the intent's bidId, so getBidId returns the server's value
							// from now on.
							bidId = mDebtDebtDetailmodel.getBid_id();
							showLayout.updateDetails(mDebtDebtDetailmodel);
							description = mDebtDebtDetailmodel.getDescription();
							if (descriptionListener != null) {
								descriptionListener
										.onStringResult(description);
							}
							// This repeats updateBuyButton's choice using the server status. "1"
							// enables the button; any other value, including null, disables it.
							if (MyApplication.getInstance().isLoggedIn()) {
								status = mDebtDebtDetailmodel.getStatus();
								if ("1".equals(status)) {
									panicBuyingButton.setEnabled(true);
									panicBuyingButton.setText("抢购");
									panicBuyingButton
											.setBackgroundResource(R.drawable.login_button);
								} else {
									panicBuyingButton.setEnabled(false);
									panicBuyingButton.setText("已转让");
									panicBuyingButton
											.setBackgroundResource(R.drawable.btn_ban_click);
								}
							} else {
								panicBuyingButton.setText("立即登录");
							}
						}
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
					}

				}).build().send();
	}

	private void loadBalance() {
		// Fetches /api/assets and shows the available balance; on a parse failure the balance view
		// keeps its current value.
		new HttpRequest.Builder()
				.setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/assets")
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						AssetsModel mAssetsModel = JsonUtils.fromJson(response,
								AssetsModel.class);
						if (mAssetsModel != null) {
							showLayout.setAccountBalance(mAssetsModel
									.getAvailableBalance());
						}
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
					}

				}).build().send();
	}

	private void buyDebt(String debtId) {
		// The parameter, not the field, is sent; confirmBid passes the field's value.
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		paraMap.put("debtId", debtId);
		new HttpRequest.Builder()
				.setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/debt/buyDebt")
				.setParams(paraMap)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						mBundle.putString("htmlUrl", response);
						mBundle.putString("titleName", "投资标的");
						// jumpBundle 1 is read by WebViewHuiFuActivity and forwarded to
						// BidResultActivity after a bid callback.
						mBundle.putInt("jumpBundle", 1);
						mBundle.putString("investAmount", debtDetail.getTransfer_price());
						// Expected earning is the result of CommonUtils.subtractDouble on the debt
						// amount and the transfer price. It is turned into text by String.valueOf,
						// so 500.0 becomes "500.0", and then formatted with a money symbol.
						mBundle.putString("expected_earning", TextFormatter.formatMoneyWithSymbol(String.valueOf(CommonUtils.subtractDouble(debtDetail.getDebt_amount(), debtDetail.getTransfer_price()))));
						new ActivityJumper.JumpBuilder().setContext(TransferDetailsActivity.this)
								.setExtras(mBundle).setTargetClass(WebViewHuiFuActivity.class).start();
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
					}

				}).build().send();
	}

}
