/*
 * Gson-mapped user fields, where JSON keys differ from field names (guid fills userID,
 * loginAccount fills userName), plus one shared instance created lazily.
 */
package com.dallerio.android.model;

import com.google.gson.annotations.SerializedName;

public class GaeaUser {

	/** 游戏登陆后返回的用户ID */
	@SerializedName("guid")
	public String userID;

	/** 游戏登陆后返回的用户名 */
	@SerializedName("loginAccount")
	public String userName;

	/** 游戏登陆后返回用户Token */
	public String loginToken;

	/** 是否绑定过邮箱 */
	@SerializedName("is_email")
	public String is_email;

	@SerializedName("email")
	public String email;

	/**
	 * Public, so callers can replace or clear it; getInstance builds a new empty user only while
	 * it is null.
	 */
	public static GaeaUser gaeaUserInstance = null;

	public static GaeaUser getInstance() {
		if (gaeaUserInstance == null) {
			synchronized (GaeaUser.class) {
				if (gaeaUserInstance == null) {
					gaeaUserInstance = new GaeaUser();
				}
			}
		}
		return gaeaUserInstance;
	}

	@SerializedName("account_type")
	public String accountType;

}
