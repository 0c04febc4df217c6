/*
 * Parses a JSON reply into an integer code, a message and a data string, copying data only when
 * the code is 0; every field keeps its default (-1 or empty) if parsing never reaches it.
 */
package com.dallerio.android.model;

import com.dallerio.android.DalleRioUtil;

import org.json.JSONObject;

public class DalleRioResponse {

	private final static String TAG = "DalleRioResponse";

	/** code */
	private int code = -1;

	/** message */
	private String message = "";
	
	private String data = "";

	public DalleRioResponse() {
	}

	public DalleRioResponse(String jsonstring) {
		parse(jsonstring);

	}

	/**
	 * Any exception, including a missing key, is logged and swallowed, so values set before it
	 * stay; e.g. a reply with code 0 and a message but no data keeps code 0, that message, and
	 * empty data.
	 */
	private void parse(String jsonstring) {
		JSONObject jo;
		String data = "";
		try {
			jo = DalleRioUtil.parseJson(jsonstring);
			int retcode = jo.getInt("code");
			String retmsg = jo.getString("message");

			setCode(retcode);
			setMessage(retmsg);

			if (retcode == 0) {
				data = jo.getString("data");
				setResult(data);
			}
		} catch (Exception ex) {
			DalleRioUtil.logd(TAG, ":Parse Json error:" + ex.getMessage());
		}

	}

	public void setCode(int c) {
		this.code = c;

	}

	public void setMessage(String m) {
		this.message = m;

	}

	public void setResult(String d) {
		this.data = d;
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}

	public String getData() {
		return this.data;
	}
}
