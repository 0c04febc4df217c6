/*
 * Keeps a raw response string and parses it as JSON only on the first call to a getter other than
 * getResponseString, reading retCode, retMsg, retCn and, when retCode is 0, the data value.
 */
package com.dallerio.android.model;

import android.text.TextUtils;

import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;

import org.json.JSONObject;

public class GaeaResponse {
	private String responseString = "";

	/**
	 * Null until a parse succeeds far enough to build the JSONObject; otherwise it holds that
	 * object.
	 */
	private Object responseJSONObject = null;

	/** code */
	private int code = -1;

	/** message */
	private String message = "";
	private String messageCN = "";

	private Object data = null;

	private boolean parsed = false;

	public GaeaResponse(String responseString) {
		this.responseString = responseString;
	}

	private void parseJson() {

		// The flag is set before any work, so an empty or malformed string is parsed only once;
		// later getters return the defaults, e.g. code stays -1 and getSuccess gives false.
		if (!parsed) {
			parsed = true;
		} else {
			return;
		}

		if (TextUtils.isEmpty(responseString)) {
			DalleRioUtil.logd(getClass().getName(), ": response string is null");
			return;
		}

		try {
			JSONObject jo = DalleRioUtil.parseJson(responseString);
			responseJSONObject = jo;

			int retcode = jo.getInt("retCode");
			String retmsg = jo.getString("retMsg");
			String retcn = jo.getString("retCn");

			this.code = retcode;
			this.message = retmsg;
			this.messageCN = retcn;

			// For a nonzero retCode, data stays null even if the reply carries a data field.
			if (retcode == 0) {
				this.data = jo.get("data");
			}
		} catch (Exception ex) {
			DalleRioLogUtil.e(getClass().getName(), ":Parse Json error:" + ex.getMessage());
		}

	}

	public String getResponseString() {
		return responseString;
	}

	public Object getResponseJSONObject() {
		parseJson();
		return this.responseJSONObject;
	}

	public int getCode() {
		parseJson();
		return this.code;
	}

	public String getMessage() {
		parseJson();
		return this.message;
	}

	public String getMessageCN() {
		parseJson();
		return this.messageCN;
	}

	public boolean getSuccess() {
		parseJson();
		return this.code == 0;
	}

	public Object getData() {
		parseJson();
		return this.data;
	}
}
