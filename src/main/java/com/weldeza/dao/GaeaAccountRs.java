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
	 * Writes retCode, retMsg and retCn in that order, and createFromParcel reads exactly these
	 * three back, so both lists must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(retCode);
		dest.writeString(retMsg);
		dest.writeString(retCn);
	}
	public static final Parcelable.Creator<GaeaAccountRs> CREATOR = new Creator<GaeaAccountRs>() {  
  
        @Override  
        public GaeaAccountRs createFromParcel(Parcel source) {  
            // Read order mirrors writeToParcel.
            GaeaAccountRs dalleRioGuestAccountRs = new GaeaAccountRs();
            dalleRioGuestAccountRs.retCode = source.readString();
            dalleRioGuestAccountRs.retMsg = source.readString();
            dalleRioGuestAccountRs.retCn = source.readString();
            return dalleRioGuestAccountRs;  
        }  
  
        @Override  
        public GaeaAccountRs[] newArray(int size) {  
            return new GaeaAccountRs[size];  
        }
    };

}
