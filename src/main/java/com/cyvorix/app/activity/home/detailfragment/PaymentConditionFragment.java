/*
 * Shows, under a fixed header, the rows of the refund list for the debt held by the host
 * TransferDetailsActivity. onAttach stores the host. initView then adds the header, passes touches
 * to the host's scrollViewContainer and calls loadData once. The content of a parsed response
 * becomes the list through a new RepaymentAdapter; failures are ignored.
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
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.home.adapter.RepaymentAdapter;
import com.cyvorix.app.activity.home.model.DebtBidRefundModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.view.BidScrollViewConflict;
import com.cyvorix.app.view.ListViewShowAll;

import java.util.LinkedHashMap;

/**
 * 描述：回款条件
 */
public class PaymentConditionFragment extends BaseFragment {

	private View rootView;

	@ViewById(R.id.list_payment_condition)
	private ListViewShowAll listView;
	@ViewById(R.id.bid_record_scrollview_conflict)
	private BidScrollViewConflict scrollView;
	/**
	 * Set in onAttach before onCreateView runs, so loadData can read the debt id; the host must be
	 * a TransferDetailsActivity or the cast fails.
	 */
	private TransferDetailsActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_payment_condition, container, false);
		initView();
		return rootView;
	}

	/**初始化布局*/
	private void initView() {
		ViewInjector.inject(this, rootView);
		// The header is added before any adapter is set, which ListView requires on older Android
		// versions.
		listView.addHeaderView(View.inflate(getContext(), R.layout.payment_condition_head_fragment, null));
		listView.setOnTouchListener(touchListener);
		scrollView.setOnTouchListener(touchListener);
		loadData();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (TransferDetailsActivity) context;
	}
	
	/**滑动冲突*/
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			((TransferDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			// False leaves the touch to the list or scroll view after the host has seen it.
			return false;
		}
	};

	/**[加载数据]*/
	private void loadData() {
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		paraMap.put("debtId", activity.getDebtId());
		new HttpRequest.Builder()
				.setContext(getContext())
				.setUrl(MyApplication.SERVER_URL + "/api/debt/bidRefundList")
				.setParams(paraMap)
				.setParseContent(true)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						DebtBidRefundModel mDebtBidRefundModel = JsonUtils.fromJson(response, DebtBidRefundModel.class);
						if (mDebtBidRefundModel != null) {
							// Only a parsed response sets the adapter; without one the list shows
							// just its header.
							listView.setAdapter(new RepaymentAdapter(getActivity(), mDebtBidRefundModel.getContent()));
						}
					}

					@Override
					public void onFailure (String response) { }
					@Override
					public void onError(VolleyError error) { }
				}).build().send();
	}
}
