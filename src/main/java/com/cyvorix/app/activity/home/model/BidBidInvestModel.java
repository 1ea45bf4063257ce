/*
 * Holds the list of investment records for one loan listing, each entry giving the investor, the
 * time and the amount as text. BaseModel makes the whole record Serializable.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 投标记录
 */
public class BidBidInvestModel extends BaseModel {
	/**
	 * Null until it is set or filled by parsing, so an unset list and an empty list are different
	 * states for callers.
	 */
	private List<BidBidInvesList> list;

	public List<BidBidInvesList> getList() {
		return list;
	}

	public void setList(List<BidBidInvesList> list) {
		this.list = list;
	}

	public static class BidBidInvesList {
		private String name;// 投资人
		private String time;// 投资时间
		private String invest_amount;// 投资金额

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getInvest_amount() {
			return invest_amount;
		}

		public void setInvest_amount(String invest_amount) {
			this.invest_amount = invest_amount;
		}
	}
}
