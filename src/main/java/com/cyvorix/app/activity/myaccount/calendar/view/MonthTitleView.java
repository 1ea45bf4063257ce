/*
 * The calendar header. It inflates the calendar_title layout and forwards taps on the left and
 * right arrows to the attached MonthView's prevMonth and nextMonth. As a MonthView page listener,
 * it rewrites the title as year年month月 whenever the shown month changes. Until the first page
 * change, the title shows the current date formatted with DateUtils' DATEFORMAT3 pattern.
 * setOnMonthView must be called before the arrows have any effect.
 */
package com.cyvorix.app.activity.myaccount.calendar.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.util.DateUtils;

import java.util.Date;

/**
 * 此类作用：日历标题(年月及左右翻页按钮)
 */
public class MonthTitleView extends LinearLayout implements View.OnClickListener, MonthView.OnPageChangeListener {

    private MonthView monthView;

    private TextView titleText;

    private ImageView leftArrow;

    private ImageView rightArrow;

    private OnDatePickListener datePickListener;

    public interface OnDatePickListener {

    }

    public MonthTitleView(Context context) {
        super(context);

        // Inflating into this view makes the layout's ids reachable through findViewById on the
        // next lines.
        View.inflate(getContext(), R.layout.calendar_title, this);
        //获取标题
        titleText = (TextView) findViewById(R.id.tv_date);

        leftArrow = (ImageView) findViewById(R.id.ib_calendar_left);
        rightArrow = (ImageView) findViewById(R.id.ib_calendar_right);

        titleText.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        titleText.setText(DateUtils.getDateFormat(DateUtils.DateFormatStyle.DATEFORMAT3).format(new Date()));
    }

    public void setOnMonthView(MonthView monthView) {
        this.monthView = monthView;
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        datePickListener = listener;
    }

    /**
     * 显示当前的年和月
     * 
     * @param year
     *            年
     * @param month
     *            月
     */
    @Override
    public void onPageChanged(int year, int month) {
        // The month arrives from MonthView already in 1..12, so it is shown as is. For example,
        // year 1 and month 3 show "1年3月".
        titleText.setText(year + "年" + month + "月");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The null checks cover taps that arrive before
        // setOnMonthView has been called.
        switch (v.getId()) {
        //选择上月
        case R.id.ib_calendar_left:
            if (monthView != null) {
                monthView.prevMonth();
            }
            break;
        //选择下月
        case R.id.ib_calendar_right:
            if (monthView != null) {
                monthView.nextMonth();
            }
            break;
        default:
            break;
        }
    }

}
