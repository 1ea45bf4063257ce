/*
 * Builds the account screen: a header with avatar, user name and asset figures, an unread-message
 * badge, and a vertical list of function entries that open other activities. Asset figures and the
 * unread count come from two server requests. They are sent once when the view is created, again
 * on every pull-to-refresh, and again when a message, recharge or withdraw activity returns
 * RESULT_OK. The three request codes link each launched activity to the reload it triggers in
 * onActivityResult. The function list is generated from parallel arrays in AppArrays, and each
 * entry's position decides which activity a tap opens.
 */
package com.cyvorix.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.AccountSecuritySetActivity;
import com.cyvorix.app.activity.myaccount.MessageActivity;
import com.cyvorix.app.activity.myaccount.MoneyRecordActivity;
import com.cyvorix.app.activity.myaccount.MyBidRecordActivity;
import com.cyvorix.app.activity.myaccount.RechargeActivity;
import com.cyvorix.app.activity.myaccount.ReturnMoneyCalendarActivity;
import com.cyvorix.app.activity.myaccount.SystemSetActivity;
import com.cyvorix.app.activity.myaccount.WithdrawActivity;
import com.cyvorix.app.activity.myaccount.model.AssetsModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.AppArrays;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ViewUtils;
import com.cyvorix.app.view.MessageDialog;
import com.cyvorix.app.view.MessageView;
import com.cyvorix.app.view.MoneyAccumulationView;
import com.cyvorix.app.view.MyAccountDivisionLine;
import com.cyvorix.app.view.MyAccountItemView;
import com.cyvorix.app.view.PullToRefreshLayout;

import java.util.LinkedHashMap;

public class MyAccountFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    @ViewById(R.id.ll_function_item)
    private LinearLayout functionContainer;

    @ViewById(R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    @ViewById(R.id.fl_message)
    private MessageView messageView;

    @ViewById(R.id.img_head)
    private ImageView headImage;

    @ViewById(R.id.tv_name)
    private TextView nameText;

    @ViewById(R.id.tv_total_assets)
    private MoneyAccumulationView totalAssetsView;

    @ViewById(R.id.tv_available_money)
    private MoneyAccumulationView availableMoneyView;

    @ViewById(R.id.tv_freeze_money)
    private TextView freezeMoneyText;

    @ViewById(R.id.tv_due_in_interest)
    private TextView dueInterestText;

    /**
     * The request codes only need to differ from each other, because they route results in
     * onActivityResult: 1 is the message screen, 2 is recharge and 4 is withdraw.
     */
    private final int requestMessage = 1;

    private final int requestRecharge = 2;

    private final int requestWithdraw = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_my_account, container, false);
        // Injection must precede both init calls, because they read the injected fields.
        ViewInjector.inject(this, mView);
        initFunctionItems();
        initHeader();
        return mView;
    }

    private void initFunctionItems() {
        // Clears any earlier children so that rebuilding the list does not duplicate entries.
        functionContainer.removeAllViews();
        // functionNames sets the entry count. functionIcons, lineHeights and lineMarginLefts are
        // read at the same index, so each must be at least as long, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < AppArrays.functionNames.length; i++) {
            MyAccountItemView itemView = new MyAccountItemView(getActivity());
            MyAccountDivisionLine mLine = new MyAccountDivisionLine(getActivity());
            ImageView img_left_icon = (ImageView) ViewUtils.findView(itemView, R.id.img_left_icon);
            TextView tv_left_name = (TextView) ViewUtils.findView(itemView, R.id.tv_left_name);
            tv_left_name.setText(AppArrays.functionNames[i]);
            // itemClickListener switches on the position stored here, so reordering the AppArrays
            // changes which activity each entry opens.
            itemView.setOrderNumber(i);
            itemView.setOnClickListener(itemClickListener);
            img_left_icon.setImageResource(AppArrays.functionIcons[i]);
            mLine.setLineLayout(AppArrays.lineHeights[i], AppArrays.lineMarginLefts[i]);
            // A divider line goes above every entry, including the first.
            functionContainer.addView(mLine);
            functionContainer.addView(itemView);
        }
    }

    private void initHeader() {
        messageView.updateLayoutParams();
        messageView.setOnClickListener(messageClickListener);
        refreshLayout.setOnRefreshListener(this);
        // The avatar URL is the server base URL followed by the photo path from the login model.
        // Both this line and the next need the login model to be present.
        ImageLoader.getInstance().displayImage(MyApplication.SERVER_URL + MyApplication.getInstance().getLoginModel().getPhoto(), headImage);
        nameText.setText(MyApplication.getInstance().getLoginModel().getUserName());
        // This is the initial load; onRefresh repeats the same two requests.
        loadAssets();
        loadUnreadMessages();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadAssets();
        loadUnreadMessages();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns with any other result code are ignored, so nothing reloads.
        if (Activity.RESULT_OK == resultCode) {
            if (requestMessage == requestCode) {
                loadUnreadMessages();
            } else if (requestRecharge == requestCode) {
                // Recharge and withdraw show a confirmation dialog and then refresh the asset
                // figures, while the message screen only refreshes the unread count.
                new MessageDialog(getActivity()) .show("充值成功，请查看资金变动~");
                loadAssets();
            } else if (requestWithdraw == requestCode) {
                new MessageDialog(getActivity()).show("提现成功，提现金额会\n在1-3个工作日到账");
                loadAssets();
            }

        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    private View.OnClickListener messageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Started for a result with requestMessage, so coming back with RESULT_OK refreshes
            // the unread badge.
            new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setRequestCode(requestMessage)
                    .setForResult(true).setTargetClass(MessageActivity.class).start();
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to the MyAccountItemView
            // entries created in initFunctionItems.
            MyAccountItemView itemView = (MyAccountItemView) v;
            // Only cases 1 and 3 put extras into this bundle.
            Bundle mBundle = new Bundle();
            // The cases follow the entry positions from initFunctionItems. Positions 0 to 6 each
            // open one activity, and any other position does nothing. Only recharge (2) and
            // withdraw (3) are started for a result.
            switch (itemView.getOrderNumber()) {
                case 0:
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this)
                            .setTargetClass(ReturnMoneyCalendarActivity.class).start();
                    break;
                case 1:
                    mBundle.putInt("bidrecord", 49);
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this)
                            .setExtras(mBundle).setTargetClass(MyBidRecordActivity.class).start();
                    break;
                case 2:
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setForResult(true)
                            .setRequestCode(requestRecharge).setTargetClass(RechargeActivity.class).start();
                    break;
                case 3:
                    // Passes the available balance as the asset view currently displays it, so the
                    // value comes from the last successful loadAssets.
                    mBundle.putString("available_money", availableMoneyView.getText().toString());
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setExtras(mBundle)
                            .setRequestCode(requestWithdraw).setForResult(true)
                            .setTargetClass(WithdrawActivity.class).start();
                    break;
                case 4:
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setTargetClass(MoneyRecordActivity.class).start();
                    break;
                case 5:
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setTargetClass(AccountSecuritySetActivity.class).start();
                    break;
                case 6:
                    new ActivityJumper.JumpBuilder().setLauncher(MyAccountFragment.this).setTargetClass(SystemSetActivity.class).start();
                    break;
                default:
                    break;
            }
        }
    };

    private void loadAssets() {
        new HttpRequest.Builder()
                .setContext(getActivity())
                .setUrl(MyApplication.SERVER_URL + "/api/assets")
                .setRefreshLayout(refreshLayout)
                .setListener(new ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        // When parsing gives null, all four figures keep their previous values.
                        // The total and available amounts go through setTextNumber, and
                        // TextFormatter formats the frozen and due-interest amounts with a money
                        // symbol.
                        AssetsModel mAssetsModel = JsonUtils.fromJson(response, AssetsModel.class);
                        if (mAssetsModel != null) {
                            totalAssetsView.setTextNumber(mAssetsModel.getTotalAmount());
                            availableMoneyView.setTextNumber(mAssetsModel.getAvailableBalance());
                            freezeMoneyText
                                    .setText(TextFormatter.formatMoneyWithSymbol(mAssetsModel
                                            .getFreezeAmount()));
                            dueInterestText.setText(TextFormatter.formatMoneyWithSymbol(mAssetsModel
                                    .getReceiveAmount()));
                        }
                    }

                    // Failure and error responses change nothing on screen, so the last loaded
                    // figures stay.
                    @Override
                    public void onFailure(String response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }).build().send();
    }

    private void loadUnreadMessages() {
        new HttpRequest.Builder()
                .setContext(getActivity())
                .setUrl(MyApplication.SERVER_URL + "/api/queryUnreadMessage")
                .setRefreshLayout(refreshLayout)
                .setListener(new ResponseListener() {

                    @SuppressWarnings("rawtypes")
                    @Override
                    public void onSuccess(String response) {
                        // The body is read as a generic map and only its unreads entry is used.
                        // String concatenation turns that value into the badge text, so the number
                        // type the JSON parser chose decides how it is written.
                        LinkedHashMap maps = JsonUtils.fromJson(response, LinkedHashMap.class);
                        messageView.setCount(maps.get("unreads") + "");
                    }

                    // As in loadAssets, a failure leaves the current badge as it is.
                    @Override
                    public void onFailure(String response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }).build().send();
    }
}
