/*
 * Fills a debt-transfer detail panel from a DebtDebtDetailmodel. updateDetails writes the title,
 * rate, formatted money amounts, period counts and next repayment date into views bound from the
 * inflated layout. While the status is "1" it also runs a TimeCountDown into the remaining-time
 * view. setAccountBalance updates the balance separately, and the recharge button opens
 * RechargeActivity. On detach from the window it dismisses any dialog and cancels the countdown.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.DebtDebtDetailmodel;
import com.cyvorix.app.activity.myaccount.RealnameAuthenticationActivity;
import com.cyvorix.app.activity.myaccount.RechargeActivity;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.DateUtils.DateFormatStyle;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.TimeCountDown;

/**************************************************
 * @summary：债权详情展示部分
 **************************************************/
public class TransferDetailsShowLayout extends LinearLayout implements
		View.OnClickListener {
	/***债权名称**/
	@ViewById(R.id.tv_transfer_name)
	private TextView transferNameView;
	/***剩余时间**/
	@ViewById(R.id.tv_remain_time)
	private TextView remainTimeView;
	/***年利率**/
	@ViewById(R.id.tv_apr)
	private TextView aprView;
	/***到期收益**/
	@ViewById(R.id.tv_maturity_earnings)
	private TextView maturityEarningsView;
	/***待收本金**/
	@ViewById(R.id.tv_borrowing_total_money)
	private TextView borrowingTotalView;
	/***待收本金**/
	@ViewById(R.id.tv_borrowing_total_money_name)
	private TextView borrowingTotalNameView;
	/***转让价格**/
	@ViewById(R.id.tv_remain_money)
	private TextView remainMoneyView;
	/***转让价格**/
	@ViewById(R.id.tv_remain_money_name)
	private TextView remainMoneyNameView;
	/***剩余期数**/
	@ViewById(R.id.tv_deadline)
	private TextView deadlineView;
	/***剩余期数**/
	@ViewById(R.id.tv_deadline_name)
	private TextView deadlineNameView;
	/***应回本金和利息**/
	@ViewById(R.id.tv_principal_interest)
	private TextView principalInterestView;
	/***已回款**/
	@ViewById(R.id.tv_repaymened)
	private TextView repaymentView;
	/***下次回款**/
	@ViewById(R.id.tv_next_repayment_date)
	private TextView nextRepaymentDateView;
	/***已还期数**/
	@ViewById(R.id.tv_repaymened_periods)
	private TextView repaidPeriodsView;
	/***逾期期数**/
	@ViewById(R.id.tv_overdue_periods)
	private TextView overduePeriodsView;
	/***还款方式**/
	@ViewById(R.id.tv_payment_style)
	private TextView paymentStyleView;
	/***账户余额**/
	@ViewById(R.id.tv_account_balance)
	private TextView accountBalanceView;
	
	/***充值按钮**/
	@ViewById(R.id.btn_recharge)
	private Button rechargeButton;
	/***充值布局**/
	@ViewById(R.id.ll_recharge)
	private LinearLayout rechargeLayout;
	
	
	/**
	 * Both are released in onDetachedFromWindow; the timer is reused across updateDetails calls.
	 */
	private DialogHelper dialog;
	private TimeCountDown countDownTimer;

	public TransferDetailsShowLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public TransferDetailsShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	public TransferDetailsShowLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Skipped in the layout editor preview, where inflating and injecting are not done.
		if (!isInEditMode()) {
			View.inflate(getContext(), R.layout.transfer_details_show, this);
			// Runs after inflate, so the @ViewById ids can be found among the newly added
			// children.
			ViewInjector.inject(this);
			rechargeButton.setOnClickListener(this);
			// These captions override whatever text the layout gives them.
			borrowingTotalNameView.setText("待收本金");
			remainMoneyNameView.setText("转让价格");
			deadlineNameView.setText("剩余期数");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Cancelling stops the ticks from reaching remainTimeView after the view has left the
		// window.
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer=null;
		}
	}

	/***
	 * 刷新布局显示
	 * @param mDebtDebtDetailmodel
	 */
	public void updateDetails(DebtDebtDetailmodel mDebtDebtDetailmodel) {
		// The recharge row is shown only to a logged-in user and is rechecked on each update.
		if (MyApplication.getInstance().isLoggedIn()) {
			rechargeLayout.setVisibility(View.VISIBLE);
		} else {
			rechargeLayout.setVisibility(View.GONE);
		}
		//债权名称
		transferNameView.setText(TextFormatter.stripBrackets(mDebtDebtDetailmodel.getTitle()));
		//转让状态为1，开始倒计时，否则显示成“00:00:00”
		if ("1".equals(mDebtDebtDetailmodel.getStatus())) {
			// Reached only when status equals "1"; a null status fails that test and shows
			// 00:00:00. An existing timer is cancelled and given the new end time before it starts
			// again, so repeated updates keep a single timer.
			if(countDownTimer!=null){
				countDownTimer.cancel();
				countDownTimer.setTextView(remainTimeView);
				countDownTimer.setTime(mDebtDebtDetailmodel.getEnd_time());
			}else{
				countDownTimer = new TimeCountDown(60000000,1000,remainTimeView,mDebtDebtDetailmodel.getEnd_time());
			}
			
			countDownTimer.start();
		} else {
			remainTimeView.setText("00:00:00");
		}
		// Maturity earnings on the following line are face amount minus transfer price, e.g. 10000
		// - 9800 = 200, turned into a string by appending "" before formatting.
		aprView.setText(mDebtDebtDetailmodel.getApr());
		/***到期收益:债权面额-转让价格**/
		maturityEarningsView.setText("到期收益"+TextFormatter.formatMoneyWithSymbol(CommonUtils.subtractDouble(mDebtDebtDetailmodel.getDebt_amount(), mDebtDebtDetailmodel.getTransfer_price())+""));
		borrowingTotalView.setText(TextFormatter.formatMoneyWithSymbol(mDebtDebtDetailmodel.getDuePrincipal()));
		// The remaining-period count after this is total periods minus received periods, e.g. 12 -
		// 5 shows 7期.
		remainMoneyView.setText(TextFormatter.formatMoneyWithSymbol(mDebtDebtDetailmodel.getTransfer_price()));
		/***剩余期数:总期数减已还期数**/
		deadlineView.setText(CommonUtils.subtractInt(mDebtDebtDetailmodel.getInvest_periods(), mDebtDebtDetailmodel.getHas_received_periods())+"期");
		/***应收本金和利息**/
		principalInterestView.setText(TextFormatter.formatMoneyWithSymbol(mDebtDebtDetailmodel.getReceive_money()));
		/***已回款**/
		repaymentView.setText(TextFormatter.formatMoneyWithSymbol(mDebtDebtDetailmodel.getHas_receive_money()));
		
		// The repayment time is reformatted from DATEFORMAT2 to DATEFORMAT4; an empty result shows
		// "-" instead of a blank field.
		String next_repayment_date =  DateUtils.convertDateFormat(mDebtDebtDetailmodel.getRepayment_time(),
				DateFormatStyle.DATEFORMAT2, DateFormatStyle.DATEFORMAT4);
		if(TextFormatter.isEmpty(next_repayment_date)){
			next_repayment_date = "-";
		}
		/***下次回款**/
		nextRepaymentDateView.setText(next_repayment_date);
		/***已还期数**/
		repaidPeriodsView.setText(mDebtDebtDetailmodel.getHas_received_periods());
		/***逾期期数**/
		overduePeriodsView.setText(mDebtDebtDetailmodel.getOverdue_received_periods());
		/***还款方式**/
		paymentStyleView.setText(mDebtDebtDetailmodel.getRepayment_type_name());

	}

	/***
	 * 设置账户余额
	 * @param accountBalance 账户余额
	 */
	public void setAccountBalance(String accountBalance) {
		// Kept apart from updateDetails, so the balance can change without reloading the detail.
		accountBalanceView.setText(TextFormatter.formatMoneyWithSymbol(accountBalance));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge:
			// Opens recharge and asks for a result with request code 1.
			new ActivityJumper.JumpBuilder().setContext(getContext()).setRequestCode(1).
            setForResult(true).setTargetClass(RechargeActivity.class).start();
			break;
		case R.id.img_delet:
			dialog.dismiss();
			break;
		case R.id.btn_immediately_open_up:
			// Closes the dialog first, then opens real-name authentication with jumpBundle set to
			// 1.
			dialog.dismiss();
			Bundle mBundle = new Bundle();
			mBundle.putInt("jumpBundle", 1);
			new ActivityJumper.JumpBuilder().setContext(getContext()).setExtras(mBundle).
			setTargetClass(RealnameAuthenticationActivity.class).start();
			break;
		}
	}

}
