/*
 * Shows the paged list of debt transfers, ten per page, with pull-down refresh and pull-up
 * load-more, and reports how many listed transfers have status "1". initView and onRefresh reset
 * pageNumber to 1 and call loadData(true), while onLoadMore calls loadData(false). A parsed
 * response replaces or extends list, which backs a TransferAdapter built on the first response.
 * notifyAvailableCount then passes the count to the PositionCallback.
 */
package com.cyvorix.app.activity.home.detailfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.adapter.TransferAdapter;
import com.cyvorix.app.activity.home.model.TransferListModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.context.PositionCallback;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.view.PullToRefreshLayout;
import com.cyvorix.app.view.PullableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TransferListFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	private View rootView;

	@ViewById(R.id.list_transfer)
	private PullableListView listView;
	@ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;

	private TransferAdapter adapter;
	/**
	 * May be null, in which case no count is reported; a listener set after a response first gets
	 * a count on the next load.
	 */
	private PositionCallback availableListener;
	private int pageNumber = 1;
	private int pageSize = 10;
	private List<TransferListModel.TransferList> list = new ArrayList<TransferListModel.TransferList>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_transfer_child, container, false);
		initView();
		return rootView;
	}

	/**[初始化布局]*/
	private void initView() {
		ViewInjector.inject(this, rootView);
		refreshLayout.setOnRefreshListener(this);
		// Resets paging so that a recreated view's first load asks for page 1.
		pageNumber = 1;
		loadData(true);
	}
	
	/**可投标的标回调*/
	public void setAvailableListener(PositionCallback mTransferAvailableInterface) {
		this.availableListener = mTransferAvailableInterface;
	}

	/**加载数据*/
	private void loadData(final boolean clearData) {

		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// Full loads ask for pageNumber and load-mores for pageNumber + 1: from page 3, a
		// load-more asks for page 4, and pageNumber becomes 4 only after the response parses.
		paraMap.put("pageNumber", (clearData ? pageNumber : pageNumber + 1) + "");
		paraMap.put("pageSize", pageSize + "");

		new HttpRequest.Builder()
				.setContext(getActivity())
				.setUrl(MyApplication.SERVER_URL + "/api/debt/list")
				.setParams(paraMap)
				.setShowFailureDialog(false)
				.setRefreshLayout(refreshLayout)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						TransferListModel mTransferListModel = JsonUtils.fromJson(response, TransferListModel.class);
						if (mTransferListModel != null) {
							pageNumber += clearData ? 0 : 1;
							refreshLayout.onLoadFinished(mTransferListModel.getList());
							// Cleared only once a response has parsed, so a refresh with an
							// unusable reply keeps the old rows.
							if (clearData) {
								list.clear();
							}
							list.addAll(mTransferListModel.getList());
							if (adapter == null) {
								adapter = new TransferAdapter(getActivity(), list);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// The count covers all rows loaded so far, not only the newest page.
							notifyAvailableCount(list);
						}
					}
					@Override
					public void onFailure (String response) { }
					@Override
					public void onError(VolleyError error) { }
				}).build().send();
	}
	
	/**通知可用标*/
	private void notifyAvailableCount(List<TransferListModel.TransferList> mList) {
		// An empty list or no listener means no callback, so the listener gets no new count.
		if (!CommonUtils.isEmpty(mList) && availableListener != null) {
			int count = 0;
			for (TransferListModel.TransferList transfer : mList) {
				// Status is compared as the string "1"; for statuses "1", "2", "1" the callback
				// gets 2.
				if("1".equals(transfer.getStatus())){
					count++;
				}
			}
			availableListener.onPositionChanged(count);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Going back to page 1 before the full load makes the refresh reload from the top.
		pageNumber = 1;
		loadData(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The next page is asked for; the page number moves on only once it has come, so a failed
		// load-more asks for the same page again.
		loadData(false);
	}
}
