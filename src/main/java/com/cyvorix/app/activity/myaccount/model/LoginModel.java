/*
 * Holds the signed-in user's mobile number, user name, avatar path and ticket. Because it is
 * Serializable through BaseModel, it can be saved whole and read back.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

/**
 * 登录用户信息，登录后保存在"zundailogininfo"
 */
public class LoginModel extends BaseModel {
	/**
	 * This mobile number is also the key that ScreenUnlockBroadcastReceiver uses to look up the
	 * stored gesture password.
	 */
	private String mobile;// 手机号
	private String userName;// 用户名
	private String photo;// 头像路径
	private String ticket;// 登录票据

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
