/*
 * Backs an expandable list of lending records. Each group is one date entry from the borrowings
 * list, and its children are that entry's individual bids. The adapter fills group and child rows
 * from the model. It also implements the floating-header contract: getState classifies each
 * position, and configureHeader writes the same date-and-count text that getGroupView shows. Each
 * child row carries its record as a keyed tag, which the shared click listener reads to open the
 * borrowing details screen with the bid id.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.myaccount.model.BidRecordBorrowingModel;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ViewUtils;
import com.cyvorix.app.view.SuspensionHeadExpandListView;

import java.util.List;

/**
 * 出借记录的ExpandableListView适配器，分组头可悬浮显示
 */

public class BidRecordBorrowingAdapter extends BaseExpandableListAdapter implements SuspensionHeadExpandListView.SuspensionAdapter{

	/**
	 * Used to inflate rows and as the launch context when a child row is clicked.
	 */
	private Context context;
	/**
	 * Queried in getState to learn whether a group is expanded; the adapter never changes
	 * expansion itself.
	 */
	private SuspensionHeadExpandListView listView;

	/**
	 * Group data. It may be null, which getGroupCount reports as zero groups. It is replaced by
	 * reference through setBorrowings.
	 */
	private List<BidRecordBorrowingModel.BidRecordBorrowing> borrowings;

	public BidRecordBorrowingAdapter(Context mContext, SuspensionHeadExpandListView listView, List<BidRecordBorrowingModel.BidRecordBorrowing> mList) {
		this.context = mContext;
		this.listView = listView;
		this.borrowings = mList;
	}

	@Override
	public int getGroupCount() {
		return borrowings == null ? 0 : borrowings.size();
	}

	/**
	 * Keeps the new list by reference and notifies the list view, so groups, children and the
	 * floating header are rebuilt from it.
	 */
	public void setBorrowings(List<BidRecordBorrowingModel.BidRecordBorrowing> listData) {
		borrowings = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<BidRecordBorrowingModel.BidRecordBorrowing.BidRecordBorrowingChild> mChildList = borrowings.get(groupPosition).getList();
		return mChildList == null ? 0 : mChildList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return borrowings.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return borrowings.get(groupPosition).getList().get(childPosition);
	}

	/**
	 * Ids are plain positions, so after setBorrowings the same id may name a different record, and
	 * hasStableIds returns false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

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
		// The time is converted from DATEFORMAT9 to DATEFORMAT3 and followed by the group's
		// investment count. configureHeader builds identical text so the pinned header matches the
		// row beneath it.
		tv_date.setText(DateUtils.convertDateFormat(borrowings.get(groupPosition).getTime(), DateUtils.DateFormatStyle.DATEFORMAT9, DateUtils.DateFormatStyle.DATEFORMAT3)
				+ "  投资" + borrowings.get(groupPosition).getInvests() + "笔");

		convertView.setOnClickListener(null);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.bid_record_ecpandable_child, null);
		}
		TextView tv_borrow_type = ViewUtils.findView(convertView, R.id.tv_borrow_type);
		TextView tv_borrow_name = ViewUtils.findView(convertView, R.id.tv_borrow_name);
		TextView tv_type = ViewUtils.findView(convertView, R.id.tv_type);
		TextView tv_expect_income = ViewUtils.findView(convertView, R.id.tv_expect_income);
		TextView tv_borrowing_deadline = ViewUtils.findView(convertView, R.id.tv_borrowing_deadline);
		TextView tv_bid_money = ViewUtils.findView(convertView, R.id.tv_bid_money);
		TextView tv_next_repayment = ViewUtils.findView(convertView, R.id.tv_next_repayment);
		RelativeLayout rl_next_repayment = ViewUtils.findView(convertView, R.id.rl_next_repayment);

		// Rows are recycled, so every field below is written on each call and nothing from a
		// previously shown child remains.
		final BidRecordBorrowingModel.BidRecordBorrowing.BidRecordBorrowingChild mChild =
				borrowings.get(groupPosition).getList().get(childPosition);

		tv_borrow_type.setText(TextFormatter.productTag(mChild.getProductId()));

		tv_borrow_name.setText(mChild.getTitle());

		tv_type.setText(TextFormatter.productStatus(mChild.getTransferStatus()));
		// Transfer status "2" or "4" hides the next-repayment row. Any other value, including
		// null, shows it. The visible case is set explicitly because a reused row may still be
		// hidden.
		if ("2".equals(mChild.getTransferStatus()) || "4".equals(mChild.getTransferStatus())) {
			rl_next_repayment.setVisibility(View.GONE);
		} else {
			rl_next_repayment.setVisibility(View.VISIBLE);
		}
		tv_expect_income.setText(TextFormatter.formatMoneyWithSymbol(mChild.getCorrectInterest()));
		tv_bid_money.setText(TextFormatter.formatMoneyWithSymbol(mChild.getInvestAmount()));
		tv_borrowing_deadline.setText(mChild.getPeriod() + TextFormatter.termUnit(mChild.getPeriodUnit()));
		tv_next_repayment.setText(DateUtils.convertDateFormat(mChild.getNextReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT2, DateUtils.DateFormatStyle.DATEFORMAT4));

		// The record is stored under the layout id as tag key so that childClickListener recovers
		// exactly the record this recycled view currently shows.
		convertView.setTag(R.layout.bid_record_ecpandable_child, mChild);

		convertView.setOnClickListener(childClickListener);

		return convertView;
	}

	/**
	 * Children are not selectable, so clicks are handled by the childClickListener set on each row
	 * rather than by a list-level child click callback.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returns the state the floating-header list view reads for a position, where childPosition -1
	 * stands for the group header. For a group of 3 children, child 2 gives 2 and children 0 and 1
	 * give 1. The header gives 0 when collapsed and 1 when expanded. For a group with no children,
	 * childCount - 1 is -1, so the header returns 2 before expansion is checked.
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

	/**
	 * Rewrites the pinned header's date text for the group now on top; childPosition and alpha are
	 * not used.
	 */
	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.tv_date)).setText(DateUtils.convertDateFormat(borrowings.get(groupPosition).getTime(), DateUtils.DateFormatStyle.DATEFORMAT9, DateUtils.DateFormatStyle.DATEFORMAT3)
				+ "  投资" + borrowings.get(groupPosition).getInvests() + "笔");
	}

	private SparseIntArray expandedStates = new SparseIntArray();

	/**
	 * ChildView的Item点击监听
	 */
	private View.OnClickListener childClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads back the record tagged in getChildView and opens BorrowingDetailsActivity with
			// its id under the extra key bidId.
			BidRecordBorrowingModel.BidRecordBorrowing.BidRecordBorrowingChild mChild = (BidRecordBorrowingModel.BidRecordBorrowing.BidRecordBorrowingChild) v.getTag(R.layout.bid_record_ecpandable_child);

			Bundle mBundle = new Bundle();
			mBundle.putString("bidId", mChild.getId());
			new ActivityJumper.JumpBuilder()
					.setContext(context)
					.setExtras(mBundle)
					.setTargetClass(BorrowingDetailsActivity.class).start();
		}
	};

}
