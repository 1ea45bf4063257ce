/*
 * Shows the collateral photos for the host's bid in a grid. An empty layout appears instead when
 * the user is not logged in, when the request fails, or when no photos come back. onAttach stores
 * the host as a BaseActivity, and initView sends a request only for a logged-in user. The bid id
 * comes from whichever of BorrowingDetailsActivity or TransferDetailsActivity hosts the fragment,
 * and touches on the grid and scroll view are passed to that host's scrollViewContainer.
 */
package com.cyvorix.app.activity.home.detailfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.BorrowingDetailsActivity;
import com.cyvorix.app.activity.home.TransferDetailsActivity;
import com.cyvorix.app.activity.home.adapter.CollateralAdapter;
import com.cyvorix.app.activity.home.model.BidCollateralModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.view.BidScrollViewConflict;
import com.cyvorix.app.view.GridViewShowAll;

import java.util.LinkedHashMap;

/**
 * 描述：抵押物信息
 */
public class CollateralFragment extends BaseFragment {

	private View rootView;
	
	@ViewById(R.id.grid_photo)
	private GridViewShowAll gridView;
	@ViewById(R.id.collateral_scrollview_conflict)
	private BidScrollViewConflict scrollView;
	@ViewById(R.id.ll_nodata)
	private LinearLayout emptyLayout;
	@ViewById(R.id.tv_prome)
	private TextView emptyText;

	/**
	 * Typed as BaseActivity so either detail activity can host this fragment; loadData and the
	 * touch listener check the concrete type.
	 */
	private BaseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collateral_info, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity= (BaseActivity) context;
	}
	
	private void initView() {
		ViewInjector.inject(this, rootView);
		gridView.setOnTouchListener(touchListener);
		scrollView.setOnTouchListener(touchListener);
		// A logged-out user gets the empty layout with its text left as laid out, and no request
		// is sent.
		if (MyApplication.getInstance().isLoggedIn()) {
			loadData();
		} else {
			//未登录状态
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**滑动冲突*/
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With a host of any other type nothing is forwarded, and the event still goes on to
			// the view.
			if (getActivity() instanceof BorrowingDetailsActivity) {
				((BorrowingDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			} else if (getActivity() instanceof TransferDetailsActivity) {
				((TransferDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			}
			return false;
		}
	};
	
	/**加载数据*/
	private void loadData(){
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		String bidIdString = "";
		// These are two separate checks, so a host of neither type leaves bidIdString at its
		// initial value.
		if (activity instanceof BorrowingDetailsActivity) {
			bidIdString = ((BorrowingDetailsActivity) activity).getBidId();
		}
		if (activity instanceof TransferDetailsActivity) {
			bidIdString = ((TransferDetailsActivity) activity).getBidId();
		}
		paraMap.put("bidId", bidIdString);
		new HttpRequest.Builder()
				.setContext(getContext())
				.setUrl(MyApplication.SERVER_URL + "/api/bid/collateral")
				.setParams(paraMap)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						BidCollateralModel mBidCollateralModel = JsonUtils.fromJson(response, BidCollateralModel.class);
						// An unparsable response leaves the grid and the empty layout as they
						// were.
						if (mBidCollateralModel != null) {
							if (CommonUtils.isEmpty(mBidCollateralModel.getList())) {
								//没有数据时显示空布局
								emptyLayout.setVisibility(View.VISIBLE);
								emptyText.setText("没有任何记录");
							}else {
								emptyLayout.setVisibility(View.GONE);
							}
							// A new adapter is set on every parsed response, even for an empty
							// list, so a successful load replaces any photos from an earlier one.
							gridView.setAdapter(new CollateralAdapter(getContext(), mBidCollateralModel.getList()));
						}
					}

					// Failure and error both show the empty layout but keep its current text, so
					// it shows the no-records message only if an earlier success set it.
					@Override
					public void onFailure(String response) {
						//请求失败时显示空布局
						emptyLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(VolleyError error) {
						//请求失败时显示空布局
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}).build().send();
	}
}
