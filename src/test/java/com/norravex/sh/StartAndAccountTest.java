/*
 * Robolectric tests for MainActivity's start-up and account paths: SDK init with the server up or
 * down, the no-network retry dialog, login and logout through the SDK's login-centre listener,
 * purchase and player-centre intents, and the ApplyPermissionActivity gate. Results are read from
 * the server's recorded requests, the Unity messages that BridgeTestBase's awaitMessage and sent
 * check, and the intents and dialogs Robolectric shadows capture. The permission tests feed
 * answers back to the gate as the system would, by pairing each started request intent with a
 * result intent that carries permission names and grant results.
 */
package com.norravex.sh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.*;
import android.provider.Settings;

import com.dallerio.android.DalleRio;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.view.DalleRioUserCenterActivity;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.gata.android.gatasdkbase.GATAAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest extends BridgeTestBase {
	/**
	 * The Unity message sent after a login that counts as successful.
	 */
	private static final String LOGIN_OK = "GameMain.AndroidSdkCallBack(LOGIN_STATUS_SUCCESS)";

	/**
	 * Takes the next started activity from the shadow's queue and checks its component class; each
	 * call consumes one intent, so two calls see two different starts.
	 */
	private static Intent started(MainActivity game, Class<?> activity) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sets the active network to wifi in the given state, with the detailed state of the same
	 * name, for example CONNECTED and DetailedState.CONNECTED.
	 */
	private static void network(ConnectivityManager cm, NetworkInfo.State state) {
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void initReachesUnityAsSuccessWithTheServerUpAndFailWithItDown() {
		startMain();
		assertNotNull(server.lastRequest("/sdk/init"));
		// The first activity is closed and the server stopped before a fresh activity is built, so
		// its init request fails and INIT_STATUS_FAIL reaches Unity.
		closeMain();
		server.stop();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		awaitMessage("GameMain.AndroidSdkCallBack(INIT_STATUS_FAIL)");
	}

	@Test
	public void withNoNetworkTheRetryDialogShowsAndRetryChecksAgain() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		network(cm, NetworkInfo.State.DISCONNECTED);
		startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
		// The negative button retries the check; still offline, a new dialog is shown rather than
		// the old one being reused.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
		// back online: retry passes and shows nothing more
		network(cm, NetworkInfo.State.CONNECTED);
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Once online, the retry shows no dialog, so the latest dialog is still the previous one.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aGuestLoginInTheLoginCentreReachesUnityWithItsIdAndSign() {
		MainActivity game = startMain();
		loginAsGuest(game);
		// A guest login sends joint=imei to the social-login endpoint, and the server then holds
		// an account for the returned id.
		assertEquals("imei", server.lastRequest("/sdk/socialLogin").params.get("joint"));
		assertNotNull(server.account(game.getUserId_2()));
		// MainActivity's id and token are DalleRio's static login values.
		assertEquals(DalleRio.LOGIN_AUTH_USERID + DalleRio.LOGIN_AUTH_TOKEN, game.getUserId_2() + game.getUserToken());
		assertEquals("320033", game.getAppId());
		// A null agent channel reaches the game as an empty string.
		assertEquals(GATAAgent.getChannel() == null ? "" : GATAAgent.getChannel(), game.getChannel());
		assertTrue(GATAAgent.getEvents().contains("gaeaLogin " + game.getUserId_2()));
		assertTrue(game.isGuest());
	}

	@Test
	public void logoutReachesUnityAndTheNextLoginShowsTheLoginCentre() {
		MainActivity game = startMain();
		loginAsGuest(game);
		// A successful login has closed the login centre.
		assertFalse(DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
		game.logout();
		awaitMessage("GameMain.AndroidSdkCallBack(LOGOUT_STATUS_SUCCESS)");
		assertFalse(game.isLogin());
		// Logout clears both id and token to empty strings, not null.
		assertEquals("", game.getUserId_2() + game.getUserToken());
		game.login();
		// The next login shows the login centre again; the wait allows for the dialog being shown
		// from posted work.
		idleUntil(() -> DalleRioGaeaLoginCenter.dialogLoginCenter.isShowing());
	}

	@Test
	public void onlyASuccessWithBothCredentialsCountsAsALogin() {
		MainActivity game = startMain();
		// changeAccount registers the SDK's login-centre listener, which the test then calls
		// directly with each case.
		game.changeAccount();
		idle();
		DalleRio.IGaeaLoginCenterListener sdk = DalleRio.iGaeaLoginCenterListener;
		// Null data, data without a sign, and a false flag with full data are each refused: no
		// LOGIN_OK and no login.
		sdk.onComplete("guest", true, "ok", null);
		sdk.onComplete("guest", true, "ok", "{\"user_id\":\"7\"}");
		sdk.onComplete("guest", false, "no", "{\"user_id\":\"7\",\"sign\":\"s\"}");
		assertFalse(sent(LOGIN_OK) || game.isLogin());
		sdk.onComplete("guest", true, "ok", "{\"user_id\":\"7\",\"sign\":\"s\"}");
		assertTrue(sent(LOGIN_OK));
		assertEquals("7s", game.getUserId_2() + game.getUserToken());
		// A "gaea" login replaces the guest login, so isGuest turns false.
		sdk.onComplete("gaea", true, "ok", "{\"user_id\":\"8\",\"sign\":\"s\"}");
		assertFalse(game.isGuest());

		// Unity's strings come through JNI, never interned: "null" is stored as ""
		game.setUserId(new String("null"));
		game.setUserToken(new String("null"));
		game.setChannel(new String("null"));
		game.setExt(new String("null"));
		// All four setters store "" for "null", so the four getters together give an empty string.
		assertEquals("", game.getUserId_2() + game.getUserToken() + game.getChannel() + game.getExt());
	}

	@Test
	public void purchaseAndPlayerCenterReachTheSdkWithTheGamesValues() {
		MainActivity game = startMain();
		loginAsGuest(game);
		// Arguments traced to the pay info: serverId takes the ninth ("s1"), roleId the sixth
		// ("role1"), productCode the third ("gem_60"), and gameOrder and pay_ext both take the
		// last ("ext-1").
		game.purchase(60, "gems", "gem_60", "game", "hero", "role1", "10", "cp", "s1", "ext-1");
		idle();
		GaeaPayInfo pay = (GaeaPayInfo) started(game, DalleRioGooglePlayV3Activity.class).getSerializableExtra("gaeaPayInfo");
		assertEquals("s1 role1 ext-1 gem_60 ext-1",
				pay.getServerId() + " " + pay.getRoleId() + " " + pay.getGameOrder() + " " + pay.getProductCode() + " " + pay.getPay_ext());

		game.ShowPlayerCenter("s1", "First", "role1", "Hero");
		idle();
		// The player centre opens with a URL whose query carries the server and role values and
		// the user id as guid.
		Uri url = Uri.parse(started(game, DalleRioUserCenterActivity.class).getStringExtra("url"));
		assertEquals("s1 First role1 Hero", url.getQueryParameter("serverId") + " " + url.getQueryParameter("serverName")
				+ " " + url.getQueryParameter("roleId") + " " + url.getQueryParameter("roleName"));
		assertEquals(game.getUserId_2(), url.getQueryParameter("guid"));
	}

	/**
	 * The four storage permissions the gate asks for; DENIED holds one result for each of them.
	 */
	private static final String[] FOUR = ApplyPermissionActivity.ABS_STORAGE;
	private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
			PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

	/**
	 * setup runs create, start and resume, so the gate has already made its first permission
	 * request when this returns.
	 */
	private static ShadowActivity launch() {
		return shadowOf(Robolectric.buildActivity(ApplyPermissionActivity.class).setup().get());
	}

	/** The system answers the gate's last permission request with these names and results. */
	private static void answer(ShadowActivity gate, String[] names, int[] results) {
		// The request is taken from the started-activity queue and its result returned with the
		// platform's permission name and result extras, which reaches the gate's permission
		// callback.
		Intent request = gate.getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
		gate.receiveResult(request, Activity.RESULT_OK, data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
	}

	/**
	 * Sets whether a rationale should be shown for all four permissions at once.
	 */
	private static void rationale(boolean show) {
		for (String p : FOUR) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(p, show);
		}
	}

	private static String started(ShadowActivity gate) {
		// The class name of the next started activity; fails if nothing was started.
		return gate.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void asksForMissingPermissionsAndStartsMainOnceAllAreGranted() {
		// Two of the four are granted before launch, so only the two missing ones are requested.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR[0], FOUR[1]);
		ShadowActivity gate = launch();
		assertArrayEquals(new String[] {FOUR[2], FOUR[3]}, gate.getLastRequestedPermission().requestedPermissions);
		// The grants are also made on the application, so a check of the current grants agrees
		// with the answer given.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR[2], FOUR[3]);
		answer(gate, new String[] {FOUR[2], FOUR[3]}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(MainActivity.class.getName(), started(gate));
	}

	@Test
	public void aDenialIsAskedAgainOrSentToSettings() {
		ShadowActivity gate = launch();
		rationale(true);
		answer(gate, FOUR, DENIED);
		// With a rationale to show, all four denied are requested again.
		assertArrayEquals(FOUR, gate.getLastRequestedPermission().requestedPermissions);
		// an interrupted request comes back empty: nothing more is asked or started
		answer(gate, new String[0], new int[0]);
		assertNull(gate.getNextStartedActivity());

		// no rationale left: a toast and the app's settings page; back from it with all granted: MainActivity
		rationale(false);
		gate = launch();
		answer(gate, FOUR, DENIED);
		// The settings page is opened for a result, with the app's package as its data.
		ShadowActivity.IntentForResult settings = gate.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:com.norravex.sh", settings.intent.getDataString());
		assertNotNull(ShadowToast.getLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FOUR);
		// Coming back from settings with RESULT_CANCELED still leads to MainActivity once all four
		// are granted.
		gate.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(), started(gate));
	}
}
