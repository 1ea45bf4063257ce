/*
 * Holds one page of account transactions, each with a type code, summary, amount and time as
 * strings. BaseModel makes it Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 交易记录
 */
public class DealRecordModel extends BaseModel {
	private List<DealRecord> list;

	public List<DealRecord> getList() {
		return list;
	}

	public void setList(List<DealRecord> list) {
		this.list = list;
	}

	public static class DealRecord {
		/**
		 * Whether an entry is income or expense comes from this code, not from the amount: for
		 * example, type 4 is income and type 5 is expense, whatever the amount holds.
		 */
		private String type;// 1、4为收入，其余为支出
		private String summary;// 摘要
		private String amount;// 金额
		private String time;// 时间

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
