/*
 * Shows the user's messages as a paged pull-to-refresh list loaded from the server's messages
 * endpoint. Building the view injects the views, resets paging and asks for page 1. Each
 * successful response is appended to one list held by the fragment, which the adapter is given
 * once. Pull-to-refresh empties that list and starts again at page 1. Pulling up asks for the next
 * page, and a failed load-more steps the page back.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.adapter.SystemMessageAdapter;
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
 * 我的消息
 * 
 * 
 */
public class MessagesFragment extends BaseFragment implements
		OnRefreshListener {
	private View rootView;
	@com.viewinject.core.view.annotation.ViewById(R.id.list_site_notice)
	private PullableListView listView;
	@com.viewinject.core.view.annotation.ViewById(R.id.refresh_view)
	private PullToRefreshLayout refreshLayout;
	/**
	 * Page the next request asks for, starting at 1. It is raised before each load-more request is
	 * sent.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Holds every page received so far. The adapter is handed this list once, and later pages are
	 * followed only by notifyDataSetChanged.
	 */
	private ArrayList<SystemMessage> messages = new ArrayList<SystemMessage>();
	private SystemMessageAdapter adapter;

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
		// The list, adapter and page belong to the fragment instance, so a rebuilt view starts
		// again from the first page, with no rows held and an adapter of its own.
		messages.clear();
		adapter = null;
		pageNumber = 1;
		loadMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter exists only after the first successful load, so nothing is notified before
		// then.
		if (messages.size() > 0 && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadMessages() {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		// Both values are sent as text. Example: the third page sends pageNumber 3 with pageSize
		// 10.
		paraMap.put("pageNumber", pageNumber + "");
		paraMap.put("pageSize", pageSize + "");
		HttpRequest httpRequest = new HttpRequest.Builder().setContext(getActivity())
				.setUrl(MyApplication.SERVER_URL + "/api/messages").setParams(paraMap)
				.setRefreshLayout(refreshLayout)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						SystemMessageModel mSystemMessageModel = JsonUtils
								.fromJson(response, SystemMessageModel.class);
						// When the parsed model is null, no rows are added and the page number is
						// not stepped back.
						if (mSystemMessageModel != null) {
							refreshLayout.onLoadFinished(mSystemMessageModel.getList());
							messages.addAll(mSystemMessageModel.getList());
							if (adapter == null) {
								adapter = new SystemMessageAdapter(getActivity(), messages);
								listView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}

					// Failures leave the held rows as they are. A failed load-more gives its page
					// back, so the next one asks it again.
					@Override
					public void onFailure(String response) {
						// Page 1 is not stepped back, so a failed first load or refresh leaves
						// pageNumber at 1. Example: a load-more that raised it from 2 to 3 and
						// then fails returns it to 2.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}

					@Override
					public void onError(VolleyError error) {
						// Transport errors reported by Volley get the same rollback as onFailure.
						if (pageNumber > 1) {
							pageNumber--;
						}
					}
				}).build();
		httpRequest.send();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Rows are dropped before the request goes out, and the adapter is told at once, so the
		// list shows empty until page 1 arrives.
		messages.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		pageNumber = 1;
		loadMessages();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is raised before the request so that its parameters carry the next page.
		pageNumber++;
		loadMessages();
	}
}
