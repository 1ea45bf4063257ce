/*
 * Shows bid records in a list, one row per entry in the list given to the constructor. getView
 * inflates a row only when it gets no recycled view. The BidRecordHolder constructor then looks up
 * the row's four text views once and stores itself as the row's tag. Each bind fills the row
 * number, the masked name, the time and the formatted amount for the current position.
 */
package com.cyvorix.app.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.BidBidInvestModel;
import com.cyvorix.app.util.TextFormatter;

import java.util.List;

public class BidRecordAdapter extends BaseAdapter {
	
	private Context context;
	private List<BidBidInvestModel.BidBidInvesList> bidList;
	
	public BidRecordAdapter(Context mContext, List<BidBidInvestModel.BidBidInvesList> mList) {
		this.context = mContext;
		this.bidList = mList;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the list shows empty instead of throwing.
		return bidList == null ? 0 : bidList.size();
	}

	@Override
	public Object getItem(int position) {
		return bidList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bid_record, parent, false);
			// The holder attaches itself to the view in its constructor, so the new object need
			// not be kept; the getTag call below depends on that.
			new BidRecordHolder(convertView);
		}
		
		BidBidInvestModel.BidBidInvesList mBidBidInvesList = bidList.get(position);
		BidRecordHolder holder = (BidRecordHolder) convertView.getTag();
		// Row numbers start at 1, so position 0 shows "1".
		holder.numView.setText(position + 1 + "");
		holder.nameView.setText(TextFormatter.maskName(mBidBidInvesList.getName()));
		holder.dateView.setText(mBidBidInvesList.getTime());
		holder.moneyView.setText(TextFormatter.formatMoneyWithSymbol(mBidBidInvesList.getInvest_amount()));
		
		return convertView;
	}
	
	public class BidRecordHolder {
		
		private TextView numView;
		private TextView nameView;
		private TextView dateView;
		private TextView moneyView;
		
		public BidRecordHolder(View view) {
			numView = (TextView) view.findViewById(R.id.tv_num);
			nameView = (TextView) view.findViewById(R.id.tv_name);
			dateView = (TextView) view.findViewById(R.id.tv_date);
			moneyView = (TextView) view.findViewById(R.id.tv_money);
			view.setTag(this);
		}
	}
}
