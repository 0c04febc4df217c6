package com.weldeza.authorization.twitter;

import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.clickLoginIcon;
import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.followRedirect;
import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.shown;
import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.webView;
import static org.junit.Assert.*;

import android.app.Activity;
import android.webkit.WebView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.SdkTestBase;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpShareStatusObject;
import com.dallerio.server.SdkServerStandIn;
import com.weldeza.DalleRioGaeaLoginCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DalleRioGaeaTwitterHttpAuthorizationObjectTest extends SdkTestBase {

	/**
	 * Running both before and after each test clears the static handler and share listener, so
	 * each test's activity builds its own handler.
	 */
	@Before
	@After
	public void dropTwitterHandler() {
		// the handler is built once per process on the first context
		DalleRio.gaeaTwitterHandler = null;
		DalleRio.iTwitterShareListener = null;
	}

	@Test
	public void twitterLoginFromTheLoginCentreReachesTheListener() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		DalleRioGaeaLoginCenter.gaeaLoginCenter(activity, (type, ok, msg, data) -> result.set(new Object[] { type, ok, data }),
				true);
		clickLoginIcon(DalleRioGaeaLoginCenter.TWITTERLOGO);

		followRedirect(shown(DalleRioGaeaTwitterHttpAuthorizationObject.class));
		idleUntil(() -> result.get() != null);

		assertEquals("twitter", result.get()[0]);
		assertEquals(true, result.get()[1]);
		SdkServerStandIn.Account account = server.account(new JSONObject((String) result.get()[2]).getString("user_id"));
		assertEquals("twitter", account.joint);
		assertEquals("300001", account.loginAccount);
	}

	@Test
	public void aRefusalAndARefusedAccessTokenRequestCloseTheDialogAndReachTheListener() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		DalleRioGaeaLoginCenter.gaeaLoginCenter(activity, (type, ok, msg, data) -> result.set(new Object[] { type, ok }), true);
		clickLoginIcon(DalleRioGaeaLoginCenter.TWITTERLOGO);
		DalleRioGaeaTwitterHttpAuthorizationObject dialog = shown(DalleRioGaeaTwitterHttpAuthorizationObject.class);
		WebView webView = webView(dialog);

		// the player refuses: Twitter comes back with denied= only
		webView.getWebViewClient().onPageStarted(webView, DalleRioAdstrack.oauthCallback_twitter + "?denied=token", null);
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "twitter", false }, result.get());

		// a verifier that Twitter no longer takes: it answers 401
		result.set(null);
		// The dialog is shown again before the second case, so the closing checked below comes
		// from the rejected verifier alone.
		dialog.show();
		webView.getWebViewClient().onPageStarted(webView,
				DalleRioAdstrack.oauthCallback_twitter + "?oauth_token=expired&oauth_verifier=expired", null);
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "twitter", false }, result.get());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aTextShareFromTheLoginCentresRequestTokenReachesTheStatusPost() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Integer> code = new AtomicReference<Integer>();
		// The share result arrives through the static iTwitterShareListener; code 0 means the
		// status was posted.
		DalleRio.iTwitterShareListener = (c, msg) -> code.set(c);
		DalleRio.gaeaHandleTwitterHandler(activity, "hello", null);
		// This listener must never run, since a call fails the test with its message; the request
		// token flow has to go on to the status post dialog instead.
		DalleRioGaeaTwitterHttpRequest.twitterRequestForToken(activity, 3, (type, ok, msg, data) -> fail(msg));
		followRedirect(shown(DalleRioTwitterHttpShareStatusObject.class));
		idleUntil(() -> code.get() != null);
		assertEquals(0, (int) code.get());
		assertEquals("hello", server.tweets().get(0).get("text"));
	}
}
