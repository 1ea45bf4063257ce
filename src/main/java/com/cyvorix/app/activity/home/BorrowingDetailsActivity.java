/*
 * Shows the details of one bid, with a top summary, three tab pages and a bottom action button.
 * initViews reads the bid id and status from the launching intent and builds the pages, and each
 * onStart reloads the detail from the server. That reload binds the summary, caches the fields
 * that the purchase screen needs, pushes the description into the first page and resets the
 * button. When the button is pressed by a logged-in user, a user-info request runs first; success
 * opens BidTargetActivity with the cached fields, and code 500 builds the open-account dialog,
 * whose confirm button fetches an authentication page for a web view.
 */
package com.cyvorix.app.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.detailfragment.BidRecordFragment;
import com.cyvorix.app.activity.home.detailfragment.CollateralFragment;
import com.cyvorix.app.activity.home.detailfragment.ProjectDetailsFragment;
import com.cyvorix.app.activity.home.model.BidDetailModel;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.adapter.FragmentListAdapter;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.context.StringCallback;
import com.cyvorix.app.context.TabIndicator;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.BorrowingDetailsShowLayout;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.ScrollViewContainer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 
 * @ClassName: BorrowingDetailsActivity
 * @Description: 散标详情页面
 * 
 */
public class BorrowingDetailsActivity extends SwipeBackActivity implements
		View.OnClickListener {
	// 项目详情fragment中的description string
	private String description;
	@ViewById(R.id.scrollviewcontainer)
	public ScrollViewContainer scrollViewContainer;
	// 立即购买按钮
	@ViewById(R.id.btn_panic_buying)
	private Button panicBuyingButton;
	// 散标详情数据展示view
	@ViewById(R.id.ll_show)
	private BorrowingDetailsShowLayout showLayout;
	// 项目详情tab文字
	@ViewById(R.id.tv_project_details)
	private TextView projectDetailsTab;
	// 投标记录tab文字
	@ViewById(R.id.tv_bid_record)
	private TextView bidRecordTab;
	// 抵质押信息tab文字
	@ViewById(R.id.tv_collateral_info)
	private TextView collateralInfoTab;
	// tab下标线
	@ViewById(R.id.img_tab_line)
	private ImageView tabLine;
	// 项目详情fragment
	private StringCallback projectDetailsFragment;
	// 内容区域
	@ViewById(R.id.id_page_vp)
	private ViewPager viewPager;
	// 剩余可投标的和，投标总价格
	private String remainMoney;
	// 贷款利率
	private String apr;
	// 标id
	private String bidId;
	// 标标题
	private String bidTitle;
	// 最低投标币数
	private String minInvestAmount;
	// 贷款周期单位
	private String periodUnit;
	// 贷款周期
	private String period;
	// 还款方式
	private String repaymentStyle;
	// 贷款进度
	private String loanSchedule;
	// 标的状态
	private String bidStatus;

	/**
	 * initViews must run before setTabLineWidth, because tabLine stays null until ViewInjector
	 * fills the annotated fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrowing_details);
		this.initViews();
		this.setTabLineWidth();
	}

	/** 初始化控件 */
	private void initViews() {
		// Injection needs the layout set in onCreate, so this must come after setContentView.
		ViewInjector.inject(this);
		this.setTopBarTitle("标的详情");

		Intent mIntent = this.getIntent();
		// bidId is the only parameter that loadBidDetail sends, and it is null if the launcher put
		// no "bidId" extra.
		this.bidId = mIntent.getStringExtra("bidId");
		this.bidStatus = mIntent.getStringExtra("bidStatus");
		// The button state set here comes only from the intent's status text; loadBidDetail later
		// overwrites it from server data.
		this.updateBuyButton();
		this.panicBuyingButton.setOnClickListener(this);

		ProjectDetailsFragment mProjectDetailsFragment = new ProjectDetailsFragment();
		BidRecordFragment mBidRecordFragment = new BidRecordFragment();
		CollateralFragment mCollateralInfoFragment = new CollateralFragment();
		// The fragment is kept under its StringCallback type so loadBidDetail can push the
		// description into it without knowing the concrete class.
		this.projectDetailsFragment = mProjectDetailsFragment;

		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		// The order of this list sets the page indices 0, 1 and 2 that onClick uses, and it must
		// match the order of mTextViews below.
		mFragmentList.add(mProjectDetailsFragment);
		mFragmentList.add(mBidRecordFragment);
		mFragmentList.add(mCollateralInfoFragment);

		// 设置tab一直的点击监听
		this.projectDetailsTab.setOnClickListener(this);
		this.bidRecordTab.setOnClickListener(this);
		this.collateralInfoTab.setOnClickListener(this);
		// 设置默认选中为第一个tab
		this.projectDetailsTab.setTextColor(Color.parseColor("#FF8F0A"));

		FragmentListAdapter mFragmentAdapter = new FragmentListAdapter(
				this.getSupportFragmentManager(), mFragmentList);
		this.viewPager.setAdapter(mFragmentAdapter);
		this.viewPager.setCurrentItem(0);

		List<TextView> mTextViews = new ArrayList<TextView>();
		mTextViews.add(this.projectDetailsTab);
		mTextViews.add(this.bidRecordTab);
		mTextViews.add(this.collateralInfoTab);
		// TabIndicator is told there are 3 tabs, colours the selected tab "#FF8F0A" and the others
		// black, and moves tabLine as pages change.
		this.viewPager.setOnPageChangeListener(new TabIndicator(this.tabLine, 3,
				mTextViews, "black", "#FF8F0A"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs on every onStart, the detail and the button label are refreshed
		// whenever the screen returns, for example after the login screen closes.
		this.loadBidDetail();
	}
	
	/** 更新立即购买按钮值 */
	private void updateBuyButton() {
		// The button is enabled with the normal background only when the status equals "立即购买"; any
		// other status disables it.
		if (MyApplication.getInstance().isLoggedIn()) {
			if ("立即购买".equals(this.bidStatus)) {
				this.panicBuyingButton.setEnabled(true);
				this.panicBuyingButton
						.setBackgroundResource(R.drawable.login_button);
			} else {
				this.panicBuyingButton.setEnabled(false);
				this.panicBuyingButton
						.setBackgroundResource(R.drawable.btn_ban_click);
			}
			// An empty or null status keeps whatever text the button already has.
			if (TextFormatter.isEmpty(this.bidStatus) == false) {
				this.panicBuyingButton.setText(this.bidStatus);
			}
		} else {
			// When logged out, only the text changes, and the enabled state and background are
			// left as they were.
			this.panicBuyingButton.setText("立即登录");
		}
	}

	// 设置tab行的宽度
	private void setTabLineWidth() {
		// 根据屏幕的宽度获得tab下标线的宽度：总宽/tab总数
		int screenWidth = ScreenUtils.getScreenSize(this).x;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.tabLine
				.getLayoutParams();
		// The underline is one third of the screen, matching the three tabs; for example, a 1080
		// px wide screen gives a 360 px line.
		lp.width = screenWidth / 3;
		this.tabLine.setLayoutParams(lp);
	}

	public String getBidId() {
		return this.bidId;
	}

	/**
	 * This returns null until the first successful detail response sets description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 处理tab条的点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 项目详情tab点击
		case R.id.tv_project_details:
			// 设置内容区域为第一个fragment的数据
			this.viewPager.setCurrentItem(0);
			break;

		// 投标记录tab点击
		case R.id.tv_bid_record:
			// 设置内容区域为第二个fragment的数据
			this.viewPager.setCurrentItem(1);
			break;

		// 抵质押信息tab点击
		case R.id.tv_collateral_info:
			// 设置内容区域为第三个fragment的数据
			this.viewPager.setCurrentItem(2);
			break;

		// 立即购买按钮点击
		case R.id.btn_panic_buying:
			if (MyApplication.getInstance().isLoggedIn()) {
				// The user-info request acts as a gate: only its success leads to the purchase
				// screen.
				this.requestUserMessage();
			} else {
				Bundle mBundle = new Bundle();
				mBundle.putInt("jumpLogintag", 7);
				new ActivityJumper.JumpBuilder().setContext(this)
						.setExtras(mBundle)
						.setStartEnterAnim(R.anim.in_from_bottom)
						.setStartExitAnim(R.anim.out_no_change)
						.setTargetClass(LoginActivity.class)
						.start();
			}
			break;

		// 开通弹出dialog中的删除按钮
		case R.id.img_delet:
			// openAccountDialog is assigned only in showOpenAccountDialog, and these two ids belong only to that
			// dialog's view, so openAccountDialog is set whenever these cases run.
			this.openAccountDialog.dismiss();
			break;
			
		// 立即开通账户按钮
		case R.id.btn_immediately_open_up:
			this.openAccountDialog.dismiss();
			this.startAuthentication();
			break;

		default:
			break;
		}
	}
	
	// 请求用户信息
	private void requestUserMessage() {
		new HttpRequest.Builder().setContext(this)
				.setShowFailureDialog(false)
				.setUrl(MyApplication.SERVER_URL + "/api/userMessage")
				.setListener(new ErrorCodeListener() {

					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						// These values come from the last loadBidDetail response, so any of them
						// is null if that response has not arrived yet; loanSchedule is not
						// forwarded.
						mBundle.putString("bidId", BorrowingDetailsActivity.this.bidId);
						mBundle.putString("bidTitle", BorrowingDetailsActivity.this.bidTitle);
						mBundle.putString("remain_money",
								BorrowingDetailsActivity.this.remainMoney);
						mBundle.putString("apr", BorrowingDetailsActivity.this.apr);
						mBundle.putString("unit", BorrowingDetailsActivity.this.periodUnit);
						mBundle.putString("period",
								BorrowingDetailsActivity.this.period);
						mBundle.putString("repaymentStyle",
								BorrowingDetailsActivity.this.repaymentStyle);
						mBundle.putString("min_invest_amount",
								BorrowingDetailsActivity.this.minInvestAmount);
						new ActivityJumper.JumpBuilder()
								.setContext(
										BorrowingDetailsActivity.this)
								.setExtras(mBundle)
								.setTargetClass(BidTargetActivity.class)
								.start();
					}

					// The failure and error callbacks take no action, and the failure dialog is
					// turned off on this request.
					@Override
					public void onFailure(String response) {
						
					}

					@Override
					public void onError(VolleyError error) {
						
					}

					@Override
					public void onCodeError(String content, int exceptionCode) {
						// Exception code 500 opens the open-account dialog with a fixed prompt,
						// and any other code shows the server's message text.
						if (exceptionCode == 500) {
							BorrowingDetailsActivity.this.showOpenAccountDialog("开通资金托管账户后才可以进行投标操作");
						} else {
							BorrowingDetailsActivity.this.showPrompt(
									BorrowingDetailsActivity.this, content);
						}
					}
				})
				.build().send();
	}

	// 开始实名认证页面
	private void startAuthentication() {
		new HttpRequest.Builder().setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/authentication")
				.setListener(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						// The response string is the custody page's HTML, passed on whole.
						mBundle.putString("htmlUrl", response);
						mBundle.putString("titleName", "实名认证");
						mBundle.putInt("jumpBundle", 1);
						new ActivityJumper.JumpBuilder().setContext(BorrowingDetailsActivity.this).setExtras(mBundle).setTargetClass(WebViewHuiFuActivity.class).start();
					}

					@Override
					public void onFailure(String response) {

					}

					@Override
					public void onError(VolleyError error) {

					}
				})
				.build().send();
	}

	/** 快速开通dialog */
	private void showOpenAccountDialog(String promptString) {
		// Each call inflates a new view and replaces openAccountDialog, and both buttons route
		// their clicks back to this activity's onClick.
		View mView = View.inflate(this, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView
				.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView
				.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView
				.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		this.openAccountDialog = DialogHelper
				.createFromView(mView);
		// The dialog is not cancelable, so only the close icon and the open button dismiss it.
		this.openAccountDialog.setCancelable(false);
	}

	// 加载标的详情
	private void loadBidDetail() {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// The map holds a single entry, so its insertion order only matters if more parameters are
		// added.
		paraMap.put("bidId", this.bidId);
		new HttpRequest.Builder().setContext(this)
				.setUrl(MyApplication.SERVER_URL + "/api/bid/detail")
				.setParams(paraMap).setListener(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						// If parsing yields null, nothing is bound and the cached fields keep
						// their previous values.
						BidDetailModel mBidDetailModel = JsonUtils.fromJson(
								response, BidDetailModel.class);
						if (mBidDetailModel != null) {
							BorrowingDetailsActivity.this.showLayout
									.bindBidDetail(mBidDetailModel);
							// 项目详情fragment描述
							BorrowingDetailsActivity.this.remainMoney = mBidDetailModel
									.getResidualAmount();
							BorrowingDetailsActivity.this.apr = mBidDetailModel
									.getApr();
							BorrowingDetailsActivity.this.description = mBidDetailModel
									.getDescription();
							// The null check guards the push, which reaches the first page
							// whenever a response arrives.
							if (BorrowingDetailsActivity.this.projectDetailsFragment != null) {
								BorrowingDetailsActivity.this.projectDetailsFragment
										.onStringResult(BorrowingDetailsActivity.this.description);
							}
							BorrowingDetailsActivity.this.bidTitle = mBidDetailModel
									.getTitle();
							BorrowingDetailsActivity.this.loanSchedule = mBidDetailModel
									.getLoan_schedule();
							BorrowingDetailsActivity.this.periodUnit = mBidDetailModel
									.getPeriod_unit();
							BorrowingDetailsActivity.this.period = mBidDetailModel
									.getPeriod();
							BorrowingDetailsActivity.this.repaymentStyle = mBidDetailModel
									.getRepayment_type_id();
							BorrowingDetailsActivity.this.minInvestAmount = mBidDetailModel
									.getMin_invest_amount();
							if (MyApplication.getInstance().isLoggedIn()) {
								// The label comes from the bid status and the loan schedule parsed
								// as a double, and the button is enabled only when that label
								// equals "立即购买", the same rule as updateBuyButton but driven by
								// server data.
								BorrowingDetailsActivity.this.panicBuyingButton.setText(
										TextFormatter.scheduleStatus(
												mBidDetailModel.getStatus(),
												CommonUtils
														.parseDouble(mBidDetailModel
																.getLoan_schedule())));
								if ("立即购买".equals(BorrowingDetailsActivity.this.panicBuyingButton.getText().toString())) {
									BorrowingDetailsActivity.this.panicBuyingButton
											.setEnabled(true);
									BorrowingDetailsActivity.this.panicBuyingButton
											.setBackgroundResource(R.drawable.login_button);
								} else {
									BorrowingDetailsActivity.this.panicBuyingButton
											.setEnabled(false);
									BorrowingDetailsActivity.this.panicBuyingButton
											.setBackgroundResource(R.drawable.btn_ban_click);
								}
							} else {
								BorrowingDetailsActivity.this.panicBuyingButton
										.setText("立即登录");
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
}
