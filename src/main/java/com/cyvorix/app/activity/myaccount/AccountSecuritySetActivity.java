/*
 * Shows the account security screen, where each row opens a settings page and two rows show a
 * status. On creation it binds the views, routes every row's clicks to onClick, and sends two
 * requests: one for the user's profile and one for the bound cards. Each reply only rewrites the
 * right-hand text of its own row, the real-name row or the bank card row. The real-name row reads
 * its own displayed text to choose between opening the stored profile and first fetching an
 * authentication page address. The profile reply is kept in userMessage so it can be handed to the
 * real-name screen later.
 */
package com.cyvorix.app.activity.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.myaccount.model.BankCtrlQueryCardsModel;
import com.cyvorix.app.activity.myaccount.model.UserMessagemodel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.AccountSecureSetItemView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AccountSecuritySetActivity extends SwipeBackActivity implements View.OnClickListener{

    @ViewById(R.id.rl_realname_authentication)
    private AccountSecureSetItemView realNameAuthItem;  //实名认证

    @ViewById(R.id.rl_bankcard_binding)
    private AccountSecureSetItemView bankCardItem;  //银行卡绑定

    @ViewById(R.id.rl_login_password)
    private AccountSecureSetItemView loginPasswordItem; //登录密码修改

    @ViewById(R.id.rl_gesture_password)
    private AccountSecureSetItemView gesturePasswordItem;   //手势密码设置

    @ViewById(R.id.rl_fingerprint_password)
    private RelativeLayout fingerprintLayout;   //指纹密码设置

    /**
     * Set by loadUserMessage. The code writes "已认证" into the real-name row only after this has
     * been parsed as non-null, so the branch in onClick that parcels it gets a filled value.
     */
    private UserMessagemodel userMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security_set);
        initView();
    }

    private void initView(){
        // Injection has to run after setContentView, because it looks up the views that call
        // placed, and before any field below is touched.
        ViewInjector.inject(this);
        setTopBarTitle("账户安全设置");
        realNameAuthItem.setOnClickListener(this);
        bankCardItem.setOnClickListener(this);
        loginPasswordItem.setOnClickListener(this);
        gesturePasswordItem.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);
        // The two requests have no order between them. Each one updates only its own row, so it
        // does not matter which reply arrives first. A failure or error on either one leaves that
        // row's text unchanged.
        loadUserMessage();
        loadBankCards();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_realname_authentication:   //实名认证
                // The row's displayed text serves as the verification flag. Any text without the
                // "已认证" prefix takes the else branch and fetches the authentication page. That
                // includes the text shown before the profile reply arrives.
                if (realNameAuthItem.rightTextView.getText().toString().startsWith("已认证")){
                    Bundle mBundle = new Bundle();
                    // The target screen receives jumpBundle set to 0 and the parceled profile in
                    // one bundle.
                    mBundle.putInt("jumpBundle", 0);
                    mBundle.putParcelable("mUserMessagemodel", userMessage);
                    new ActivityJumper.JumpBuilder()
                            .setLauncher(this)
                            .setExtras(mBundle)
                            .setTargetClass(RealnameAuthenticationActivity.class)
                            .start();
                }else {
                    startRealNameAuthentication();
                }
                break;
            case R.id.rl_bankcard_binding:  //银行卡绑定
                new ActivityJumper.JumpBuilder()
                        .setLauncher(this)
                        .setTargetClass(BindBankCardActivity.class)
                        .start();
                break;
            case R.id.rl_login_password:    //登录密码修改
                new ActivityJumper.JumpBuilder()
                        .setLauncher(this)
                        .setTargetClass(ModifyLoginPasswordFirstActivity.class)
                        .start();
                break;
            case R.id.rl_gesture_password:  //手势密码设置
                new ActivityJumper.JumpBuilder()
                        .setLauncher(this)
                        .setTargetClass(ModifyGesturePasswordActivity.class)
                        .start();
                break;

            default:
                break;
        }
    }

    //请求账户基本信息
    private void loadUserMessage(){
        // setShowFailureDialog(false) keeps this status fetch silent. Together with the empty
        // onFailure and onError, a failed call simply leaves the real-name row as it was.
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/userMessage")
                .setShowFailureDialog(false)
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        userMessage = JsonUtils.fromJson(response, UserMessagemodel.class);
                        if (userMessage != null) {
                            // Example: a null or empty reality name gives "未认证". A reality name
                            // "ABC" gives "已认证(ABC)", which carries the prefix onClick checks for.
                            if (TextFormatter.isEmpty(userMessage.getRealityName())) {
                                realNameAuthItem.setRightText("未认证");
                            } else {
                                realNameAuthItem.setRightText("已认证("+userMessage.getRealityName()+")");
                            }
                        }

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


    //请求所有已绑定银行卡
    private void loadBankCards(){
        // Unlike the profile request, this one sets setParseContent(true) and uses an
        // ErrorCodeListener. Its onCodeError callback is left empty, as are onFailure and onError,
        // so only a successful reply changes the row.
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/queryCards")
                .setShowFailureDialog(false)
                .setParseContent(true)
                .setListener(new ErrorCodeListener() {
                    @Override
                    public void onSuccess(String response) {
                        BankCtrlQueryCardsModel mBankCtrlQueryCardsModel = JsonUtils.fromJson(response, BankCtrlQueryCardsModel.class);
                        // Only the first card in the list is examined. If it has a card number the
                        // row shows "已绑定"; if not, it shows "未绑定". A null model or an empty list
                        // leaves the text as it was.
                        if (mBankCtrlQueryCardsModel != null && !CommonUtils.isEmpty(mBankCtrlQueryCardsModel.getContent())) {
                            if (TextFormatter.isEmpty(mBankCtrlQueryCardsModel.getContent().get(0).getCardNo())){
                                bankCardItem.setRightText("未绑定");
                            }else {
                                bankCardItem.setRightText("已绑定");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String response) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onCodeError(String content, int exceptionCode) {

                    }
                })
                .build()
                .send();
    }

    //请求实名认证页面地址并跳转
    private void startRealNameAuthentication(){
        // This request does not call setShowFailureDialog, so it keeps the builder's default for
        // failure dialogs.
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/authentication")
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        Bundle mBundle = new Bundle();
                        // The whole response body is used as the page address, with no parsing.
                        // The web view screen reads it under htmlUrl and its title under
                        // titleName.
                        mBundle.putString("htmlUrl", response);
                        mBundle.putString("titleName", "实名认证");
                        new ActivityJumper.JumpBuilder()
                                .setLauncher(AccountSecuritySetActivity.this)
                                .setExtras(mBundle)
                                .setTargetClass(WebViewHuiFuActivity.class)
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
}
