/*
 * Stand-in for the sign-in services the SDK's social flows call, which can't be had here:
 * Facebook's OAuth dialog, code exchange and Graph /me; Google's OAuth authorize, token and
 * userinfo endpoints; Twitter's OAuth 1.0a request_token, authorize and access_token, and its
 * statuses/update and media/upload endpoints. Served by SdkServerStandIn on its port (a run points
 * DalleRioHttpConstant here with SdkServerStandIn.signInUrls()). Each service has one signed-in
 * person, settable by the run, and answers only for the app keys, codes and tokens it knows.
 */
package com.dallerio.server;

import com.dallerio.server.SdkServerStandIn.Req;
import com.dallerio.server.SdkServerStandIn.Resp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SignInStandIn {

	static final String FB_DIALOG = "/facebook/dialog/oauth";
	static final String FB_ACCESS_TOKEN = "/facebook/oauth/access_token";
	static final String FB_ME = "/facebook/me";
	static final String FB_CALLBACK = "/facebook/callback";
	static final String GOOGLE_AUTH = "/google/o/oauth2/auth";
	static final String GOOGLE_TOKEN = "/google/token";
	static final String GOOGLE_USERINFO = "/google/oauth2/v1/userinfo";
	static final String TW_REQUEST_TOKEN = "/twitter/oauth/request_token";
	static final String TW_AUTHORIZE = "/twitter/oauth/authorize";
	static final String TW_ACCESS_TOKEN = "/twitter/oauth/access_token";
	static final String TW_CALLBACK = "/twitter/callback";
	static final String TW_STATUS_UPDATE = "/twitter/1.1/statuses/update.json";
	static final String TW_MEDIA_UPLOAD = "/twitter/1.1/media/upload.json";

	private final SdkServerStandIn server;
	String[] facebookPerson = { "100001", "Facebook Tester" };
	String[] googlePerson = { "200001", "Google Tester" };
	String[] twitterPerson = { "300001", "twitter_tester" };
	final List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>();

	// code -> service, client id, redirect uri
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	// access token -> service
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	// Twitter request token -> secret, callback, verifier
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	// Twitter access token -> secret
	private final Map<String, String> twitterTokens = new HashMap<String, String>();
	private final Map<String, Integer> media = new HashMap<String, Integer>();
	private long nextId = 1000;

	SignInStandIn(SdkServerStandIn server) {
		this.server = server;
	}

	/** The answer for a sign-in path, or null for other paths. */
	Resp handle(Req r) {
		Map<String, String> p = r.params;
		if (FB_DIALOG.equals(r.path)) {
			// Any non-empty redirect_uri is accepted and the code is sent back at once, with no
			// sign-in or consent page, unlike Facebook, which shows its dialog and redirects only
			// to a URI registered for the app.
			if (!server.facebookKey.equals(p.get("client_id")) || SdkServerStandIn.empty(p.get("redirect_uri"))) {
				return SdkServerStandIn.html(400, "Facebook", "<p>Invalid app ID or redirect_uri.</p>");
			}
			return SdkServerStandIn.redirect(withQuery(p.get("redirect_uri"), "code=" + issueCode("facebook", p)));
		} else if (FB_ACCESS_TOKEN.equals(r.path)) {
			if (!codeOk("facebook", p, server.facebookKey) || !server.facebookSecret.equals(p.get("client_secret"))) {
				return json(400, SdkServerStandIn.obj("error", SdkServerStandIn.obj("message", "Invalid verification code",
						"type", "OAuthException", "code", 100)));
			}
			return json(200, SdkServerStandIn.obj("access_token", issueToken("facebook"), "token_type", "bearer",
					"expires_in", 5183944));
		} else if (FB_ME.equals(r.path)) {
			if (!"facebook".equals(accessTokens.get(p.get("access_token")))) {
				return json(400, SdkServerStandIn.obj("error", SdkServerStandIn.obj("message", "Invalid OAuth access token.",
						"type", "OAuthException", "code", 190)));
			}
			return json(200, SdkServerStandIn.obj("id", facebookPerson[0], "name", facebookPerson[1]));
		} else if (GOOGLE_AUTH.equals(r.path)) {
			if (!server.googleClientId.equals(p.get("client_id")) || SdkServerStandIn.empty(p.get("redirect_uri"))) {
				return SdkServerStandIn.html(400, "Google", "<p>invalid_request</p>");
			}
			String state = p.get("state") == null ? "" : "&state=" + encode(p.get("state"));
			// As with Facebook here, Google's consent screen is skipped and the code comes back at
			// once, with no sign-in page.
			return SdkServerStandIn.redirect(withQuery(p.get("redirect_uri"), "code=" + issueCode("google", p) + state));
		} else if (GOOGLE_TOKEN.equals(r.path)) {
			if (!"authorization_code".equals(p.get("grant_type")) || !codeOk("google", p, server.googleClientId)) {
				return json(400, SdkServerStandIn.obj("error", "invalid_grant"));
			}
			return json(200, SdkServerStandIn.obj("access_token", issueToken("google"), "token_type", "Bearer", "expires_in",
					3599, "scope", "openid email profile"));
		} else if (GOOGLE_USERINFO.equals(r.path)) {
			String token = r.bearer != null ? r.bearer : p.get("access_token");
			if (!"google".equals(accessTokens.get(token))) {
				return json(401, SdkServerStandIn.obj("error", SdkServerStandIn.obj("code", 401, "message", "Invalid Credentials")));
			}
			return json(200, SdkServerStandIn.obj("id", googlePerson[0], "name", googlePerson[1]));
		} else if (FB_CALLBACK.equals(r.path) || TW_CALLBACK.equals(r.path)) {
			return SdkServerStandIn.html(200, "Signed in", "<p>You can close this page.</p>");
		} else if (r.path.startsWith("/twitter/")) {
			return twitter(r);
		}
		return null;
	}

	private Resp twitter(Req r) {
		Map<String, String> p = r.params;
		String token = p.get("oauth_token");
		if (TW_AUTHORIZE.equals(r.path)) {
			String[] request = requestTokens.get(token);
			if (request == null) {
				return SdkServerStandIn.html(400, "Twitter", "<p>This request token is invalid or has expired.</p>");
			}
			// The verifier is issued straight away with no authorize page shown, unlike Twitter,
			// which asks the person to approve the app first.
			request[2] = server.randomString(32);
			return SdkServerStandIn.redirect(withQuery(request[1], "oauth_token=" + token + "&oauth_verifier=" + request[2]));
		}
		if (TW_REQUEST_TOKEN.equals(r.path)) {
			if (SdkServerStandIn.empty(p.get("oauth_callback")) || !signatureOk(r, "")) {
				return twitterError();
			}
			String newToken = server.randomString(32);
			String secret = server.randomString(32);
			requestTokens.put(newToken, new String[] { secret, p.get("oauth_callback"), null });
			return form("oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		}
		if (TW_ACCESS_TOKEN.equals(r.path)) {
			String[] request = requestTokens.get(token);
			if (request == null || request[2] == null || !request[2].equals(p.get("oauth_verifier")) || !signatureOk(r, request[0])) {
				return twitterError();
			}
			requestTokens.remove(token);
			String newToken = twitterPerson[0] + "x" + server.randomString(32);
			String secret = server.randomString(32);
			twitterTokens.put(newToken, secret);
			return form("oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&user_id=" + twitterPerson[0]
					+ "&screen_name=" + twitterPerson[1]);
		}
		String secret = token == null ? null : twitterTokens.get(token);
		if (secret == null || !signatureOk(r, secret)) {
			return twitterError();
		}
		if (TW_MEDIA_UPLOAD.equals(r.path)) {
			// the picture: base64 in the form field media_data (signed with the form), or the multipart
			// part named "media" (not signed)
			int size = 0;
			if (r.contentType != null && r.contentType.startsWith("multipart/form-data")) {
				// For multipart uploads the size is the whole request body, boundaries and other
				// parts included, not the picture's own byte count that Twitter reports.
				size = new String(r.body, StandardCharsets.ISO_8859_1).contains("name=\"media\"") ? r.body.length : 0;
			} else if (!SdkServerStandIn.empty(p.get("media_data"))) {
				try {
					size = Base64.getDecoder().decode(p.get("media_data")).length;
				} catch (IllegalArgumentException e) {
					size = 0;
				}
			}
			if (size == 0) {
				return json(400, SdkServerStandIn.obj("errors", Arrays.asList(SdkServerStandIn.obj("code", 38,
						"message", "media parameter is missing."))));
			}
			String id = String.valueOf(++nextId);
			media.put(id, size);
			return json(200, SdkServerStandIn.obj("media_id", Long.valueOf(id), "media_id_string", id, "size", size));
		}
		if (TW_STATUS_UPDATE.equals(r.path)) {
			String status = p.get("status");
			List<String> mediaIds = new ArrayList<String>();
			if (!SdkServerStandIn.empty(p.get("media_ids"))) {
				mediaIds.addAll(Arrays.asList(p.get("media_ids").split(",")));
			}
			for (String id : mediaIds) {
				if (!media.containsKey(id)) {
					return json(400, SdkServerStandIn.obj("errors", Arrays.asList(SdkServerStandIn.obj("code", 324,
							"message", "The media_ids parameter is invalid."))));
				}
			}
			// No length limit or duplicate check applies to the status, unlike Twitter, which
			// refuses over-long and repeated tweets.
			if (SdkServerStandIn.empty(status) && mediaIds.isEmpty()) {
				return json(400, SdkServerStandIn.obj("errors", Arrays.asList(SdkServerStandIn.obj("code", 170,
						"message", "Missing required parameter: status."))));
			}
			String id = String.valueOf(++nextId);
			Map<String, Object> tweet = SdkServerStandIn.obj("id_str", id, "text", status == null ? "" : status, "media_ids",
					mediaIds, "user", SdkServerStandIn.obj("id_str", twitterPerson[0], "screen_name", twitterPerson[1]));
			tweets.add(tweet);
			return json(200, tweet);
		}
		return SdkServerStandIn.text(404, "text/plain; charset=utf-8", "Not found: " + r.path);
	}

	/**
	 * OAuth 1.0a HMAC-SHA1 over METHOD&url&params (query, form body and OAuth header values, less
	 * oauth_signature), keyed with consumer secret & token secret; the url is this server's as the
	 * client named it.
	 */
	private boolean signatureOk(Req r, String tokenSecret) {
		Map<String, String> p = r.params;
		// Only the consumer key and the signature are checked; oauth_timestamp and oauth_nonce are
		// taken as they come, unlike Twitter, which refuses stale timestamps and reused nonces.
		if (!server.twitterKey.equals(p.get("oauth_consumer_key")) || p.get("oauth_signature") == null) {
			return false;
		}
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
				sorted.put(encode(e.getKey()), encode(e.getValue()));
			}
		}
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (params.length() > 0) {
				params.append('&');
			}
			params.append(e.getKey()).append('=').append(e.getValue());
		}
		String base = r.method.toUpperCase() + "&" + encode("http://" + r.host + r.path) + "&" + encode(params.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(server.twitterSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8),
					"HmacSHA1"));
			String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
			return expected.equals(p.get("oauth_signature"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String issueCode(String service, Map<String, String> p) {
		String code = server.randomString(24);
		codes.put(code, new String[] { service, p.get("client_id"), p.get("redirect_uri") });
		return code;
	}

	/** The code was issued by this service to this client and redirect uri; a code is good once. */
	private boolean codeOk(String service, Map<String, String> p, String clientId) {
		String[] issued = codes.remove(p.get("code"));
		return issued != null && issued[0].equals(service) && clientId.equals(p.get("client_id"))
				&& issued[1].equals(p.get("client_id")) && issued[2].equals(p.get("redirect_uri"));
	}

	/**
	 * Tokens stay valid for the life of the server whatever expires_in says, unlike the real
	 * services, whose tokens lapse.
	 */
	private String issueToken(String service) {
		String token = server.randomString(40);
		accessTokens.put(token, service);
		return token;
	}

	private static Resp twitterError() {
		return json(401, SdkServerStandIn.obj("errors", Arrays.asList(SdkServerStandIn.obj("code", 32,
				"message", "Could not authenticate you."))));
	}

	private static Resp json(int status, Object body) {
		return SdkServerStandIn.text(status, "application/json; charset=utf-8", SdkServerStandIn.json(body));
	}

	private static Resp form(String body) {
		return SdkServerStandIn.text(200, "text/html; charset=utf-8", body);
	}

	private static String withQuery(String url, String query) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/** RFC 3986 percent-encoding, as OAuth 1.0a asks. */
	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
