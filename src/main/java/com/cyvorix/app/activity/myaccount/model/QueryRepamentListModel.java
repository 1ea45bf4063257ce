/*
 * Holds the repayment list, pending or received, grouped by month. Each RepaymentList has a month
 * key, count, total amount and its Repayment rows. A Repayment carries the product, title, period
 * number out of total periods, status, a prepayment flag, the due and received amounts, and the
 * due and actual dates. QueryRepamentModel reuses Repayment, so changing its fields changes the
 * calendar data as well. Values are strings except the prepayment flag, and BaseModel makes the
 * model Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 回款列表（待回款/已回款）
 */
public class QueryRepamentListModel extends BaseModel {
	private List<RepaymentList> list;// 按月分组的回款

	public List<RepaymentList> getList() {
		return list;
	}

	public void setList(List<RepaymentList> list) {
		this.list = list;
	}

	public static class RepaymentList {
		/**
		 * Unlike in the investment records, the month key here is named date, not time.
		 */
		private String date;// 月份 yyyy-M
		private String repayments;// 回款笔数
		/**
		 * The total arrives with the group and is not recomputed from the rows.
		 */
		private String totalAmount;// 回款金额
		private List<Repayment> list;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getRepayments() {
			return repayments;
		}

		public void setRepayments(String repayments) {
			this.repayments = repayments;
		}

		public String getTotalAmount() {
			return totalAmount;
		}

		public void setTotalAmount(String totalAmount) {
			this.totalAmount = totalAmount;
		}

		public List<Repayment> getList() {
			return list;
		}

		public void setList(List<Repayment> list) {
			this.list = list;
		}

		/**
		 * Not final, because QueryRepamentModel.Repayment extends it to reuse these fields.
		 */
		public static class Repayment {
			private String productId;
			private String title;
			/**
			 * Read together with totalPeriods as progress; for example, 3 and 12 mean the third
			 * installment out of twelve.
			 */
			private String periods;// 期数
			private String totalPeriods;// 总期数
			private String status;
			/**
			 * The only primitive field here, so when it is never set it is false rather than null.
			 */
			private boolean prepayment;// 是否提前还款
			private String amount;// 应收金额
			private String realAmount;// 实收金额
			private String receiveTime;// 应还日期 yyyy-MM-dd HH:mm:ss
			private String realReceiveTime;// 实还日期 yyyy-MM-dd HH:mm:ss

			public String getProductId() {
				return productId;
			}

			public void setProductId(String productId) {
				this.productId = productId;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public String getPeriods() {
				return periods;
			}

			public void setPeriods(String periods) {
				this.periods = periods;
			}

			public String getTotalPeriods() {
				return totalPeriods;
			}

			public void setTotalPeriods(String totalPeriods) {
				this.totalPeriods = totalPeriods;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public boolean isPrepayment() {
				return prepayment;
			}

			public void setPrepayment(boolean prepayment) {
				this.prepayment = prepayment;
			}

			public String getAmount() {
				return amount;
			}

			public void setAmount(String amount) {
				this.amount = amount;
			}

			public String getRealAmount() {
				return realAmount;
			}

			public void setRealAmount(String realAmount) {
				this.realAmount = realAmount;
			}

			public String getReceiveTime() {
				return receiveTime;
			}

			public void setReceiveTime(String receiveTime) {
				this.receiveTime = receiveTime;
			}

			public String getRealReceiveTime() {
				return realReceiveTime;
			}

			public void setRealReceiveTime(String realReceiveTime) {
				this.realReceiveTime = realReceiveTime;
			}
		}
	}
}
