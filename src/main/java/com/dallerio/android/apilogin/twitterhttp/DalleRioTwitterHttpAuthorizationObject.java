/*
 * Runs the Twitter authorize step as a full-screen dialog that hosts a WebView with cookies
 * cleared and caching off. When the page reaches the configured callback URL, the token and
 * verifier are read from its query and exchanged, signed, for an access token. Every outcome goes
 * through finish, which runs on the UI thread, dismisses both dialogs and then calls report.
 * Subclasses can override onAccessToken to keep working with the token, or report to send results
 * elsewhere. DalleRioTwitterHttpRequest must already have stored the request-token secret, since
 * the exchange is signed with it.
 */
package com.dallerio.android.apilogin.twitterhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Twitter sign-in dialog: the authorize page in a WebView, then the access-token step. The login
 * ends with the access token; the share dialogs extend it to post.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DalleRioTwitterHttpAuthorizationObject extends Dialog {

	private static final String TAG = "DalleRioTwitterHttpAuthorizationObject";

	/**
	 * An Activity, not just a Context, because finish needs runOnUiThread.
	 */
	private Activity mContext;

	private String url;

	private WebView mWebView;

	private DalleRio.ITwitterLoginListener iTwitterLoginListener;

	public DalleRioTwitterHttpAuthorizationObject(Activity context, String url,
			DalleRio.ITwitterLoginListener twitterLoginListener) {
		// The listener is set only by this constructor; the protected one leaves it null for
		// subclasses that handle the result themselves.
		this(context, url);
		this.iTwitterLoginListener = twitterLoginListener;
	}

	protected DalleRioTwitterHttpAuthorizationObject(Activity context, String url) {
		// The system full-screen light theme gives the dialog the whole screen with no title bar.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = url;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout content = new FrameLayout(getContext());
		mWebView = new WebView(getContext());
		// The authorize page opens with no earlier session.
		CookieSyncManager.createInstance(mContext.getApplicationContext());
		// CookieManager is shared by every WebView in the app, so this also clears cookies for
		// other WebViews.
		CookieManager.getInstance().removeAllCookie();
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Keeps the WebView from offering to store the password typed into the sign-in form.
		mWebView.getSettings().setSavePassword(false);
		mWebView.setWebViewClient(new TwitterWebViewClient());
		// Stays hidden until the first page has loaded.
		mWebView.setVisibility(View.INVISIBLE);
		content.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addContentView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the dialog at once; only OK in the confirm dialog ends the flow with
		// TWITTER_CANCEL, and Cancel leaves it open.
		DalleRioUtil.getInstance().showTipsDialog(getContext(),
				DalleRioStringUtil.resIdtoString(getContext(), "dialog_message_2"),
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						finish(DalleRioTwitterHttpRequest.TWITTER_CANCEL, null, null, "cmd_OnBackPressed");
					}
				});
	}

	/**
	 * Signed GET to access_token with the authorized request token and its verifier.
	 */
	private void requestAccessToken(String oauthToken, String oauthVerifier) {
		// A TreeMap because signParams builds the signature base from its entries in sorted key
		// order.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("oauth_token", oauthToken);
		params.put("oauth_verifier", oauthVerifier);
		Bundle request;
		try {
			// Signed with the stored request-token secret, so the key is consumer secret & that
			// secret; a secret from a different flow gives a signature Twitter rejects.
			request = DalleRioTwitterHttpRequest.signParams("GET", DalleRioHttpConstant.twitterAccessTokenUrl,
					params, DalleRioTwitterHttpRequest.oauthSecretForRequestToken);
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
			finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, e.toString());
			return;
		}
		DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.twitterAccessTokenUrl, request, "GET",
				new DalleRioTwitterHttpRequest.TwitterRequestListener() {
					@Override
					public void onComplete(String response) {
						Map<String, String> reply = DalleRioTwitterHttpRequest.parseReply(response);
						String authToken = reply.get("oauth_token");
						String authSecret = reply.get("oauth_token_secret");
						// Missing token or secret means the body is an error text, which onFailure
						// passes on as the message.
						if (authToken == null || authSecret == null) {
							onFailure(response);
							return;
						}
						DalleRioLogUtil.i(TAG, "access_token received for " + reply.get("screen_name"));
						onAccessToken(authToken, authSecret, response);
					}

					@Override
					void onFailure(String msg) {
						finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, msg);
					}
				});
	}

	/**
	 * The user's access token has come (on a worker thread). The login ends here, giving the
	 * access-token reply (user_id, screen_name) as msg.
	 */
	protected void onAccessToken(String authToken, String authSecret, String response) {
		// finish ends the flow and reports the token pair with the whole reply.
		finish(DalleRioTwitterHttpRequest.TWITTER_SUCCESS, authToken, authSecret, response);
	}

	/**
	 * Ends the flow on the UI thread: closes this dialog and the progress dialog, then reports.
	 */
	protected void finish(final int code, final String authToken, final String authSecret, final String msg) {
		// Callers include network callbacks on other threads, and dismiss and the listener must
		// run on the UI thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss();
				DalleRioUtil.dismissProgressDialog();
				// Reported after dismiss, so the listener already sees this dialog closed.
				report(code, authToken, authSecret, msg);
			}
		});
	}

	protected void report(int code, String authToken, String authSecret, String msg) {
		iTwitterLoginListener.onComplete(code, authToken, authSecret, msg);
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// false lets the WebView load every link itself, so redirects, including the one to
			// the callback, arrive in onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error in any frame or resource reported here ends the whole login as
			// TWITTER_ERROR.
			finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, "Network error.");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown on every page start and dismissed in onPageFinished.
			DalleRioUtil.showProgressDialog(null);
			// Twitter sends the browser back to the callback with the token and verifier, or
			// with denied= when the user refuses.
			if (url.startsWith(DalleRioAdstrack.oauthCallback_twitter)) {
				// Stops the WebView from loading the callback address, since only its query is
				// needed.
				view.stopLoading();
				Uri uri = Uri.parse(url);
				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				// A refusal brings the callback with denied= and no token or verifier, so it is
				// reported as a cancel rather than an error.
				if (oauthToken == null || oauthVerifier == null) {
					finish(DalleRioTwitterHttpRequest.TWITTER_CANCEL, null, null, "denied");
					return;
				}
				requestAccessToken(oauthToken, oauthVerifier);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The first finished page also reveals the WebView, which stays visible for later
			// pages.
			DalleRioUtil.dismissProgressDialog();
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The page with the certificate error is not loaded; this method itself reports
			// nothing to the listener.
			handler.cancel();
		}
	}
}
