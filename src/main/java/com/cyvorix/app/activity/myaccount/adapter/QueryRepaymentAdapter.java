/*
 * Fills a flat list of repayment records. Each row shows a product icon, the title with its period
 * number out of the total, a paid status, and a date and amount that depend on that status. A
 * RepaymentHolder caches the row's views as its tag when the row is first inflated. The status
 * label from paidStatus chooses which date and which amount label are shown.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.QueryRepamentModel;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;

import java.util.List;

/**
 * 回款记录列表的适配器
 */

public class QueryRepaymentAdapter extends BaseAdapter {

    private Context context;
    private List<QueryRepamentModel.Repayment> repayments;

    public QueryRepaymentAdapter(Context mContext, List<QueryRepamentModel.Repayment> repaymentList) {
        this.context = mContext;
        this.repayments = repaymentList;
    }

    @Override
    public int getCount() {
        return repayments == null ? 0 : repayments.size();
    }

    @Override
    public Object getItem(int position) {
        return repayments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.no_payment_expandable_child, null);
            // holder在构造时通过setTag绑定到convertView
            new RepaymentHolder(convertView);
        }
        QueryRepamentModel.Repayment mRepayment = repayments.get(position);

        // The holder was attached as the tag by the constructor call above when this view was
        // first inflated.
        RepaymentHolder holder = (RepaymentHolder) convertView.getTag();

        CommonUtils.setProductIcon(holder.borrowTypeImage, mRepayment.getProductId());

        String title = mRepayment.getTitle();
        // Brackets are removed from the title before it goes into the repay_money_item_title
        // string together with the current and total period numbers.
        title = TextFormatter.stripBrackets(title);

        holder.borrowName.setText(context.getString(R.string.repay_money_item_title,
                title,
                mRepayment.getPeriods(),
                mRepayment.getTotalPeriods()));

        // The branches below compare this displayed label, so they depend on the exact text
        // paidStatus returns. A label matching neither leaves the date and amount fields unwritten
        // in this call.
        holder.outDate.setText(TextFormatter.paidStatus(mRepayment.getStatus()));

        if ("未收款".equals(holder.outDate.getText().toString())) {
            holder.repayDate.setText("应还日期：" + DateUtils.convertDateFormat(mRepayment.getReceiveTime(),
                    DateUtils.DateFormatStyle.DATEFORMAT2,
                    DateUtils.DateFormatStyle.DATEFORMAT4));
            // The real amount is used when it parses to a non-zero value, and it is then shown as
            // its original string. A value parsing to 0.0 falls back to the planned amount. For
            // example, realAmount "0" with amount "120.00" shows 120.00, while realAmount "118.5"
            // shows 118.5.
            double parsedRealAmount = CommonUtils.parseDoubleOrDefault(mRepayment.getRealAmount(), 0.0);
            holder.interestPrincipal.setText("应收金额：" + (parsedRealAmount == 0.0 ? mRepayment.getAmount() : mRepayment.getRealAmount()));
        } else if ("已收款".equals(holder.outDate.getText().toString())) {
            // Paid records show the actual receive time instead of the due time, converted between
            // the same two formats.
            holder.repayDate.setText("实还日期：" + DateUtils.convertDateFormat(mRepayment.getRealReceiveTime(),
                    DateUtils.DateFormatStyle.DATEFORMAT2,
                    DateUtils.DateFormatStyle.DATEFORMAT4));
            double parsedRealAmount = CommonUtils.parseDoubleOrDefault(mRepayment.getRealAmount(), 0.0);
            holder.interestPrincipal.setText("实收金额：" + (parsedRealAmount == 0.0 ? mRepayment.getAmount() : mRepayment.getRealAmount()));
        }

        return convertView;
    }

    public class RepaymentHolder {
        private TextView borrowName;
        private TextView outDate;
        private TextView interestPrincipal;
        private TextView repayDate;
        private ImageView borrowTypeImage;

        public RepaymentHolder(View view) {
            borrowName = (TextView) view.findViewById(R.id.tv_borrow_name);
            outDate = (TextView) view.findViewById(R.id.tv_out_date);
            interestPrincipal = (TextView) view.findViewById(R.id.tv_interest_principal);
            repayDate = (TextView) view.findViewById(R.id.tv_repay_date);
            borrowTypeImage = (ImageView) view.findViewById(R.id.img_borrow_type);
            view.setTag(this);
        }
    }
}
