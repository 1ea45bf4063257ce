/*
 * Lets the user invest in one bid. Bid fields come from intent extras, the typed amount is checked
 * locally and then posted to the server. loadAssets fills availableBalance, which fillMaxBidAmount
 * and limitInput depend on, and loadBidDetail replaces remainMoney. A successful post opens a web
 * page built from the server's HTML reply. Server error codes instead lead to an open-account
 * dialog, a recharge prompt or a toast. A successful return from recharge, or a pull to refresh,
 * reloads both balance and bid detail.
 */
package com.cyvorix.app.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.BidDetailModel;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.activity.myaccount.RechargeActivity;
import com.cyvorix.app.activity.myaccount.model.AssetsModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper.JumpBuilder;
import com.cyvorix.app.util.ClickGuard;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.PullToRefreshLayout;

import java.util.LinkedHashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 投标界面
 *
 */
public class BidTargetActivity extends SwipeBackActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    @ViewById(value = R.id.tv_name)
    private TextView nameText;//项目名称
    @ViewById(value = R.id.tv_remaining_money)
    private TextView remainingMoneyText;//剩余可投（¥）
    @ViewById(value = R.id.account_money)
    private TextView accountMoneyText;//账户余额（¥）
    @ViewById(value = R.id.btn_recharge)
    private Button rechargeButton;//充值
    @ViewById(value = R.id.et_input_money)
    private EditText moneyInput;//输入框
    @ViewById(value = R.id.btn_all_bid)
    private Button allBidButton;//全投

    @ViewById(value = R.id.tv_expected_earning)
    private TextView expectedEarningText;//预期收益（元）
    @ViewById(value = R.id.btn_confirm_bid)
    private Button confirmBidButton;//确认投标

    @ViewById(value = R.id.cb_protocol)
    private CheckBox protocolCheckBox;
    @ViewById(value = R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    private String bidId;
    private String bidTitle;
    /**
     * Starts as the "remain_money" extra and is replaced by each loadBidDetail reply.
     */
    private String remainMoney;          //剩余投资
    /**
     * Null until the first loadAssets reply arrives; it is assigned nowhere else.
     */
    private String availableBalance;     //可用余额
    private String apr;                  //年化收益
    private String unit;                 //月  日
    private String period;               //期数
    private String minInvestAmountText;  //最小投资金额
    /**
     * Set by validateBidInput and read later by the asynchronous success callback in submitBid, so
     * it holds the amount that was actually sent.
     */
    private String investAmount;         //投标金额
    /**
     * Replaced in initView by the truncated "min_invest_amount" extra; a missing, unreadable or
     * below-1 extra leaves 1, as amounts are checked as whole multiples of it.
     */
    private int minInvestValue = 1;      //最小投资值
    private String repaymentStyle;       //还款方式
    // requestcode
    private final int webPageRequestCode = 1;
    /**
     * Codes 2 and 3 are handled identically in onActivityResult; they differ only in which control
     * opened the recharge screen.
     */
    private final int rechargeDialogRequestCode = 2;
    private final int rechargeButtonRequestCode = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_target);
        initView();
    }

    private void initView() {
        ViewInjector.inject(this);
        setTopBarTitle("投资标的", "", "#FF9922");
        Intent mIntent = getIntent();
        bidId = mIntent.getStringExtra("bidId");
        bidTitle = mIntent.getStringExtra("bidTitle");
        remainMoney = mIntent.getStringExtra("remain_money");
        unit = mIntent.getStringExtra("unit");
        period = mIntent.getStringExtra("period");
        repaymentStyle = mIntent.getStringExtra("repaymentStyle");

        minInvestAmountText = mIntent.getStringExtra("min_invest_amount");
        // For example "100.50" parses to 100.5 and truncates to 100, while "0.5" truncates to 0
        // and is lifted to 1.
        minInvestValue = Math.max(1, (int) CommonUtils.parseDoubleOrDefault(minInvestAmountText, 0));
        moneyInput.setHint(getString(R.string.bid_hint_prom, minInvestValue, minInvestValue));

        apr = mIntent.getStringExtra("apr");

        lineView.setVisibility(View.GONE);
        leftView.setBackgroundResource(R.drawable.icon_left_white);
        titleView.setTextColor(Color.WHITE);

        rechargeButton.setOnClickListener(this);
        allBidButton.setOnClickListener(this);
        confirmBidButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        nameText.setText(TextFormatter.stripBrackets(bidTitle));
        remainingMoneyText.setText(TextFormatter.formatMoneyWithSymbol(remainMoney));

        // expectedEarningText is written nowhere else in this class, so the earnings text that
        // submitBid later reads comes from this binding.
        EditTextBinder.bind(moneyInput, expectedEarningText, apr, unit, period, repaymentStyle);
        // Fetched at start-up so the balance text, the "all" button and the input cap have a
        // value; remainMoney starts from the extra instead of a request.
        loadAssets();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recharge: //充值
                new JumpBuilder().setLauncher(this).setForResult(true).setRequestCode(rechargeButtonRequestCode).setTargetClass(RechargeActivity.class).start();
                break;
            case R.id.btn_all_bid: //全投
                fillMaxBidAmount();
                break;
            case R.id.btn_confirm_bid: //确定投资
                submitBid();
                break;
            // The two dialog cases arrive here because showOpenAccountDialog registers this
            // activity as their click listener.
            case R.id.img_delet:
                openAccountDialog.dismiss();
                break;
            case R.id.btn_immediately_open_up: //验证身份
                openAccountDialog.dismiss();
                verifyIdentity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns, and any result for request code 1, cause no reload.
        if (resultCode == RESULT_OK) {
            if (webPageRequestCode != requestCode) {
                if (rechargeDialogRequestCode == requestCode) {
                    ToastUtils.showToast(getApplicationContext(), "充值成功");
                    loadAssets();
                    loadBidDetail();
                } else if (rechargeButtonRequestCode == requestCode) {
                    ToastUtils.showToast(getApplicationContext(), "充值成功");
                    loadAssets();
                    loadBidDetail();
                }
            }
        }
    }

    private void fillMaxBidAmount() {
        // A negative difference means the bid has less room than the user's balance, e.g.
        // remaining 5000 and balance 8000 fills from 5000, while remaining 8000 and balance 5000
        // fills from 5000 as the balance.
        if (CommonUtils.subtractDouble(remainMoney, availableBalance) < 0) {
            moneyInput.setText(TextFormatter.roundToMultiple(remainMoney, minInvestValue));
        } else {
            moneyInput.setText(TextFormatter.roundToMultiple(availableBalance, minInvestValue));
        }
        // Moves the cursor after the inserted amount so further typing appends to it.
        moneyInput.setSelection(moneyInput.length());
    }

    /**
     * 校验
     */
    private boolean validateBidInput() {
        boolean isValid = false;
        investAmount = moneyInput.getText().toString().trim();
        // With a minimum of 100, "50" fails here, "150" passes here but leaves 50 in the modulo
        // check below, and "200" passes both, so the protocol box is then the last check.
        if (CommonUtils.parseDouble(investAmount) < minInvestValue) {
            ToastUtils.showToast(getApplicationContext(), "投资金额需大于" + minInvestValue + "元");
        } else if (CommonUtils.parseInt(investAmount) % minInvestValue != 0) {
            ToastUtils.showToast(getApplicationContext(), "投资金额需为" + minInvestValue + "的整数倍");
        } else if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToast(getApplicationContext(), "请同意投资协议");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 提交投标信息
     */
    private void submitBid() {
        // Drops a repeat tap that comes too soon after the previous one, so one bid is not posted
        // twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (validateBidInput()) {
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
            paraMap.put("bidId", bidId + "");
            paraMap.put("investAmount", investAmount);

            // The failure dialog is turned off because onCodeError below handles server codes
            // itself.
            new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/bid/invest").setShowFailureDialog(false).setParams(paraMap).setButton(confirmBidButton).setListener(new ErrorCodeListener() {

                @Override
                public void onSuccess(String result) {
                    // Drops the first five characters and the last character of the earnings label
                    // so only the figure is forwarded; this relies on the label keeping that exact
                    // layout.
                    String earning = expectedEarningText.getText().toString().substring(5);
                    earning = earning.substring(0, earning.length() - 1);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("investAmount", investAmount);
                    mBundle.putString("expected_earning", earning);
                    // The server reply is the custody page's HTML; request code 1 is the one
                    // onActivityResult skips.
                    mBundle.putString("htmlUrl", result);
                    mBundle.putString("titleName", "投资标的");
                    JumpBuilder builder = new JumpBuilder().setLauncher(BidTargetActivity.this).setExtras(mBundle).setRequestCode(webPageRequestCode).setTargetClass(WebViewHuiFuActivity.class);
                    builder.start();
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onCodeError(String msg, int exceptionCode) {
                    // 500 opens the open-account dialog with a fixed prompt, 303 passes the server
                    // message to the recharge prompt, and any other code is shown as a toast.
                    if (exceptionCode == 500) {
                        showOpenAccountDialog("开通资金托管账户后才可以进行投标操作");
                    } else if (exceptionCode == 303) {
                        showRechargeDialog(msg);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                }
            }).build().send();
        }
    }

    // 跳充值
    private void showRechargeDialog(String msg) {
        // Not cancelable, so the user must confirm, and confirming opens recharge with request
        // code 2 so the return reloads the balance and bid detail.
        DialogHelper.create(BidTargetActivity.this).setTitle("提示").setMessage(msg).setCancelable(false).setSingleCallback(new DialogHelper.SingleCallback() {
            @Override
            public void onConfirm() {
                new JumpBuilder().setLauncher(BidTargetActivity.this).setForResult(true).setRequestCode(rechargeDialogRequestCode).setTargetClass(RechargeActivity.class).start();
            }
        });
    }

    // 验证身份
    private void verifyIdentity() {
        // Only reached from the open-account dialog button. The server reply is the custody
        // page's HTML.
        new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/authentication").setListener(new ResponseListener() {

            @Override
            public void onSuccess(String result) {
                Bundle mBundle = new Bundle();
                mBundle.putString("htmlUrl", result);
                mBundle.putString("titleName", "实名认证");
                // Uses the same request code as the invest page, so returning from verification
                // triggers no reload.
                JumpBuilder builder = new JumpBuilder().setLauncher(BidTargetActivity.this).setExtras(mBundle).setRequestCode(webPageRequestCode).setTargetClass(WebViewHuiFuActivity.class);
                builder.start();
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }).build().send();
    }

    // 资产请求
    private void loadAssets() {
        // The pull-to-refresh layout is passed in so the request can work with the refresh started
        // by onRefresh.
        new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/assets").setRefreshLayout(refreshLayout).setListener(new ErrorCodeListener() {

            @Override
            public void onSuccess(String result) {
                AssetsModel assets = JsonUtils.fromJson(result, AssetsModel.class);
                if (assets != null) {
                    availableBalance = assets.getAvailableBalance();
                    accountMoneyText.setText(TextFormatter.formatMoneyWithSymbol(availableBalance));
                    // Caps the input again each time a new balance arrives.
                    limitInput();
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError(VolleyError error) {

            }

            //重新登录
            @Override
            public void onCodeError(String msg, int exceptionCode) {
                // Only codes 20 and 21 open the login screen, sliding up from the bottom; other
                // codes are ignored.
                if (exceptionCode == 20 || exceptionCode == 21) {
                    new JumpBuilder().setLauncher(BidTargetActivity.this).setStartEnterAnim(R.anim.in_from_bottom).setStartExitAnim(R.anim.out_no_change).setTargetClass(LoginActivity.class).start();
                }
            }
        }).build().send();
    }

    private void limitInput() {
        // A remaining amount or balance that fails to parse is passed as 0.
        EditTextBinder.limitMaxInput(moneyInput, CommonUtils.parseDoubleOrDefault(remainMoney, 0), CommonUtils.parseDoubleOrDefault(availableBalance, 0));
    }

    // 刷新已请求布标详情
    private void loadBidDetail() {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        paraMap.put("bidId", bidId);
        new HttpRequest.Builder().setContext(this).setUrl(MyApplication.SERVER_URL + "/api/bid/detail").setParams(paraMap).setListener(new ResponseListener() {

            @Override
            public void onSuccess(String result) {
                BidDetailModel bidDetail = JsonUtils.fromJson(result, BidDetailModel.class);
                if (bidDetail != null) {
                    remainMoney = bidDetail.getResidualAmount();
                    remainingMoneyText.setText(TextFormatter.formatMoneyWithSymbol(remainMoney));
                    // The two loads run in parallel after refresh or recharge, so this reply may
                    // arrive before any balance is known; the cap is then set later by loadAssets.
                    if (availableBalance != null) {
                        limitInput();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }).build().send();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Both requests are sent at once and their replies may arrive in either order.
        loadAssets();
        loadBidDetail();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }


    // 开通账户提示框
    private void showOpenAccountDialog(String prompt) {
        // A new dialog view is inflated on each call and replaces the one stored in
        // openAccountDialog.
        View mView = View.inflate(this, R.layout.dialog_open_account, null);

        ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
        Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
        TextView promptText = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
        promptText.setText(prompt);
        img_delet.setOnClickListener(BidTargetActivity.this);
        btn_immediately_open_up.setOnClickListener(BidTargetActivity.this);

        // Stored in openAccountDialog so onClick can dismiss it when either dialog button is tapped.
        openAccountDialog = DialogHelper.createFromView(mView);
        openAccountDialog.setCancelable(false);
    }

}
