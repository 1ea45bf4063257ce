/*
 * Shows site notices as a paged pull-to-refresh list loaded from the notice list endpoint, using
 * the same message model as the messages screen. Building the view resets paging and asks for page
 * 1. Each successful page is appended to a single list that the adapter is given once. Refresh
 * empties that list and reloads page 1, while pulling up asks for the next page and steps back on
 * failure.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.adapter.SiteNoticeAdapter;
import com.cyvorix.app.activity.myaccount.model.SystemMessage;
import com.cyvorix.app.activity.myaccount.model.SystemMessageModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.view.PullToRefreshLayout;
import com.cyvorix.app.view.PullToRefreshLayout.OnRefreshListener;
import com.cyvorix.app.view.PullableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 网站公告
 * 
 * 
 */
public class SiteNoticeFragment extends BaseFragment implements
		OnRefreshListener {
	private View rootView;
	@com.viewinject.core.view.annotation.ViewById(R.id.list_site_notice)
	private PullableListView listView;
	@com.viewinject.core.view.annotation.ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/**
	 * Page the next request asks for. It starts at 1 and is raised before each load-more request.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Every received page is appended here. The adapter gets this list once, and later pages only
	 * trigger notifyDataSetChanged.
	 */
	private ArrayList<SystemMessage> messages = new ArrayList<SystemMessage>();
	private SiteNoticeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_site_notice, container,
				false);
		initViews();
		return rootView;
	}

	private void initViews() {
		com.viewinject.core.ViewInjector.inject(this, rootView);
		refreshLayout.setOnRefreshListener(this);
		// messages, adapter and pageNumber live on the fragment instance, so a rebuilt view starts
		// again from the first page, with no rows held and an adapter of its own.
		messages.clear();
		adapter = null;
		pageNumber = 1;
		loadNotices();
	}

	@Override
	public void onResume() {
		super.onResume();
		// No adapter exists before the first successful load, so nothing is notified until then.
		if (messages.size() > 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadNotices() {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// Sent as text. Example: the second page sends pageNumber 2 with pageSize 10.
		paraMap.put("pageNumber", pageNumber + "");
		paraMap.put("pageSize", pageSize + "");
		HttpRequest httpRequest = new HttpRequest.Builder().setContext(getActivity())
				.setUrl(MyApplication.SERVER_URL + "/api/notice/list").setParams(paraMap)
				.setRefreshLayout(refreshLayout)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						SystemMessageModel mSystemMessageModel = JsonUtils
								.fromJson(response, SystemMessageModel.class);
						// A null model adds no rows and leaves the page number unchanged.
						if (mSystemMessageModel != null) {
							refreshLayout.onLoadFinished(mSystemMessageModel.getList());
							messages.addAll(mSystemMessageModel.getList());
							if (adapter == null) {
								adapter = new SiteNoticeAdapter(getActivity(), messages);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}

					// Failures leave the held rows unchanged. A failed load-more gives its page
					// back, so the next one asks it again.
					@Override
					public void onFailure(String response) {
						// pageNumber stays at 1 when a first load or refresh fails. Example: a
						// load-more that raised it from 3 to 4 and then fails returns it to 3.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Volley transport errors are rolled back the same way as onFailure.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}).build();
		httpRequest.send();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Cleared before the request goes out, and the adapter is told at once, so the list is
		// empty until page 1 arrives.
		messages.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNumber = 1;
		loadNotices();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request so that its parameters carry the next page.
		pageNumber++;
		loadNotices();
	}
}
