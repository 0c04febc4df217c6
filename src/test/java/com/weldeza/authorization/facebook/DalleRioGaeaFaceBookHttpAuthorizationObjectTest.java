package com.weldeza.authorization.facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.dallerio.android.R;
import com.dallerio.android.SdkTestBase;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.model.GaeaLogoImage;
import com.dallerio.server.SdkServerStandIn;
import com.weldeza.DalleRioGaeaLoginCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DalleRioGaeaFaceBookHttpAuthorizationObjectTest extends SdkTestBase {

	@Test
	public void facebookLoginFromTheLoginCentreReachesTheListener() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		DalleRioGaeaLoginCenter.gaeaLoginCenter(activity, (type, ok, msg, data) -> result.set(new Object[] { type, ok, data }),
				true);
		clickLoginIcon(DalleRioGaeaLoginCenter.FACEBOOKLOGO);

		followRedirect(shown(DalleRioGaeaFaceBookHttpAuthorizationObject.class));
		idleUntil(() -> result.get() != null);

		assertEquals("facebook", result.get()[0]);
		assertEquals(true, result.get()[1]);
		JSONObject data = new JSONObject((String) result.get()[2]);
		SdkServerStandIn.Account account = server.account(data.getString("user_id"));
		assertEquals("facebook", account.joint);
		assertEquals("100001", account.loginAccount);
		assertFalse(data.getString("sign").isEmpty());
	}

	@Test
	public void aRefusalARejectedCodeAndAFailedProfileRequestReachTheListener() throws Exception {
		Activity activity = initSdk();
		final AtomicReference<Object[]> result = new AtomicReference<Object[]>();
		DalleRioGaeaLoginCenter.gaeaLoginCenter(activity, (type, ok, msg, data) -> result.set(new Object[] { type, ok }), true);
		clickLoginIcon(DalleRioGaeaLoginCenter.FACEBOOKLOGO);
		DalleRioGaeaFaceBookHttpAuthorizationObject dialog = shown(DalleRioGaeaFaceBookHttpAuthorizationObject.class);
		WebView webView = webView(dialog);

		// the player refuses: Facebook comes back without a code
		webView.getWebViewClient().onPageStarted(webView, DalleRioAdstrack.callbackurl_fb + "?error=access_denied", null);
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "facebook", false }, result.get());

		// a code that Facebook no longer takes
		result.set(null);
		webView.getWebViewClient().onPageStarted(webView, DalleRioAdstrack.callbackurl_fb + "?code=expired", null);
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "facebook", false }, result.get());

		// the network goes before the profile comes
		result.set(null);
		// Nothing listens on port 1 of the local host, so the code exchange from followRedirect
		// succeeds but the profile request after it fails.
		DalleRioHttpConstant.fb_user = "http://127.0.0.1:1/me";
		followRedirect(dialog);
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "facebook", false }, result.get());
	}

	/** Taps the login centre's icon for the logo code, as the player does. */
	public static void clickLoginIcon(int logo) {
		idleUntil(() -> DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
		GridView grid = (GridView) DalleRioGaeaLoginCenter.dialogLoginCenter.findViewById(R.id.gv_logincenter);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((GaeaLogoImage) grid.getAdapter().getItem(i)).getLogoName() == logo) {
				// getView with a null convertView builds a fresh item view, and clicking its
				// iv_icon runs the click handler the adapter gave that icon, just as a tap would.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_icon).performClick();
				return;
			}
		}
		fail("no icon " + logo);
	}

	/** The latest shown dialog of the type, once there is one. */
	public static <T extends Dialog> T shown(final Class<T> type) {
		final AtomicReference<T> found = new AtomicReference<T>();
		idleUntil(() -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			// The loop walks from the end, so the newest dialog comes first; it stops once found
			// is set and skips dialogs that were dismissed, so an earlier closed dialog of the
			// same type is never returned.
			for (int i = dialogs.size() - 1; i >= 0 && found.get() == null; i--) {
				if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
					found.set(type.cast(dialogs.get(i)));
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * Plays the browser in the dialog's WebView: the redirect that the page it loaded answers goes to the
	 * WebViewClient, as the WebView hands it on when that page starts.
	 */
	public static void followRedirect(Dialog dialog) throws Exception {
		WebView webView = webView(dialog);
		// The URL the dialog last loaded is the sign-in page. Its 302 target is handed to the
		// WebViewClient as a started page, and the client reads the code or token from there.
		webView.getWebViewClient().onPageStarted(webView, redirectOf(shadowOf(webView).getLastLoadedUrl()), null);
	}

	/** Asks the stand-in for a sign-in page, as a browser does, and returns where it redirects. */
	public static String redirectOf(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay readable; disconnect
		// runs even when the status assertion fails.
		c.setInstanceFollowRedirects(false);
		try {
			assertEquals(302, c.getResponseCode());
			return c.getHeaderField("Location");
		} finally {
			c.disconnect();
		}
	}

	/** The WebView in the dialog's window. */
	public static WebView webView(Dialog dialog) {
		return webView(dialog.getWindow().getDecorView());
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// The search goes depth-first over the view tree: the first WebView found wins, and a tree
		// with none gives null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
