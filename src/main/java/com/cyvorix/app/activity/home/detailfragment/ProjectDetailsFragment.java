/*
 * Shows a bid's project details: borrower base info, audit items, a borrowing history line and the
 * borrowing cause. onAttach stores the host as a BaseActivity. For a logged-in user, initView
 * hides the logged-out placeholders and requests /api/bid/bidUserAndAudit. In every case it sets
 * the cause text from the host's description. A parsed response fills the borrower and audit views
 * and formats the history line, onStringResult replaces the cause text whenever it is called, and
 * touches are forwarded to the host's scrollViewContainer.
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
import com.cyvorix.app.activity.home.model.ProjectDetailModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseActivity;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.context.StringCallback;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.BidScrollViewConflict;
import com.cyvorix.app.view.BorrowerBaseInfo;
import com.cyvorix.app.view.DataCheckLinearLayout;

import java.util.LinkedHashMap;

/**
 * 描述：项目详情
 */
public class ProjectDetailsFragment extends BaseFragment implements StringCallback {

	private View rootView;
	
	@ViewById(R.id.project_details_scrollview_conflict)
	private BidScrollViewConflict scrollView;
	@ViewById(R.id.ll_borrowerbaseinfo)
	private BorrowerBaseInfo borrowerInfo;
	@ViewById(R.id.ll_datachecklinearlayout)
	private DataCheckLinearLayout dataCheckLayout;
	@ViewById(R.id.tv_borrow_cause)
	private TextView borrowCauseText;
	@ViewById(R.id.tv_history_borrow)
	private TextView historyBorrowText;
	/**
	 * Set in onAttach, which runs before onCreateView, so initView can read the description and
	 * bid id from it.
	 */
	private BaseActivity activity;
	//未登录背景
	@ViewById(R.id.nologin_ll_borrowerbaseinfo)
	private LinearLayout noLoginBorrowerLayout;
	@ViewById(R.id.nologin_ll_datachecklinearlayout)
	private LinearLayout noLoginDataCheckLayout;
	@ViewById(R.id.nologin_tv_history_borrow)
	private LinearLayout noLoginHistoryLayout;
	
	private String borrowCause;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_project_details, container, false);
		initView();
		return rootView;
	}
	
	private void initView() {
		ViewInjector.inject(this, rootView);
		scrollView.setOnTouchListener(touchListener);
		// For a logged-out user the placeholder layouts stay as laid out and nothing is requested.
		if (MyApplication.getInstance().isLoggedIn()) {
			//登陆状态
			//隐藏未登录背景图
			noLoginBorrowerLayout.setVisibility(View.GONE);
			noLoginDataCheckLayout.setVisibility(View.GONE);
			noLoginHistoryLayout.setVisibility(View.GONE);
			loadData();
		}
		// The cause is read from the host whether or not the user is logged in.
		if (activity instanceof BorrowingDetailsActivity) {
			borrowCause = ((BorrowingDetailsActivity) activity).getDescription();
		}
		if (activity instanceof TransferDetailsActivity) {
			borrowCause = ((TransferDetailsActivity) activity).getDescription();
		}
		// An empty description leaves the cause text as the layout set it.
		if (!TextFormatter.isEmpty(borrowCause)) {
			borrowCauseText.setText(borrowCause);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity= (BaseActivity) context;
	}

	/**滑动冲突*/
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the two detail activities get the event; with any other host nothing is
			// forwarded.
			if (getActivity() instanceof BorrowingDetailsActivity) {
				((BorrowingDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			} else if (getActivity() instanceof TransferDetailsActivity) {
				((TransferDetailsActivity) getActivity()).scrollViewContainer.handleConflictTouch(event, scrollView);
			}
			return false;
		}
	};
	
	/**[加载数据]*/
	private void loadData(){
		LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
		String bidIdString = "";
		// These are separate checks, so a host of neither type sends bidIdString at its initial
		// value.
		if (activity instanceof BorrowingDetailsActivity) {
			bidIdString = ((BorrowingDetailsActivity) activity).getBidId();
		}
		if (activity instanceof TransferDetailsActivity) {
			bidIdString = ((TransferDetailsActivity) activity).getBidId();
		}
		paraMap.put("bidId", bidIdString);
		new HttpRequest.Builder()
				.setContext(getContext())
				.setUrl(MyApplication.SERVER_URL + "/api/bid/bidUserAndAudit")
				.setParams(paraMap)
				.setListener(new ResponseListener() {
					@Override
					public void onSuccess(String response) {
						ProjectDetailModel mProjectDetailModel = JsonUtils.fromJson(response, ProjectDetailModel.class);
						// Without a parsed model none of the views change.
						if (mProjectDetailModel != null) {
							// The view is made visible before the isAdded() check, so when isAdded() is false
							// it shows whatever text it already had.
							historyBorrowText.setVisibility(View.VISIBLE);
							borrowerInfo.fillBaseInfo(mProjectDetailModel);
							dataCheckLayout.bindAuditItems(mProjectDetailModel);
							// getString needs the fragment to be attached and throws otherwise, so
							// a response that arrives after detach skips only this text.
							if (isAdded()) {
								// The five values fill the placeholders of R.string.history_borrow
								// in this order: successful bid count, normal and overdue
								// repayment counts, then loan amount and pending repayment amount,
								// both formatted as money with a symbol.
								historyBorrowText.setText(
										getString(
										R.string.history_borrow, 
										mProjectDetailModel.getSuccessBidCount(),
										mProjectDetailModel.getNormalRepaymentCount(),
										mProjectDetailModel.getOverdueRepaymentCount(),
										TextFormatter.formatMoneyWithSymbol(mProjectDetailModel.getLoanAmount()),
										TextFormatter.formatMoneyWithSymbol(mProjectDetailModel.getPendingRepaymentAmount()))
								);
							}
						}
					}

					@Override
					public void onFailure (String response) { }
					@Override
					public void onError(VolleyError error) { }
				}).build().send();
	}

	@Override
	public void onStringResult(String mDescription) {
		// Replaces the cause text set in initView, even with an empty value, which initView would
		// have skipped.
		borrowCauseText.setText(mDescription);
	}
}
