/*
 * Runs the first step of Twitter's OAuth 1.0a: it signs a POST to request_token, reads the token
 * and secret from the form-encoded reply, and builds the authorize URL from the token. The secret
 * is kept in the static oauthSecretForRequestToken, which the authorization dialog later uses to
 * sign the access-token request, so only one flow can be under way at a time. signParams,
 * percentEncode and parseReply are shared with that dialog. Results are posted to the caller's
 * Handler, and twitterRequestForToken routes them through DalleRio.twitterHandler and DalleRio's
 * static listeners.
 */
package com.dallerio.android.apilogin.twitterhttp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request-token step of Twitter's OAuth 1.0a (login and share), and the signing that the later
 * steps share.
 */
public class DalleRioTwitterHttpRequest {

	private static final String TAG = "DalleRioTwitterHttpRequest";

	// Codes given to ITwitterLoginListener and ITwitterShareListener (the values of DalleRioShareUtil's).
	public static final int TWITTER_SUCCESS = 0;
	public static final int TWITTER_CANCEL = 1001;
	public static final int TWITTER_ERROR = 1003;

	/** Secret of the last request token; it signs the access-token step. */
	public static String oauthSecretForRequestToken;

	/** Outcome of the request-token step, called on the given handler's thread. */
	public interface IRequestTokenListener {
		void onComplete(String authorizeUrl, String tokenSecret);

		void onError(String msg);
	}

	/**
	 * Gets a request token, then sends what=requestCode (1 login, 2 picture share, 3 text share),
	 * obj=authorize URL to DalleRio.twitterHandler.
	 */
	public static void twitterRequestForToken(Context context, final int requestCode) {
		// The same handler runs the callbacks and then receives the message, so both happen on its
		// thread, in order.
		requestForToken(DalleRio.twitterHandler, new IRequestTokenListener() {
			@Override
			public void onComplete(String authorizeUrl, String tokenSecret) {
				// Stored before the message is sent, so the dialog opened by it already finds the
				// secret.
				oauthSecretForRequestToken = tokenSecret;
				DalleRio.twitterHandler.obtainMessage(requestCode, authorizeUrl).sendToTarget();
			}

			@Override
			public void onError(String msg) {
				// Every code other than 1 counts as a share, so its failure goes to the share
				// listener.
				if (requestCode == 1) {
					DalleRio.iTwitterLoginListener.onComplete(TWITTER_ERROR, null, null, msg);
				} else {
					DalleRio.iTwitterShareListener.onComplete(TWITTER_ERROR, msg);
				}
			}
		});
	}

	/**
	 * Signed POST to request_token with oauth_callback; the reply's token makes the authorize URL.
	 */
	public static void requestForToken(final Handler handler, final IRequestTokenListener listener) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_callback", DalleRioAdstrack.oauthCallback_twitter);
		Bundle request;
		try {
			// There is no token yet, so the token secret is "" and the signing key becomes
			// consumer secret followed by a bare "&".
			request = signParams("POST", DalleRioHttpConstant.twitterRequestTokenUrl, params, "");
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
			listener.onError(e.toString());
			return;
		}
		DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.twitterRequestTokenUrl, request, "POST",
				new TwitterRequestListener() {
					@Override
					public void onComplete(String response) {
						Map<String, String> reply = parseReply(response);
						final String token = reply.get("oauth_token");
						final String secret = reply.get("oauth_token_secret");
						// An error body holds neither field, so the whole body becomes the error
						// message.
						if (token == null || secret == null) {
							onFailure(response);
							return;
						}
						// The network callback may run on another thread; posting moves both
						// outcomes onto the handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onComplete(DalleRioHttpConstant.twitterAuthorizeUrl
										+ "?oauth_token=" + Uri.encode(token), secret);
							}
						});
					}

					@Override
					void onFailure(final String msg) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(msg);
							}
						});
					}
				});
	}

	/**
	 * Adds the OAuth fields (consumer key, nonce, signature method, timestamp, version) to params
	 * and returns them with oauth_signature, for DalleRioNetUtils.asyncRequest. The signature is
	 * over method, url and every param; the key is consumer secret & tokenSecret.
	 */
	static Bundle signParams(String method, String url, TreeMap<String, String> params, String tokenSecret)
			throws GeneralSecurityException, UnsupportedEncodingException {
		// These five fields are added to the caller's map, so the map passed in is changed.
		params.put("oauth_consumer_key", DalleRioAdstrack.oauthConsumerKey_twitter);
		params.put("oauth_nonce", DalleRioUtil.RandomString(32));
		params.put("oauth_signature_method", DalleRioUnionConfig.oauthSignatureMethod);
		// OAuth wants seconds since the epoch, hence the division of milliseconds by 1000.
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		params.put("oauth_version", DalleRioUnionConfig.oauthVersion);
		StringBuilder paramsSb = new StringBuilder();
		Bundle request = new Bundle();
		// Sorted by key, as OAuth 1.0a requires; the keys are plain ASCII names, so encoding them
		// does not change that order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (paramsSb.length() > 0) {
				paramsSb.append("&");
			}
			paramsSb.append(percentEncode(entry.getKey())).append("=").append(percentEncode(entry.getValue()));
			// The Bundle keeps raw values for sending; only the signature string uses the encoded
			// form, and oauth_signature is added after the base string is complete.
			request.putString(entry.getKey(), entry.getValue());
		}
		// The parameter string is encoded a second time as a whole: a value "a b" becomes "a%20b"
		// in paramsSb and "a%2520b" in the base string.
		String baseString = method + "&" + percentEncode(url) + "&" + percentEncode(paramsSb.toString());
		// Both parts are encoded before joining, so an "&" inside either secret cannot be confused
		// with the separator.
		String key = percentEncode(DalleRioAdstrack.oauthConsumerSecret_twitter) + "&" + percentEncode(tokenSecret);
		request.putString("oauth_signature", DalleRioHMACSHA1.computeHmac(baseString, key));
		return request;
	}

	/** RFC 3986 encoding, as OAuth 1.0a signs. */
	private static String percentEncode(String s) throws UnsupportedEncodingException {
		// URLEncoder follows form encoding, so three fixes give RFC 3986: "a b*~" becomes
		// "a+b*%7E" and then "a%20b%2A~".
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** Reads a form-encoded reply (k=v&k=v). */
	static Map<String, String> parseReply(String response) {
		Map<String, String> reply = new HashMap<String, String>();
		// Example: "oauth_token=t&oauth_token_secret=s" gives two entries; a pair is split at its
		// first '=' only, so a value may contain '='.
		for (String pair : response.trim().split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty key (eq 0 or -1) are skipped; a later duplicate key
			// replaces the earlier one.
			if (eq > 0) {
				reply.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
			}
		}
		return reply;
	}

	/** A request listener whose transport failures all end in onFailure("Network error."). */
	abstract static class TwitterRequestListener implements DalleRio.IRequestListener {

		/**
		 * Called with the server's reply body on a bad answer and with "Network error." on a
		 * transport failure, so callers get a single failure path.
		 */
		abstract void onFailure(String msg);

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			DalleRioLogUtil.e(TAG, e.toString());
			onFailure("Network error.");
		}

		@Override
		public void onIOException(IOException e) {
			DalleRioLogUtil.e(TAG, e.toString());
			onFailure("Network error.");
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e) {
			DalleRioLogUtil.e(TAG, e.toString());
			onFailure("Network error.");
		}
	}
}
