/*
 * Signs a string with a key via javax.crypto HMAC-SHA1 and returns the digest Base64-encoded, for
 * OAuth 1.0a signatures.
 */
package com.dallerio.android.apilogin.twitterhttp;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signature of the OAuth 1.0a requests to Twitter.
 */
public class DalleRioHMACSHA1 {

	private static final String HMAC_SHA1 = "HmacSHA1";

	/**
	 * Returns the Base64 (not URL-encoded) HMAC-SHA1 of baseString under key.
	 */
	public static String computeHmac(String baseString, String key)
			throws NoSuchAlgorithmException, InvalidKeyException, IllegalStateException,
			UnsupportedEncodingException {
		Mac mac = Mac.getInstance(HMAC_SHA1);
		// The key is taken as raw UTF-8 bytes; OAuth's percent-encoding of the key parts must
		// already be applied by the caller.
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
		byte[] digest = mac.doFinal(baseString.getBytes("UTF-8"));
		// NO_WRAP leaves out line breaks, so the 28-character signature stays one line inside the
		// request parameters.
		return Base64.encodeToString(digest, Base64.NO_WRAP);
	}
}
