package com.weldeza.authorization.googleplus;

import static com.weldeza.authorization.facebook.DalleRioGaeaFaceBookHttpAuthorizationObjectTest.redirectOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.dallerio.android.SdkTestBase;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.server.SdkServerStandIn;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnGooglePlus;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * instrumentedPackages makes Robolectric instrument AppAuth's classes, which the two shadows need
 * in order to take effect there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GoogleAuthReciveResponseActivityTest.ShadowDiscovery.class,
		GoogleAuthReciveResponseActivityTest.ShadowConnections.class }, instrumentedPackages = "net.openid.appauth")
public class GoogleAuthReciveResponseActivityTest extends SdkTestBase {

	/** Google's discovery document, at a fixed address: its answer names the stand-in's endpoints. */
	@Implements(AuthorizationServiceConfiguration.class)
	public static class ShadowDiscovery {
		static AuthorizationServiceConfiguration configuration;
		/** While set, an answer waits in waiting until the test hands it over. */
		static boolean slow;
		static AuthorizationServiceConfiguration.RetrieveConfigurationCallback waiting;

		@Implementation
		protected static void fetchFromIssuer(Uri issuer, AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
			if (slow) {
				// While slow is set, the callback is kept and nothing answers it, so the activity
				// waits on Google's configuration until a test calls waiting itself.
				waiting = callback;
			} else {
				callback.onFetchConfigurationCompleted(configuration, null);
			}
		}
	}

	/** AppAuth opens https only; the stand-in plays Google's endpoints over plain http. */
	@Implements(DefaultConnectionBuilder.class)
	public static class ShadowConnections {
		@Implementation
		protected HttpURLConnection openConnection(Uri uri) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
			c.setInstanceFollowRedirects(false);
			return c;
		}
	}

	private final AtomicReference<Object[]> result = new AtomicReference<Object[]>();

	private Activity startLogin() {
		Activity activity = initSdk();
		ShadowDiscovery.configuration = new AuthorizationServiceConfiguration(Uri.parse(server.url("/google/o/oauth2/auth")),
				Uri.parse(server.url("/google/token")));
		// slow is static and a previous test may have left it set, so it is cleared before the
		// login starts.
		ShadowDiscovery.slow = false;
		DalleRioGaeaBtnGooglePlus.getInstance().googleAuthLogin((type, ok, msg, data) -> result.set(new Object[] { type, ok, msg, data }));
		Intent start = shadowOf(activity).getNextStartedActivity();
		assertEquals("startAuth", start.getStringExtra("flag"));
		return activity;
	}

	/** The browser's leg: the stand-in's consent page redirects to the app with a code, which AppAuth hands on. */
	private static Intent completion(Activity activity) throws Exception {
		AuthorizationRequest request = new AuthorizationRequest.Builder(ShadowDiscovery.configuration, DalleRioAdstrack.clientId,
				"code", Uri.parse(DalleRioAdstrack.URIScheme)).setScope("openid email profile").build();
		AuthorizationResponse response = new AuthorizationResponse.Builder(request)
				.fromUri(Uri.parse(redirectOf(request.toUri().toString()))).build();
		// toIntent puts the serialized response in extras, which AppAuth reads back on the
		// receiving activity.
		return new Intent(activity, GoogleAuthReciveResponseActivity.class).putExtras(response.toIntent());
	}

	private static ActivityController<GoogleAuthReciveResponseActivity> startingScreen() {
		// setup drives the starting screen through create, start and resume with the flag_Start
		// extra.
		return Robolectric.buildActivity(GoogleAuthReciveResponseActivity.class,
				new Intent().putExtra("flag", GoogleAuthReciveResponseActivity.flag_Start)).setup();
	}

	@Test
	public void responseLegLogsInThroughTheServerAndAFailedExchangeReachesTheListener() throws Exception {
		Activity activity = startLogin();
		Intent completion = completion(activity);

		Robolectric.buildActivity(GoogleAuthReciveResponseActivity.class, completion).setup();
		idleUntil(() -> result.get() != null);
		assertEquals("google", result.get()[0]);
		assertEquals(true, result.get()[1]);
		SdkServerStandIn.Account account = server.account(new JSONObject((String) result.get()[3]).getString("user_id"));
		assertEquals("google", account.joint);
		assertEquals("200001", account.loginAccount);

		// a code is good once: the same response again fails at the exchange
		result.set(null);
		Robolectric.buildActivity(GoogleAuthReciveResponseActivity.class, completion).setup();
		idleUntil(() -> result.get() != null);
		assertArrayEquals(new Object[] { "google", false, "authorization failed", "" }, result.get());
	}

	@Test
	public void theStartingScreenClosesWhenTheSignInComesBackToIt() throws Exception {
		Activity activity = startLogin();
		// there is no browser here, so the starting screen is held before it opens one; it stops as behind the browser
		ShadowDiscovery.slow = true;
		// pause and stop leave the starting screen stopped, as a screen behind a browser would be.
		// restart later brings it back, and it must then finish because the response screen has
		// already delivered the result.
		ActivityController<GoogleAuthReciveResponseActivity> start = startingScreen().pause().stop();
		ActivityController<GoogleAuthReciveResponseActivity> response = Robolectric
				.buildActivity(GoogleAuthReciveResponseActivity.class, completion(activity)).setup();
		idleUntil(() -> result.get() != null);
		assertEquals(true, result.get()[1]);
		assertTrue(response.get().isFinishing());
		response.pause().stop().destroy();
		start.restart();
		assertTrue(start.get().isFinishing());
	}

	@Test
	public void closingTheStartingScreenBeforeGooglesConfigurationComesEndsTheStartQuietly() {
		startLogin();
		ShadowDiscovery.slow = true;
		ActivityController<GoogleAuthReciveResponseActivity> start = startingScreen();
		// the player taps the empty screen, which closes it
		((ViewGroup) start.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
		start.pause().stop().destroy();
		// The configuration arrives only after the screen is destroyed, and no activity may start
		// from it: a late answer must not open the sign-in.
		ShadowDiscovery.waiting.onFetchConfigurationCompleted(ShadowDiscovery.configuration, null);
		assertNull(shadowOf(start.get()).getNextStartedActivity());
	}

	@Test
	public void aMissingRedirectUriIsReportedAndEndsTheLogin() {
		startLogin();
		String scheme = DalleRioAdstrack.URIScheme;
		// URIScheme is static; the finally puts it back even if startingScreen throws, so other
		// tests keep their redirect scheme.
		DalleRioAdstrack.URIScheme = null;
		try {
			startingScreen();
		} finally {
			DalleRioAdstrack.URIScheme = scheme;
		}
		// result is read with no idleUntil, so the report must have arrived by the time setup
		// returns.
		assertArrayEquals(new Object[] { "google", false, "Failed to redirectUri", "" }, result.get());
	}
}
