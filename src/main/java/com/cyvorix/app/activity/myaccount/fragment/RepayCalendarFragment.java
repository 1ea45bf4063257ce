/*
 * Shows a month calendar above a list of repayments for the selected day or month, loaded from
 * /api/queryRepament. The calendar's title and month views report day taps, month swipes and size
 * changes back here. Each of these updates selectedDate and the header text and reloads from page
 * 1, while load-more appends the next page. After each successful response the list adapter is
 * updated, calendar days are marked from repayment statuses and the list's bottom margin is
 * recomputed. A transparent view laid over the calendar forwards its touches to the calendar, and
 * drags on the list area scroll the outer scroll view and snap it to set offsets.
 */
package com.cyvorix.app.activity.myaccount.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.android.volley.VolleyError;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.calendar.view.CalendarDateView;
import com.cyvorix.app.activity.myaccount.calendar.view.MonthTitleView;
import com.cyvorix.app.activity.myaccount.calendar.view.MonthView;
import com.cyvorix.app.activity.myaccount.adapter.QueryRepaymentAdapter;
import com.cyvorix.app.activity.myaccount.model.QueryRepamentModel;
import com.cyvorix.app.application.MyApplication;
import com.cyvorix.app.base.BaseFragment;
import com.cyvorix.app.http.HttpRequest;
import com.cyvorix.app.http.JsonUtils;
import com.cyvorix.app.http.ResponseListener;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.LogUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.view.CalendarInterceptLayout;
import com.cyvorix.app.view.CalendarScrollView;
import com.cyvorix.app.view.ListViewShowAll;
import com.cyvorix.app.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 还款日历
 */
public class RepayCalendarFragment extends BaseFragment implements MonthView.OnDayClickListener,
        MonthView.OnPageChangeListener, MonthView.OnWidthChangedListener, MonthTitleView.OnDatePickListener,
        PullToRefreshLayout.OnRefreshListener {

    private View rootView;

    /**
     * Found by child position inside calendarView rather than injected; assigned in initViews.
     */
    private MonthView monthView;

    @ViewById(value = R.id.calendar)
    private CalendarDateView calendarView;

    @ViewById(value = R.id.scroll)
    private CalendarScrollView scrollView;

    @ViewById(value = R.id.list_calend_payment)
    private ListViewShowAll repayListView;

    @ViewById(value = R.id.view_transparent)
    private View transparentView;

    @ViewById(value = R.id.ll_list)
    private CalendarInterceptLayout listLayout;

    @ViewById(value = R.id.refresh_view)
    private PullToRefreshLayout refreshLayout;

    @ViewById(value = R.id.tv_repay_date)
    private TextView repayDateText;

    @ViewById(value = R.id.tv_repay_money)
    private TextView repayMoneyText;

    @ViewById(value = R.id.ll_padding)
    private LinearLayout paddingLayout;

    /**
     * Snap margin in pixels for the release logic in touchListener, compared against scroll
     * offsets.
     */
    private int scrollThreshold = 80;

    /**
     * Y of the last ACTION_DOWN on the list area. MOVE scrolls by the distance from it, and UP
     * uses its sign to tell the drag direction.
     */
    private float downY;

    /**
     * Obtained on the first touch of a gesture, then recycled and nulled on UP or CANCEL, so each
     * gesture measures its own velocity.
     */
    private VelocityTracker velocityTracker;

    private int currPage = 1;

    /**
     * Rows requested per page, sent with every load.
     */
    private int pageSize = 1000;

    /**
     * Date filter sent as "date": today in DATEFORMAT5 when the view is built, then a
     * year-month-day string from onDayClick or a year-month string from onDayClick or
     * onPageChanged.
     */
    private String selectedDate;

    /**
     * Rows accumulated across pages and shared with the adapter created in loadRepayments; cleared
     * on every page-1 load.
     */
    private List<QueryRepamentModel.Repayment> repayments = new ArrayList<QueryRepamentModel.Repayment>();

    private QueryRepaymentAdapter repayAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_style, container, false);
        initViews();
        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Fills the @ViewById fields from rootView; every use of those fields below depends on
        // this running first.
        ViewInjector.inject(this, rootView);

        // Relies on child order in the calendar layout: index 0 must be the title view and index 2
        // the month view, or these casts fail.
        MonthTitleView monthTitleView = (MonthTitleView) calendarView.getChildAt(0);
        monthTitleView.setOnDatePickListener(this);

        monthView = (MonthView) calendarView.getChildAt(2);
        monthView.setOnClickDayListener(this);
        monthView.setOnSizeChangedListener(this);
        monthView.setOnPageChangeListener(this);

        // The overlay height has to wait for the calendar's first layout pass; see
        // adjustTransparentHeight.
        adjustTransparentHeight();

        selectedDate = DateUtils.getDateFormat(DateUtils.DateFormatStyle.DATEFORMAT5).format(new Date());

        int[] dateArray = DateUtils.getCurrentDate();
        // The header shows the current year and month, taken from indices 0 and 1 of
        // DateUtils.getCurrentDate.
        repayDateText.setText(getString(R.string.repay_money_date_month, dateArray[0], dateArray[1]));

        // A rebuilt view gets an adapter of its own and starts again from page 1.
        repayAdapter = null;
        currPage = 1;
        loadRepayments(true);
        refreshLayout.setOnRefreshListener(this);

        // On press the overlay turns on setRemoveRefresh for the refresh layout, and turns it off
        // again on release or cancel.
        transparentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {

                switch (motionevent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        refreshLayout.setRemoveRefresh(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setRemoveRefresh(false);
                        break;
                    default:
                        break;
                }

                // Every event is replayed to the calendar and the parent is told not to intercept.
                // Returning true keeps the rest of the gesture coming to this overlay.
                calendarView.dispatchTouchEvent(motionevent);
                ((ViewGroup) transparentView.getParent()).requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });

        // Touches on the padding area are handed to listLayout, so they run through
        // touchListener's scroll logic.
        paddingLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                listLayout.dispatchTouchEvent(motionevent);
                return true;
            }
        });

        listLayout.setOnTouchListener(touchListener);
    }

    /**
     * With clearData true this is a page-1 load for a new date, and the list is emptied on any
     * success callback, even when the body does not parse. With clearData false the page is
     * appended, and currPage is rolled back on failure.
     */
    private void loadRepayments(final boolean clearData) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
        paraMap.put("date", selectedDate);
        paraMap.put("currPage", String.valueOf(currPage));
        paraMap.put("pageSize", String.valueOf(pageSize));

        HttpRequest mHttpRequest = new HttpRequest.Builder()
                .setContext(getActivity())
                .setUrl(MyApplication.SERVER_URL + "/api/queryRepament")
                .setParams(paraMap)
                .setRefreshLayout(refreshLayout)
                .setListener(new ResponseListener() {

                    @Override
                    public void onSuccess(String response) {
                        QueryRepamentModel mQueryRepamentModel = JsonUtils.fromJson(
                                response, QueryRepamentModel.class);
                        if (clearData) {
                            repayments.clear();
                        }

                        if (mQueryRepamentModel != null) {
                            refreshLayout
                                    .onLoadFinished(mQueryRepamentModel.getRepaymentList());
                            // The summary text takes the repayment count and the total amount from
                            // the response.
                            repayMoneyText.setText(getString(R.string.repay_money, mQueryRepamentModel.getRepayments(), mQueryRepamentModel.getTotalAmount()));

                            if (!CommonUtils.isEmpty(mQueryRepamentModel.getRepaymentList())) {
                                repayments
                                        .addAll(mQueryRepamentModel.getRepaymentList());
                                // The adapter is created once per view over the shared list. Later
                                // loads only notify it.
                                if (repayAdapter == null) {
                                    repayAdapter = new QueryRepaymentAdapter(getContext(), repayments);
                                    repayListView.setAdapter(repayAdapter);
                                } else {
                                    repayAdapter.notifyDataSetChanged();

                                }
                            } else {
                                // An empty page for a new date still notifies the adapter so the
                                // cleared rows disappear; an empty load-more page changes nothing.
                                if (repayAdapter != null && clearData) {
                                    repayAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Likewise, an unparsed response after the list was cleared notifies
                            // the adapter so the emptied list is shown.
                            if (repayAdapter != null && clearData) {
                                repayAdapter.notifyDataSetChanged();
                            }
                        }

                        // Marks and margin are recomputed after every success callback, including
                        // empty or unparsed ones.
                        updateCalendarMarks();
                        updateListLayoutMargin();
                    }

                    @Override
                    public void onFailure(String response) {
                        // A failed load-more gives its page back, so the next one asks it again.
                        if (!clearData) {
                            currPage--;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!clearData) {
                            currPage--;
                        }
                    }
                }).build();
        mHttpRequest.send();
    }

    /**
     * Gives listLayout a bottom margin so the list area is at least as tall as the refresh layout.
     * For example, a refresh layout of 1200px and a list of 700px gives a 500px margin; with no
     * rows or a taller list the margin is 0. Heights come from the last measure pass.
     */
    private void updateListLayoutMargin() {
        if (repayListView.getCount() > 0) {
            if (listLayout.getMeasuredHeight() < refreshLayout
                    .getMeasuredHeight()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                params.bottomMargin = refreshLayout.getMeasuredHeight() - listLayout.getMeasuredHeight();
                listLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
                params.bottomMargin = 0;
                listLayout.setLayoutParams(params);
            }
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
            params.bottomMargin = 0;
            listLayout.setLayoutParams(params);
        }
    }

    /**
     * Marks days only when selectedDate is empty or does not split into three dash-separated
     * parts, such as the year-month form set by onPageChanged. A single-day selection leaves the
     * previous marks on the month view. All loaded repayments are sorted by status into the two
     * date lists.
     */
    private void updateCalendarMarks() {
        if (TextFormatter.isEmpty(selectedDate)
                || selectedDate.split("-").length != 3) {
            List<String> alreadyRePayDateList = new ArrayList<String>();
            List<String> noRePayDateList = new ArrayList<String>();
            for (QueryRepamentModel.Repayment mRepayment : repayments) {
                String state = mRepayment.getStatus();
                String repayDate = mRepayment.getReceiveTime();
                // Receive times are converted from DATEFORMAT2 to DATEFORMAT11 before being handed
                // to the month view.
                String formartDate = DateUtils.convertDateFormat(repayDate,
                        DateUtils.DateFormatStyle.DATEFORMAT2,
                        DateUtils.DateFormatStyle.DATEFORMAT11);
                // -1/-2/-5/-6 标记为未还款，0/-3/-4 标记为已还款，其余状态不标记
                if ("-1".equals(state) || "-2".equals(state)
                        || "-5".equals(state) || "-6".equals(state)) {
                    noRePayDateList.add(formartDate);
                } else if ("0".equals(state) || "-3".equals(state)
                        || "-4".equals(state)) {
                    alreadyRePayDateList.add(formartDate);
                }
            }

            monthView.setRepayDates(alreadyRePayDateList, noRePayDateList);
        }
    }

    /**
     * 调整transparentView的高度，使得其为calendarView的高度
     * 必须等calendarView高度确定后再调整
     */
    private void adjustTransparentHeight() {
        ViewTreeObserver viewTreeObserver = calendarView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so sizing happens once per
                // registration; onWidthChanged registers it again.
                calendarView.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                // New layout params make the overlay exactly as tall as the calendar and as wide
                // as its parent; the list is also made non-focusable.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, calendarView.getHeight());
                transparentView.setLayoutParams(params);

                repayListView.setFocusable(false);
            }
        });
    }

    /**
     * Drives the outer scroll view from drags on the list area. MOVE scrolls by the distance from
     * the press point. On release, the fling velocity is folded into a target offset, which is
     * then snapped to 0 or to the overlay height.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            ((ViewGroup) listLayout.getParent())
                    .requestDisallowInterceptTouchEvent(true);
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(motionevent);

            int action = motionevent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The margin is refreshed at each press, before any scrolling happens.
                    updateListLayoutMargin();
                    downY = motionevent.getY();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Velocity is in pixels per second, and a third of it is subtracted from the
                    // current offset. For example, scrollY 200 with an upward-finger velocity of
                    // -300 gives a target of 300.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    int velocityScroll = scrollView.getScrollY() - (velocityY / 3);

                    // Scrolls to the raw target first; the checks below override it, and a target
                    // beyond the overlay height is left as is.
                    scrollView.smoothScrollTo(velocityScroll);

                    // Targets under 80px snap fully back to 0.
                    if (velocityScroll < scrollThreshold) {
                        scrollView.smoothScrollTo(0);
                    } else {

                        // Finger released below the press point: targets short of the top band
                        // (overlay height minus 80) go back to 0, and those inside the band snap
                        // to the full overlay height. With a 600px overlay, 300 returns to 0 and
                        // 550 snaps to 600.
                        if (downY - motionevent.getY() < 0) {
                            if (velocityScroll < transparentView.getHeight()
                                    - scrollThreshold) {
                                scrollView.smoothScrollTo(0);
                            }

                            if (velocityScroll >= transparentView.getHeight()
                                    - scrollThreshold
                                    && velocityScroll <= transparentView
                                    .getHeight()) {
                                scrollView.smoothScrollTo(transparentView
                                        .getHeight());
                            }

                        } else {
                            // Finger released at or above the press point: any target from 80 up
                            // to the overlay height snaps to the overlay height.
                            if (velocityScroll >= scrollThreshold
                                    && velocityScroll <= transparentView
                                    .getHeight()) {
                                scrollView.smoothScrollTo(transparentView
                                        .getHeight());
                            }
                        }
                    }

                    // Recycled at each gesture end; the next press obtains a new tracker.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float nowY = motionevent.getY();
                    // Distance from the press point, positive when the finger moved up; it is
                    // added to the current offset on each move event.
                    int deltaY = (int) (downY - nowY);
                    LogUtils.logDebug("deltaY=" + deltaY);
                    LogUtils.logDebug("event.getY()=" + motionevent.getY());
                    LogUtils.logDebug("ll_scroll.getScrollY()="
                            + scrollView.getScrollY());
                    scrollView.smoothScrollTo(scrollView.getScrollY() + deltaY);
                    break;
                }
                default:
                    break;
            }

            return true;
        }
    };

    @Override
    public void onDayClick(int year, int month, int day, boolean isSelect) {
        if (isSelect) {
            // Builds zero-padded parts, so month 7 and day 5 give "07" and "05"; an unselected tap
            // falls back to the whole month.
            selectedDate = year + "-" + (month > 9 ? month : "0" + month) + "-" + (day > 9 ? day : "0" + day);
            repayDateText.setText(getString(R.string.repay_money_date_day, year, month, day));
        } else {
            selectedDate = year + "-" + (month > 9 ? month : "0" + month);
            repayDateText.setText(getString(R.string.repay_money_date_month, year, month));
        }

        // Any day change reloads from page 1 and replaces the list.
        currPage = 1;
        loadRepayments(true);
    }

    @Override
    public void onWidthChanged(int size) {
        // Re-registers the one-shot layout listener so the overlay follows the calendar's new
        // height.
        adjustTransparentHeight();
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
        // The next page for the same selectedDate is appended; a failed request steps currPage
        // back.
        currPage++;
        loadRepayments(false);
    }

    @Override
    public void onPageChanged(int year, int month) {
        repayDateText.setText(getString(R.string.repay_money_date_month, year, month));

        // Swiping to another month selects the whole month, which also lets updateCalendarMarks
        // run on the new data.
        selectedDate = year + "-" + (month > 9 ? month : "0" + month);
        currPage = 1;
        loadRepayments(true);
    }
}
