/*
 * Holds one collateral entry's five string fields and lets Android pass it between components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so a round trip rebuilds the same
 * five values.
 */
package com.cyvorix.app.activity.home.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BidCollateral implements Parcelable{

	private String file_path;
	private String is_visible;
	private String title;
	private String group_number;
	private String id;
    

	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public String getIs_visible() {
		return is_visible;
	}
	public void setIs_visible(String is_visible) {
		this.is_visible = is_visible;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGroup_number() {
		return group_number;
	}
	public void setGroup_number(String group_number) {
		this.group_number = group_number;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public BidCollateral(){
	}
	
	/**
	 * Reads must follow writeToParcel's order exactly; swapping two lines here would silently put,
	 * say, the title into group_number.
	 */
	public BidCollateral(Parcel source) {
		file_path = source.readString();
		is_visible = source.readString();
		title = source.readString();
		group_number = source.readString();
		id = source.readString();
	}

	
	/**
	 * Parcelable requires a static field with exactly this name; newArray only sizes an array
	 * whose slots start as null.
	 */
	public static final Creator<BidCollateral> CREATOR = new Creator<BidCollateral>() {

		@Override
		public BidCollateral[] newArray(int size) {
			return new BidCollateral[size];
		}

		@Override
		public BidCollateral createFromParcel(Parcel source) {			
			return new BidCollateral(source);
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(file_path);
		dest.writeString(is_visible);
		dest.writeString(title);
		dest.writeString(group_number);
		dest.writeString(id);
	}
	
	

}
