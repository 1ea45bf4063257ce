/*
 * Lists debt transfers with a fixed icon, title, rate, due principal and transfer price; the
 * progress bar is hidden. A transfer with status "1" gets an enabled buy button. Tapping it sends
 * logged-out users to login; otherwise buyTransfer checks the account through /api/userMessage,
 * and buyDebt then posts the debt id to /api/debt/buyDebt and opens the returned page in
 * WebViewHuiFuActivity. Error code 500 builds the open-account dialog, which the shared dialog
 * field and onClick handle. Tapping the row opens TransferDetailsActivity through
 * openTransferDetails.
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
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.home.WebViewHuiFuActivity;
import com.cyvorix.app.activity.home.model.TransferListModel;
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

import java.util.LinkedHashMap;
import java.util.List;

public class TransferAdapter extends BaseAdapter implements View.OnClickListener{
	
	private Context context;
	private List<TransferListModel.TransferList> transferList;
	/**
	 * Set by showOpenAccountDialog and dismissed in onClick.
	 */
	protected DialogHelper dialog;
	
	public TransferAdapter(Context mContext, List<TransferListModel.TransferList> mList) {
		this.context = mContext;
		this.transferList = mList;
	}

	@Override
	public int getCount() {
		return transferList == null ? 0 : transferList.size();
	}

	@Override
	public Object getItem(int position) {
		return transferList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_transfer, parent, false);
			new TransferHolder(convertView);
		}
		
		final TransferListModel.TransferList mTransfer = transferList.get(position);
		final TransferHolder holder = (TransferHolder) convertView.getTag();
		
		// Every transfer row gets the same icon, whatever its product.
		holder.typeImage.setImageResource(R.drawable.icon_bid_zhuan);
		String title = mTransfer.getTitle();
		title = TextFormatter.stripBrackets(title);
		holder.titleView.setText(title);
		holder.aprView.setText(mTransfer.getApr() + "%");
		holder.moneyView.setText(TextFormatter.formatMoney(mTransfer.getDuePrincipal()));
		// The deadline view of the shared row layout shows the transfer price here, not a term.
		holder.deadlineView.setText(TextFormatter.formatMoney(mTransfer.getTransfer_price()));
		
		// Hidden on every bind, since transfers show no funding progress.
		holder.progressBar.setVisibility(View.GONE);
		// Only status "1" is buyable; every other status shows 已转让.
		if("1".equals(mTransfer.getStatus())){
			holder.buyButton.setText("立即购买");
			// The listener is set only in this branch. For recycled rows that now show 已转让, the
			// setEnabled(false) below is what blocks taps.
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
						}else {
							buyTransfer(mTransfer);
						}
					}
				}
			});
		}else {
			holder.buyButton.setText("已转让");
		}
		
		// The label set just above decides the button's enabled state, colour and background.
		if("立即购买".equals(holder.buyButton.getText().toString())){
			holder.buyButton.setEnabled(true);
			holder.buyButton.setBackgroundResource(R.drawable.bnt_home_nor);
			holder.buyButton.setTextColor(Color.parseColor("#FF422F"));
		}else{
			holder.buyButton.setEnabled(false);
			holder.buyButton.setTextColor(Color.parseColor("#666666"));
			holder.buyButton.setBackgroundResource(R.drawable.bnt_home_nor_gray);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is passed so the details screen receives its label at the moment of
				// the tap.
				openTransferDetails(mTransfer, holder.buyButton);
			}
		});
		
		return convertView;
	}
	
	private void openTransferDetails(TransferListModel.TransferList mTransfer, Button mButton){
		Bundle mBundle = new Bundle();
		// Both the underlying bid id and the transfer's own id are sent to the details screen.
		mBundle.putString("bidId", mTransfer.getBid_id());
		mBundle.putString("id", mTransfer.getId());
		mBundle.putString("bidStatus", mButton.getText().toString());
		new ActivityJumper.JumpBuilder()
		.setContext(context)
		.setExtras(mBundle)
		.setTargetClass(TransferDetailsActivity.class)
		.start();
	}

	public class TransferHolder {
		private ImageView typeImage;
		private TextView titleView;
		private Button buyButton;
		private TextView aprView;
		private TextView moneyView;
		private TextView deadlineView;
		private MyProgressBar progressBar;
		
		public TransferHolder(View view) {
			typeImage = (ImageView) view.findViewById(R.id.img_transfer_type);
			titleView = (TextView) view.findViewById(R.id.tv_transfer_name);
			buyButton = (Button) view.findViewById(R.id.btn_borrow_buy);
			aprView = (TextView) view.findViewById(R.id.tv_transfer_apr);
			moneyView = (TextView) view.findViewById(R.id.tv_transfer_money);
			deadlineView = (TextView) view.findViewById(R.id.tv_transfer_deadline);
			progressBar = (MyProgressBar) view.findViewById(R.id.progress);
			view.setTag(this);
		}
	}
	
	/**
	 * The /api/userMessage response body is not read; success moves on to buyDebt. Failure dialogs
	 * are off and the failure and error handlers are empty.
	 */
	private void buyTransfer(final TransferListModel.TransferList mTransfer){
		new HttpRequest.Builder()
		.setContext(context)
		.setShowFailureDialog(false)
		.setUrl(MyApplication.SERVER_URL + "/api/userMessage")
		.setListener(new ErrorCodeListener() {
			
			@Override
			public void onSuccess(String response) {
				buyDebt(mTransfer);
			}
			
			@Override
			public void onFailure(String response) {
				
			}
			
			@Override
			public void onError(VolleyError error) {
				
			}

			@Override
			public void onCodeError(String content, int exceptionCode) {
				// Code 500 leads to the open-account dialog; other codes show the server's
				// message.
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
	 * 显示开通托管账户提示Dialog
	 */
	private void showOpenAccountDialog(String promptString){
		View mView = View.inflate(context, R.layout.dialog_open_account, null);
		ImageView img_delet = (ImageView) mView.findViewById(R.id.img_delet);
		Button btn_immediately_open_up = (Button) mView.findViewById(R.id.btn_immediately_open_up);
		TextView prompt = (TextView) mView.findViewById(R.id.tv_opening_account_prompt);
		prompt.setText(promptString);
		
		// Both controls are handled by this adapter's onClick, by view id.
		img_delet.setOnClickListener(this);
		btn_immediately_open_up.setOnClickListener(this);
		
		dialog = DialogHelper.createFromView(mView);
		// Not cancelable, so this code closes it only through the two buttons above.
		dialog.setCancelable(false);
	}
	
	@Override
	public void onClick(View v) {
		// Both handled ids dismiss the dialog first; the confirm button then requests the
		// real-name page.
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
	 * 显示提示Dialog
	 */
	private void showPrompt(Context mContext, String message){
		// The confirm callback is empty, so the prompt only informs the user.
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
		new HttpRequest.Builder()
		.setContext(context)
		.setUrl(MyApplication.SERVER_URL + "/api/authentication")
		.setListener(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				// The response body is used as the page HTML for real-name verification.
				Bundle mBundle = new Bundle();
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
	
	private void buyDebt(final TransferListModel.TransferList mTransfer){
		// The transfer's id is sent as the single parameter, debtId.
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		paraMap.put("debtId", mTransfer.getId());
		new HttpRequest.Builder()
		.setContext(context)
		.setUrl(MyApplication.SERVER_URL + "/api/debt/buyDebt")
		.setParams(paraMap)
		.setListener(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Bundle mBundle = new Bundle();
				// The buyDebt response body is the page HTML opened in the web view.
				mBundle.putString("htmlUrl", response);
				mBundle.putString("titleName", "购买债权");
				mBundle.putInt("jumpBundle", 1);
				mBundle.putString("investAmount", mTransfer.getTransfer_price());
				// Expected earning is the debt amount minus the transfer price, formatted with a
				// currency symbol. For example, a debt of 10000 bought for 9500 shows 500.
				mBundle.putString("expected_earning", TextFormatter.formatMoneyWithSymbol(String.valueOf(CommonUtils.subtractDouble(mTransfer.getDebt_amount(), mTransfer.getTransfer_price()))));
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
