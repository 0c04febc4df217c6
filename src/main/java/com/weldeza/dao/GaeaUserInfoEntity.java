/*
 * Holds a user's guid, username, quick username and account type as strings and passes them
 * through an Android Parcel, with writeToParcel and CREATOR sharing one four-field order.
 */
package com.weldeza.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class GaeaUserInfoEntity implements Parcelable {
	public String guid;
	public String username;
	public String quick_username;
	public String account_type;
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(guid);
		dest.writeString(username);
		dest.writeString(quick_username);
		dest.writeString(account_type);
	}
	public static final Parcelable.Creator<GaeaUserInfoEntity> CREATOR = new Creator<GaeaUserInfoEntity>() {
		@Override
		public GaeaUserInfoEntity createFromParcel(Parcel source) {
			// Builds a blank entity and fills it in write order; reading quick_username before
			// username would swap the two names.
			GaeaUserInfoEntity gaeaUserInfoEntity = new GaeaUserInfoEntity();
			gaeaUserInfoEntity.guid = source.readString();
			gaeaUserInfoEntity.username = source.readString();
			gaeaUserInfoEntity.quick_username = source.readString();
			gaeaUserInfoEntity.account_type = source.readString();
			return gaeaUserInfoEntity;
		}
  
        @Override  
        public GaeaUserInfoEntity[] newArray(int size) {
            return new GaeaUserInfoEntity[size];
        }
    };
}
