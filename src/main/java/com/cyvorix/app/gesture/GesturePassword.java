/*
 * Plain holder for one phone number and its gesture string, matching a row of gesture_password.
 */
package com.cyvorix.app.gesture;

public class GesturePassword {
	/** 手机号码 **/
	private String phoneNo;
	/** 手势密码 **/
	private String gesturePassword;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getGesturePassword() {
		return gesturePassword;
	}

	public void setGesturePassword(String gesturePassword) {
		this.gesturePassword = gesturePassword;
	}

}
