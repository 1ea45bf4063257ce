/*
 * Shows a paged list of deal records fetched from the server's /api/dealRecord endpoint, with the
 * record type supplied by each subclass through getRecordType. Building the view resets to page 1
 * and starts a load. Pull-down refresh reloads page 1 and replaces the list, while load-more
 * requests the next page and appends it. Each parsed response is merged into the shared records
 * list, zero-amount entries are dropped, a new adapter is set and the earlier scroll position is
 * restored. After every response, what records then holds decides whether the empty placeholder or
 * the list is shown.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.MainActivity;
import com.cyvorix.app.activity.myaccount.adapter.DealRecordAdapter;
import com.cyvorix.app.activity.myaccount.model.DealRecordModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.ActivityJumper;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.ScreenUtils;
import com.cyvorix.app.view.PullToRefreshLayout;
import com.cyvorix.app.view.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbstractDealRecordFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private View rootView;

    private PullToRefreshLayout refreshLayout;

    private PullableListView recordListView;

    private LinearLayout emptyLayout;

    private Button goBidButton;

    private DealRecordAdapter recordAdapter;

    /**
     * Codes sent as the "type" request parameter; each subclass returns one of them from
     * getRecordType.
     */
    public enum DealRecordType {
        ALL(0),
        ECHARGERECORD(1), WITHDRAWRECORD(2),
        DEAL(3),
        FREEZE(4);

        final int code;

        DealRecordType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_money_record, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        pageNo = 1;
        loadRecords(true);

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        recordListView = (PullableListView) rootView.findViewById(R.id.list_money_record);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_nodata_page);
        goBidButton = (Button) rootView.findViewById(R.id.btn_go_bid);

        refreshLayout.setOnRefreshListener(this);

        goBidButton.setOnClickListener(goBidClickListener);

        // A 4dp strip in the refresh-head colour sits above the first row as a list header. It is
        // added here, before any adapter is set in the load callback, and it counts toward the
        // list's getCount.
        TextView headerSpacer = new TextView(getActivity());
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPx(4)));
        headerSpacer.setBackgroundColor(getResources().getColor(R.color.bg_refresh_head));
        recordListView.addHeaderView(headerSpacer);
    }

    /**
     * With no records, the placeholder and its button replace the whole refresh layout, so
     * pull-to-refresh cannot be reached until a later response brings rows; CommonUtils.isEmpty
     * decides the empty case.
     */
    private void updateEmptyState(List<DealRecordModel.DealRecord> mList) {
        if (CommonUtils.isEmpty(mList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    protected abstract int getRecordType();

    /**
     * Reset to 1 when the view is (re)built and by onRefresh, incremented by onLoadMore.
     */
    private int pageNo = 1;

    /**
     * Rows asked for per request; with pageNo 3 the server is asked for the third block of 10.
     */
    private int pageSize = 10;

    /**
     * Accumulates every page loaded since the last clearing load; each new adapter wraps this same
     * list.
     */
    private List<DealRecordModel.DealRecord> records = new ArrayList<DealRecordModel.DealRecord>();

    /**
     * First visible row, saved by onLoadMore and zeroed by onRefresh; used to restore the scroll
     * position once a new adapter replaces the old one.
     */
    private int lastVisiblePosition = 0;

    /**
     * clearData is true for page-1 loads (initial and refresh) and false for load-more. It decides
     * whether records is cleared on success and whether pageNo is rolled back on failure.
     */
    private void loadRecords(final boolean clearData) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("type", String.valueOf(getRecordType()));
        paraMap.put("currPage", String.valueOf(pageNo));
        paraMap.put("pageSize", String.valueOf(pageSize));

        HttpRequest mHttpRequest = new HttpRequest.Builder()
                .setContext(getActivity())
                .setUrl(MyApplication.SERVER_URL + "/api/dealRecord")
                .setParams(paraMap)
                .setRefreshLayout(refreshLayout)
                .setListener(new ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        DealRecordModel mDealRecordModel = JsonUtils.fromJson(response, DealRecordModel.class);
                        if (mDealRecordModel != null) {
                            // The refresh layout gets only the page just received, not the merged
                            // list.
                            refreshLayout.onLoadFinished(mDealRecordModel.getList());

                            // Clearing happens only after a parsed response, so a refresh whose
                            // body fails to parse keeps the rows already shown.
                            if (clearData) {
                                records.clear();
                            }

                            records.addAll(mDealRecordModel.getList());
                            // Filtering runs over the whole merged list, not just the new page.
                            removeZeroRecords();

                            // A fresh adapter is built for each response, and setting it resets
                            // the list to the top, hence the restore below.
                            recordAdapter = new DealRecordAdapter(getActivity(), records);
                            recordListView.setAdapter(recordAdapter);

                            //加载更多后保持原来的滚动位置
                            if (lastVisiblePosition < recordListView.getFirstVisiblePosition() + recordListView.getCount()) {
                                recordListView.setSelection(lastVisiblePosition);
                            }
                        }

                        // Runs even when the response did not parse, so the placeholder appears if
                        // nothing was loaded before.
                        updateEmptyState(records);
                    }

                    @Override
                    public void onFailure(String response) {
                        // A failed load-more gives its page back, so the next one asks it again.
                        if (!clearData) {
                            pageNo--;
                        }
                        updateEmptyState(records);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Same rollback as onFailure for transport-level errors; pageNo raised
                        // from 2 to 3 in onLoadMore returns to 2 here.
                        if (!clearData) {
                            pageNo--;
                        }
                        updateEmptyState(records);
                    }
                }).build();
        mHttpRequest.send();
    }

    /**
     * 先过滤数据，将总额为0的记录去除
     */
    private void removeZeroRecords() {
        // Removes entries in place through the iterator, avoiding a
        // ConcurrentModificationException; null entries are left in the list.
        Iterator<DealRecordModel.DealRecord> it = records.iterator();
        while (it.hasNext()) {
            DealRecordModel.DealRecord mDealRecord = it.next();
            if (mDealRecord != null && CommonUtils.addDouble(mDealRecord.getAmount(), "0") == 0) {
                it.remove();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        // Refresh drops the saved position so the reloaded first page is shown from the top.
        lastVisiblePosition = 0;
        pageNo = 1;
        loadRecords(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
        // Saved before the request so the row the user was on can be reselected once the appended
        // list is rebound.
        lastVisiblePosition = recordListView.getFirstVisiblePosition();
        pageNo++;
        loadRecords(false);
    }

    /**
     * The placeholder's button opens MainActivity through ActivityJumper.
     */
    private View.OnClickListener goBidClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new ActivityJumper.JumpBuilder()
                    .setContext(getActivity())
                    .setTargetClass(MainActivity.class)
                    .start();
        }
    };
}
