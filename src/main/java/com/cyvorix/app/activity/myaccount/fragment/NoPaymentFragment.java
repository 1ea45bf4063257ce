/*
 * Lists repayments still due as an expandable list with one group per date, loaded page by page
 * from the repayment list endpoint with the unpaid type code. A successful page is appended to the
 * held groups, or replaces them when clearData is set. Groups that share a date are then merged,
 * and the adapter is either created or handed the merged list. All groups are kept expanded, and
 * after each response an empty page takes the place of the pull-to-refresh layout if no groups are
 * held.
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
 * 待还款列表
 * 
 * 
 */
public class NoPaymentFragment extends BaseFragment implements OnRefreshListener {

	private View rootView;
	@com.viewinject.core.view.annotation.ViewById(R.id.el_no_payment)
	private SuspensionHeadExpandListView expandListView;
	@com.viewinject.core.view.annotation.ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/**
	 * Null until the first successful load in the current view. expandAllGroups depends on it
	 * being set.
	 */
	private RepaymentExpandableAdapter adapter;
	@com.viewinject.core.view.annotation.ViewById(R.id.ll_nodata_page)
	private LinearLayout emptyLayout;

	private int currPage = 1;
	private int pageSize = 10;
	/**
	 * Date groups held so far. After each successful load, mergeByDate replaces this field with a
	 * new merged list.
	 */
	private List<RepaymentList> repaymentList = new ArrayList<RepaymentList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_no_payment, container,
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
		// The adapter must already exist here. This runs from the success path after the adapter
		// is set, and from the group click listener, which is only installed after that point.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			expandListView.expandGroup(i);
		}
	}
	/**
	 * 无数据时显示空白页面
	 * @param mList
	 */
	private void updateEmptyState(List<RepaymentList> mList) {
		// Called after every response, successful or not, so the empty page follows the held list
		// rather than the last page.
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
		paraMap.put("type", RepayTabFragment.RepayTabType.nopayment.getCode() + "");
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
							// clearData is true for the first load and for refresh. The held
							// groups are therefore swapped out only once a new page 1 has arrived,
							// and the old rows stay on screen until then.
							if (clearData) {
								repaymentList.clear();
							}
							repaymentList.addAll(mQueryRepamentListModel
									.getList());
							// mergeByDate sets the field to its merged result, so the
							// repaymentList used below is that new list. Earlier pages are already
							// merged, so only dates from the new page that repeat existing ones,
							// or each other, get folded together.
							mergeByDate(repaymentList);
							// Header and adapter are set up once per view. Later loads only hand
							// over the new merged list.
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
										2);
								expandListView.setAdapter(adapter);
							} else {
								adapter.setData(repaymentList);
							}
							expandAllGroups();
							expandListView.setOnGroupClickListener(groupClickListener);
						}
						// Runs even when the parsed model is null, so the empty page reflects
						// whatever is held.
						updateEmptyState(repaymentList);
					}

					@Override
					public void onFailure(String response) {
						// Failures keep whatever rows are already held, so the empty page shows
						// only if nothing has loaded yet. A failed load-more gives its page back.
						if (!clearData) {
							// Example: a load-more that raised currPage from 2 to 3 and then fails
							// returns it to 2.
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
		// Nothing is cleared here. loadData(true) clears the held groups only when page 1
		// succeeds.
		currPage = 1;
		loadData(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request so that it carries the next page. loadData(false) appends the
		// result instead of replacing the held groups.
		currPage++;
		loadData(false);
	}

	private OnGroupClickListener groupClickListener = new OnGroupClickListener() {

		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Every group is expanded first. Returning true then keeps the list's own click handling
			// from collapsing the clicked group again.
			expandAllGroups();
			// return true 不让默认箭头展开
			return true;
		}
	};

	/*
	 * 合并相同日期的数据
	 */
	private void mergeByDate(List<RepaymentList> mList) {
		// An empty list returns early and leaves the field unchanged.
		if (CommonUtils.isEmpty(mList))
			return;
		// Groups keep the order in which each date first appears. Example: dates A, B, A become A,
		// B, with the second A's rows, count and amount added to the first A.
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
						// Entries are changed in place. The first entry of a date takes the later
						// entry's rows, its repayment count is parsed as a whole number and
						// summed, and its total amount is added as a double. Both sums are stored
						// back as text.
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
		// mList keeps its length. Only the field is switched to the merged list.
		this.repaymentList = megerData;
	}
}
