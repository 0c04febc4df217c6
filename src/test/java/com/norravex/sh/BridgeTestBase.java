/*
 * Shared base for the bridge tests: each builds MainActivity, waits until its init has reported
 * success to Unity, and then checks the messages UnityPlayer recorded. Recorded messages and the
 * SDK's account store are process-wide, so setup clears the messages and teardown deletes saved
 * accounts and destroys any activity a test left in main. Helpers either idle the main looper once
 * or keep idling until a given message has been sent.
 */
package com.norravex.sh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.dallerio.android.DalleRio;
import com.dallerio.android.SdkTestBase;
import com.galdeno.DalleRioSharedPreferencesUtil;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity built from the manifest, its InitSDK answered by the server stand-in; Unity's messages read back. */
public abstract class BridgeTestBase extends SdkTestBase {
	protected ActivityController<MainActivity> main;

	@Before
	public void clearUnity() {
		UnityPlayer.clearMessages();
		// loginAsGuest relies on this setting leaving the login centre with a single icon, tapped
		// at grid position 0.
		server.setLoginTypes(8);
	}

	/** The SDK's account db outlives a test; a saved account would open another screen. */
	private static void forgetSavedAccounts() {
		if (DalleRio.db != null) {
			DalleRio.db.delete_gaeaaccount();
			DalleRio.db.delete_gaeaaccountTwice();
		}
	}

	@After
	public void closeMain() {
		forgetSavedAccounts();
		if (main != null) {
			// Runs the lifecycle fully down so no live activity carries into the next test;
			// nulling main makes a repeat call skip it.
			main.pause().stop().destroy();
			main = null;
		}
	}

	/** Starts MainActivity and waits until InitSDK has reached Unity. */
	protected MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		awaitMessage("GameMain.AndroidSdkCallBack(INIT_STATUS_SUCCESS)");
		return main.get();
	}

	/** Unity's login(): the login centre opens (agreement taken) and the player taps guest, the one type offered. */
	protected void loginAsGuest(MainActivity game) {
		forgetSavedAccounts();
		// setPolicyShow(false) keeps the policy screen from opening ahead of the login centre.
		DalleRioSharedPreferencesUtil.setPolicyShow(game, false);
		game.login();
		// The login centre dialog is a static field that appears after the main looper runs, so
		// the test idles until it exists and is showing.
		idleUntil(() -> DalleRioGaeaLoginCenter.dialogLoginCenter != null && DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
		GridView grid = (GridView) DalleRioGaeaLoginCenter.dialogLoginCenter.findViewById(R.id.gv_logincenter);
		grid.getChildAt(0).findViewById(R.id.iv_icon).performClick();
		awaitMessage("GameMain.AndroidSdkCallBack(LOGIN_STATUS_SUCCESS)");
	}

	protected static boolean sent(String message) {
		return UnityPlayer.getMessages().contains(message);
	}

	protected static long count(String prefix) {
		// Matches on prefix, so sends of one method with different arguments all count together.
		return UnityPlayer.getMessages().stream().filter(m -> m.startsWith(prefix)).count();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void awaitMessage(String message) {
		idleUntil(() -> sent(message));
	}
}
