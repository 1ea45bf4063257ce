/*
 * Wraps the list of collateral images for a loan as BidCollateral entries, Serializable through
 * BaseModel.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 抵押物图片列表
 */
public class BidCollateralModel extends BaseModel {
	private List<BidCollateral> list;

	public List<BidCollateral> getList() {
		return list;
	}

	public void setList(List<BidCollateral> list) {
		this.list = list;
	}
}
