/*
 * Shows the user's transfer bid records as a grouped expandable list with pull-to-refresh and
 * paging. initView resets the adapter and page and loads page 1; refresh reloads page 1 and clears
 * the list, and load-more requests the next page and appends it. Each successful reply is appended
 * to transferList and merged by time so that each time becomes one group. The list is then handed
 * to the adapter, which is created with its header on the first load, and all groups are expanded.
 * The shared pageNum is rolled back when a load-more fails.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.adapter.BidRecordTransferAdapter;
import com.cyvorix.app.activity.myaccount.model.BidRecordTransferModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.view.PullToRefreshLayout;
import com.cyvorix.app.view.SuspensionHeadExpandListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 投标记录_债转列表
 */
public class BidRecordTransferFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Kept so that injection and initView can find views under it.
	 */
	private View rootView;
	/** 分组列表 */
	@com.viewinject.core.view.annotation.ViewById(R.id.el_bid_record_transfer)
	private SuspensionHeadExpandListView expandListView;
	/** PullToRefreshLayout */
	@com.viewinject.core.view.annotation.ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/** 空页面 */
	@com.viewinject.core.view.annotation.ViewById(R.id.ll_nodata_page)
	private LinearLayout emptyView;
	/** 记录：转账适配器 */
	private BidRecordTransferAdapter adapter;
	
	/**
	 * 1-based page sent as currPage. It is raised by onLoadMore, reset by a refresh and lowered
	 * when a load-more fails.
	 */
	private int pageNum = 1;
	/**
	 * Fixed page size sent as pageSize with every request.
	 */
	private int pageSize = 10;
	/** 转账list */
	private List<BidRecordTransferModel.BidRecordTransferList> transferList = new ArrayList<BidRecordTransferModel.BidRecordTransferList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the container adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_bid_record_transfer, container, false);
		initView();
		return rootView;
	}

	/** 初始化控件 */
	private void initView() {
		com.viewinject.core.ViewInjector.inject(this, rootView);
		refreshLayout.setOnRefreshListener(this);
		// A rebuilt view gets its own adapter and header and starts again from page 1.
		adapter = null;
		pageNum = 1;
		loadData(true);

	}

	// 展开group
	private void expandAllGroups() {
		// Needs a non-null adapter. The method runs only after loadData has set the adapter, and
		// the group listener that also calls it is installed only after that point.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandListView.expandGroup(i);
		}
	}

	// 里面的组查点了以后又合上，为了取消效果，所以再次打开
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Any group click expands every group again. Returning true keeps the list's default
			// click handling from collapsing the clicked group.
			expandAllGroups();
			return true;
		}
	};

	
	 /**
	 * 根据数据是否为空切换空页面
	 * 
	 * @param mList
	 */
	private void updateEmptyView(List<BidRecordTransferModel.BidRecordTransferList> mList) {
		// An empty list hides the refresh layout and shows the empty page. Any data reverses this.
		if (CommonUtils.isEmpty(mList)) {
			emptyView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
     * 加载数据
     * 
     * @param clearData
     *            是否清楚原数据
     */
    private void loadData(final boolean clearData) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        // The second page, for example, sends currPage "2" and pageSize "10".
        paraMap.put("currPage", String.valueOf(pageNum));
        paraMap.put("pageSize", String.valueOf(pageSize));

        new HttpRequest.Builder().setContext(getActivity()).setUrl(MyApplication.SERVER_URL + "/api/debt/userDebts").setParams(paraMap)
                .setRefreshLayout(refreshLayout).setListener(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        BidRecordTransferModel mBidRecordTransferModel = JsonUtils.fromJson(response,
                                BidRecordTransferModel.class);
                        // If the reply does not parse, the list is left unchanged, but
                        // updateEmptyView below still runs.
                        if (mBidRecordTransferModel != null) {
                            // The refresh layout gets the raw page list before merging.
                            refreshLayout.onLoadFinished(mBidRecordTransferModel.getList());
                            if (clearData) {
                                // The list is cleared only for the initial load and for refresh.
                                // Load-more keeps earlier records.
                                transferList.clear();
                            }
                            transferList.addAll(mBidRecordTransferModel.getList());
                            // May replace transferList with a new merged list, and the adapter
                            // calls below use that new reference. For pages with times [A,B] and
                            // [B,C], the combined [A,B,B,C] becomes [A, B with both child lists,
                            // C].
                            mergeByDate(transferList);
                            
                            if (adapter == null) {
                                // The header view is set once per view, together with its first
                                // adapter.
                                expandListView.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.no_payment_expandable_parent, expandListView, false));
                                adapter = new BidRecordTransferAdapter(getActivity(), expandListView, transferList);
                                expandListView.setAdapter(adapter);
                            } else {
                                adapter.setTransfers(transferList);
                            }
                            // Every group is opened again after each load.
                            expandAllGroups();
                            
                            // The listener is attached only after an adapter exists, so its
                            // expandAllGroups call always has one.
                            expandListView.setOnGroupClickListener(groupClickListener);
                        }
                        updateEmptyView(transferList);
                    }

                    @Override
                    public void onFailure(String response) {
                        // A failed load-more gives its page back, so the next one asks it again.
                        if (!clearData) {
                            pageNum--;
                        }
                        updateEmptyView(transferList);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!clearData) {
                            pageNum--;
                        }
                        updateEmptyView(transferList);
                    }
                })
                .build()
                .send();
    }

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A refresh starts again from page 1 and clears the old records.
		pageNum = 1;
		loadData(true);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is raised before the request, and the failure handlers lower it again.
		pageNum++;
		loadData(false);
	}

	/**
	 * 根据时间合并数据
	 * @param mList
	 */
	private void mergeByDate(List<BidRecordTransferModel.BidRecordTransferList> mList) {
		// An empty list returns without replacing transferList.
		if (CommonUtils.isEmpty(mList)) {
			return;
		}

		// 日期数组
		List<String> dateArray = new ArrayList<String>();
		// 合并过的数据
		List<BidRecordTransferModel.BidRecordTransferList> megerData = new ArrayList<BidRecordTransferModel.BidRecordTransferList>();

		for (int i = 0; i < mList.size(); i++) {
			BidRecordTransferModel.BidRecordTransferList mBidRecordTransferList = mList.get(i);
			// dateArray holds the times already present in megerData. A hit means this record is
			// folded into the earlier one.
			if (dateArray.contains(mBidRecordTransferList.getTime())) {
				for (int j = 0; j < megerData.size(); j++) {
					BidRecordTransferModel.BidRecordTransferList megerBidRecordTransferList = megerData.get(j);
					// 合并相同的日期
					if (TextUtils.equals(mBidRecordTransferList.getTime(), megerBidRecordTransferList.getTime())) {
						// The invests counts are added as integers and stored as text, so "3" and
						// "2" give "5".
						megerBidRecordTransferList.setInvests(String.valueOf(CommonUtils.parseInt(mBidRecordTransferList.getInvests()) + CommonUtils.parseInt(megerBidRecordTransferList.getInvests())));
						// The earlier record is changed in place. It receives this record's
						// children, and this record is dropped.
						megerBidRecordTransferList.getList().addAll(mBidRecordTransferList.getList());
					}
				}
			} else {
				// The first record seen for a time becomes that time's group, which keeps
				// first-seen order.
				megerData.add(mBidRecordTransferList);
				dateArray.add(mBidRecordTransferList.getTime());
			}
		}

		// The merged list takes the place of transferList. The list passed in is no longer
		// referenced.
		transferList = megerData;
	}
}
