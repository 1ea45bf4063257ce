/*
 * Backs an expandable list of transfer records grouped by date. It uses the same group row layout
 * and floating-header contract as the lending record list, but a transfer-specific child layout.
 * Groups come from the transfers list and children from each group's inner list. getState and
 * configureHeader let the list view pin and refresh the header of the top group. Child rows carry
 * their record as a keyed tag, which the shared click listener uses to open the transfer details
 * screen.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.myaccount.model.BidRecordTransferModel;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ViewUtils;
import com.cyvorix.app.view.SuspensionHeadExpandListView;

import java.util.List;

/**
 * 转让记录的ExpandableListView适配器，分组头可悬浮显示
 */

public class BidRecordTransferAdapter extends BaseExpandableListAdapter implements SuspensionHeadExpandListView.SuspensionAdapter{

	private Context context;
	/**
	 * Used only by getState to check whether a group is expanded.
	 */
	private SuspensionHeadExpandListView listView;

	/**
	 * May be null, which getGroupCount reports as zero groups. It is replaced by reference through
	 * setTransfers.
	 */
	private List<BidRecordTransferModel.BidRecordTransferList> transfers;

	public BidRecordTransferAdapter(Context mContext, SuspensionHeadExpandListView listView, List<BidRecordTransferModel.BidRecordTransferList> mListTransfer) {
		this.context = mContext;
		this.transfers = mListTransfer;
		this.listView = listView;
	}

	/**
	 * Notifying here makes the list view rebuild groups, children and the floating header from the
	 * new list.
	 */
	public void setTransfers(List<BidRecordTransferModel.BidRecordTransferList> listData) {
		transfers = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return transfers == null ? 0 : transfers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<BidRecordTransferModel.BidRecordTransferList.BidRecordTransfer> mChildList = transfers.get(groupPosition).getList();
		return mChildList == null ? 0 : mChildList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return transfers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return transfers.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids restart at 0 in every group, so they are unique only within one group, and
	 * hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.bid_record_ecpandable_parent, null);
		}
		TextView tv_date = ViewUtils.findView(convertView, R.id.tv_date);
		// The text must match configureHeader exactly so the pinned header and the row under it
		// read the same.
		tv_date.setText(DateUtils.convertDateFormat(transfers.get(groupPosition).getTime(), DateUtils.DateFormatStyle.DATEFORMAT9, DateUtils.DateFormatStyle.DATEFORMAT3)
				+ "  投资" + transfers.get(groupPosition).getInvests() + "笔");

		convertView.setOnClickListener(null);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.bid_record_transfer_ecpandable_child, null);
		}
		TextView tv_borrow_type = ViewUtils.findView(convertView, R.id.tv_borrow_type);
		TextView tv_borrow_name = ViewUtils.findView(convertView, R.id.tv_borrow_name);
		TextView tv_buy_money = ViewUtils.findView(convertView, R.id.tv_buy_money);
		TextView tv_remain_money = ViewUtils.findView(convertView, R.id.tv_remain_money);
		TextView tv_next_repayment = ViewUtils.findView(convertView, R.id.tv_next_repayment);

		final BidRecordTransferModel.BidRecordTransferList.BidRecordTransfer mChild = transfers.get(groupPosition).getList().get(childPosition);

		tv_borrow_type.setText(TextFormatter.productTag(mChild.getProductId()));

		tv_borrow_name.setText(mChild.getTitle());

		// The purchase amount is shown exactly as received after a ￥ sign, while the remaining
		// amount first passes through orZero.
		tv_buy_money.setText("￥" + mChild.getAmount());

		tv_remain_money.setText("￥" + TextFormatter.orZero(mChild.getSurplusAmount()));

		// 没有下次还款日期时显示"已还完"
		String repaymentDate = DateUtils.convertDateFormat(mChild.getNextReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT2, DateUtils.DateFormatStyle.DATEFORMAT4);
		if(TextFormatter.isEmpty(repaymentDate)){
			repaymentDate = "已还完";
		}
		tv_next_repayment.setText(repaymentDate);

		// The tag key is this child layout's id, and it must match the key read back in
		// childClickListener.
		convertView.setTag(R.layout.bid_record_transfer_ecpandable_child,mChild);

		convertView.setOnClickListener(childClickListener);


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Same rule as the lending list, with -1 meaning the group header. For a group of 4 children,
	 * child 3 returns 2 and children 0 to 2 return 1. The header returns 0 if collapsed and 1 if
	 * expanded.
	 */
	@Override
	public int getState(int groupPosition, int childPosition) {
		int childCount = getChildrenCount(groupPosition);
		// 悬浮头状态：分组最后一个子项为2，未展开的分组头为0，其余为1
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.tv_date)).setText(DateUtils.convertDateFormat(transfers.get(groupPosition).getTime(), DateUtils.DateFormatStyle.DATEFORMAT9, DateUtils.DateFormatStyle.DATEFORMAT3)
				+ "  投资" + transfers.get(groupPosition).getInvests() + "笔");
	}

	private SparseIntArray expandedStates = new SparseIntArray();

	/**
	 * ChildView的Item点击监听
	 */
	private View.OnClickListener childClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Transfer details need both the bid id and the transfer record's own id, passed as
			// the bidId and id extras.
			BidRecordTransferModel.BidRecordTransferList.BidRecordTransfer mChild = (BidRecordTransferModel.BidRecordTransferList.BidRecordTransfer) v.getTag(R.layout.bid_record_transfer_ecpandable_child);

			Bundle mBundle = new Bundle();
			mBundle.putString("bidId", mChild.getBidId());
			mBundle.putString("id", mChild.getId());
			new ActivityJumper.JumpBuilder()
					.setContext(context)
					.setExtras(mBundle)
					.setTargetClass(TransferDetailsActivity.class)
					.start();
		}
	};

}
