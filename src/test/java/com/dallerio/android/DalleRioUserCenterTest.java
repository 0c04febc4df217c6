/*
 * Checks the user centre in its activity form and its dialog form. It covers the URL each form
 * loads, the back, forward, reload and close buttons acting on the WebView, and the JavaScript
 * logout bridge clearing DalleRio.LOGIN_AUTH_TOKEN. It also covers the refusal of certificate
 * errors and the dialog showing on a later activity once the first one is finished. The dialog's
 * WebView sits in the static DalleRioUserCenterDialog.wv_uc, so each showUserCenter call replaces
 * what the previous one left there. Button views are found by resource name through
 * DalleRioRhelperUtil.
 */
package com.dallerio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.view.*;
import com.dallerio.android.constant.GameURL;
import com.dallerio.server.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DalleRioUserCenterTest extends CoreTestBase {

	@Test
	public void userCenterShowsTheRolesPage() throws Exception {
		Activity activity = initSdk();
		guestLogin(activity);
		// An empty server name makes createUserCenter throw NullPointerException, and this test
		// holds it to that.
		assertThrows(NullPointerException.class, () -> DalleRio.createUserCenter(activity, "s1", "", "r1", "Role 1"));

		DalleRio.createUserCenter(activity, "s1", "Server 1", "r1", "Role 1");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DalleRioUserCenterActivity uc = Robolectric.buildActivity(DalleRioUserCenterActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(uc.wv_uc);
		String url = web.getLastLoadedUrl();
		// The URL is the server's user-centre path followed by a query, with the role name
		// form-encoded, so the space in "Role 1" becomes "+".
		assertTrue(url, url.startsWith(server.url(GameURL.PATH_USER_CENTER) + "?"));
		assertTrue(url, url.contains("serverId=s1") && url.contains("roleName=Role+1"));
		assertEquals(200, status(url));

		// the page moves on to a second page: back, forward and reload act on the web view
		WebViewClient client = web.getWebViewClient();
		// Two history entries give the WebView somewhere to go back and forward to, and
		// onPageStarted tells the activity that the orders page is now current, which is what
		// reload loads again.
		web.pushEntryToHistory(url);
		String orders = server.url(GameURL.PATH_ORDER_CENTER);
		web.pushEntryToHistory(orders);
		client.onPageStarted(uc.wv_uc, orders, null);
		uc.findViewById(id(uc, "back_uc")).performClick();
		assertEquals(1, web.getGoBackInvocations());
		uc.findViewById(id(uc, "forward_uc")).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		uc.findViewById(id(uc, "reload_uc")).performClick();
		assertEquals(orders, web.getLastLoadedUrl());

		((DalleRioUserCenterActivity.JavaScriptInterface) web.getJavascriptInterface("view_order_details")).GAEA_Logout();
		// The bridge is registered under the name "view_order_details", and its GAEA_Logout clears
		// the login token.
		assertNull(DalleRio.LOGIN_AUTH_TOKEN);
		uc.findViewById(id(uc, "close_uc")).performClick();
		assertTrue(uc.isFinishing());

		// the same page in a dialog
		DalleRio.LOGIN_AUTH_TOKEN = "token";
		// The token is set again so the dialog's logout has something to clear.
		DalleRioUserCenterDialog.showUserCenter(activity, url);
		assertEquals(url, shadowOf(DalleRioUserCenterDialog.wv_uc).getLastLoadedUrl());
		((DalleRioUserCenterDialog.JavaScriptInterface) shadowOf(DalleRioUserCenterDialog.wv_uc).getJavascriptInterface("view_order_details"))
				.GAEA_Logout();
		assertNull(DalleRio.LOGIN_AUTH_TOKEN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id(activity, "close_uc")).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void userCenterTakesNoBadCertificateAndShowsOnTheCurrentActivity() throws Exception {
		Activity first = initSdk();
		String url = server.url(GameURL.PATH_USER_CENTER);
		DalleRioUserCenterActivity uc = Robolectric.buildActivity(DalleRioUserCenterActivity.class,
				new Intent(first, DalleRioUserCenterActivity.class).putExtra("url", url)).setup().get();
		// The WebView client is expected to cancel, not proceed, on an SSL error.
		assertEquals("[cancel]", okOnCertificateError(uc.wv_uc));

		// a load error leaves the dialog closed; the game goes on in a second activity
		DalleRioUserCenterDialog.showUserCenter(first, url);
		// Error code -2 is reported for the load; the dialog then closes, and finishing the first
		// activity leaves only the second one to show on.
		shadowOf(DalleRioUserCenterDialog.wv_uc).getWebViewClient().onReceivedError(DalleRioUserCenterDialog.wv_uc, -2, "offline", url);
		first.finish();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		DalleRioUserCenterDialog.showUserCenter(second, url);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Matching window tokens show that the dialog is attached to the second activity rather
		// than the finished first one.
		assertSame(second.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
		assertEquals("[cancel]", okOnCertificateError(DalleRioUserCenterDialog.wv_uc));
	}

	/**
	 * Resolves a view id by its resource name.
	 */
	private static int id(Activity activity, String name) {
		return DalleRioRhelperUtil.getIdResIDByName(activity, name);
	}
}
