/*
 * Runs DalleRio.init against the local server and checks where each config value ends up:
 * GaeaConfig, DalleRioAdstrack, GaeaPayConstant and the union-config table in the SDK database. It
 * also covers argument checks, which throw before any request is made, and two failed inits, one
 * with an empty 200 answer and one with no listener at all. The init helper blocks until the
 * callback gives "flag msg". A second init in the first test shows that a Play key missing from
 * the config is read back from the stored row.
 */
package com.dallerio.android;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dallerio.android.adstrack.*;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.constant.GameURL;
import com.dallerio.server.SdkServerStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.*;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DalleRioInitTest extends CoreTestBase {

	@Test
	public void initAppliesTheServersConfig() {
		// Every value is set on the server before init so that the single config answer carries
		// all of them.
		server.setCsEmail("help@127.0.0.1");
		server.setLoginTypes(0x18);
		server.setFloatTypes(0x0A);
		server.setGooglePlayKey("cGxheWtleQ==");
		server.setOpenMulpay(1);
		server.setTwitterApp("twKey", "twSecret");
		initSdk();
		// The language sent with the init request is the "en" that initSdk passes in.
		assertEquals("en", server.lastRequest(GameURL.PATH_INIT).params.get("language"));
		assertEquals("help@127.0.0.1", GaeaConfig.getCs_email());
		assertEquals(0x18, GaeaConfig.getLoginTypeOptions());
		assertEquals(0x0A, GaeaConfig.getAssistiveTypeOptions());
		assertEquals(server.url(SdkServerStandIn.PATH_FORUM), GaeaConfig.getForumURL());
		assertEquals(server.url(SdkServerStandIn.PATH_AGREEMENT), GaeaConfig.getUserAgreementURL());
		assertEquals("norravex-sh.apps.googleusercontent.com", DalleRioAdstrack.clientId);
		assertEquals("100000000000001", DalleRioAdstrack.ADKey_fb);
		assertEquals("twKey", DalleRioAdstrack.oauthConsumerKey_twitter);
		assertEquals("cGxheWtleQ==", GaeaPayConstant.google_play_key);
		assertEquals(1, GaeaPayConstant.OPEN_MULPAY);
		assertTrue(DalleRioAdstrack.GAEASkuItems.contains("gem_60"));
		// The Twitter key and secret are stored as number1 and number2 in the union-config row of
		// the twitter channel.
		Map<?, ?> twitter = DalleRio.db.select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel);
		assertEquals("twKey", twitter.get("number1"));
		assertEquals("twSecret", twitter.get("number2"));

		// a later config without the Play key: the stored union-config row stands in for it
		GaeaPayConstant.google_play_key = null;
		// The static is cleared first, so the assert below can only pass if init reloads the key
		// from the database.
		server.setGooglePlayKey(null);
		initSdk();
		assertEquals("cGxheWtleQ==", GaeaPayConstant.google_play_key);
	}

	@Test
	public void initChecksItsArgumentsAndReportsAFailedOrEmptyAnswer() throws Exception {
		// A bare activity, because these inits are expected to fail or throw before the SDK is set
		// up.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DalleRio.IInitCallbackListener ignore = (flag, msg) -> { };
		// Each call has one null or empty argument: activity, language, game id or callback.
		assertThrows(NullPointerException.class, () -> DalleRio.init(null, "en", "320033", ignore));
		assertThrows(NullPointerException.class, () -> DalleRio.init(activity, "", "320033", ignore));
		assertThrows(NullPointerException.class, () -> DalleRio.init(activity, "en", null, ignore));
		assertThrows(NullPointerException.class, () -> DalleRio.init(activity, "en", "320033", null));

		// Stopped so that its port is free for the empty server.
		server.stop();
		// Bound to the same address and port the SDK is configured with, so init reaches this
		// server.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), SdkServerStandIn.DEFAULT_PORT), 0);
		empty.createContext("/", ex -> {
			// A length of -1 sends a 200 with no body, which init reports as "false Init fail".
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		try {
			assertEquals("false Init fail", init(activity));
		} finally {
			empty.stop(0);
		}
		// nothing listens on the port now
		assertTrue(init(activity).startsWith("false "));
	}

	/**
	 * Starts init with fixed arguments and blocks until the callback has set the "flag msg"
	 * string.
	 */
	private static String init(Activity activity) {
		final String[] result = new String[1];
		DalleRio.init(activity, "en", "320033", (flag, msg) -> result[0] = flag + " " + msg);
		idleUntil(() -> result[0] != null);
		return result[0];
	}
}
