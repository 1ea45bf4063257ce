/*
 * Holds a user's loan investment records grouped by month. The outer list has one
 * BidRecordBorrowing per month, with its month string, investment count and child records. Each
 * BidRecordBorrowingChild describes one investment: project, transfer status, expected interest,
 * amount, term and next payment time. Because the tree is two levels deep, a grouped list maps
 * months to headers and children to rows. All values are strings, and BaseModel makes the record
 * Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 投标记录：融资
 */
public class BidRecordBorrowingModel extends BaseModel {
	private List<BidRecordBorrowing> list;// 按月分组的出借记录

	public List<BidRecordBorrowing> getList() {
		return list;
	}

	public void setList(List<BidRecordBorrowing> list) {
		this.list = list;
	}

	public static class BidRecordBorrowing {
		/**
		 * Single-digit months have no leading zero, so plain text sorting puts month 10 before
		 * month 9 of the same year.
		 */
		private String time;// 月份 yyyy-M
		/**
		 * The count is its own field rather than list.size(), and the two are not checked against
		 * each other.
		 */
		private String invests;// 投资笔数
		/**
		 * Uses the same field name, list, as the outer model, one level deeper.
		 */
		private List<BidRecordBorrowingChild> list;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getInvests() {
			return invests;
		}

		public void setInvests(String invests) {
			this.invests = invests;
		}

		public List<BidRecordBorrowingChild> getList() {
			return list;
		}

		public void setList(List<BidRecordBorrowingChild> list) {
			this.list = list;
		}

		public static class BidRecordBorrowingChild {
			private String id;// 项目id
			private String productId;
			private String title;
			private String transferStatus;
			private String correctInterest;// 预期收益
			private String investAmount;// 投资金额
			private String period;
			private String periodUnit;
			private String nextReceiveTime;// 下次回款 yyyy-MM-dd HH:mm:ss

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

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

			public String getTransferStatus() {
				return transferStatus;
			}

			public void setTransferStatus(String transferStatus) {
				this.transferStatus = transferStatus;
			}

			public String getCorrectInterest() {
				return correctInterest;
			}

			public void setCorrectInterest(String correctInterest) {
				this.correctInterest = correctInterest;
			}

			public String getInvestAmount() {
				return investAmount;
			}

			public void setInvestAmount(String investAmount) {
				this.investAmount = investAmount;
			}

			public String getPeriod() {
				return period;
			}

			public void setPeriod(String period) {
				this.period = period;
			}

			public String getPeriodUnit() {
				return periodUnit;
			}

			public void setPeriodUnit(String periodUnit) {
				this.periodUnit = periodUnit;
			}

			public String getNextReceiveTime() {
				return nextReceiveTime;
			}

			public void setNextReceiveTime(String nextReceiveTime) {
				this.nextReceiveTime = nextReceiveTime;
			}
		}
	}
}
