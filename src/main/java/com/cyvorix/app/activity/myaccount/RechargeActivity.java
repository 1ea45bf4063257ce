/*
 * Lets the user top up their account. On start, loadBankCards queries the user's cards, shows the
 * express-pay card, then chains loadAssets, which sets the minimum and maximum amounts the button
 * checks. A valid amount goes to recharge, whose response is a page URL opened in
 * WebViewHuiFuActivity for a result; an OK result is passed back to this screen's caller. Error
 * codes from the card query lead to an open-account dialog, a relogin dialog or a plain prompt,
 * and the open-account dialog's buttons come back through onClick.
 */
package com.cyvorix.app.activity.myaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.LoadWebViewActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.myaccount.model.AssetsModel;
import com.cyvorix.app.activity.myaccount.model.BankCtrlQueryCardsModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.ClickGuard;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.DialogHelper.SingleCallback;

import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** 充值 **/
public class RechargeActivity extends SwipeBackActivity implements View.OnClickListener {
	@ViewById(R.id.et_input_money)
	private EditText moneyInput;
	@ViewById(R.id.btn_recharge)
	private Button rechargeButton;
	@ViewById(R.id.tv_bank_card)
	private TextView bankCardText;

	/** 最大金额 **/
	private int maxMoney;
	/** 最小金额 **/
	private int minMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initViews();
	}

	private void initViews() {
		ViewInjector.inject(this);
		setTopBarTitle("充值", "充值说明");
		// Only the card query starts here; the limits come from loadAssets, which the card query's
		// callbacks start.
		loadBankCards();
		rechargeButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickGuard.isFastClick()) {
				String money = moneyInput.getText().toString().trim();
				if (TextFormatter.checkEmpty(money, "金额不能为空")) {
					return;
				}
				// Both limits stay 0 until loadAssets succeeds. With limits of 100 and 50000, "50"
				// hits the first toast, "60000" the second, and "500" goes on to recharge. The
				// amount is sent as the trimmed text, not as the parsed int.
				if (CommonUtils.parseInt(money) < minMoney) {
					ToastUtils.showToast(MyApplication.getInstance(), "请输入大于" + minMoney + "元的正整数");
					return;
				}

				if (CommonUtils.parseInt(money) > maxMoney) {
					ToastUtils.showToast(MyApplication.getInstance(), "最高金额不能大于" + maxMoney + "元");
					return;
				}
				recharge(money);
			}
		}
	};

	// 显示快捷支付卡
	private void showBankCards(List<BankCtrlQueryCardsModel.Content> content) {
		// Every card flagged "Y" overwrites the label, so with more than one, the last in the list
		// is shown; with none, the label keeps its layout text.
		for (BankCtrlQueryCardsModel.Content mContent : content) {
			if ("Y".equals(mContent.getExpressFlag())) {
				bankCardText.setText(getString(R.string.recharge_prompt, mContent.getBackName(),
						TextFormatter.lastFourDigits(mContent.getCardNo())));
				CommonUtils.highlightDigits(bankCardText, "#FF9922");
			}
		}
	}

	private void loadAssets() {
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/assets").setListener(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				AssetsModel mAssetsModel = JsonUtils.fromJson(response, AssetsModel.class);
				if (mAssetsModel != null) {
					// Values are parsed as doubles and then truncated, so "100.50" gives 100; an
					// unparsable value falls back to 0.
					minMoney = (int) CommonUtils.parseDoubleOrDefault(mAssetsModel.getRechargeLowest(), 0.0);
					maxMoney = (int) CommonUtils.parseDoubleOrDefault(mAssetsModel.getRechargeHighest(), 0.0);
					moneyInput.setHint("请输入大于" + minMoney + "元的正整数");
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

	private void loadBankCards() {
		// Generic failure dialogs are turned off for this request, and code errors are handled in
		// onCodeError below.
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/queryCards").setShowFailureDialog(false)
				.setParseContent(true).setListener(new ErrorCodeListener() {
					@Override
					public void onSuccess(String response) {
						BankCtrlQueryCardsModel mBankCtrlQueryCardsModel = JsonUtils.fromJson(response,
								BankCtrlQueryCardsModel.class);
						if (mBankCtrlQueryCardsModel != null
								&& !CommonUtils.isEmpty(mBankCtrlQueryCardsModel.getContent())) {
							showBankCards(mBankCtrlQueryCardsModel.getContent());
						}
						// This runs whether or not any card came back, so the limits still load
						// for a user with no cards.
						loadAssets();
					}

					@Override
					public void onFailure(String response) {
					}

					@Override
					public void onError(VolleyError error) {
						// A network error still loads the limits; onFailure and onCodeError do
						// not.
						loadAssets();
					}

					// 500：未开通托管账户；20、21：需要重新登录
					@Override
					public void onCodeError(String content, int exceptionCode) {
						if (exceptionCode == 500) {
							// This builds the dialog whose two buttons are handled by this
							// activity's onClick.
							showOpenAccountDialog("开通资金托管账户后才可以进行充值");
						} else if (exceptionCode == 20 || exceptionCode == 21) {
							showReloginDialog(RechargeActivity.this, content);
						} else {
							showPrompt(RechargeActivity.this, content);
						}
					}
				}).build().send();
	}

	private void showReloginDialog(final Context mContext, String message) {
		// The dialog is set non-cancelable, and its only callback is the confirm action.
		DialogHelper.create(mContext).setTitle("提示").setMessage(message).setCancelable(false)
				.setSingleCallback(new SingleCallback() {
					@Override
					public void onConfirm() {
						// On confirm, the cached login and the "zundailogininfo" file are removed
						// before LoginActivity opens with jumpLogintag 5. Then finishAllExcept
						// closes the other tracked screens, keeping LoginActivity.
						MyApplication.getInstance().clearLoginModel();
						StorageUtils.deleteFile("zundailogininfo");
						Bundle mBundle = new Bundle();
						mBundle.putInt("jumpLogintag", 5);
						new JumpBuilder().setContext(mContext).setStartEnterAnim(R.anim.in_from_bottom)
								.setStartExitAnim(R.anim.out_no_change).setTargetClass(LoginActivity.class)
								.setExtras(mBundle).start();
						ActivityManager.getInstance().finishAllExcept(LoginActivity.class);
					}
				});
	}

	@Override
	protected void onRightClick(View rightView) {
		Bundle mBundle = new Bundle();
		// Opens a help page bundled in the app's assets rather than a server page.
		mBundle.putString("htmlUrl", "file:///android_asset/recharge.html");
		mBundle.putString("titleName", "充值说明");
		new JumpBuilder().setLauncher(this).setExtras(mBundle)
				.setTargetClass(LoadWebViewActivity.class).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the page launched in recharge is acted on: it is copied to this
		// screen's caller with the same data, and this screen closes. Other results leave the
		// screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void recharge(String money) {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
		paraMap.put("money", money);
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/recharge").setParams(paraMap)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						// The response body itself is the page URL handed to the web view, and
						// setForResult lets onActivityResult see the outcome.
						mBundle.putString("htmlUrl", response);
						mBundle.putString("titleName", "充值");
						new JumpBuilder().setLauncher(RechargeActivity.this).setForResult(true)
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_delet:
			// openAccountDialog is the open-account dialog built in showOpenAccountDialog. Both of its
			// buttons dismiss it before acting.
			openAccountDialog.dismiss();
			// The close icon leaves the recharge screen altogether.
			finish();
			break;
		case R.id.btn_immediately_open_up:
			openAccountDialog.dismiss();
			// Opening the account starts with real-name authentication, whose page URL the server
			// returns.
			goToRealnameAuth();
			break;
		default:
			break;
		}
	}

	private void goToRealnameAuth() {
		new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/authentication")
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						Bundle mBundle = new Bundle();
						mBundle.putString("htmlUrl", response);
						mBundle.putString("titleName", "实名认证");
						// setFinishAfter(true) is set here, unlike in recharge, where the launch
						// is for a result instead.
						new JumpBuilder().setLauncher(RechargeActivity.this).setExtras(mBundle)
								.setTargetClass(WebViewHuiFuActivity.class).setFinishAfter(true).start();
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
		// Views are looked up in the inflated dialog layout, not the activity, because they belong
		// to the dialog's own view.
		View mView = View.inflate(this, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		openAccountDialog = DialogHelper.createFromView(mView);
		openAccountDialog.setCancelable(false);
	}
}
