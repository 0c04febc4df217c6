/*
 * Robolectric test of the guest welcome shown after a guest login: it holds the user id and a
 * circle progress bar, and tapping it opens a float web view dialog on the server's bind-email
 * page. The page URL carries serverId=-1 and roleId=-1 and answers 200. After 5200 ms on the main
 * looper the welcome has gone, which the static GaeaZKGaeaToast.isShowing flag and a fresh search
 * for its text both confirm.
 */
package com.weldeza;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallerio.android.CoreTestBase;
import com.dallerio.android.DalleRio;
import com.dallerio.android.floatview.DalleRioFloatWebview;
import com.dallerio.android.utils.*;
import com.dallerio.android.constant.GameURL;
import com.dallerio.server.SdkServerStandIn;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuestToastTest extends CoreTestBase {

	@Test
	public void aGuestLoginShowsTheGuestToastWhoseTapOpensTheBindPage() throws Exception {
		Activity activity = initSdk();
		guestLogin(activity);
		String welcome = "Welcome Guest " + DalleRio.LOGIN_AUTH_USERID;
		TextView message = findText(activity, welcome);
		assertNotNull(message);
		// The circle progress bar is found under the same root view as the welcome text.
		assertEquals(View.VISIBLE, find(message.getRootView(), ZKCircleTextProgressbar.class).get(0).getVisibility());

		message.performClick();
		DalleRioFloatWebview page = (DalleRioFloatWebview) ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		String url = shadowOf(find(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
		// The URL must begin with the bind-email path followed directly by its query.
		assertTrue(url, url.startsWith(server.url(GameURL.PATH_BIND_EMAIL) + "?"));
		assertTrue(url, url.contains("serverId=-1") && url.contains("roleId=-1"));
		assertEquals(200, status(url));

		// By 5200 ms of looper time the welcome has closed and its text is no longer on screen.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5200));
		assertFalse(GaeaZKGaeaToast.isShowing);
		assertNull(findText(activity, welcome));
	}
}
