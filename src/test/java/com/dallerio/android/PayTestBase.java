package com.dallerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.model.GaeaUser;
import com.galdeno.DalleRioDBHelper;
import com.weldeza.DalleRioAccountManager;
import com.weldeza.dao.GaeaUserEntityRq;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the payment tests share: Play's billing stand-in bound, a Play key pair whose public half the server hands
 * out, account login through the SDK, the pay listener's results, and the Play purchase screen played through.
 */
public abstract class PayTestBase extends SdkTestBase {
	protected static final String SKU = "gem_60";
	protected Application app;
	protected KeyPair keys;
	protected Activity game;
	/** The pay listener's results, as "true:msg" / "false:msg". */
	protected final List<String> results = new ArrayList<String>();
	protected final DalleRio.IGaeaPayListener payListener = new DalleRio.IGaeaPayListener() {
		@Override
		public void onComplete(Boolean flag, String msg) {
			synchronized (results) {
				results.add(flag + ":" + msg);
			}
		}
	};

	@Before
	public void bindBilling() throws Exception {
		app = RuntimeEnvironment.getApplication();
		freshProcess();
		DalleRioDBHelper.getInsatnce(app).getWritableDatabase().delete("TABLE_NAME_LOSTORDERS", null, null);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keys = gen.generateKeyPair();
		server.setGooglePlayKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
				Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
	}

	@After
	public void resetPay() {
		DalleRio.gaeaSDKonDestory(game);
		freshProcess();
		GaeaPayConstant.OPEN_MULPAY = 0;
		DalleRio.gaeaPayListener = null;
	}

	/** The statics a new process starts with, where init fills or binds them once per process. */
	protected static void freshProcess() {
		BillingServiceStandIn.reset();
		DalleRio.DalleRioHandler = null;
		DalleRio.DalleRioHandlerResume = null;
		GaeaUser.gaeaUserInstance = null;
		DalleRioAdstrack.GAEASkuItems.clear();
		GaeaPayConstant.google_play_key = null;
	}

	/** Init, then account login as the login centre does it. */
	protected void initAndLogin() {
		game = initSdk();
		login();
	}

	protected void login() {
		if (server.accountByLogin("buyer@127.0.0.1") == null) {
			server.addAccount("buyer@127.0.0.1", "secret1");
		}
		GaeaUserEntityRq user = new GaeaUserEntityRq();
		user.setName("buyer@127.0.0.1");
		user.setPwd("secret1");
		user.setType("gaea");
		final AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
		DalleRioAccountManager.gaeaLoginRequest(game, user, null, new DalleRio.IGaeaLoginCenterListener() {
			@Override
			public void onComplete(String userid, Boolean flag, String playerToken, String msg) {
				ok.set(flag);
			}
		});
		idleUntil(() -> ok.get() != null);
		assertTrue("login failed", ok.get());
	}

	/** The game's purchase call, as MainActivity.purchase makes it. */
	protected void gaeaPay(String sku) {
		DalleRio.gaeaPay(game, "1", "role1", "ext1", sku, "ext1", payListener);
	}

	/** A purchase that Play made but whose result never reached the app: owned, unconsumed, its order row kept. */
	protected String losePurchase(String sku) {
		BillingServiceStandIn.setPurchase(sku, keys.getPrivate());
		gaeaPay(sku);
		return playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), true);
	}

	/** Builds the next activity the app started, which must be of the given class. */
	protected <T extends Activity> T nextActivity(Class<T> cls) {
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Waits for the Play buy screen and lets it answer; hands its result back to the host unless lost (the app gone
	 * before the result came). Returns the payload the screen was asked for.
	 */
	protected String playPurchaseScreen(DalleRioGooglePlayV3Activity host, boolean lost) {
		final ShadowActivity shadow = shadowOf(host);
		idleUntil(() -> shadow.getLastIntentSenderRequest() != null);
		Intent screenIntent = shadowOf(app).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screenIntent).create().get();
		if (!lost) {
			host.onActivityResult(shadow.getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
		return screenIntent.getStringExtra("developerPayload");
	}

	protected String awaitResult() {
		idleUntil(() -> {
			synchronized (results) {
				return !results.isEmpty();
			}
		});
		synchronized (results) {
			return results.remove(0);
		}
	}

	protected int lostOrderRows() {
		Cursor c = DalleRio.db.select_lostOrders_data();
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
