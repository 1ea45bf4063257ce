/*
 * Holds the repayment calendar for a day or month: a count, a total amount and a flat list of
 * repayments with no month grouping. Its Repayment type inherits every field from the repayment
 * list rows, so the same row layout serves both screens.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 回款日历
 */
public class QueryRepamentModel extends BaseModel {
	private String repayments;// 回款笔数
	private String totalAmount;// 回款金额
	private List<Repayment> repaymentList;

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

	public List<Repayment> getRepaymentList() {
		return repaymentList;
	}

	public void setRepaymentList(List<Repayment> repaymentList) {
		this.repaymentList = repaymentList;
	}

	/** A repayment of the day or month asked for: the same fields as in the repayment lists. */
	public static class Repayment extends QueryRepamentListModel.RepaymentList.Repayment {
	}
}
