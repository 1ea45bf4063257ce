/*
 * Fills a flat list of fund flow records, one row per entry, showing its summary, signed amount
 * and time. Each inflated row gets a DealRecordHolder that caches its three text views and is
 * stored as the row's tag. Reused rows therefore look up their views only once.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.DealRecordModel;
import com.cyvorix.app.util.TextFormatter;

import java.util.List;

/**
 * 资金流水列表的适配器
 */

public class DealRecordAdapter extends BaseAdapter{

	private Context context;
	private List<DealRecordModel.DealRecord> dealRecords;

	public DealRecordAdapter(Context mContext , List<DealRecordModel.DealRecord> mList){
		this.context = mContext;
		this.dealRecords = mList;
	}

	@Override
	public int getCount() {
		return dealRecords == null ? 0 : dealRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return dealRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_money_record, parent, false);
			// holder在构造时通过setTag绑定到convertView
			new DealRecordHolder(convertView);
		}
		DealRecordModel.DealRecord mDealRecord = dealRecords.get(position);
		// This relies on the holder constructor having set the tag, which happens for every row
		// inflated above.
		DealRecordHolder dealRecordHolder = (DealRecordHolder) convertView.getTag();
		dealRecordHolder.bankName.setText(mDealRecord.getSummary());
		// Types "1" and "4" are shown green with a plus sign; every other type, including null, is
		// shown red with a minus. For example, type "2" gives a red "-" before the formatted
		// amount. Color is set in both branches because rows are reused.
		if ("1".equals(mDealRecord.getType()) || "4".equals(mDealRecord.getType())) {
			dealRecordHolder.moneyText.setTextColor(Color.GREEN);
			dealRecordHolder.moneyText.setText("+" + TextFormatter.formatMoneyWithSymbol(mDealRecord.getAmount()));
		} else {
			dealRecordHolder.moneyText.setTextColor(Color.RED);
			dealRecordHolder.moneyText.setText("-" + TextFormatter.formatMoneyWithSymbol(mDealRecord.getAmount()));
		}
		dealRecordHolder.dateText.setText(mDealRecord.getTime());
		return convertView;
	}

	/**
	 * Caches one row's views. bankName holds the tv_bank view, which getView fills with the
	 * record's summary.
	 */
	public class DealRecordHolder{
		private TextView bankName;
		private TextView moneyText;
		private TextView dateText;

		public DealRecordHolder(View view){
			bankName = (TextView) view.findViewById(R.id.tv_bank);
			moneyText = (TextView) view.findViewById(R.id.tv_money);
			dateText = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(this);
		}
	}
}
