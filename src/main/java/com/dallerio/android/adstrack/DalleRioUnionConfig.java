/*
 * Holds constant strings only: the segment and channel names that key the union config rows, and
 * the fixed OAuth values that DalleRioTwitterHttpRequest.signParams puts into every signed
 * request.
 */
package com.dallerio.android.adstrack;

/**
 * Keys of the union config rows kept in DalleRio.db (segment + channel), and the OAuth 1.0a
 * constants of the Twitter sign-in.
 */
public class DalleRioUnionConfig {

	public static final String segment = "unionConfig";

	public static final String facebook_channel = "facebook";
	public static final String twitter_channel = "twitter";
	public static final String googleplay_channel = "googleplay";
	public static final String googleauth_channel = "googleauth";
	public static final String mat_channel = "mobileapp";
	public static final String appsFlyer_channel = "appsflyer";

	/**
	 * Sent as oauth_signature_method and must match the HMAC-SHA1 that DalleRioHMACSHA1 actually
	 * computes.
	 */
	public static final String oauthSignatureMethod = "HMAC-SHA1";
	public static final String oauthVersion = "1.0";
}
