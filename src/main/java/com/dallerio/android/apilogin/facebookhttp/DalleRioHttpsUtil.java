/*
 * Makes blocking HttpURLConnection requests with 15-second connect and read timeouts and returns
 * the response body as a String. POST sends the body as form-encoded UTF-8; GET sends none. Every
 * failure ends in "", so callers cannot tell a failed request from an empty reply.
 */
package com.dallerio.android.apilogin.facebookhttp;

import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP(S) requests for the sign-in services; call them off the UI thread.
 */
public class DalleRioHttpsUtil {

	private static final String TAG = "DalleRioHttpsUtil";

	/** POSTs body (form-encoded) and returns the reply body, or "" when nothing came back. */
	public static String HttpsPost(String url, String body) {
		return request(url, "POST", body);
	}

	/** GETs url and returns the reply body, or "" when nothing came back. */
	public static String HttpsGet(String url) {
		return request(url, "GET", null);
	}

	/**
	 * An error reply's body is returned as well, since the services explain the error in it.
	 */
	private static String request(String url, String method, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts in milliseconds; either one running out throws an IOException, which
			// ends in "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method);
			// A null body means no output stream is opened, which is how GET is sent without one.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					// Closed in finally so the stream is released even when the write fails.
					out.close();
				}
			}
			// Status 400 and above go to the error stream because getInputStream would throw for
			// them.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			// getErrorStream can return null, for example when the error has no body, hence the
			// check.
			return in == null ? "" : DalleRioNetUtils.readBody(in);
		} catch (IOException e) {
			DalleRioLogUtil.e(TAG, method + " failed: " + e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on every path, including early returns, so the connection is never left
				// open.
				conn.disconnect();
			}
		}
	}
}
