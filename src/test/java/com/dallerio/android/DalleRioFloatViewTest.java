/*
 * Drives the float button end to end through Robolectric. After a guest or email login, each test
 * creates the float view with fixed server and role arguments, then presses, drags or taps its
 * handle through raw MotionEvents. It opens the grid menu and the web pages behind the menu
 * entries. Every createFlowView callback is appended to results, so a test can check the whole
 * sequence of flags and messages at the end. The float view, its handle and the menu dialog are
 * reached through static fields, so each step depends on the one before it having created them.
 */
package com.dallerio.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dallerio.android.floatview.*;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.constant.GameURL;
import com.dallerio.server.SdkServerStandIn;
import com.galdeno.DalleRioSharedPreferencesUtil;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.dao.GaeaUserEntityRq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DalleRioFloatViewTest extends CoreTestBase {
	/**
	 * Collects each float-view callback as "flag msg", in the order the callbacks arrive.
	 */
	private final List<String> results = new ArrayList<String>();

	@Test
	public void floatButtonDocksAndItsMenuOpensThePages() throws Exception {
		// the bind page (position 0) gets a close button
		server.setFloatWebFlags(1, 0);
		// The float page flags have to be set on the server before init, which reads the config.
		Activity activity = initSdk();
		createFlowView(activity);
		// Before any login, createFlowView reports false and leaves DalleRio.floatView null.
		assertEquals("[false 未登录，初始化失败]", results.toString());
		assertNull(DalleRio.floatView);

		guestLogin(activity);
		// A stored x of 0 puts the next float button on the left edge.
		DalleRioSharedPreferencesUtil.setFloatPositonX(activity, 0);
		createFlowView(activity);
		assertTrue(DalleRio.floatView.hasHandleViewShow());
		assertEquals(DalleRioMyfloatView.Position.Left, DalleRio.floatView.mPosition);
		// dragged into the right half it docks right, and the next float button starts there
		int width = DalleRioUtil.getScreenWidth(activity);
		// The press starts at x 10, moves to half the screen width and is released at width minus
		// 10; the release point is in the right half, so the button docks Right.
		touch(MotionEvent.ACTION_DOWN, 10, 200);
		touch(MotionEvent.ACTION_MOVE, width / 2, 200);
		touch(MotionEvent.ACTION_UP, width - 10, 200);
		assertEquals(DalleRioMyfloatView.Position.Right, DalleRio.floatView.mPosition);
		// Removing the view nulls floatView; menu() creates a new one, and the check after it
		// shows that the Right position was kept.
		DalleRio.removeFlowView(activity);
		assertNull(DalleRio.floatView);
		GridView grid = menu(activity);
		assertEquals(DalleRioMyfloatView.Position.Right, DalleRio.floatView.mPosition);
		// a guest gets bind, orders, customer service, forum and gift
		assertEquals("[uc_logo_bind_text, uc_logo_order_text, uc_logo_servise_text, uc_logo_cafelogo_text, uc_logo_gift_text]",
				labels(activity, grid));

		// Position 2 is customer service, which opens in an in-app web page.
		DalleRioFloatWebview page = open(grid, 2);
		String url = shadowOf(web(page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url(GameURL.PATH_CALL_CENTER) + "?"));
		// The URL carries the createFlowView arguments form-encoded, so "Server 1" shows up as
		// Server+1.
		assertTrue(url, url.contains("serverName=Server+1") && url.contains("roleId=r1"));
		assertEquals(200, status(url));
		// while the page says it is busy, back keeps it open
		js(page).doOpen();
		shadowOf(getMainLooper()).idle();
		page.onBackPressed();
		assertTrue(page.isShowing());
		// With doClose the busy mark is gone, and the next back press closes the page and reports
		// cmd_backPressed.
		js(page).doClose();
		shadowOf(getMainLooper()).idle();
		page.onBackPressed();
		assertFalse(page.isShowing());

		page = open(grid, 0);
		url = shadowOf(web(page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url(GameURL.PATH_BIND_EMAIL) + "?"));
		assertEquals(200, status(url));
		// The logout bridge call adds "true cmd_logout_success" to results, and the page stays
		// open.
		js(page).GAEA_Logout();
		// The first ImageView in the page's window is its close button; the bind page shows it
		// because of the flags set at the top.
		ImageView close = find(page.getWindow().getDecorView(), ImageView.class).get(0);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertFalse(page.isShowing());
		// The four entries, in order: the failed call before login, the back press, the logout and
		// the close tap.
		assertEquals("[false 未登录，初始化失败, false cmd_backPressed, true cmd_logout_success, false cmd_closePressed]", results.toString());
	}

	/**
	 * Checks how the menu's entries change with the account and with the server config.
	 */
	@Test
	public void menuEntriesFollowTheAccountAndTheConfig() throws Exception {
		server.addAccount("new@127.0.0.1", "pw1");
		// Only the second account has isEmail set to "1"; its menu below has the password entry
		// instead of the verify entry.
		server.account(server.addAccount("old@127.0.0.1", "pw2")).isEmail = "1";
		// Under this option value the new account's menu has three entries and no forum or gift.
		server.setFloatTypes(0x4F);
		// orders (position 1) open in the browser; the verify page (position 0) has a close button
		server.setFloatWebFlags(1, 2);
		Activity activity = initSdk();

		login(activity, "new@127.0.0.1", "pw1");
		GridView grid = menu(activity);
		assertEquals("[uc_logo_activeacount_text, uc_logo_order_text, uc_logo_servise_text]", labels(activity, grid));
		// With these flags, the orders entry starts a browser intent instead of showing a dialog,
		// so the activity's next started intent is checked.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(server.url(GameURL.PATH_ORDER_CENTER) + "?"));
		DalleRioFloatWebview page = open(grid, 0);
		assertEquals(View.VISIBLE, find(page.getWindow().getDecorView(), ImageView.class).get(0).getVisibility());
		page.dismiss();

		// The float view is removed before the account changes, so menu() builds the grid again
		// for the new account.
		DalleRio.removeFlowView(activity);
		login(activity, "old@127.0.0.1", "pw2");
		assertEquals("[uc_logo_order_text, uc_logo_psw_text, uc_logo_servise_text]", labels(activity, menu(activity)));
	}

	/**
	 * Checks that a drag does not count as a tap, while a later plain tap still opens the menu.
	 */
	@Test
	public void aDragOpensNoMenuAndTheNextTapDoes() throws Exception {
		Activity activity = initSdk();
		guestLogin(activity);
		DalleRioSharedPreferencesUtil.setFloatPositonX(activity, 0);
		createFlowView(activity);
		// dragged straight down: let go, it opens no menu
		drag(20, 400);
		assertFalse(DalleRioGaeaFloatViewDialog_new.dialogUc.isShowing());
		// dragged again from the handle's lower edge (the finger leaves the 40 px handle before the drag starts), then tapped
		drag(38, 70);
		// A press and release at the same point with no move in between is a tap, so the menu
		// opens.
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_UP, 20, 20);
		shadowOf(getMainLooper()).idle();
		assertTrue(DalleRioGaeaFloatViewDialog_new.dialogUc.isShowing());
	}

	/**
	 * Checks that menus opened after the first activity finishes attach to the window of the new
	 * activity.
	 */
	@Test
	public void aSecondActivityGetsTheMenusInItsOwnWindow() throws Exception {
		Activity first = initSdk();
		guestLogin(first);
		createFlowView(first);
		// Builds the older menu dialog on the first activity before it finishes, so that later
		// dialog holds a stale host until it is rebuilt.
		DalleRioGaeaFloatViewDialog.gaeaFloatViewDialog(first, null);
		first.finish();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = menu(second);
		// Equal window tokens show that the new menu belongs to the second activity's window and
		// not to the finished one.
		assertSame(token(second), token(DalleRioGaeaFloatViewDialog_new.dialogUc));
		// the page it opens takes no bad certificate
		assertEquals("[cancel]", okOnCertificateError(web(open(grid, 2))));

		// Rebuilt for the second activity; once shown, it uses that activity's token too.
		DalleRioGaeaFloatViewDialog.gaeaFloatViewDialog(second, null);
		DalleRioGaeaFloatViewDialog.dialogUc.show();
		assertSame(token(second), token(DalleRioGaeaFloatViewDialog.dialogUc));
	}

	/**
	 * The window token that a dialog must share in order to appear above this activity.
	 */
	private static Object token(Activity activity) {
		return activity.getWindow().getAttributes().token;
	}

	private static Object token(Dialog dialog) {
		return dialog.getWindow().getAttributes().token;
	}

	/**
	 * Creates the float view with fixed server s1 "Server 1" and role r1 "Role 1", records the
	 * callback, then drains the looper.
	 */
	private void createFlowView(Activity activity) {
		DalleRio.createFlowView(activity, "s1", "Server 1", "r1", "Role 1", (flag, msg) -> results.add(flag + " " + msg));
		shadowOf(getMainLooper()).idle();
	}

	/** A tap on the float button opens the menu. */
	private GridView menu(Activity activity) {
		createFlowView(activity);
		((View) DalleRioMyfloatView.handleTextViewHint.getParent()).performClick();
		assertTrue(DalleRioGaeaFloatViewDialog_new.dialogUc.isShowing());
		// The menu's grid is the first GridView in the dialog's window.
		return find(DalleRioGaeaFloatViewDialog_new.dialogUc.getWindow().getDecorView(), GridView.class).get(0);
	}

	/**
	 * Logs in with an email account through the account manager and fails the test unless the
	 * callback reports true.
	 */
	private static void login(Activity activity, String email, String password) {
		GaeaUserEntityRq user = new GaeaUserEntityRq();
		user.setName(email);
		user.setPwd(password);
		final Boolean[] ok = new Boolean[1];
		// The array slot stays null until the callback, which is what idleUntil waits on.
		DalleRioAccountManager.gaeaLoginRequest(activity, user, null, (userid, flag, token, msg) -> ok[0] = flag);
		idleUntil(() -> ok[0] != null);
		assertTrue(ok[0]);
	}

	/** The string names of the menu's entries. */
	private static String labels(Activity activity, GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each item holds a string resource id; its entry name, for example uc_logo_bind_text,
			// is compared instead of the localized text.
			names.add(activity.getResources().getResourceEntryName(((GaeaUcLogoImage) grid.getAdapter().getItem(i)).getLogoName()));
		}
		return names.toString();
	}

	/**
	 * Taps the entry at the position and returns the latest dialog, which the caller expects to be
	 * the web page the entry opened.
	 */
	private static DalleRioFloatWebview open(GridView grid, int position) {
		grid.getAdapter().getView(position, null, grid).performClick();
		shadowOf(getMainLooper()).idle();
		return (DalleRioFloatWebview) ShadowDialog.getLatestDialog();
	}

	private static WebView web(DalleRioFloatWebview page) {
		return find(page.getWindow().getDecorView(), WebView.class).get(0);
	}

	/** The page's JavaScript bridge, called as the page would. */
	private static DalleRioFloatWebview.JavaScriptInterface js(DalleRioFloatWebview page) {
		// The bridge is registered on the WebView under the name "view_order_details".
		return (DalleRioFloatWebview.JavaScriptInterface) shadowOf(web(page)).getJavascriptInterface("view_order_details");
	}

	/** Picked up at y, moved to y2, then to y 400 and let go; x stays 20. */
	private static void drag(float y, float y2) {
		touch(MotionEvent.ACTION_DOWN, 20, y);
		touch(MotionEvent.ACTION_MOVE, 20, y2);
		touch(MotionEvent.ACTION_MOVE, 20, 400);
		touch(MotionEvent.ACTION_UP, 20, 400);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Down time and event time are both now with meta state 0, and the event goes to the same view
	 * that taps reach.
	 */
	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		((View) DalleRioMyfloatView.handleTextViewHint.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
