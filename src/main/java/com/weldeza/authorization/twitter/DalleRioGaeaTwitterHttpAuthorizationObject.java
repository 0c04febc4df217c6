/*
 * Shows a full-screen dialog whose WebView loads a Twitter authorization page and watches each
 * page start for the configured OAuth callback URL. On that URL it reads oauth_token and
 * oauth_verifier, then builds and HMAC-SHA1 signs an OAuth 1.0a access-token request. The signing
 * key combines the consumer secret with the request-token secret held by
 * DalleRioGaeaTwitterHttpRequest, and the request is sent asynchronously. The form-encoded reply
 * is turned into JSON, and the user id and screen name go to DalleRioAccountManager.gaeaFastRegist
 * together with the listener. Failure paths dismiss the dialog and mostly the progress spinner,
 * and most of them report false to the listener. uri, oauthToken, oauthVerifier and nick_name are
 * static, so every instance shares them and each callback overwrites them.
 */
package com.weldeza.authorization.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.apilogin.twitterhttp.DalleRioHMACSHA1;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.dao.GaeaUserEntityRq;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DalleRioGaeaTwitterHttpAuthorizationObject extends Dialog {

	private static final String TAG = "DalleRioTwitterHttpAuthorizationObject";

	private Activity mContext;

	private String url;

	static Uri uri;

	static String oauthToken;

	static String oauthVerifier;

	private static String nick_name;

	/**
	 * One shared fill-parent layout, reused for the WebView in every instance.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	private WebView mWebView;

	private FrameLayout mContent;

	private DalleRio.IGaeaLoginCenterListener iTwitterLoginListener;

	/**
	 * url is the authorization page to load; the listener receives the final login outcome from
	 * the network, parse and registration paths.
	 */
	public DalleRioGaeaTwitterHttpAuthorizationObject(Activity context,
											String url, DalleRio.IGaeaLoginCenterListener twitterloginListener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = url;
		this.iTwitterLoginListener = twitterloginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// come before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();

		DalleRioUtil.logd(TAG, "LayoutParams.MATCH_PARENT = -1");

		this.addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@SuppressWarnings("deprecation")
	private void setUpWebView() {
		Context myApp = this.getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		// An empty document is loaded first; then cache, cookies, history and form data are
		// cleared, so the authorization page starts without state from an earlier session.
		mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.destroyDrawingCache();
		CookieSyncManager.createInstance(mContext.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		mWebView.loadUrl(this.url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		// Kept hidden until onPageFinished makes it visible, so half-loaded pages are not shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing at once; the negative button only logs and
		// leaves the dialog open.
		DalleRioUtil
				.getInstance()
				.showTipsDialog(
						getContext(),
						DalleRioStringUtil.resIdtoString(getContext(), "dialog_message_2"),
						new MaterialDialog.ButtonCallback() {

							@Override
							public void onPositive(MaterialDialog dialog) {
								DalleRioGaeaTwitterHttpAuthorizationObject.this.dismiss();
								// This path reports through the static DalleRioGaeaLoginCenter
								// listener, not the one passed to the constructor, with the reason
								// "cmd_OnBackPressed".
								DalleRioGaeaLoginCenter.igaeaLoginCenterListener.onComplete(
										"twitter", false, "cmd_OnBackPressed", "");
								DalleRioUtil.dismissProgressDialog();
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								DalleRioUtil.logd(TAG, "onNegative = ");
							}
						});
	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every navigation itself, so the redirect to
			// the callback URL still passes through onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismiss();
			DalleRioUtil.dismissProgressDialog();
			// Any load error closes the dialog and spinner and reports "Network error." as a
			// failed login.
			iTwitterLoginListener.onComplete("twitter", false, "Network error.","");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			// The spinner is shown on every page start and hidden in onPageFinished or on a
			// failure path.
			DalleRioUtil.showProgressDialog(null);
			if (url.startsWith(DalleRioAdstrack.oauthCallback_twitter)) {
				view.cancelLongPress();
				// Loading stops so the WebView does not fetch the callback address; only its query
				// parameters are needed.
				view.stopLoading();
				uri = Uri.parse(url);
				if (uri != null) {
					oauthToken = uri
							.getQueryParameter("oauth_token");
					oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					Log.i(TAG, "oauthVerifier:" + oauthVerifier);
				} else {
					DalleRioUtil.dismissProgressDialog();
					dismiss();
					return;
				}
				// If both are missing (the player refused), the dialog closes and the listener
				// gets a failure.
				if (oauthToken == null && oauthVerifier == null) {
					DalleRioUtil.dismissProgressDialog();
					dismiss();
					iTwitterLoginListener.onComplete("twitter", false, "authorization failed", "");
					return;
				} else {
					// The nonce is 32 random characters, and the timestamp is in whole seconds,
					// e.g. 5999 ms gives "5".
					String oauthnonce = DalleRioUtil.RandomString(32);
					String oauthTimestamp = String.valueOf(System
							.currentTimeMillis() / 1000);
					// Pairs are appended in alphabetical key order, which the OAuth signature base
					// string requires. oauth_signature is left out because it is the value being
					// computed.
					StringBuilder accessTokenParamsSb = new StringBuilder()
					        .append(URLEncoder.encode("oauth_consumer_key"))
							.append("=")
							.append(URLEncoder
									.encode(DalleRioAdstrack.oauthConsumerKey_twitter))
							.append("&")
							.append(URLEncoder
									.encode("oauth_nonce"))
							.append("=")
							.append(URLEncoder.encode(oauthnonce))
							.append("&")
							.append(URLEncoder
									.encode("oauth_signature_method"))
							.append("=")
							.append(URLEncoder
									.encode(DalleRioUnionConfig.oauthSignatureMethod))
							.append("&")
							.append(URLEncoder
									.encode("oauth_timestamp"))
							.append("=")
							.append(URLEncoder.encode(oauthTimestamp))
							.append("&")
							.append(URLEncoder
									.encode("oauth_token"))
							.append("=")
							.append(URLEncoder.encode(oauthToken))
							.append("&")
							.append(URLEncoder
									.encode("oauth_verifier"))
							.append("=")
							.append(URLEncoder.encode(oauthVerifier))
							.append("&")
							.append(URLEncoder
									.encode("oauth_version"))
							.append("=")
							.append(URLEncoder
									.encode(DalleRioUnionConfig.oauthVersion));

					// The base string is GET, the encoded URL and the encoded parameter string,
					// joined by "&". The second encoding turns inner "=" into %3D and "&" into
					// %26, so only the two joining ampersands stay raw.
					StringBuilder baseStringSb = new StringBuilder()
							.append(URLEncoder
									.encode("GET"))
							.append("&")
							.append(URLEncoder
									.encode(DalleRioHttpConstant.twitterAccessTokenUrl))
							.append("&")
							.append(URLEncoder.encode(accessTokenParamsSb
									.toString()));
					String baseString = baseStringSb.toString();
					Log.i(TAG, "twitter access_token baseString = " + baseString);
					// The signing key is consumer secret & request-token secret, with no extra
					// encoding applied here.
					StringBuilder keySb = new StringBuilder()
							.append(DalleRioAdstrack.oauthConsumerSecret_twitter)
							.append("&")
							.append(DalleRioGaeaTwitterHttpRequest.oauthSecretForRequestToken);
					String key = keySb.toString();
					String sign = null;
					
					try {
						sign = DalleRioHMACSHA1.computeHmac(baseString, key);
						Log.i(TAG, "authorize sign=" + sign);
						// The request carries the same values as the base string plus the
						// signature.
						Bundle parameters = new Bundle();
						
						parameters.putString("oauth_consumer_key", DalleRioAdstrack.oauthConsumerKey_twitter);
						
						parameters.putString("oauth_nonce", oauthnonce);
						
						parameters.putString("oauth_signature_method", DalleRioUnionConfig.oauthSignatureMethod);
						
						parameters.putString("oauth_timestamp", oauthTimestamp);
						
						parameters.putString("oauth_token", oauthToken);
						
						parameters.putString("oauth_version", DalleRioUnionConfig.oauthVersion);
						
						parameters.putString("oauth_signature", sign);
						parameters.putString("oauth_verifier", oauthVerifier);
						
						//access_token
						DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.twitterAccessTokenUrl, parameters , "GET", new DalleRio.IRequestListener() {
							
							@Override
							public void onMalformedURLException(MalformedURLException e) {
								// Malformed-URL and file-not-found errors share the IO path, so
								// each closes the dialog and spinner and reports the exception
								// message as a failure.
								onIOException(e);
							}

							@Override
							public void onIOException(IOException e) {
								dismiss();
								DalleRioUtil.dismissProgressDialog();
								iTwitterLoginListener.onComplete("twitter", false, e.getMessage(), "");
							}

							@Override
							public void onFileNotFoundException(FileNotFoundException e) {
								onIOException(e);
							}
							@Override
							public void onComplete(String response) {
								Log.i(TAG, "access_token response received");
								dismiss();
								
								// turn the form-encoded response into a JSON object string
								String strResult = "{\"" + response + "}";
								strResult = strResult.replaceAll("=", "\":");
							strResult = strResult.replaceAll("&", ",\"");
								Log.i(TAG, "strResult parsed");
								try {
									JSONObject jsonObject = new JSONObject(
											strResult);
									// get access_token & user_id & token_secret
									String accessToken = jsonObject
											.getString("oauth_token");
									// getString throws JSONException when a key is absent, which
									// lands in the catch below.
									String userId = jsonObject.getString("user_id");
									String accessTokenSecret = jsonObject
											.getString("oauth_token_secret");
									// get username
									nick_name = jsonObject
											.getString("screen_name");
									Log.i(TAG, "accessTokenUrl oauthToken received:" + (accessToken != null));
									Log.i(TAG, "accessTokenUrl oauthUserId:"+ userId);
									Log.i(TAG, "accessTokenUrl oauthTokenSecret received:" + (accessTokenSecret != null));
									
									GaeaUserEntityRq userEntityRq = new GaeaUserEntityRq();
									userEntityRq.setType("twitter");
									userEntityRq.setNick_name(nick_name);
									userEntityRq.setName(userId);
									
									// The user id becomes the entity's name and the screen name
									// its nick name. Registration continues with the same
									// listener.
									DalleRioAccountManager.gaeaFastRegist(getContext(),
											userEntityRq, DalleRioGaeaLoginCenter.dialogLoginCenter, iTwitterLoginListener);

								} catch (JSONException e) {
									// On a parse failure the dialog and spinner close, but no
									// listener call is made on this path.
									DalleRioUtil.dismissProgressDialog();
									dismiss();
									e.printStackTrace();
								}
							}
						});

					} catch (InvalidKeyException e) {
						// A signing failure only closes the dialog; the spinner and the listener
						// are left as they are.
						dismiss();
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						dismiss();
						e.printStackTrace();
					} catch (IllegalStateException e) {
						dismiss();
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						dismiss();
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
			super.onPageFinished(view, url);
			DalleRioUtil.dismissProgressDialog();
			// The container turns transparent and the WebView becomes visible once any page
			// finishes, including pages after the first.
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels that load; this method itself sends nothing to the
			// listener.
			handler.cancel();
		}

	}
	
}
