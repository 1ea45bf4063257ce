/*
 * Holds the result a hosted web page reports back: an exception code, the operation type and
 * free-form content. BaseModel makes it Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

/**
 * 托管页面通过 cyvorix.result 回传的结果
 */
public class WebViewCallBackModel extends BaseModel {
	/**
	 * A primitive int, so an absent code stays 0 and never equals the success value.
	 */
	private int exceptionCode;// 501为成功
	private String type;// UserRegister, NetSave, Cash, InitiativeTender, CreditAssign
	private String content;

	public int getExceptionCode() {
		return exceptionCode;
	}

	public void setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
