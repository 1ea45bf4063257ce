/*
 * Shows a bid's repayment schedule, one row per entry. Each row shows its number, the receive date
 * converted from DATEFORMAT2 to DATEFORMAT4, principal plus interest as money, and a state text
 * taken from the status and prepayment values. Rows are recycled, with a RepaymentHolder stored in
 * each view's tag holding the four text views.
 */
package com.cyvorix.app.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.DebtBidRefundModel;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;

import java.util.List;

public class RepaymentAdapter extends BaseAdapter {
	
	private Context context;
	private List<DebtBidRefundModel.Content> contentList;
	
	public RepaymentAdapter(Context mContext, List<DebtBidRefundModel.Content> content) {
		context = mContext;
		contentList = content;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return contentList == null ? 0 : contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_payment_condition, parent, false);
			// The holder attaches itself as the tag, which getTag reads back on every bind.
			new RepaymentHolder(convertView);
		}
		
		DebtBidRefundModel.Content mContent = contentList.get(position);
		RepaymentHolder holder = (RepaymentHolder) convertView.getTag();
		// Rows are numbered from 1.
		holder.noView.setText(position + 1 + "");
		// The receive time must be in DATEFORMAT2 for the conversion to DATEFORMAT4 to apply.
		holder.dateView.setText(DateUtils.convertDateFormat(mContent.getReceive_time(), DateUtils.DateFormatStyle.DATEFORMAT2, DateUtils.DateFormatStyle.DATEFORMAT4));
		// Principal and interest are added before formatting. For example, 1000 and 12.5 give
		// 1012.5, which is then shown with the currency symbol.
		holder.principalView.setText(TextFormatter.formatMoneyWithSymbol(String.valueOf(CommonUtils.addDouble(mContent.getReceive_corpus(), mContent.getReceive_interest()))));
		// The state text depends on both the status and the prepayment value.
		holder.stateView.setText(TextFormatter.repaymentState(mContent.getStatus(), mContent.getPrepayment()));
		
		return convertView;
	}

	public class RepaymentHolder {
		
		private TextView noView;
		private TextView dateView;
		private TextView principalView;
		private TextView stateView;
		
		public RepaymentHolder(View view) {
			noView = (TextView) view.findViewById(R.id.tv_no);
			dateView = (TextView) view.findViewById(R.id.tv_repayment_date);
			principalView = (TextView) view.findViewById(R.id.tv_principal_interest);
			stateView = (TextView) view.findViewById(R.id.tv_repayment_state);
			view.setTag(this);
		}
	}
}
