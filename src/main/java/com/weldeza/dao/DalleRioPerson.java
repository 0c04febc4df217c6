/*
 * Plain holder with one field per account column and a getter and setter for each. It reads
 * nothing itself and checks or defaults no field, so unset values are null.
 */
package com.weldeza.dao;

/**
 * One saved account, as read from the account table for the saved-account list.
 */
public class DalleRioPerson {
	private String type;
	private String nick_name;
	/**
	 * Holds the account column's value, the same value DalleRioDBHelper's last-account map returns
	 * under the key "name".
	 */
	private String name; // account
	private String pwd;
	/**
	 * The key DalleRioDBHelper uses to find, update or delete a saved account.
	 */
	private String user_id;
	private String account_type;
	private String account_last_interface;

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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getAccount_last_interface() {
		return account_last_interface;
	}

	public void setAccount_last_interface(String account_last_interface) {
		this.account_last_interface = account_last_interface;
	}
}
