/*
 * Shows the header of a bid's detail page: it inflates a layout and binds its views by annotation.
 * bindBidDetail then copies one BidDetailModel into those views, formatting the title, amount,
 * term and expected earnings, and passes the schedule to the embedded BidprogressView.
 */
package com.cyvorix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewinject.core.ViewInjector;
import com.viewinject.core.view.annotation.ViewById;
import com.cyvorix.app.R;
import com.cyvorix.app.activity.home.model.BidDetailModel;
import com.cyvorix.app.util.TextFormatter;

/**
 * 标的详情展示的信息的类
 */
public class BorrowingDetailsShowLayout extends LinearLayout {

    @ViewById(R.id.tv_borrow_type)
    private TextView borrowTypeView;
    @ViewById(R.id.tv_borrow_name)
    private TextView borrowNameView;
    @ViewById(R.id.tv_apr)
    private TextView aprView;
    @ViewById(R.id.bid_progress)
    private BidprogressView bidProgressView;
    @ViewById(R.id.tv_borrowing_total_money)
    private TextView totalMoneyView;
    @ViewById(R.id.tv_remain_money)
    private TextView remainMoneyView;
    @ViewById(R.id.tv_deadline)
    private TextView deadlineView;
    @ViewById(R.id.tv_payment_style)
    private TextView paymentStyleView;
    @ViewById(R.id.tv_invest_and_income)
    private TextView investAndIncomeView;

    public BorrowingDetailsShowLayout(Context context) {
        super(context);
        init();
    }

    public BorrowingDetailsShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorrowingDetailsShowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In layout preview nothing is inflated, so every field stays null and bindBidDetail
        // cannot run there.
        if (!isInEditMode()) {
            inflate(getContext(), R.layout.borrowing_details_show, this);
            ViewInjector.inject(this);
        }
    }

    /**
     * 
     * 填充详情信息
     * @param mBidDetailModel
     */
    public void bindBidDetail(BidDetailModel mBidDetailModel) {
        // The title feeds two views: a loan type tag taken from it here, and the title with its
        // brackets removed on the next line.
        borrowTypeView.setText(TextFormatter.loanTypeTag(mBidDetailModel.getTitle()));
        borrowNameView.setText(TextFormatter.stripBrackets(mBidDetailModel.getTitle()));
        aprView.setText(mBidDetailModel.getApr());
        // The schedule is passed as a percent string, which BidprogressView divides by 100.
        bidProgressView.setProgress(mBidDetailModel.getLoan_schedule());
        totalMoneyView.setText(TextFormatter.formatMoney(mBidDetailModel.getAmount()));
        remainMoneyView.setText(mBidDetailModel.getResidualAmount());
        // The term number and its unit label are joined with no separator.
        deadlineView.setText(mBidDetailModel.getPeriod() + TextFormatter.termUnit(mBidDetailModel.getPeriod_unit()));
        paymentStyleView.setText(mBidDetailModel.getRepayment_type_name());
        // The format resource takes two arguments: a fixed amount text and the reference earnings
        // formatted with a currency symbol.
        investAndIncomeView.setText(getContext().getString(R.string.invest_and_income, "￥10,000.00", TextFormatter.formatMoneyWithSymbol(mBidDetailModel.getReferEarnings())));
    }

}
