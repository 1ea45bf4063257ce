/*
 * Shows the paged list of investment records for the bid held by the host
 * BorrowingDetailsActivity. onAttach stores the host. onCreateView then injects the views, and
 * loadData(true) fetches the first page, while a pull-up load-more calls loadData(false) for the
 * next one. Each parsed page is added to bidList, which backs a BidRecordAdapter built on the
 * first non-empty page. Touches on the list and its scroll view are passed to the host's
 * scrollViewContainer, which settles the inner and outer scrolling.
 */
package com.cyvorix.app.activity.home.detailfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.home.adapter.BidRecordAdapter;
import com.cyvorix.app.activity.home.model.BidBidInvestModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.view.BidScrollViewConflict;
import com.cyvorix.app.view.ListViewShowAll;
import com.cyvorix.app.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述：投标记录
 */
public class BidRecordFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	private View rootView;

	@ViewById(R.id.list_bid_record)
	private ListViewShowAll listView;
	@ViewById(R.id.bid_record_scrollview_conflict)
	private BidScrollViewConflict scrollView;
	@ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is ready when initView first calls
	 * loadData; because of the cast, the host must be a BorrowingDetailsActivity.
	 */
	private BorrowingDetailsActivity activity;

	private BidRecordAdapter adapter;
	/**
	 * The last page loaded, from 1. A load-more asks for the next page and moves this on only once
	 * that page has come, so a failed load-more asks for the same page again.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	private List<BidBidInvestModel.BidBidInvesList> bidList = new ArrayList<BidBidInvestModel.BidBidInvesList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_bid_record, container, false);
		initView();
		return rootView;
	}

	/**初始化布局*/
	private void initView() {
		// Injection must come first: the listeners below are set on injected fields, which stay
		// null until then.
		ViewInjector.inject(this, rootView);
		listView.setOnTouchListener(touchListener);
		scrollView.setOnTouchListener(touchListener);
		refreshLayout.setOnRefreshListener(this);
		loadData(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (BorrowingDetailsActivity) context;
	}

	/**滑动冲突*/
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((BorrowingDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			// Returning false leaves the event unconsumed, so the list or scroll view still
			// handles it after the host has seen it.
			return false;
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) { }

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		loadData(false);
	}
	
	/**加载数据*/
	private void loadData(final boolean clearData) {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		paraMap.put("bidId", activity.getBidId());
		// A full load asks for pageNumber itself and a load-more asks for the page after it. With
		// pageNumber 1, the first load asks for page 1; a load-more asks for page 2 and on success
		// sets pageNumber to 2, so the next load-more asks for page 3.
		paraMap.put("pageNumber", (clearData ? pageNumber : pageNumber + 1) + "");
		paraMap.put("pageSize", pageSize + "");
		new HttpRequest.Builder()
				.setContext(getContext())
				.setRefreshLayout(refreshLayout)
				.setUrl(MyApplication.SERVER_URL + "/api/bid/bidInvestList")
				.setParams(paraMap)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						BidBidInvestModel mBidBidInvestModel = JsonUtils.fromJson(response, BidBidInvestModel.class);
						// The list is cleared on a full load before the null check, so even an
						// unparsable response empties it and, below, tells an existing adapter.
						if (clearData) {
							bidList.clear();
						}
						if (mBidBidInvestModel != null) {
							pageNumber += clearData ? 0 : 1;
							// The page list goes to the refresh layout whether or not it holds any
							// rows.
							refreshLayout.onLoadFinished(mBidBidInvestModel.getList());
							if (!CommonUtils.isEmpty(mBidBidInvestModel.getList())) {
								bidList.addAll(mBidBidInvestModel.getList());
								// The adapter is built once over bidList; later pages are added to
								// that list and the adapter is only notified.
								if (adapter == null) {
									adapter = new BidRecordAdapter(getContext(), bidList);
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if (adapter != null) {
								// An empty page on a full load still needs a notify so the cleared
								// rows disappear; an empty load-more page changes nothing.
								if (clearData) {
									adapter.notifyDataSetChanged();
								}
							}
						} else if (adapter != null) {
							if (clearData) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(String response) { }

					@Override
					public void onError(VolleyError error) { }
				}).build().send();
	}
}
