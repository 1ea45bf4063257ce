/*
 * Manages the bank card screen, which shows either the bound cards or an add-card area that leads
 * to a web bind page. loadCards decides which view appears. A non-empty reply goes to
 * showCardList. An empty reply, or any error code other than 500, goes to showEmptyState. Code 500
 * opens a dialog asking the user to open an account first, and its confirm button fetches the
 * real-name page, which closes this screen once that page opens. The bind page is opened for a
 * result, so returning from it calls loadCards again. The add-card text has two click listeners
 * over its life: the first only reveals the add area, and showEmptyState then installs the one
 * that starts binding.
 */
package com.cyvorix.app.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.myaccount.model.BankCtrlQueryCardsModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.DialogHelper;

import java.util.LinkedHashMap;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BindBankCardActivity extends SwipeBackActivity implements View.OnClickListener{

    @ViewById(R.id.rl_add)
    private RelativeLayout addCardLayout;   //xml添加银行卡区域
    @ViewById(R.id.tv_add)
    private TextView addCardText;   //xml点击添加银行卡提示
    /**
     * Each card row is added as a child of this layout. The default card is inserted at index 0,
     * so it appears first.
     */
    @ViewById(R.id.ll_bind_card_item)
    private LinearLayout bindCardItemsLayout;    //xml已绑定的银行列表
    @ViewById(R.id.tv_unbind_prompt)
    private TextView unbindPromptText;  //未绑定提示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        initView();
    }

    private void initView(){
        ViewInjector.inject(this);
        setTopBarTitle("银行卡管理");
        // Starting with emptyStateClickListener means a tap before any reply only switches to the
        // empty state. That call swaps in bindCardClickListener, so the next tap starts binding.
        addCardText.setOnClickListener(emptyStateClickListener);
        loadCards();
    }


    //显示已绑定的银行列表
    private void showCardList(List<BankCtrlQueryCardsModel.Content> content) {
        // Hides the add area and the prompt, then shows the list before filling it.
        addCardLayout.setVisibility(View.GONE);
        unbindPromptText.setVisibility(View.GONE);
        bindCardItemsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < content.size(); i++) {
            BankCtrlQueryCardsModel.Content mContent = content.get(i);
            // Each card gets a freshly inflated row. With a null root, the row takes its layout
            // params from the parent it is added to.
            RelativeLayout mView = (RelativeLayout) View.inflate(this, R.layout.bind_bank_item, null);
            TextView tv_bank_card = (TextView) mView.findViewById(R.id.tv_bank_card);// 银行名称
            TextView tv_bank_no = (TextView) mView.findViewById(R.id.tv_bank_no);// 银行卡掩码
            TextView tv_cardholder = (TextView) mView.findViewById(R.id.tv_cardholder);// 持卡人

            tv_bank_card.setText(mContent.getBackName()); //设置银行名称
            // The card number and holder name pass through TextFormatter's masking before display;
            // the bank name is shown as received.
            tv_bank_no.setText(TextFormatter.maskCardNo(mContent.getCardNo())); // 设置银行卡掩码
            tv_cardholder.setText(getString(R.string.cardholder, TextFormatter.maskName(mContent.getUserName())));

            //Y:默认银行卡，放在列表首位
            if ("Y".equals(mContent.getIsDefault())) {
                bindCardItemsLayout.addView(mView, 0);
            } else {
                bindCardItemsLayout.addView(mView);
            }
        }
    }

    //无已绑定的银行卡
    private void showEmptyState() {
        // Shows only the add area and hides the top bar's right view. It also replaces the add
        // text's listener, so taps from now on start binding. Calling it again just sets the same
        // state.
        addCardLayout.setVisibility(View.VISIBLE);
        unbindPromptText.setVisibility(View.GONE);
        bindCardItemsLayout.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        addCardText.setOnClickListener(bindCardClickListener);
    }

    private void loadCards(){
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/queryCards")
                .setParams(paraMap)
                .setShowFailureDialog(false)
                .setParseContent(true)
                .setListener(new ErrorCodeListener() {
                    @Override
                    public void onSuccess(String response) {
                        BankCtrlQueryCardsModel mBankCtrlQueryCardsModel = JsonUtils.fromJson(response, BankCtrlQueryCardsModel.class);
                        // A null parse result is handled the same way as an empty card list.
                        if (mBankCtrlQueryCardsModel == null || CommonUtils.isEmpty(mBankCtrlQueryCardsModel.getContent())) {
                                showEmptyState();
                        } else {
                                showCardList(mBankCtrlQueryCardsModel.getContent());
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
                        // 500 is the only code that opens the open-account dialog, with a fixed
                        // prompt; every other code shows the empty state. Plain failures and
                        // network errors leave the screen as it is.
                        if (exceptionCode==500) {
                            showOpenAccountDialog("开通资金托管账户后才可以进行绑卡操作");
                        }else {
                            showEmptyState();
                        }
                    }
                })
                .build()
                .send();
    }


    //请求绑卡页面地址并跳转
    private void startBindCard(){
        // The web page is launched for a result and this screen is not finished. When the bind
        // page closes, onActivityResult runs and reloads the cards.
        new HttpRequest.Builder()
                .setContext(this)
                .setUrl(MyApplication.SERVER_URL + "/api/bindCard")
                .setParseContent(true)
                .setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("htmlUrl", response);
                        mBundle.putString("titleName", "绑定银行卡");
                        new ActivityJumper.JumpBuilder()
                                .setLauncher(BindBankCardActivity.this)
                                .setExtras(mBundle)
                                .setForResult(true)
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

    /**
     * First-stage listener for the add text. Its only job is to reach showEmptyState, which then
     * replaces it with bindCardClickListener.
     */
    private View.OnClickListener emptyStateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showEmptyState();
        }
    };

    /**
     * Second-stage listener, installed by showEmptyState. Each tap fetches a fresh bind page
     * address.
     */
    private View.OnClickListener bindCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBindCard();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind page sets no result when it closes, so the cards are loaded again either way.
        loadCards();
    }


    //请求实名认证页面地址并跳转
    private void startRealNameAuthentication(){
        // setFinishAfter(true) closes this screen once the web page opens. Unlike after binding,
        // the card list is therefore not reloaded on return.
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
                                .setLauncher(BindBankCardActivity.this)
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

    //开通账户
    private void showOpenAccountDialog(String promptString){
        // The dialog view is built fresh on each call. Both of its buttons route to this
        // activity's onClick.
        View mView= View.inflate(this, R.layout.dialog_open_account, null);
        ImageView img_delet= (ImageView) mView.findViewById(R.id.img_delet); //关闭开通
        Button btn_immediately_open_up=(Button)mView.findViewById(R.id.btn_immediately_open_up);//立即开通
        TextView prompt=(TextView)mView.findViewById(R.id.tv_opening_account_prompt);
        prompt.setText(promptString);
        img_delet.setOnClickListener(this);
        btn_immediately_open_up.setOnClickListener(this);
        // This reuses the openAccountDialog field. It is not cancelable, so it closes only through the
        // two buttons handled in onClick.
        openAccountDialog = DialogHelper.createFromView(mView);
        openAccountDialog.setCancelable(false);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_delet:
                // Closing the dialog also finishes the activity, so the user leaves the card
                // screen without binding.
                openAccountDialog.dismiss();
                finish();
                break;
            case R.id.btn_immediately_open_up:
                // The dialog is dismissed before the real-name request starts. On success that
                // jump finishes this activity.
                openAccountDialog.dismiss();
                startRealNameAuthentication();
                break;
            default:
                break;
        }
    }
}
