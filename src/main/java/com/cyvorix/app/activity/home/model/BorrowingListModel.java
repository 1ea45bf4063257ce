/*
 * Holds one page of loan listings, where each BorrowingList row carries an id, product id, title,
 * rate, amounts, progress, term, repayment type, minimum investment and status, all as strings.
 * Unlike BidDetailModel, a row holds the amount already invested instead of the remaining amount,
 * and has no repayment type name and no description. BaseModel makes the page Serializable.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 借款标列表
 */
public class BorrowingListModel extends BaseModel {
	/**
	 * Null until it is set or parsed, so callers must treat an unset list and an empty page as
	 * different states.
	 */
	private List<BorrowingList> list;

	public List<BorrowingList> getList() {
		return list;
	}

	public void setList(List<BorrowingList> list) {
		this.list = list;
	}

	/**
	 * One loan row. The class is static, so rows can be created and kept without an enclosing
	 * BorrowingListModel instance.
	 */
	public static class BorrowingList {
		private String id;// 标id
		private String product_id;
		private String title;
		private String apr;
		private String amount;// 借款金额
		/**
		 * The remaining amount is not stored here. Once both values are parsed as numbers it is
		 * amount minus has_invested_amount; for example, 100000 and 40000 leave 60000.
		 */
		private String has_invested_amount;// 已投金额
		private String loan_schedule;// 进度百分比
		private String period;
		private String period_unit;
		private String repayment_type_id;
		private String min_invest_amount;
		private String status;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getProduct_id() {
			return product_id;
		}

		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}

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

		public String getHas_invested_amount() {
			return has_invested_amount;
		}

		public void setHas_invested_amount(String has_invested_amount) {
			this.has_invested_amount = has_invested_amount;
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

		public String getMin_invest_amount() {
			return min_invest_amount;
		}

		public void setMin_invest_amount(String min_invest_amount) {
			this.min_invest_amount = min_invest_amount;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
