/*
 * Holds a user's purchased debt transfers grouped by month, in the same shape as the loan
 * investment records. Each BidRecordTransferList has a month, a count and BidRecordTransfer rows.
 * Each row names the debt by id and the project by bidId, and carries the product id, title,
 * purchase amount, remaining principal and next payment time as strings. BaseModel makes the
 * record Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 投标记录：债权转让
 */
public class BidRecordTransferModel extends BaseModel {
	private List<BidRecordTransferList> list;// 按月分组的债权记录

	public List<BidRecordTransferList> getList() {
		return list;
	}

	public void setList(List<BidRecordTransferList> list) {
		this.list = list;
	}

	public static class BidRecordTransferList {
		/**
		 * A month key with no zero padding, the same as in the loan investment records.
		 */
		private String time;// 月份 yyyy-M
		private String invests;// 投资笔数
		private List<BidRecordTransfer> list;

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

		public List<BidRecordTransfer> getList() {
			return list;
		}

		public void setList(List<BidRecordTransfer> list) {
			this.list = list;
		}

		public static class BidRecordTransfer {
			private String id;// 债权id
			/**
			 * In these rows the project identifier is bidId, not id.
			 */
			private String bidId;// 项目id
			private String productId;
			private String title;
			private String amount;// 购买金额
			private String surplusAmount;// 剩余本金
			/**
			 * A full timestamp down to seconds, unlike the month-only group key.
			 */
			private String nextReceiveTime;// 下次回款 yyyy-MM-dd HH:mm:ss

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getBidId() {
				return bidId;
			}

			public void setBidId(String bidId) {
				this.bidId = bidId;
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

			public String getAmount() {
				return amount;
			}

			public void setAmount(String amount) {
				this.amount = amount;
			}

			public String getSurplusAmount() {
				return surplusAmount;
			}

			public void setSurplusAmount(String surplusAmount) {
				this.surplusAmount = surplusAmount;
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
