/*
 * Checks that init, guest login, a play event and a Google Play purchase reach AppsFlyer and the
 * Facebook app-event logger. AppsFlyer results come from AppsFlyerLib's event list, and its
 * private fields are read through reflection. Facebook results come from Robolectric's ShadowLog
 * under the FacebookSDK.AppEvents tag, which fills only while debug mode and APP_EVENTS logging
 * are on. The @Before and @After pair turns that logging on and off and clears Android ID
 * collection, so later tests start without it.
 */
package com.dallerio.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.utils.DalleRioADUtil;
import com.facebook.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DalleRioTrackingTest extends CoreTestBase {

	@Before
	public void watchFacebookEvents() {
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	@After
	public void stopWatching() {
		FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
		FacebookSdk.setIsDebugEnabled(false);
		DalleRio.setCollectAndroidID(false);
	}

	@Test
	public void registrationLoginPlayAndPurchaseReachTheTrackers() throws Exception {
		// The nanoTime suffix makes the ID unique to this run, so a match shows that init read
		// this value rather than an older one.
		String androidId = "aid" + System.nanoTime();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// Must come before initSdk, since the AppsFlyer start during init is what records the
		// Android ID.
		DalleRio.setCollectAndroidID(true);
		server.setAppsFlyerDevKey("afDevKey");
		Activity activity = initSdk();
		// the config starts AppsFlyer, with the Android ID as asked
		assertEquals("afDevKey", af("devKey"));
		assertEquals(androidId, af("androidIdData"));
		assertTrue(facebookEvents().contains("\"_eventName\":\"fb_mobile_activate_app\""));

		guestLogin(activity);
		Map<String, Object> registration = appsFlyerEvent("af_complete_registration");
		assertEquals("guest", registration.get("af_content_type"));
		assertEquals(DalleRio.LOGIN_AUTH_USERID, registration.get("af_customer_user_id"));
		assertTrue(facebookEvents().contains("\"fb_registration_method\":\"guest\""));
		// A second guest login reports af_login rather than a registration; appsFlyerEvent returns
		// the first event of a name, so earlier events don't hide it.
		guestLogin(activity);
		assertEquals(DalleRio.LOGIN_AUTH_USERID, appsFlyerEvent("af_login").get("af_customer_user_id"));

		DalleRio.gaeaAdPlayGame(activity, "af_level_up", "s1", "r1", "12");
		Map<String, Object> play = appsFlyerEvent("af_level_up");
		assertEquals("s1", play.get("af_ServerID"));
		assertEquals("r1", play.get("af_RoleID"));
		assertEquals("12", play.get("af_Level"));

		// a purchase, as the Play purchase reports it once consumed; AppsFlyer hears of it while the config allows
		GaeaOrderInfo order = new GaeaOrderInfo();
		order.setOrderId("GPA.1");
		order.setAmount("0.99");
		order.setCurrency("USD");
		DalleRioADUtil.GaeaAdGooglePurcharse(activity, order);
		Map<String, Object> purchase = appsFlyerEvent("af_purchase");
		assertEquals("0.99", purchase.get("af_revenue"));
		assertEquals("GPA.1", purchase.get("af_content_id"));
		assertEquals("USD", purchase.get("af_currency"));
		assertTrue(facebookEvents().contains("\"fb_currency\":\"USD\""));

		AppsFlyerLib.getInstance().getEvents().clear();
		// With this flag at 0 the same purchase sends nothing to AppsFlyer; the list was cleared
		// first so that any new event would show.
		DalleRioAdstrack.Appflyer_Open_Purcharse = 0;
		DalleRioADUtil.GaeaAdGooglePurcharse(activity, order);
		assertTrue(AppsFlyerLib.getInstance().getEvents().isEmpty());
	}

	/**
	 * Reads a private field of the AppsFlyerLib singleton by its name; a renamed field fails with
	 * NoSuchFieldException.
	 */
	private static Object af(String field) throws Exception {
		java.lang.reflect.Field f = AppsFlyerLib.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(AppsFlyerLib.getInstance());
	}

	/**
	 * Returns the first recorded event whose eventName matches; otherwise it fails with every
	 * recorded event in the message, so a failure shows what was sent instead.
	 */
	private static Map<String, Object> appsFlyerEvent(String name) {
		for (Map<String, Object> event : AppsFlyerLib.getInstance().getEvents()) {
			if (name.equals(event.get("eventName"))) {
				return event;
			}
		}
		throw new AssertionError(name + " not in " + AppsFlyerLib.getInstance().getEvents());
	}

	/** The app events the Facebook logger made, as its debug log tells them. */
	private static String facebookEvents() {
		// Joins every log message with a newline, so tests can search the JSON text for a fragment
		// such as "fb_currency":"USD".
		StringBuilder events = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
			events.append(item.msg).append('\n');
		}
		return events.toString();
	}
}
