/*
 * Holds one message or notice in full: title, time and body, Serializable through BaseModel.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

/**
 * 消息/公告详情
 */
public class MessageDetailsModel extends BaseModel {
	private String title;
	private String time;
	/**
	 * The body is markup, so it needs an HTML-capable view rather than plain text display.
	 */
	private String content;// HTML正文

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
