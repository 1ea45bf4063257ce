/*
 * Holds one page of message or notice entries as SystemMessage items.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 系统消息/网站公告列表
 */
public class SystemMessageModel extends BaseModel {
	private List<SystemMessage> list;

	public List<SystemMessage> getList() {
		return list;
	}

	public void setList(List<SystemMessage> list) {
		this.list = list;
	}
}
