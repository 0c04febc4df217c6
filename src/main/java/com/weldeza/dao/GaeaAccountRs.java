/*
 * Wraps a response's code, message and second message text around a nested GaeaAccountEntity, and
 * passes the whole result through an Android Parcel, writing the three strings first and then the
 * entity as a nested Parcelable.
 */
package com.weldeza.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class GaeaAccountRs implements Parcelable {
	public String retCode;
	public String retMsg;
	public String retCn;
	public GaeaAccountEntity data;
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes retCode, retMsg, retCn and data in that order, and createFromParcel reads exactly these
	 * four back, so both lists must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(retCode);
		dest.writeString(retMsg);
		dest.writeString(retCn);
		dest.writeParcelable(data, flags);
	}
	public static final Parcelable.Creator<GaeaAccountRs> CREATOR = new Creator<GaeaAccountRs>() {  
  
        @Override  
        public GaeaAccountRs createFromParcel(Parcel source) {  
            GaeaAccountRs dalleRioGuestAccountRs = new GaeaAccountRs();
            dalleRioGuestAccountRs.retCode = source.readString();
            dalleRioGuestAccountRs.retMsg = source.readString();
            dalleRioGuestAccountRs.retCn = source.readString();
            // The entity's class loader lets readParcelable find GaeaAccountEntity's CREATOR; a
            // null data is written as a null marker and reads back as null.
            dalleRioGuestAccountRs.data = source.readParcelable(GaeaAccountEntity.class.getClassLoader());
            return dalleRioGuestAccountRs;  
        }  
  
        @Override  
        public GaeaAccountRs[] newArray(int size) {  
            return new GaeaAccountRs[size];  
        }
    };

}
