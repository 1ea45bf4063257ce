/*
 * Runs the withdrawal screen. On create it reads the available balance from the intent, caps the
 * amount input at that balance and asks the server for the user's bound cards. The card reply
 * either shows a card or opens a bind-card dialog, and error codes route to the open-account
 * prompt or the login-expired dialog. The withdraw button checks the amount against the balance
 * and posts it; the reply is a URL opened in WebViewHuiFuActivity for a result, and a RESULT_OK
 * result is passed back to the caller before this screen closes. The open-account dialog's two
 * buttons are handled by this activity's own onClick.
 */
package com.cyvorix.app.activity.myaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.LoadWebViewActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.myaccount.model.BankCtrlQueryCardsModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ActivityManager;
import com.cyvorix.app.util.ClickGuard;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.EditTextBinder;
import com.cyvorix.app.util.StorageUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ToastUtils;
import com.cyvorix.app.view.DialogHelper;

import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 提现
 */
public class WithdrawActivity extends SwipeBackActivity implements View.OnClickListener {
    /** 账户可用金额 */
    @com.viewinject.core.view.annotation.ViewById(R.id.tv_available_money)
    private TextView availableMoneyView;
    /** 银行卡号 */
    @com.viewinject.core.view.annotation.ViewById(R.id.tv_bank_card)
    private TextView bankCardView;
    /** 可用金额 */
    private String availableMoney;
    /** 提现金额 */
    @com.viewinject.core.view.annotation.ViewById(R.id.et_input_money)
    private EditText amountInput;
    /** 提现按钮 */
    @com.viewinject.core.view.annotation.ViewById(R.id.btn_withdraw)
    private Button withdrawButton;
    
    /** 未开户dialog */
    private DialogHelper openAccountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews, because initViews injects the annotated view fields
        // and then uses them.
        setContentView(R.layout.activity_withdraw);
        initViews();
    }

    private void initViews() {
        // Injection comes first, since every annotated field used below would otherwise still be
        // null.
        com.viewinject.core.ViewInjector.inject(this);
        setTopBarTitle("提现", "提现说明");
        
        // The reply to the card query is handled later by the listener in loadBankCards, which may
        // replace the card text or open a dialog.
        loadBankCards();
        
        availableMoney = getIntent().getStringExtra("available_money");
        // A missing extra falls back to "0". The click check then rejects every amount of 1 or
        // more as above the balance, because 0 < 1.
        if (availableMoney == null) {
            availableMoney = "0";
        }
        
        withdrawButton.setOnClickListener(withdrawClickListener);
        availableMoneyView.setText(availableMoney);

        // The parsed balance becomes the input's cap. A balance of "500.5" passes 500.5.
        EditTextBinder.limitMaxAmount(amountInput, CommonUtils.parseDouble(availableMoney));
  }

    /**
     * 显示银行卡信息
     * @param content
     */
    private void showBankCard(List<BankCtrlQueryCardsModel.Content> content) {
        // Walks the cards in list order and shows the first one flagged either express or default,
        // whichever comes first. For [default A, express B] it shows A, because the loop breaks on
        // the first match. If no card is flagged, the text is left as it was.
        for(BankCtrlQueryCardsModel.Content mContent : content){
            if ("Y".equals(mContent.getExpressFlag())) {
                // Fills recharge_prompt with the bank name and the last four digits of the card
                // number, so the full number is never shown.
                bankCardView.setText(getString(R.string.recharge_prompt, mContent.getBackName(),
                        TextFormatter.lastFourDigits(mContent.getCardNo())));
                CommonUtils.highlightDigits(bankCardView, "#FF9922");
                break;
            }
            if ("Y".equals(mContent.getIsDefault())) {
                bankCardView.setText(getString(R.string.recharge_prompt, mContent.getBackName(),
                        TextFormatter.lastFourDigits(mContent.getCardNo())));
                CommonUtils.highlightDigits(bankCardView, "#FF9922");
                break;
            }
        }
        
    }

    /**
     * 获取绑定的银行卡列表
     */
    private void loadBankCards(){
        new HttpRequest.Builder()
        .setContext(this)
        .setUrl(MyApplication.SERVER_URL + "/api/queryCards")
        .setShowFailureDialog(false)
        .setParseContent(true)
        .setListener(new ErrorCodeListener() {
            @Override
            public void onSuccess(String response) {
                BankCtrlQueryCardsModel mBankCtrlQueryCardsModel = JsonUtils.fromJson(response, BankCtrlQueryCardsModel.class);
                // A reply that fails to parse and an empty card list both lead to the bind-card
                // dialog.
                if (mBankCtrlQueryCardsModel != null  &&  !CommonUtils.isEmpty(mBankCtrlQueryCardsModel.getContent())) {
                    showBankCard(mBankCtrlQueryCardsModel.getContent());
                    return;
                }
                showBindCardDialog();
            }

            // Failures and transport errors are ignored here, and the builder is told not to show
            // its own failure dialog, so the screen stays as it was.
            @Override
            public void onFailure(String response) {
            }

            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onCodeError(String content, int exceptionCode) {
                // Code 500 builds the open-account dialog with a fixed prompt. Codes 20 and 21 go
                // to the login-expired dialog. Any other code passes the server text on to showPrompt.
                if (exceptionCode == 500) {
                    showOpenAccountDialog("开通资金托管账户后才可以进行提现。");
                } else if (exceptionCode == 20 || exceptionCode == 21) {
                    showLoginExpiredDialog(WithdrawActivity.this, content);
                } else {
                    showPrompt(WithdrawActivity.this, content);
                }
            }
        })
        .build()
        .send();
    }

    /**
     * 显示提示登录过期
     * @param mContext
     * @param message
     */
    private void showLoginExpiredDialog(final Context mContext, String message) {
        // The dialog cannot be cancelled, so only the confirm callback leaves it.
        DialogHelper.create(mContext)
        .setTitle("提示")
        .setMessage(message)
        .setCancelable(false)
        .setSingleCallback(new DialogHelper.SingleCallback() {
            @Override
            public void onConfirm() {
                // The login state is cleared and the stored login file is deleted before the login
                // screen starts, so that screen opens logged out.
                MyApplication.getInstance().clearLoginModel();
                StorageUtils.deleteFile("zundailogininfo");
                
                Bundle mBundle = new Bundle();
                mBundle.putInt("jumpLogintag", 5);
                new ActivityJumper.JumpBuilder()
                .setContext(mContext)
                .setStartEnterAnim(R.anim.in_from_bottom)
                .setStartExitAnim(R.anim.out_no_change)
                .setTargetClass(LoginActivity.class)
                .setExtras(mBundle)
                .start();
                
                // After login is started, every activity the manager tracks is finished except
                // LoginActivity, which leaves login as the only screen.
                ActivityManager.getInstance().finishAllExcept(LoginActivity.class);
            }
        });
    }


    /**
     * 显示去绑定银行卡dialog
     */
    private void showBindCardDialog() {
        // The dialog is not cancelable. Its single button opens card binding, and
        // setFinishAfter(true) closes this screen.
        DialogHelper.create(this)
        .setTitle("未绑定银行卡")
        .setMessage("您还没有绑定银行卡，无法进行提现，点击立即绑卡可以进行绑卡操作。")
        .setCancelable(false)
        .setConfirmText("立即绑卡")
        .setSingleCallback(new DialogHelper.SingleCallback() {
            @Override
            public void onConfirm() {
                new ActivityJumper.JumpBuilder()
                .setLauncher(WithdrawActivity.this)
                .setTargetClass(BindBankCardActivity.class)
                .setFinishAfter(true)
                .start();
            }
        });
    }

    /**
     * 提现说明
     */
    @Override
    protected void onRightClick(View v) {
        // Opens the bundled withdraw.html asset in LoadWebViewActivity, with the same title as the
        // top bar's right-hand text.
        Bundle mBundle = new Bundle();
        mBundle.putString("htmlUrl", "file:///android_asset/withdraw.html");
        mBundle.putString("titleName", "提现说明");
        new ActivityJumper.JumpBuilder()
        .setLauncher(WithdrawActivity.this)
        .setExtras(mBundle)
        .setTargetClass(LoadWebViewActivity.class)
        .start();
    }
    
    /**
     * 提现结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is forwarded with its data to this screen's caller, whatever the request
        // code, and the screen closes. The result comes from the WebViewHuiFuActivity that
        // submitWithdraw starts for a result. Any other result leaves the screen open.
        if(resultCode==Activity.RESULT_OK ){
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    /**
     * 提现按钮监听器
     */
    private View.OnClickListener withdrawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated fast taps are dropped, so one tap sends one request.
            if(ClickGuard.isFastClick()){
                return;
            }
            
            String money = amountInput.getText().toString().trim();
            if (TextFormatter.checkEmpty(money, "金额不能为空")) {
                return;
            } else if (CommonUtils.parseInt(money) < 1) {
                ToastUtils.showToast(getApplicationContext(), "请输入大于1元的正整数");
                return;
            }else if (CommonUtils.parseDouble(availableMoney) < CommonUtils.parseInt(money)) {
                ToastUtils.showToast(getApplicationContext(), "提现金额不能大于账户余额");
                return;
            }
            
            submitWithdraw(money);
        }
    };
    
    /**
     * 提现请求
     * 
     * @param money 提现金额
     */
    private void submitWithdraw(String money) {
        // A LinkedHashMap sends the parameters in insertion order. Here there is only the amount.
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("amount", money);
        new HttpRequest.Builder()
        .setContext(this)
        .setUrl(MyApplication.SERVER_URL + "/api/withdrawal")
        .setParams(paraMap)
        .setListener(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Bundle mBundle = new Bundle();
                // The reply body is used directly as the page URL. The page is started for a
                // result so that onActivityResult sees its outcome.
                mBundle.putString("htmlUrl", response);
                mBundle.putString("titleName", "提现");
                new ActivityJumper.JumpBuilder()
                .setLauncher(WithdrawActivity.this)
                .setForResult(true)
                .setExtras(mBundle)
                .setTargetClass(WebViewHuiFuActivity.class)
                .start();
            }

            // Failures and errors are ignored, and the user stays on the form.
            @Override
            public void onFailure(String response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        })
        .build()
        .send();
    }
    
    /**
     * 实名认证
     */
    private void verifyRealName() {
        // Reached only from the open-account dialog's button. The returned URL opens in
        // WebViewHuiFuActivity, and this screen is finished, not waiting for a result.
        new HttpRequest.Builder()
        .setContext(this)
        .setUrl(MyApplication.SERVER_URL + "/api/authentication")
        .setListener(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Bundle mBundle = new Bundle();
                mBundle.putString("htmlUrl", response);
                mBundle.putString("titleName", "实名认证");
                new ActivityJumper.JumpBuilder()
                .setLauncher(WithdrawActivity.this)
                .setExtras(mBundle)
                .setTargetClass(WebViewHuiFuActivity.class)
                .setFinishAfter(true)
                .start();
                
            }

            @Override
            public void onFailure(String response) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        })
        .build()
        .send();
        
    }
    
    /**
     * 显示未开户dialog
     * @param promptString 正文
     */
    private void showOpenAccountDialog(String promptString) {
        // Both clickable views in this custom layout use this activity as their listener, so
        // onClick below tells them apart by id.
        View mView = View.inflate(this, R.layout.dialog_open_account, null);
        
        ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
        Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
        TextView prompt = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
        prompt.setText(promptString);
        
        
        img_delet.setOnClickListener(this);
        btn_immediately_open_up.setOnClickListener(this);
        
        // The dialog is kept in a field so that onClick can dismiss it.
        openAccountDialog = DialogHelper.createFromView(mView);
        openAccountDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_delet:
            // The field is always set here, because these ids get their listeners only in
            // showOpenAccountDialog, just before the dialog is assigned. Closing the dialog also
            // closes the screen.
            openAccountDialog.dismiss();
            finish();
            break;
        case R.id.btn_immediately_open_up:
            openAccountDialog.dismiss();
            // The dialog is dismissed before the real-name request is sent.
            verifyRealName();
        break;
        }
        
    }
}
