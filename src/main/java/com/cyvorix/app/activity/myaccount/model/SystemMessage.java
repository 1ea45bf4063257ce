/*
 * One message or notice entry. It is Parcelable so it can be passed between screens in a Bundle,
 * and it is the element type of SystemMessageModel. writeToParcel and the Parcel constructor move
 * the four string fields in one fixed order, and CREATOR lets the platform rebuild instances from
 * that order.
 */
package com.cyvorix.app.activity.myaccount.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统消息/网站公告列表项，随 Bundle 传给详情页
 */
public class SystemMessage implements Parcelable {

	private String id;
	private String title;
	private String time;
	private String read_status;// 已读/未读

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getRead_status() {
		return read_status;
	}

	public void setRead_status(String read_status) {
		this.read_status = read_status;
	}

	public SystemMessage() {
	}

	/**
	 * Reads id, title, time and read_status in exactly the order writeToParcel writes them, so a
	 * new field has to be added at the same position in both places.
	 */
	public SystemMessage(Parcel source) {
		id = source.readString();
		title = source.readString();
		time = source.readString();
		read_status = source.readString();
	}

	public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {

		@Override
		public SystemMessage[] newArray(int size) {
			return new SystemMessage[size];
		}

		@Override
		public SystemMessage createFromParcel(Parcel source) {
			return new SystemMessage(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(time);
		dest.writeString(read_status);
	}
}
