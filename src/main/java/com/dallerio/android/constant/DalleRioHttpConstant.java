/*
 * Holds the sign-in and sharing endpoint URLs as non-final statics, which the request code reads
 * each time it builds a request. A reassignment therefore affects every later request in the
 * process, and nothing here restores the public values.
 */
package com.dallerio.android.constant;

/**
 * Endpoints of the Facebook, Google and Twitter sign-in services. They hold the public
 * endpoints; a run may set them to point elsewhere (e.g. a local stand-in).
 */
public class DalleRioHttpConstant {

	// Facebook OAuth dialog; the encoded parameters are appended after the "?".
	public static String fb_Token = "https://www.facebook.com/dialog/oauth?";

	// Facebook code-for-token exchange; the encoded parameters are appended after the "?".
	public static String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token?";

	/**
	 * Graph endpoint for the signed-in user's own profile, with no trailing "?" since no
	 * parameters are appended.
	 */
	public static String fb_user = "https://graph.facebook.com/me";

	// Google userinfo (answers with id and name).
	public static String requestForUserInfo = "https://www.googleapis.com/oauth2/v1/userinfo";

	// Twitter OAuth 1.0a endpoints; twitterAccessTokenUrl is signed as it stands, so no query.
	public static String twitterRequestTokenUrl = "https://api.twitter.com/oauth/request_token";
	/**
	 * Page the user is sent to between obtaining the request token and exchanging it for an access
	 * token.
	 */
	public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
	public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";

	// Twitter sharing endpoints.
	public static String twitterStatusUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
	/**
	 * Uploads go to a separate host from the status endpoint, so the two URLs cannot share a base.
	 */
	public static String twitterMediaUploadUrl = "https://upload.twitter.com/1.1/media/upload.json";
}
