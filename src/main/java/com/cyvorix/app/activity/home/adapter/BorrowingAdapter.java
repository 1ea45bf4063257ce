/*
 * Lists loan products, each row showing an icon, title, rate, amount, term, funding progress and a
 * buy button. The button's label decides whether it is enabled. Tapping an enabled button sends a
 * logged-out user to LoginActivity; for a logged-in user, buyBorrowing calls /api/userMessage and,
 * on success, opens BidTargetActivity with the loan's fields. If that call returns error code 500,
 * showOpenAccountDialog builds a dialog whose buttons are handled by this adapter's onClick, and
 * its confirm button runs startRealNameAuth. Tapping the row itself opens
 * BorrowingDetailsActivity.
 */
package com.cyvorix.app.activity.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.BidTargetActivity;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.home.model.BorrowingListModel;
import com.cyvorix.app.activity.myaccount.LoginActivity;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.http.ErrorCodeListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.ClickGuard;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.DialogHelper;
import com.cyvorix.app.view.MyProgressBar;

import java.util.List;

public class BorrowingAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context context;
	private List<BorrowingListModel.BorrowingList> borrowList;
	/**
	 * Assigned only in showOpenAccountDialog and read in onClick; each new open-account dialog
	 * replaces the previous one.
	 */
	protected DialogHelper dialog;
	
	public BorrowingAdapter(Context mContext, List<BorrowingListModel.BorrowingList> mList) {
		this.context = mContext;
		this.borrowList = mList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return borrowList == null ? 0 : borrowList.size();
	}

	@Override
	public Object getItem(int position) {
		return borrowList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_borrowing, parent, false);
			// The holder stores itself as the view's tag, which getTag below reads back.
			new BorrowingHolder(convertView);
		}
		
		final BorrowingListModel.BorrowingList mBorrowing = borrowList.get(position);
		final BorrowingHolder holder = (BorrowingHolder) convertView.getTag();
		
		CommonUtils.setProductIcon(holder.typeImage, mBorrowing.getProduct_id());
		String title = mBorrowing.getTitle();
		title = TextFormatter.stripBrackets(title);
		holder.titleView.setText(title);
		holder.aprView.setText(mBorrowing.getApr() + "%");
		// The amount is parsed, formatted and followed by 万, the unit of ten thousand.
		holder.moneyView.setText(TextFormatter.formatMoney(TextFormatter.parseAmount(mBorrowing.getAmount()).toString()) + "万");
		holder.deadlineView.setText(mBorrowing.getPeriod() + TextFormatter.termUnit(mBorrowing.getPeriod_unit()));
		holder.progressBar.setProgress(mBorrowing.getLoan_schedule());
		
		// The label comes from the status and the loan schedule parsed as a double. Everything
		// below keys off this text, so the string compared next must match what scheduleStatus
		// returns for a buyable loan.
		holder.buyButton.setText(TextFormatter.scheduleStatus(mBorrowing.getStatus(), CommonUtils.parseDouble(mBorrowing.getLoan_schedule())));
		// Only the label 立即购买 enables the button. Any other label disables and greys it, so a
		// recycled row that last showed a buyable loan is reset.
		if("立即购买".equals(holder.buyButton.getText().toString())){
			holder.buyButton.setEnabled(true);
			holder.buyButton.setBackgroundResource(R.drawable.bnt_home_nor);
			holder.buyButton.setTextColor(Color.parseColor("#FF422F"));
		}else{
			holder.buyButton.setEnabled(false);
			holder.buyButton.setTextColor(Color.parseColor("#666666"));
			holder.buyButton.setBackgroundResource(R.drawable.bnt_home_nor_gray);
		}
		// A fresh listener is set on every bind, so a recycled row acts on the loan at its current
		// position, not its previous one.
		holder.buyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap is dropped when ClickGuard.isFastClick(2000) returns true.
				if(!ClickGuard.isFastClick(2000)){
					if(!MyApplication.getInstance().isLoggedIn()){
						new ActivityJumper.JumpBuilder()
						.setContext(context)
						.setStartEnterAnim(R.anim.in_from_bottom)
						.setStartExitAnim(R.anim.out_no_change)
						.setTargetClass(LoginActivity.class).start();
					}else{
						// Logged-in users go through the account check in buyBorrowing before
						// reaching the bid screen.
						buyBorrowing(mBorrowing);
					}
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				mBundle.putString("bidId", mBorrowing.getId());
				// The details screen gets the button's current label as the status, not the raw
				// status value.
				mBundle.putString("bidStatus", holder.buyButton.getText().toString());
				new ActivityJumper.JumpBuilder()
				.setContext(context)
				.setTargetClass(BorrowingDetailsActivity.class)
				.setExtras(mBundle)
				.start();
			}
		});
		
		return convertView;
	}

	public class BorrowingHolder {
		private ImageView typeImage;
		private TextView titleView;
		private Button buyButton;
		private TextView aprView;
		private TextView moneyView;
		private TextView deadlineView;
		private MyProgressBar progressBar;
		
		public BorrowingHolder(View view) {
			typeImage = (ImageView) view.findViewById(R.id.img_borrow_type);
			titleView = (TextView) view.findViewById(R.id.tv_borrow_name);
			buyButton = (Button) view.findViewById(R.id.btn_borrow_buy);
			aprView = (TextView) view.findViewById(R.id.tv_borrow_apr);
			moneyView = (TextView) view.findViewById(R.id.tv_borrow_money);
			deadlineView = (TextView) view.findViewById(R.id.tv_borrow_deadline);
			progressBar = (MyProgressBar) view.findViewById(R.id.progress);
			view.setTag(this);
		}
	}
	
	/**
	 * 显示开通托管账户提示Dialog
	 */
	private void showOpenAccountDialog(String promptString){
		// The view is inflated without a parent because it becomes the content of the dialog.
		View mView = View.inflate(context, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		
		// Both controls route to this adapter's onClick, which tells them apart by view id.
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		
		// The dialog is kept in the field so onClick can dismiss it. Because it is not cancelable,
		// the two buttons wired above are the only way this code closes it.
		dialog = DialogHelper.createFromView(mView);
		dialog.setCancelable(false);
	}
	
	@Override
	public void onClick(View v) {
		// Both handled ids dismiss the dialog first; only the confirm button then starts the
		// real-name request.
		switch (v.getId()) {
		case R.id.img_delet:
			dialog.dismiss();
			break;
		case R.id.btn_immediately_open_up:
			dialog.dismiss();
			startRealNameAuth();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the /api/userMessage request only as a gate; the response body is not read. Only
	 * success or an error code matters. Failure dialogs are turned off, and the empty onFailure
	 * and onError handlers leave the user on the list.
	 */
	private void buyBorrowing(final BorrowingListModel.BorrowingList mBorrowing){
		new HttpRequest.Builder()
		.setContext(context)
		.setShowFailureDialog(false)
		.setUrl(MyApplication.SERVER_URL + "/api/userMessage")
		.setListener(new ErrorCodeListener() {
			
			@Override
			public void onSuccess(String response) {
				// The remaining amount is the loan amount minus what has been invested. For
				// example, 100000 and 35000 give 65000.
				String remain_money = String.valueOf(CommonUtils.subtractDouble(mBorrowing.getAmount(), mBorrowing.getHas_invested_amount()));
				Bundle mBundle = new Bundle();
				mBundle.putString("bidId", mBorrowing.getId());
				mBundle.putString("bidTitle", mBorrowing.getTitle());
				mBundle.putString("remain_money", remain_money);
				mBundle.putString("apr", mBorrowing.getApr());
				mBundle.putString("unit", mBorrowing.getPeriod_unit());
				mBundle.putString("period", mBorrowing.getPeriod());
				mBundle.putString("repaymentStyle", mBorrowing.getRepayment_type_id());
				mBundle.putString("min_invest_amount",mBorrowing.getMin_invest_amount());
				new ActivityJumper.JumpBuilder()
				.setContext(context)
				.setTargetClass(BidTargetActivity.class)
				.setExtras(mBundle)
				.start();
			}
			
			@Override
			public void onFailure(String response) {
				
			}
			
			@Override
			public void onError(VolleyError error) {
				
			}

			@Override
			public void onCodeError(String content, int exceptionCode) {
				// Code 500 leads to the open-account dialog; any other code shows the server's
				// message in a prompt.
				if(exceptionCode == 500){
					showOpenAccountDialog("开通资金托管账户后才可以进行投标操作");
				}else{
					showPrompt(context, content);
				}
			}
		})
		.build()
		.send();
	}
	
	/**
	 * 显示提示Dialog
	 */
	private void showPrompt(Context mContext, String message){
		// Builds a titled prompt that cannot be cancelled; its confirm callback does nothing
		// further.
		DialogHelper.create(mContext)
		.setTitle("提示")
		.setMessage(message)
		.setCancelable(false)
		.setSingleCallback(new DialogHelper.SingleCallback() {
			@Override
			public void onConfirm() {

			}
		});
	}
	
	/**
	 * 用户开通资金托管账户，获取接口URL进行实名认证
	 */
	private void startRealNameAuth(){
		// Unlike buyBorrowing, this request does not call setShowFailureDialog(false).
		new HttpRequest.Builder()
		.setContext(context)
		.setUrl(MyApplication.SERVER_URL + "/api/authentication")
		.setListener(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Bundle mBundle = new Bundle();
				// The response body itself is used as the page HTML for the real-name web view.
				mBundle.putString("htmlUrl", response);
				mBundle.putString("titleName", "实名认证");
				new ActivityJumper.JumpBuilder()
				.setContext(context)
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
