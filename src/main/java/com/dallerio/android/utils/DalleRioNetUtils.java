/*
 * The two asyncRequest paths share request, which opens the connection, writes a POST body or
 * appends a GET query, and reads the whole body; they differ in how parameters are encoded and how
 * errors are reported. signParam, getUcUrlParams and getGetUrl build parameter sets and URLs.
 * commonParameters caches the shared fields in a static map, which lasts until it is set back to
 * null.
 */
package com.dallerio.android.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.model.GaeaResponse;
import com.dallerio.android.model.GaeaUser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP requests to the SDK's server and the sign-in services. Each request runs on a thread of
 * its own, and the listener is called once on the main thread, where callers show toasts and
 * dialogs and start activities.
 */
public class DalleRioNetUtils {
	private static final String TAG = "DalleRioNetUtils";

	/** The common request parameters, built on first use; DalleRio.gaeaSDKonDestory drops them. */
	public static Map<String, String> commonParametersInstance;

	public interface IRequestListener {
		void onComplete(GaeaResponse response);

		void onIOException(IOException e);
	}

	/**
	 * Sends the parameters form-encoded; the body comes back as a GaeaResponse.
	 */
	public static void asyncRequest(final String url, final Map<String, String> params, final String method,
			final IRequestListener listener) {
		// One raw thread per call, with no pool, no limit and no cancel; the listener is posted
		// even if the caller's screen is gone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					// encodeParams runs on this worker thread, so a null params map throws
					// NullPointerException here, which is not an IOException and is not caught.
					final String body = request(url, encodeParams(params), method);
					result = new Runnable() {
						@Override
						public void run() {
							// GaeaResponse parses the body on the main thread, inside the posted
							// runnable.
							listener.onComplete(new GaeaResponse(body));
						}
					};
				} catch (final IOException e) {
					// Only the URL and the exception are logged, never the parameters.
					DalleRioLogUtil.e(TAG, url + " : " + e);
					result = new Runnable() {
						@Override
						public void run() {
							listener.onIOException(e);
						}
					};
				}
				// Exactly one of the two runnables is posted, so the listener gets one call per
				// request.
				onMainThread(result);
			}
		}).start();
	}

	/**
	 * Sends the Bundle's String values (query for GET, form body for POST); the raw body comes
	 * back.
	 */
	public static void asyncRequest(final String url, final Bundle params, final String method,
			final DalleRio.IRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					final String body = request(url, DalleRioUtil.encodeUrl(params), method);
					result = new Runnable() {
						@Override
						public void run() {
							listener.onComplete(body);
						}
					};
				} catch (final IOException e) {
					DalleRioLogUtil.e(TAG, url + " : " + e);
					result = new Runnable() {
						@Override
						public void run() {
							// Sorts the exception into the listener's three error methods:
							// MalformedURLException comes from a bad url string, and
							// FileNotFoundException from the response.
							if (e instanceof MalformedURLException) {
								listener.onMalformedURLException((MalformedURLException) e);
							} else if (e instanceof FileNotFoundException) {
								listener.onFileNotFoundException((FileNotFoundException) e);
							} else {
								listener.onIOException(e);
							}
						}
					};
				}
				onMainThread(result);
			}
		}).start();
	}

	private static void onMainThread(Runnable result) {
		// Builds a new Handler on the main looper for each post, which works from any thread.
		new Handler(Looper.getMainLooper()).post(result);
	}

	/**
	 * Adds the common parameters (a caller's own value wins) and leaves out null values. Then
	 * sign = md5 of the remaining pairs written k=v (before URL encoding), sorted by key and joined
	 * with '&'; the server checks it the same way.
	 */
	public static Map<String, String> signParam(Map<String, String> params) {
		// The TreeMap keeps keys sorted, so the loop below already runs in key order. A null key
		// in params makes the TreeMap throw NullPointerException.
		Map<String, String> merged = new TreeMap<String, String>(commonParameters());
		merged.putAll(params);
		Map<String, String> signed = new TreeMap<String, String>();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : merged.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			signed.put(entry.getKey(), entry.getValue());
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		// Example: caller params {b=2, a=1, c=null} merged with the common set give the signed
		// text a=1&b=2&clientVersion=..., with c dropped. A caller key named sign is signed like
		// any other, then overwritten by the computed value.
		signed.put("sign", DalleRioUtil.md5(sb.toString()));
		return signed;
	}

	/**
	 * A user-centre page URL: the caller's parameters (the map is left as it is), the signed-in
	 * user's loginToken and guid, the common parameters and the sign.
	 */
	public static String getUcUrlParams(String url, Map<String, String> params) {
		Map<String, String> query = new TreeMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		// Set after the caller's map is copied, so these values replace any loginToken or guid the
		// caller passed. A null token or guid is dropped by signParam and so left out of the URL.
		query.put("loginToken", GaeaUser.getInstance().loginToken);
		query.put("guid", GaeaUser.getInstance().userID);
		return appendQuery(url, encodeParams(signParam(query)));
	}

	/**
	 * A public page URL (agreement, privacy policy) with the game id and language.
	 */
	public static String getGetUrl(String url, Map<String, String> params) {
		Map<String, String> query = new TreeMap<String, String>();
		if (params != null) {
			query.putAll(params);
		}
		// Not signed and without the other common parameters; gameId and language replace any
		// caller values.
		query.put("gameId", GaeaConfig.getGameID());
		query.put("language", GaeaConfig.getLanguage());
		return appendQuery(url, encodeParams(query));
	}

	private static Map<String, String> commonParameters() {
		// Read once into a local, so the method never returns null even if the field is reset
		// meanwhile. Two threads can both build the map; each gets a full map, and the last one
		// stored is kept.
		Map<String, String> common = commonParametersInstance;
		if (common == null) {
			common = new TreeMap<String, String>();
			common.put("gameId", GaeaConfig.getGameID());
			common.put("language", GaeaConfig.getLanguage());
			common.put("clientVersion", GaeaConfig.getClientVersion());
			common.put("sdkVersion", DalleRio.SDK_VERSION);
			// Values are taken once, so a later change in GaeaConfig, such as the language, shows
			// only after commonParametersInstance is set back to null.
			common.put("udid", GaeaConfig.getUdidString());
			common.put("mac", GaeaConfig.getmacAddress());
			common.put("platform", "android");
			commonParametersInstance = common;
		}
		return common;
	}

	private static String request(String url, String query, String method) throws IOException {
		boolean post = "POST".equalsIgnoreCase(method);
		// For GET the query is joined to the URL, and for POST it goes in the body. Any method
		// other than POST, compared case-insensitively, is sent as GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : appendQuery(url, query)).openConnection();
		try {
			// Allows 15 seconds for connecting and 15 for each read; a longer stall throws
			// SocketTimeoutException, which is an IOException.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					// The body is the encoded query in UTF-8, matching the charset named in the
					// header.
					out.write(query.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			// a 404 throws FileNotFoundException here, other HTTP errors IOException
			return readBody(conn.getInputStream());
		} finally {
			// disconnect runs in finally, so the connection is released even when writing or
			// reading throws.
			conn.disconnect();
		}
	}

	/** Reads the stream to its end as UTF-8 text, and closes it. */
	public static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies in 4 KB chunks until read returns -1, so the whole body is held in memory.
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever the response's Content-Type says.
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String encodeParams(Map<String, String> params) {
		Bundle bundle = new Bundle();
		// Values go in as they are, nulls included; dropping nulls happens only in signParam.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return DalleRioUtil.encodeUrl(bundle);
	}

	private static String appendQuery(String url, String query) {
		// Examples with query x=1: url a gives a?x=1; a? or a?b=2& gets x=1 added directly; a?b=2
		// gives a?b=2&x=1; an empty query returns the url unchanged.
		if (query.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + query;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + "&" + query;
	}
}
