/*
 * Holds an account's money figures (frozen, total, pending-receipt and available amounts) plus the
 * allowed recharge range, all as plain strings behind getters and setters. Nothing here parses,
 * validates or relates them, so number formatting and any check that the parts add up to the total
 * are left to callers.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

public class AssetsModel extends BaseModel {
	private String freezeAmount;// 冻结金额
	private String totalAmount;// 总金额
	private String receiveAmount;// 待收金额
	private String availableBalance;// 可用余额
	/**
	 * Both recharge bounds are text too, so comparing an entered amount against them needs a
	 * numeric conversion on each side.
	 */
	private String rechargeLowest;// 最低充值金额
	private String rechargeHighest;// 最高充值金额

	public String getFreezeAmount() {
		return freezeAmount;
	}

	public void setFreezeAmount(String freezeAmount) {
		this.freezeAmount = freezeAmount;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(String receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public String getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(String availableBalance) {
		this.availableBalance = availableBalance;
	}

	public String getRechargeLowest() {
		return rechargeLowest;
	}

	public void setRechargeLowest(String rechargeLowest) {
		this.rechargeLowest = rechargeLowest;
	}

	public String getRechargeHighest() {
		return rechargeHighest;
	}

	public void setRechargeHighest(String rechargeHighest) {
		this.rechargeHighest = rechargeHighest;
	}
}
