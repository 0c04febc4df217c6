/*
 * Opens the agreement dialog on a URL from the SDK's resources and checks that its WebView loaded
 * that URL. It then calls the bridge object registered under "_script_2_java_" and expects the
 * static login token and user id to become null. Last, it clicks the dialog's second child view
 * beside the WebView and expects the dialog to close.
 */
package com.weldeza.authorization;

import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.R;
import com.dallerio.android.SdkTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalleRioAgreementWebviewTest extends SdkTestBase {

	/**
	 * DalleRio's login fields are static and outlive the test, so they go back to empty strings
	 * rather than the null the logout leaves.
	 */
	@After
	public void signOut() {
		DalleRio.LOGIN_AUTH_TOKEN = "";
		DalleRio.LOGIN_AUTH_USERID = "";
	}

	@Test
	public void showsItsPageWhoseBridgeLogsOutAndCloses() {
		Activity activity = initSdk();
		String url = activity.getString(R.string.policy_agreement_url);
		DalleRioAgreementWebview page = new DalleRioAgreementWebview(activity, url);
		page.show();
		WebView webView = webView(page);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());

		DalleRio.LOGIN_AUTH_TOKEN = "token";
		DalleRio.LOGIN_AUTH_USERID = "100001";
		((DalleRioAgreementWebview.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("_script_2_java_")).GAEA_Logout();
		assertNull(DalleRio.LOGIN_AUTH_TOKEN);
		assertNull(DalleRio.LOGIN_AUTH_USERID);

		// the close button beside the page
		((ViewGroup) webView.getParent()).getChildAt(1).performClick();
		assertFalse(page.isShowing());
	}
}
