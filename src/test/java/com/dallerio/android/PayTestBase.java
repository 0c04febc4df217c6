/*
 * Base for the payment tests. Before each test it resets process-wide statics and empties the
 * lost-order table. It then makes a fresh 1024-bit RSA key pair, whose Base64 public key (no line
 * wrap) the server hands to the SDK as the Play key, lists SKU with BillingServiceStandIn and
 * binds the billing service intent to that service. Tests call initAndLogin and gaeaPay, drive
 * DalleRioGooglePlayV3Activity through nextActivity and playPurchaseScreen, and read the pay
 * listener's outcomes in order with awaitResult. After each test it destroys the SDK on game and
 * resets the statics again.
 */
package com.dallerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.DalleRioToastUtil;
import com.galdeno.DalleRioDBHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

/**
 * What the payment tests share: Play's billing stand-in bound, a Play key pair whose public half the server hands
 * out, account login through the SDK, the pay listener's results, and the Play purchase screen played through.
 */
public abstract class PayTestBase extends SdkTestBase {
	/**
	 * Listed with Play at 0.99 USD in bindBilling; other products need addProduct.
	 */
	protected static final String SKU = "gem_60";
	protected Application app;
	protected KeyPair keys;
	/**
	 * Set by initAndLogin; resetPay passes it to gaeaSDKonDestory.
	 */
	protected Activity game;
	/** The pay listener's results, as "true:msg" / "false:msg", marked when they come off the main thread. */
	protected final List<String> results = new ArrayList<String>();
	protected final DalleRio.IGaeaPayListener payListener = new DalleRio.IGaeaPayListener() {
		@Override
		public void onComplete(Boolean flag, String msg) {
			// The listener may be called from any thread, so the list is guarded by its own lock,
			// which awaitResult takes as well.
			synchronized (results) {
				// For example, a success on the main thread is stored as "true:msg", and a failure
				// from a worker thread as "off the main thread false:msg".
				results.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread ") + flag + ":" + msg);
			}
		}
	};

	@Before
	public void bindBilling() throws Exception {
		app = RuntimeEnvironment.getApplication();
		freshProcess();
		// Empties the lost-order table, so that lostOrderRows counts only what the current test
		// leaves there.
		DalleRioDBHelper.getInsatnce(app).getWritableDatabase().delete("TABLE_NAME_LOSTORDERS", null, null);
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		keys = gen.generateKeyPair();
		server.setGooglePlayKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		BillingServiceStandIn.setProduct(SKU, "0.99", "USD");
		// The action and the package must match what the SDK binds to, so that bindService
		// connects to the binder of BillingServiceStandIn.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
				Robolectric.setupService(BillingServiceStandIn.class).onBind(null));
	}

	@After
	public void resetPay() throws ReflectiveOperationException {
		// Runs before freshProcess, so the SDK is torn down while its statics still hold what this
		// test set up.
		DalleRio.gaeaSDKonDestory(game);
		freshProcess();
		// Cleared because tests may switch this static on.
		GaeaPayConstant.OPEN_MULPAY = 0;
		DalleRio.gaeaPayListener = null;
	}

	/** The statics a new process starts with, where init fills or binds them once per process. */
	protected static void freshProcess() throws ReflectiveOperationException {
		BillingServiceStandIn.reset();
		// DalleRioToastUtil keeps its shared toast in a private static, so it is cleared through
		// reflection the way a new process would start.
		Field toast = DalleRioToastUtil.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(null, null);
		DalleRio.DalleRioHandler = null;
		DalleRio.DalleRioHandlerResume = null;
		GaeaUser.gaeaUserInstance = null;
		DalleRioAdstrack.GAEASkuItems.clear();
		GaeaPayConstant.google_play_key = null;
	}

	/** A product that the server sells and Play lists, both at price. */
	protected void addProduct(String sku, String name, String price, String currency) {
		server.addProduct(sku, name, price, currency);
		BillingServiceStandIn.setProduct(sku, price, currency);
	}

	/** Init, then account login as the login centre does it. */
	protected void initAndLogin() {
		game = initSdk();
		login();
	}

	protected void login() {
		// The account is added only if the server lacks it, so calling login twice in one test
		// adds no duplicate.
		if (server.accountByLogin("buyer@127.0.0.1") == null) {
			server.addAccount("buyer@127.0.0.1", "secret1");
		}
		assertTrue("login failed", accountLogin(game, "buyer@127.0.0.1", "secret1"));
	}

	/** The game's purchase call, as MainActivity.purchase makes it. */
	protected void gaeaPay(String sku) {
		DalleRio.gaeaPay(game, "1", "role1", "ext1", sku, "ext1", payListener);
	}

	/** A purchase that Play made but whose result never reached the app: owned, unconsumed, its order row kept. */
	protected String losePurchase(String sku) {
		// The owned purchase is set up with the private key, whose public half the server gave out
		// as the Play key.
		BillingServiceStandIn.setPurchase(sku, keys.getPrivate());
		gaeaPay(sku);
		// Passing lost as true leaves the host without the screen's result, so the purchase stays
		// unconsumed.
		return playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), true);
	}

	/** Builds the next activity the app started, which must be of the given class. */
	protected <T extends Activity> T nextActivity(Class<T> cls) {
		// Waits for any started activity; getNextStartedActivity then takes it off the queue, and
		// a different class fails the test.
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
		// Both the intent-sender request on the host and the started screen activity have to be
		// there before the screen can be built.
		idleUntil(() -> shadow.getLastIntentSenderRequest() != null && shadowOf(app).peekNextStartedActivity() != null);
		Intent screenIntent = shadowOf(app).getNextStartedActivity();
		// Only created, not resumed, because creating it is enough to set its result.
		Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, screenIntent).create().get();
		if (!lost) {
			// Hands the screen's result code and data back under the request code that the host
			// used.
			host.onActivityResult(shadow.getLastIntentSenderRequest().requestCode, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
		return screenIntent.getStringExtra("developerPayload");
	}

	/**
	 * Waits up to 10 s for a result and removes the oldest one, so results are read in the order
	 * they came.
	 */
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
			// The cursor is closed in finally even if getCount throws.
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
