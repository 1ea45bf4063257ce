/*
 * Wraps a list of refund or repayment records on top of BaseModel, with one Content per record.
 * Every amount, date and count is kept as a raw String, except prepayment, which is a Boolean.
 * Nothing here parses, totals or checks values, so callers must convert and validate them. The
 * accessors only read and write the fields directly.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

public class DebtBidRefundModel extends BaseModel {

    /**
     * Null until setContent is called; an empty list and a missing list are different states, so
     * callers should check for both before iterating.
     */
    private List<Content> content;

    /**
     * Returns the stored list reference itself, so changes the caller makes to it are seen by this
     * model.
     */
    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    /**
     * Not static, so every Content instance belongs to an enclosing DebtBidRefundModel; plain Java
     * code can only create one through an outer instance, as outer.new Content().
     */
    public class Content {

        private String user_id;        //用户id
        private String bid_id;        //项目id
        private String invest_id;        //投资id
        private String mer_bill_no;        //还款流水号
        private String title;        //项目名称
        private String receive_time;        //应还日期
        private String receive_corpus;        //应还本金
        private String overdue_fine;        //逾期罚息
        private String receive_interest;        //应还利息
        private String status;        //状态
        private String periods;        //期数
        /**
         * The real_ fields are kept apart from the scheduled time, corpus and interest above, so
         * one record can hold a scheduled value and an actual value that differ; nothing here
         * keeps them in step.
         */
        private String real_receive_time;
        private String real_receive_corpus;
        private String real_receive_interest;
        private String prepayment_penal_sum;
        /**
         * A Boolean rather than a boolean, so it is null when never set; unboxing it in that case,
         * as in if (getPrepayment()), throws a NullPointerException.
         */
        private Boolean prepayment;
        /**
         * receive_amount, periodsTotleAmount and realReceiveAmount are stored strings, not
         * computed from corpus, interest and fine, and the model does not check that they add up.
         */
        private String receive_amount;
        private String periodsTotleAmount;
        private String realReceiveAmount;
        private String aheadDay;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getBid_id() {
            return bid_id;
        }

        public void setBid_id(String bid_id) {
            this.bid_id = bid_id;
        }

        public String getInvest_id() {
            return invest_id;
        }

        public void setInvest_id(String invest_id) {
            this.invest_id = invest_id;
        }

        public String getMer_bill_no() {
            return mer_bill_no;
        }

        public void setMer_bill_no(String mer_bill_no) {
            this.mer_bill_no = mer_bill_no;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReceive_time() {
            return receive_time;
        }

        public void setReceive_time(String receive_time) {
            this.receive_time = receive_time;
        }

        public String getReceive_corpus() {
            return receive_corpus;
        }

        public void setReceive_corpus(String receive_corpus) {
            this.receive_corpus = receive_corpus;
        }

        public String getOverdue_fine() {
            return overdue_fine;
        }

        public void setOverdue_fine(String overdue_fine) {
            this.overdue_fine = overdue_fine;
        }

        public String getReceive_interest() {
            return receive_interest;
        }

        public void setReceive_interest(String receive_interest) {
            this.receive_interest = receive_interest;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPeriods() {
            return periods;
        }

        public void setPeriods(String periods) {
            this.periods = periods;
        }

        public String getReal_receive_time() {
            return real_receive_time;
        }

        public void setReal_receive_time(String real_receive_time) {
            this.real_receive_time = real_receive_time;
        }

        public String getReal_receive_corpus() {
            return real_receive_corpus;
        }

        public void setReal_receive_corpus(String real_receive_corpus) {
            this.real_receive_corpus = real_receive_corpus;
        }

        public String getReal_receive_interest() {
            return real_receive_interest;
        }

        public void setReal_receive_interest(String real_receive_interest) {
            this.real_receive_interest = real_receive_interest;
        }

        public String getPrepayment_penal_sum() {
            return prepayment_penal_sum;
        }

        public void setPrepayment_penal_sum(String prepayment_penal_sum) {
            this.prepayment_penal_sum = prepayment_penal_sum;
        }

        public Boolean getPrepayment() {
            return prepayment;
        }

        public void setPrepayment(Boolean prepayment) {
            this.prepayment = prepayment;
        }

        public String getReceive_amount() {
            return receive_amount;
        }

        public void setReceive_amount(String receive_amount) {
            this.receive_amount = receive_amount;
        }

        public String getPeriodsTotleAmount() {
            return periodsTotleAmount;
        }

        public void setPeriodsTotleAmount(String periodsTotleAmount) {
            this.periodsTotleAmount = periodsTotleAmount;
        }

        public String getRealReceiveAmount() {
            return realReceiveAmount;
        }

        public void setRealReceiveAmount(String realReceiveAmount) {
            this.realReceiveAmount = realReceiveAmount;
        }

        public String getAheadDay() {
            return aheadDay;
        }

        public void setAheadDay(String aheadDay) {
            this.aheadDay = aheadDay;
        }

        /**
         * Declared after the accessors, which has no effect on access; this is the record's own
         * id, separate from user_id, bid_id and invest_id.
         */
        private String id;        //记录id

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }


}
