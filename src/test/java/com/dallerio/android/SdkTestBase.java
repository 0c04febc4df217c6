/*
 * Base of all these tests: before each test it starts a fresh SdkServerStandIn on its default port
 * and points the sign-in URL fields of DalleRioHttpConstant at it through reflection, and after
 * each test it stops the server. idleUntil runs the main looper while the SDK's request threads
 * work, and accountLogin and initSdk wait on their listeners through it.
 */
package com.dallerio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.server.SdkServerStandIn;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.dao.GaeaUserEntityRq;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the SDK's server stand-in on the port that the app's gaea_server_host names, the sign-in
 * endpoints pointed at it, and waiting on the main looper while the SDK's request threads finish.
 */
public abstract class SdkTestBase {
	protected SdkServerStandIn server;

	@Before
	public void startServer() throws Exception {
		server = SdkServerStandIn.start(SdkServerStandIn.DEFAULT_PORT);
		for (Map.Entry<String, String> e : server.signInUrls().entrySet()) {
			// Each key must name a public static field of DalleRioHttpConstant; otherwise getField
			// throws and setup fails.
			DalleRioHttpConstant.class.getField(e.getKey()).set(null, e.getValue());
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, 10000 ms from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the callbacks that request threads posted, so the condition sees
			// their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that turns true on the last pass still
			// passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The 10 ms pause gives the worker threads time between passes over the looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Account login as the login centre makes it; returns the listener's flag. */
	protected static boolean accountLogin(Activity activity, String name, String pwd) {
		GaeaUserEntityRq user = new GaeaUserEntityRq();
		user.setName(name);
		user.setPwd(pwd);
		// The type "gaea" marks an account login, as opposed to a guest or third-party login.
		user.setType("gaea");
		final AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		DalleRioAccountManager.gaeaLoginRequest(activity, user, null, (userid, flag, token, msg) -> ok.set(flag));
		idleUntil(() -> ok.get() != null);
		// Cannot be null here, since idleUntil returned only once the flag was set.
		return ok.get();
	}

	/** Starts a plain activity and runs DalleRio.init on it; returns the activity once the listener says success. */
	protected Activity initSdk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		// The language and game id are fixed for every test.
		DalleRio.init(activity, "en", "320033", new DalleRio.IInitCallbackListener() {
			@Override
			public void onComplete(Boolean isSuccess, String msg) {
				result.set(isSuccess);
			}
		});
		idleUntil(() -> result.get() != null);
		// A false result stops the test here rather than in later steps.
		assertTrue("init failed", result.get());
		return activity;
	}
}
