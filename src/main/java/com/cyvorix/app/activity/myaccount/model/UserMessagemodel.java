/*
 * Carries a user's real name and ID number and implements Parcelable so an instance can be put in
 * a Bundle or Intent and rebuilt on the other side.
 */
package com.cyvorix.app.activity.myaccount.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvorix.app.base.BaseModel;

public class UserMessagemodel extends BaseModel implements Parcelable {

	private String realityName;
	private String idNumber;

	public String getRealityName() {
		return realityName;
	}

	public void setRealityName(String realityName) {
		this.realityName = realityName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(realityName);
		dest.writeString(idNumber);
	}
	public UserMessagemodel() {
	}
	

	 /**
	  * Reads in the order writeToParcel wrote: name, then ID number. A new field must be written
	  * and read at the same position in both methods.
	  */
	 public UserMessagemodel(Parcel in) { 
		 realityName = in.readString();
		 idNumber = in.readString();
    } 

    /**
     * Android looks up this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<UserMessagemodel> CREATOR = new Creator<UserMessagemodel>() {
         @Override 
       public UserMessagemodel[] newArray(int size) {
			return new UserMessagemodel[size];
		}

		@Override
		public UserMessagemodel createFromParcel(Parcel source) {
			return new UserMessagemodel(source);
		} 
   };

}
