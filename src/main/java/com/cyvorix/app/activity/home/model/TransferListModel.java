/*
 * Holds one page of debt transfer offers. Each TransferList row points to its debt by id and to
 * the underlying loan by bid_id, and carries the title, rate, principal still due, debt amount,
 * asking price and status as strings. BaseModel makes the page Serializable.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 债权转让列表
 */
public class TransferListModel extends BaseModel {
	private List<TransferList> list;

	public List<TransferList> getList() {
		return list;
	}

	public void setList(List<TransferList> list) {
		this.list = list;
	}

	public static class TransferList {
		private String id;// 债权id
		/**
		 * Each row has two ids: id names the debt itself and bid_id names the loan it came from,
		 * so every lookup must use the right one.
		 */
		private String bid_id;// 标id
		private String title;
		private String apr;
		private String duePrincipal;// 待收本金
		private String debt_amount;// 债权金额
		private String transfer_price;// 转让价格
		/**
		 * The status is held as text, so a check for the value 1 has to be a string comparison.
		 */
		private String status;// 1为转让中

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBid_id() {
			return bid_id;
		}

		public void setBid_id(String bid_id) {
			this.bid_id = bid_id;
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

		public String getDuePrincipal() {
			return duePrincipal;
		}

		public void setDuePrincipal(String duePrincipal) {
			this.duePrincipal = duePrincipal;
		}

		public String getDebt_amount() {
			return debt_amount;
		}

		public void setDebt_amount(String debt_amount) {
			this.debt_amount = debt_amount;
		}

		public String getTransfer_price() {
			return transfer_price;
		}

		public void setTransfer_price(String transfer_price) {
			this.transfer_price = transfer_price;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
