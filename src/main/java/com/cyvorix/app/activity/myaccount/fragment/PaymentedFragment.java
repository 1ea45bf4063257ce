/*
 * Lists repayments already made as an expandable list with one group per date, loaded page by page
 * from the same repayment list endpoint but with the paid type code. Each successful page either
 * replaces the held groups (refresh or first load) or is appended to them (load-more). Groups
 * sharing a date are then merged, and the adapter is created once or handed the merged list. Every
 * group is kept open, and after each response an empty page is shown in place of the
 * pull-to-refresh layout whenever no groups are held.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.adapter.RepaymentExpandableAdapter;
import com.cyvorix.app.activity.myaccount.model.QueryRepamentListModel;
import com.cyvorix.app.activity.myaccount.model.QueryRepamentListModel.RepaymentList;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.view.PullToRefreshLayout;
import com.cyvorix.app.view.PullToRefreshLayout.OnRefreshListener;
import com.cyvorix.app.view.SuspensionHeadExpandListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 已还款列表
 * 
 * 
 */
public class PaymentedFragment extends BaseFragment implements OnRefreshListener {

	private View rootView;
	@com.viewinject.core.view.annotation.ViewById(R.id.el_paymented)
	private SuspensionHeadExpandListView expandListView;
	@com.viewinject.core.view.annotation.ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/**
	 * Stays null until the current view's first successful load, and expandAllGroups needs it set.
	 */
	private RepaymentExpandableAdapter adapter;
	@com.viewinject.core.view.annotation.ViewById(R.id.ll_nodata_page)
	private LinearLayout emptyLayout;

	private int currPage = 1;
	private int pageSize = 10;
	/**
	 * Groups held so far. mergeByDate swaps this field for a fresh merged list after each
	 * successful load.
	 */
	private List<RepaymentList> repaymentList = new ArrayList<RepaymentList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_paymented, container,
				false);
		initViews();
		return rootView;
	}

	private void initViews() {
		com.viewinject.core.ViewInjector.inject(this, rootView);
		refreshLayout.setOnRefreshListener(this);
		// A rebuilt view gets its own adapter and header and starts again from page 1.
		adapter = null;
		currPage = 1;
		loadData(true);
	}

	/**
	 * 展开group
	 */
	private void expandAllGroups() {
		// Requires the adapter. It is reached only after the success path sets it, or through the
		// group click listener, which is installed after that point.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandListView.expandGroup(i);
		}
	}

	private void updateEmptyState(List<RepaymentList> mList) {
		// Checked after every response, so the empty page reflects the groups held rather than the
		// page just received.
		if (CommonUtils.isEmpty(mList)) {
			emptyLayout.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}
	private void loadData(final boolean clearData) {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// Same endpoint and paging as the unpaid list. Only this type code and the adapter's last
		// argument differ.
		paraMap.put("type", RepayTabFragment.RepayTabType.payment.getCode() + "");
		paraMap.put("currPage", currPage + "");
		paraMap.put("pageSize", pageSize + "");
		HttpRequest httpRequest = new HttpRequest.Builder().setContext(getActivity())
				.setUrl(MyApplication.SERVER_URL + "/api/queryRepamentList")
				.setParams(paraMap).setRefreshLayout(refreshLayout)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						QueryRepamentListModel mQueryRepamentListModel = JsonUtils
								.fromJson(response,
										QueryRepamentListModel.class);
						if (mQueryRepamentListModel != null) {
							refreshLayout.onLoadFinished(mQueryRepamentListModel.getList());
							// The first load and refresh pass true, so the old groups remain
							// visible until a new page 1 replaces them.
							if (clearData) {
								repaymentList.clear();
							}
							repaymentList.addAll(mQueryRepamentListModel
									.getList());
							// After this call the field refers to the merged list, which is what
							// the adapter receives below. Already-held dates absorb matching
							// groups from the new page.
							mergeByDate(repaymentList);
							// Header and adapter are created once per view. Later loads pass the
							// merged list through setData.
							if (adapter == null) {
								expandListView
										.setHeaderView(getActivity()
												.getLayoutInflater()
												.inflate(
														R.layout.no_payment_expandable_parent,
														expandListView, false));
								adapter = new RepaymentExpandableAdapter(
										getActivity(),
										expandListView,
										repaymentList,
										1);
								expandListView.setAdapter(adapter);
							} else {
								adapter.setData(repaymentList);
							}
							expandAllGroups();
							expandListView.setOnGroupClickListener(groupClickListener);
						}
						// Also runs when the parsed model is null, so the empty page matches the
						// groups still held.
						updateEmptyState(repaymentList);
					}

					@Override
					public void onFailure(String response) {
						// Errors keep rows already held, so the empty page appears only when
						// nothing has loaded. A failed load-more gives its page back.
						if (!clearData) {
							// Example: a load-more that moved currPage from 3 to 4 and then fails
							// sets it back to 3.
							currPage--;
						}
						updateEmptyState(repaymentList);
					}

					@Override
					public void onError(VolleyError error) {
						if (!clearData) {
							currPage--;
						}
						updateEmptyState(repaymentList);
					}
				}).build();
		httpRequest.send();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The held groups stay until the reload succeeds, because clearing happens inside
		// loadData(true).
		currPage = 1;
		loadData(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised first so the request carries the next page. loadData(false) appends instead of
		// replacing.
		currPage++;
		loadData(false);
	}

	private OnGroupClickListener groupClickListener = new OnGroupClickListener() {

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// All groups are expanded before returning true, which keeps the list's own click
			// handling from collapsing the clicked group again.
			expandAllGroups();
			// return true 不让默认箭头展开
			return true;
		}
	};

	/*
	 * 合并相同日期的数据
	 */
	private void mergeByDate(List<RepaymentList> mList) {
		// Nothing to merge, so the field is left as it was.
		if (CommonUtils.isEmpty(mList))
			return;
		// Order follows the first appearance of each date. Example: A, B, A gives A, B, with the
		// second A's rows, count and amount added to the first A.
		List<String> dateArray = new ArrayList<String>();
		List<RepaymentList> megerData = new ArrayList<RepaymentList>();

		for (int i = 0; i < mList.size(); i++) {
			RepaymentList mRepaymentList = mList.get(i);
			if (dateArray.contains(mRepaymentList.getDate())) {
				// merge
				for (int j = 0; j < megerData.size(); j++) {
					RepaymentList repaymentList = megerData.get(j);
					if (TextUtils.equals(mRepaymentList.getDate(),
							repaymentList.getDate())) {
						// The earlier entry for a date is changed in place: it takes the later
						// entry's rows, its repayment count is summed as whole numbers, and its
						// total amount is summed as doubles. Both are written back as text.
						repaymentList.getList().addAll(mRepaymentList.getList());
						repaymentList.setRepayments(String.valueOf(CommonUtils.parseInt(repaymentList.getRepayments()) + CommonUtils.parseInt(mRepaymentList.getRepayments())));
						repaymentList.setTotalAmount(String.valueOf(CommonUtils.addDouble(repaymentList.getTotalAmount(), mRepaymentList.getTotalAmount())));
					}
				}
			} else {
				megerData.add(mRepaymentList);
				dateArray.add(mRepaymentList.getDate());
			}
		}
		// mList keeps its entries. The field now points at the merged list.
		this.repaymentList = megerData;
	}
}
