/*
 * Carries the detail of one loan listing: title, rate, total and remaining amount, progress, term,
 * repayment type, minimum investment, sample earnings, description and status. Every value is kept
 * as a String, so any arithmetic or comparison, such as checking an amount against
 * min_invest_amount, needs parsing first. Nothing here validates or converts a value. BaseModel
 * makes it Serializable, so it can be stored or passed whole.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

/**
 * 借款标详情
 */
public class BidDetailModel extends BaseModel {
	private String title;
	private String apr;
	private String amount;// 借款金额
	/**
	 * Stored as received rather than worked out from amount, and the two values are not checked
	 * against each other here.
	 */
	private String residualAmount;// 剩余可投
	private String loan_schedule;// 进度百分比
	/**
	 * The period only means something together with period_unit, because the same number reads
	 * differently for each unit, so the two should always be shown together.
	 */
	private String period;
	private String period_unit;
	/**
	 * The id and the name are stored independently, and nothing in this class keeps them
	 * consistent with each other.
	 */
	private String repayment_type_id;
	private String repayment_type_name;
	private String min_invest_amount;
	private String referEarnings;// 万元收益
	private String description;
	private String status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getResidualAmount() {
		return residualAmount;
	}

	public void setResidualAmount(String residualAmount) {
		this.residualAmount = residualAmount;
	}

	public String getLoan_schedule() {
		return loan_schedule;
	}

	public void setLoan_schedule(String loan_schedule) {
		this.loan_schedule = loan_schedule;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod_unit() {
		return period_unit;
	}

	public void setPeriod_unit(String period_unit) {
		this.period_unit = period_unit;
	}

	public String getRepayment_type_id() {
		return repayment_type_id;
	}

	public void setRepayment_type_id(String repayment_type_id) {
		this.repayment_type_id = repayment_type_id;
	}

	public String getRepayment_type_name() {
		return repayment_type_name;
	}

	public void setRepayment_type_name(String repayment_type_name) {
		this.repayment_type_name = repayment_type_name;
	}

	public String getMin_invest_amount() {
		return min_invest_amount;
	}

	public void setMin_invest_amount(String min_invest_amount) {
		this.min_invest_amount = min_invest_amount;
	}

	public String getReferEarnings() {
		return referEarnings;
	}

	public void setReferEarnings(String referEarnings) {
		this.referEarnings = referEarnings;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
