/*
 * A mutable holder with one getter and setter per field and no checks: setters keep null or empty
 * strings as given, so a caller can set only name and pwd and leave type, nick_name and user_id
 * null.
 */
package com.weldeza.dao;

/**
 * Account data sent with a login, register or fast-register request. Unset fields stay null.
 */
public class GaeaUserEntityRq {
	private String name; // account, device id or provider user id
	/**
	 * Stored and returned as given; nothing in this class hashes, trims or validates it.
	 */
	private String pwd;
	private String type; // gaea, guest, facebook, google, twitter
	private String nick_name;
	private String user_id; // guid of a saved account

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
