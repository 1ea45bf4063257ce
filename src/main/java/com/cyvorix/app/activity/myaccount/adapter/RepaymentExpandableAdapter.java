/*
 * Feeds an expandable list of repayment records grouped by date: each group row shows the date,
 * the number of repayments and the formatted total, and each child row shows one repayment's
 * title, period, amount, date and status text. displayType picks the wording, with 2 giving the
 * awaiting-repayment view and other values giving the received view. As a SuspensionAdapter it
 * also drives the list's floating header: getState tells the list how the header should behave,
 * and configureHeader fills it with the same text as the group row. Rows swallow clicks through a
 * no-op listener, and setData swaps in a new group list.
 */
package com.cyvorix.app.activity.myaccount.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorix.app.R;
import com.cyvorix.app.activity.myaccount.model.QueryRepamentListModel;
import com.cyvorix.app.util.CommonUtils;
import com.cyvorix.app.util.DateUtils;
import com.cyvorix.app.util.TextFormatter;
import com.cyvorix.app.util.ViewUtils;
import com.cyvorix.app.view.SuspensionHeadExpandListView;

import java.util.Date;
import java.util.List;

public class RepaymentExpandableAdapter extends BaseExpandableListAdapter implements SuspensionHeadExpandListView.SuspensionAdapter{
    
    /**
     * Queried in getState to find out whether a group is currently expanded.
     */
    private SuspensionHeadExpandListView listView;
    /**
     * 2 selects the awaiting-repayment texts and 1 the received texts for group rows and the
     * header; child rows use the awaiting branch only for 2 and the received branch for any other
     * value.
     */
    private int displayType;
    private Context context;
    /**
     * The caller's list is kept as is, not copied; only the two count methods guard against it
     * being null.
     */
    private List<QueryRepamentListModel.RepaymentList> groups;
    
    /**
     * 不做任何动作的点击监听器。
     * 用来点击item时不做任何响应。
     */
    private View.OnClickListener noOpClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // do nothing
        }
    };
    
    private SparseIntArray positionTypes = new SparseIntArray();
    
    public RepaymentExpandableAdapter(Context mContext,SuspensionHeadExpandListView listView,List<QueryRepamentListModel.RepaymentList> mList,int type) {
        context = mContext;
        this.listView = listView;
        groups = mList;
        displayType = type;
    }
    
    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the list shows nothing instead of failing.
        return groups == null ? 0 : groups.size();
    }

    public void setData(List<QueryRepamentListModel.RepaymentList> mList) {
        groups = mList;
        // Makes the list re-query counts and rebind visible rows with the new data.
        notifyDataSetChanged();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero children when the group list is empty by CommonUtils.isEmpty or the group entry is
        // null; a null child list is also treated as zero below.
        if(CommonUtils.isEmpty(groups)||groups.get(groupPosition)==null){
            return 0;
        }
        List<QueryRepamentListModel.RepaymentList.Repayment> mChildList = groups.get(groupPosition).getList();
        return mChildList == null ? 0 :mChildList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: the same id can point
        // at a different record after setData.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // Reuses a recycled row when the list offers one and inflates the layout only otherwise.
      if (convertView == null) {
          convertView = View.inflate(context, R.layout.no_payment_expandable_parent, null);
          
      }
      TextView tv_date = ViewUtils.findView(convertView, R.id.tv_date);
      // Builds "date  awaiting N items" plus tabs and the formatted total, with the date converted
      // from DATEFORMAT9 to DATEFORMAT3; if displayType is neither 1 nor 2 the recycled row keeps
      // its old text.
      if(displayType == 2){
          tv_date.setText(DateUtils.convertDateFormat(groups.get(groupPosition).getDate(), DateUtils.DateFormatStyle.DATEFORMAT9,
                  DateUtils.DateFormatStyle.DATEFORMAT3) 
                  + "  待回款" + groups.get(groupPosition).getRepayments() + "笔"
                  + "\t\t\t\t回款金额：" + TextFormatter.formatMoneyWithSymbol(groups.get(groupPosition).getTotalAmount()));
      }else if(displayType == 1){
          tv_date.setText(DateUtils.convertDateFormat(groups.get(groupPosition).getDate(), DateUtils.DateFormatStyle.DATEFORMAT9,
                  DateUtils.DateFormatStyle.DATEFORMAT3) 
                  + "  已回款" + groups.get(groupPosition).getRepayments() + "笔"
                  + "\t\t\t\t回款金额：" + TextFormatter.formatMoneyWithSymbol(groups.get(groupPosition).getTotalAmount()));
      }
      // Giving the row its own click listener makes the row take the tap itself, which is how taps
      // on rows are made to do nothing.
      convertView.setOnClickListener(noOpClickListener);
      return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      if (convertView == null) {
          convertView = View.inflate(context, R.layout.no_payment_expandable_child, null);
      }
      ImageView img_borrow_type = ViewUtils.findView(convertView, R.id.img_borrow_type);
      TextView tv_borrow_name = ViewUtils.findView(convertView, R.id.tv_borrow_name);
      TextView tv_out_date = ViewUtils.findView(convertView, R.id.tv_out_date);
      TextView tv_interest_principal = ViewUtils.findView(convertView, R.id.tv_interest_principal);
      TextView tv_repay_date = ViewUtils.findView(convertView, R.id.tv_repay_date);
      // The child record is read straight from the group's list, so groupPosition and
      // childPosition must be in range.
      QueryRepamentListModel.RepaymentList.Repayment mRepayment = groups.get(groupPosition).getList().get(childPosition);
      CommonUtils.setProductIcon(img_borrow_type, mRepayment.getProductId());
      // For example, title "A", periods 3 and totalPeriods 12 give "A\t3/12期".
      tv_borrow_name.setText(mRepayment.getTitle() + "\t" + mRepayment.getPeriods() + "/" + mRepayment.getTotalPeriods() + "期");
      // Awaiting view shows overdue days, the amount due and the due date; the received view shows
      // the status text, the amount actually received and the actual date, both dates converted
      // from DATEFORMAT2 to DATEFORMAT4.
      if(displayType == 2){
          tv_out_date.setText(getOverdueText(mRepayment.getRealReceiveTime(),mRepayment.getReceiveTime()));
          tv_interest_principal.setText("应收金额：" + mRepayment.getAmount());
          tv_repay_date.setText("应还日期：" + DateUtils.convertDateFormat(mRepayment.getReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT2,
                  DateUtils.DateFormatStyle.DATEFORMAT4));
      }else{
          tv_out_date.setText(getStatusText(mRepayment));
          tv_interest_principal.setText("实收金额：" + mRepayment.getRealAmount());
          tv_repay_date.setText("实还日期：" + DateUtils.convertDateFormat(mRepayment.getRealReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT2,
                  DateUtils.DateFormatStyle.DATEFORMAT4));
      }
      convertView.setOnClickListener(noOpClickListener);
      return convertView;
    }
    
    /**
     * 获取逾期文本
     * @param realReceiveTime 实际还款日期
     * @param receiveTime 应还日期
     * @return 逾期文本
     */
    private String getOverdueText(String realReceiveTime, String receiveTime) {
        // With no actual receive time, today's date formatted in DATEFORMAT4 is compared with the
        // due date; otherwise the actual date is used. A result of 0 keeps "正常", and any other
        // result is shown as "逾期N天" unchanged.
        int days;
        String outDateString = "正常";
        if(TextFormatter.isEmpty(realReceiveTime)){
            days = DateUtils.getDaysBetween(DateUtils.getDateFormat(DateUtils.DateFormatStyle.DATEFORMAT4).
                    format(new Date()), receiveTime, DateUtils.DateFormatStyle.DATEFORMAT4);
        }else{
            days = DateUtils.getDaysBetween(realReceiveTime, receiveTime, DateUtils.DateFormatStyle.DATEFORMAT4);
        }
        
        if (days != 0) {
            outDateString = "逾期" + days + "天";
        }
        return outDateString;
    }
    
    /**
     * 获取回款状态文本
     * @param repayment 还款对象
     * @return 状态文本
     */
    private String getStatusText(QueryRepamentListModel.RepaymentList.Repayment repayment){
        // Status "0" gives "正常", or for a prepayment the days from due date to actual date; "-3"
        // and "-4" give overdue days with the two dates passed in the opposite order; any other
        // status yields an empty string.
        String status = "";
        if ("0".equals(repayment.getStatus())) {
            if(!repayment.isPrepayment()){
                status = "正常";
            }else{
                status = "提前" + DateUtils.getDaysBetween(repayment.getReceiveTime(), repayment.getRealReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT4) + "天";
            }
        }else if ("-3".equals(repayment.getStatus()) || "-4".equals(repayment.getStatus())) {
            status = "逾期" + DateUtils.getDaysBetween(repayment.getRealReceiveTime(), repayment.getReceiveTime(), DateUtils.DateFormatStyle.DATEFORMAT4) + "天";
        }
        return status;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children never report as selectable, matching the no-op click listener on child rows.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    

    // 悬浮头状态：2 被推上去，0 隐藏，1 显示
    @Override
    public int getState(int groupPosition, int childPosition) {
        // With three children, child 2 returns 2 and child 0 returns 1. With no children
        // childCount - 1 is -1, so the group row itself (childPosition -1) returns 2 even when
        // collapsed, because this check runs first.
        int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;
        } else if (childPosition == -1  
                && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition,
            int childPosition, int alpha) {
        // Builds the same text as getGroupView so the floating header matches the group row it
        // covers; both places must change together if the format changes.
        if(displayType == 2){
            ((TextView)header.findViewById(R.id.tv_date)).setText(DateUtils.convertDateFormat(groups.get(groupPosition).getDate(), 
                  DateUtils.DateFormatStyle.DATEFORMAT9,
                  DateUtils.DateFormatStyle.DATEFORMAT3) 
                  + "  待回款" + groups.get(groupPosition).getRepayments() + "笔"
                  + "\t\t\t\t回款金额：" + TextFormatter.formatMoneyWithSymbol(groups.get(groupPosition).getTotalAmount()));
        }else if(displayType == 1){
            ((TextView)header.findViewById(R.id.tv_date)).setText(DateUtils.convertDateFormat(groups.get(groupPosition).getDate(), 
                  DateUtils.DateFormatStyle.DATEFORMAT9,
                  DateUtils.DateFormatStyle.DATEFORMAT3) 
                  + "  已回款" + groups.get(groupPosition).getRepayments() + "笔"
                  + "\t\t\t\t回款金额：" + TextFormatter.formatMoneyWithSymbol(groups.get(groupPosition).getTotalAmount()));
        }
    }
}
