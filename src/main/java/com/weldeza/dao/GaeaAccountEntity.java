/*
 * Holds one login account's token, guid, type, login name and email fields as strings, and
 * flattens them into an Android Parcel so the object can pass between components, with
 * writeToParcel and CREATOR sharing one six-field order.
 */
package com.weldeza.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class GaeaAccountEntity implements Parcelable {
	public String loginToken; // 登录 token
	public String guid;
	public String account_type; // 账号类型
	public String loginAccount; // 登录账号
	public String is_email;
	public String email;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(loginToken);
		dest.writeString(guid);
		dest.writeString(account_type);
		dest.writeString(loginAccount);
		dest.writeString(is_email);
		dest.writeString(email);
	}

	public static final Parcelable.Creator<GaeaAccountEntity> CREATOR = new Creator<GaeaAccountEntity>() {
		@Override
		public GaeaAccountEntity createFromParcel(Parcel source) {
			// Reads the six strings back in exactly the order writeToParcel wrote them; swapping
			// two reads would silently put, say, the guid into loginToken.
			GaeaAccountEntity gaeaAccountEntity = new GaeaAccountEntity();
			gaeaAccountEntity.loginToken = source.readString();
			gaeaAccountEntity.guid = source.readString();
			gaeaAccountEntity.account_type = source.readString();
			gaeaAccountEntity.loginAccount = source.readString();
			gaeaAccountEntity.is_email = source.readString();
			gaeaAccountEntity.email = source.readString();
			return gaeaAccountEntity;
		}

		@Override
		public GaeaAccountEntity[] newArray(int size) {
			return new GaeaAccountEntity[size];
		}
	};
}
