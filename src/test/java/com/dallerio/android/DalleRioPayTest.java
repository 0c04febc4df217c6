/*
 * Exercises the payment flows end to end against the local SDK server and the billing service of
 * the test build. gaeaPay creates an order whose number is the purchase payload, goes through
 * Google Play's purchase screen or through MyCard, and ends with the server marking the order paid
 * and the game's listener getting "flag:message". Purchases that are owned but could not be
 * verified leave rows in the lost-order table and are finished later, either on the next buy or by
 * replacementOrder. The tests check the orders on the server, the lost-order rows and the
 * AppsFlyer events.
 */
package com.dallerio.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.appsflyer.AppsFlyerLib;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.googleinapp.purchasefile.DalleRioPurchaseLogSaveToFile;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.mycard.DalleRioMyCardPayActivity;
import com.dallerio.android.utils.GaeaPreventLostOrders;
import com.dallerio.server.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.KeyPairGenerator;
import java.util.Map;

import tw.com.mycard.paymentsdk.MyCardSDK;

@RunWith(RobolectricTestRunner.class)
public class DalleRioPayTest extends PayTestBase {

	@Test
	public void googlePlayPurchase() throws Exception {
		addProduct("gem_300", "300 Gems", "4.99", "USD");
		// Init only: the purchases below come before any login.
		game = initSdk();
		gaeaPay(SKU);
		// With no login, both pay paths fail at once and no activity is started.
		assertTrue(awaitResult().startsWith("false:"));
		DalleRio.gaeaMyCardPay(game, "1", "role1", "ext1", SKU, "ext1", payListener);
		assertTrue(awaitResult().startsWith("false:"));
		assertNull(shadowOf(app).getNextStartedActivity());

		login();
		// the billing service answers unpaid
		gaeaPay(SKU);
		DalleRioGooglePlayV3Activity host = nextActivity(DalleRioGooglePlayV3Activity.class);
		// The payload the screen reports is the number of the order the server created, as the
		// next assert shows.
		String payload = playPurchaseScreen(host, false);
		assertEquals(server.orders().get(0).orderNo, payload);
		// An unpaid answer is reported as Play's user-canceled result, -1005, and no lost-order
		// row is written.
		assertEquals("false:IabResult: User canceled. (response: -1005)", awaitResult());
		assertTrue(host.isFinishing());
		assertEquals(0, lostOrderRows());

		// a purchase the test sets goes through, at Play's price, into the day's purchase log
		File dir = new File(game.getFilesDir(), "gaea_docs/pay_log");
		dir.mkdirs();
		// A purchase log whose name has an earlier date; after the purchase it is expected to be
		// gone.
		File yesterday = new File(dir, "20000101_" + DalleRio.GAME_ID + "__.log");
		assertTrue(yesterday.createNewFile());
		// Signed with the key pair the SDK checks purchases against, so the purchase verifies.
		BillingServiceStandIn.setPurchase("gem_300", keys.getPrivate());
		// The count before the purchase, used as the index of the event this purchase adds.
		int events = AppsFlyerLib.getInstance().getEvents().size();
		gaeaPay("gem_300");
		host = nextActivity(DalleRioGooglePlayV3Activity.class);
		payload = playPurchaseScreen(host, false);
		assertEquals("true:Payment successful", awaitResult());
		SdkServerStandIn.Order order = server.order(payload);
		assertEquals("paid", order.status);
		// The amount on the order is Play's listed price, 4.99.
		assertEquals("4.99", order.amount);
		assertTrue(host.isFinishing());
		assertEquals(0, lostOrderRows());
		Map<String, Object> tracked = AppsFlyerLib.getInstance().getEvents().get(events);
		assertEquals("validateAndTrackInAppPurchase", tracked.get("eventName"));
		assertEquals("4.99", tracked.get("price"));
		assertFalse(yesterday.exists());
		// Today's log file is looked up by the name the SDK itself builds.
		String log = DalleRioPurchaseLogSaveToFile.getInfoFromFile(game,
				new File(dir, DalleRioPurchaseLogSaveToFile.createFileName(game).toString()));
		assertTrue(log, log.contains("pay_amount:4.99 ; pay_currency:USD") && log.contains("item:gem_300 ; "));
	}

	@Test
	public void ownedProductRecoversTheEarlierOrder() {
		initAndLogin();
		BillingServiceStandIn.setPurchase(SKU, keys.getPrivate());
		gaeaPay(SKU);
		// Passing true leaves the purchase owned and unconsumed, which writes one lost-order row.
		String payload = playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), true);
		assertEquals(1, lostOrderRows());

		// This second buy finds the owned purchase: no purchase screen opens, the first order is
		// marked paid, no second order is made and the row is removed.
		gaeaPay(SKU);
		DalleRioGooglePlayV3Activity host = nextActivity(DalleRioGooglePlayV3Activity.class);
		assertEquals("true:Payment successful", awaitResult());
		assertEquals(1, server.orders().size());
		assertEquals("paid", server.order(payload).status);
		assertNull(shadowOf(host).getLastIntentSenderRequest());
		assertEquals(0, lostOrderRows());
	}

	@Test
	public void googleFailuresReachTheGameAndConsumeNothing() throws Exception {
		addProduct("gem_300", "300 Gems", "4.99", "USD");
		// This product exists on Play but not on the server.
		BillingServiceStandIn.setProduct("gem_unknown", "1.99", "USD");
		initAndLogin();
		// the server refuses the order of a product that only Play lists
		gaeaPay("gem_unknown");
		DalleRioGooglePlayV3Activity host = nextActivity(DalleRioGooglePlayV3Activity.class);
		assertEquals("false:This product does not exist.", awaitResult());
		assertTrue(host.isFinishing());

		// a purchase signed with another key is never handed on, neither bought nor found owned later
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		// A purchase signed with a freshly generated key, so its signature cannot match the SDK's
		// key.
		BillingServiceStandIn.setPurchase(SKU, gen.generateKeyPair().getPrivate());
		gaeaPay(SKU);
		String payload = playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), false);
		assertTrue(awaitResult().contains("Signature verification failed"));
		// The second buy finds it owned but still unverifiable: the game gets "pay fail", the
		// order stays "created" and its lost-order row stays.
		gaeaPay(SKU);
		nextActivity(DalleRioGooglePlayV3Activity.class);
		assertTrue(awaitResult().startsWith("false:pay fail, "));
		assertEquals("created", server.order(payload).status);
		assertEquals(1, lostOrderRows());

		// the server can't be reached to verify a purchase: it stays unconsumed, its order row kept
		BillingServiceStandIn.reset();
		BillingServiceStandIn.setProduct("gem_300", "4.99", "USD");
		BillingServiceStandIn.setPurchase("gem_300", keys.getPrivate());
		gaeaPay("gem_300");
		DalleRioGooglePlayV3Activity verifying = nextActivity(DalleRioGooglePlayV3Activity.class);
		// Waits until the purchase screen has been requested, so the server is down only for the
		// verify step.
		idleUntil(() -> shadowOf(verifying).getLastIntentSenderRequest() != null);
		server.stop();
		playPurchaseScreen(verifying, false);
		assertTrue(awaitResult().startsWith("false:"));
		// Verification fails, so the purchase is not consumed and a second lost-order row is
		// added.
		assertEquals(2, lostOrderRows());
	}

	@Test
	public void anOrderWithoutAListenerStillClosesItsLoading() {
		initAndLogin();
		GaeaPayInfo info = new GaeaPayInfo();
		info.setProductCode(SKU);
		// With a null listener the order is still created, and its number is saved in gaeaOrderID.
		DalleRioPayManager.gaeaCreateOrderRequest(game, info, null);
		// Waits until the server has exactly one order and the SDK has stored that order's number.
		idleUntil(() -> server.orders().size() == 1 && server.orders().get(0).orderNo.equals(GaeaPayConstant.gaeaOrderID));
		// The loading dialog is dismissed through the main looper, so the looper is drained before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void replacementOrderOfAnOwnedPurchase() {
		initAndLogin();
		// Leaves an owned, unconsumed purchase of the product and returns its payload.
		String payload = losePurchase(SKU);
		GaeaPreventLostOrders.insertOrder(game, "GPA.1", SKU, payload, payload, "1", 13);
		// Reads the lost-order rows of the logged-in user to check that the payload was stored.
		Cursor c = DalleRio.db.select_lostOrdersbyPayload_data(DalleRio.LOGIN_AUTH_USERID);
		assertTrue(c.moveToFirst());
		assertEquals(payload, c.getString(c.getColumnIndex("pay_load")));
		c.close();

		// Finishes the stored order: the server marks it paid and the game gets the success
		// result.
		GaeaPreventLostOrders.replacementOrder(game, DalleRio.LOGIN_AUTH_USERID);
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("paid", server.order(payload).status);
		// consumed: the next buy of the product goes to Play's screen again
		gaeaPay(SKU);
		playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), false);
		assertEquals("false:IabResult: User canceled. (response: -1005)", awaitResult());
	}

	/** Channel 15 with the chooser on: gaeaPay opens DalleRioPurchaseActivity. */
	private DalleRioPurchaseActivity chooser() {
		// Turns the chooser on in the config, which init then reads.
		server.setOpenMulpay(1);
		initAndLogin();
		// Set after init, so the chooser activity opens for channel 15.
		DalleRio.PAYCHANNEL = 15;
		gaeaPay(SKU);
		return nextActivity(DalleRioPurchaseActivity.class);
	}

	@Test
	public void channelChooser() {
		DalleRioPurchaseActivity chooser = chooser();
		// Name, symbol and price come from the product behind SKU: "60 Gems", $ and 0.99.
		assertEquals("60 Gems", ((TextView) chooser.findViewById(R.id.tv_pay_goodname)).getText().toString());
		assertEquals("$", ((TextView) chooser.findViewById(R.id.tv_currency_symbo)).getText().toString());
		assertEquals("0.99", ((TextView) chooser.findViewById(R.id.tv_pay_amount)).getText().toString());
		// Google is selected by default; confirming it starts the Play flow.
		assertTrue(chooser.findViewById(R.id.btn_pay_google).isSelected());
		assertNotNull(chooser.findViewById(R.id.btn_pay_mycard));
		chooser.findViewById(R.id.pay_confirm).performClick();
		assertTrue(chooser.isFinishing());
		playPurchaseScreen(nextActivity(DalleRioGooglePlayV3Activity.class), false);
		assertTrue(awaitResult().endsWith("(response: -1005)"));

		// other channels offer Google only; an unknown product or the chooser off end at the game
		DalleRio.PAYCHANNEL = 14;
		gaeaPay(SKU);
		// On channel 14 the chooser has no MyCard button.
		assertNull(nextActivity(DalleRioPurchaseActivity.class).findViewById(R.id.btn_pay_mycard));
		gaeaPay("gem_unknown");
		assertEquals("false:This product does not exist.", awaitResult());
		// With the static switched off, gaeaPay goes straight to "StoreChannel is error." and
		// starts no activity.
		GaeaPayConstant.OPEN_MULPAY = 0;
		gaeaPay(SKU);
		assertEquals("false:StoreChannel is error.", awaitResult());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void myCardPurchase() {
		// The first MyCard attempt is left unpaid and ends as "Payment not completed.".
		DalleRioMyCardPayActivity pay = myCard(chooser());
		playMyCard(pay);
		assertEquals("false:Payment not completed.", awaitResult());
		assertTrue(pay.isFinishing());

		gaeaPay(SKU);
		pay = myCard(nextActivity(DalleRioPurchaseActivity.class));
		// Makes the next MyCard screen report a paid result.
		MyCardSDK.setNextPaymentPaid();
		playMyCard(pay);
		String result = awaitResult();
		// The result is "true:" followed by the order number; substring(5) removes the five
		// characters of "true:".
		assertTrue(result, result.startsWith("true:GO"));
		assertEquals("paid", server.order(result.substring(5)).status);
		// One order for each of the two attempts.
		assertEquals(2, server.orders().size());
	}

	private DalleRioMyCardPayActivity myCard(DalleRioPurchaseActivity chooser) {
		// Selects MyCard, then confirms, which starts the MyCard pay activity.
		chooser.findViewById(R.id.btn_pay_mycard).performClick();
		chooser.findViewById(R.id.pay_confirm).performClick();
		return nextActivity(DalleRioMyCardPayActivity.class);
	}

	/** Waits for MyCard's pay screen, lets it answer and hands its result back. */
	private void playMyCard(DalleRioMyCardPayActivity pay) {
		// Waits until the pay activity has started MyCard's PayScreen for a result.
		idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null && MyCardSDK.PayScreen.class.getName()
				.equals(shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		// Also takes the start off the application's queue, so later checks of app's started
		// activities do not see it.
		shadowOf(app).getNextStartedActivity();
		// Only created: the result code and intent the screen sets are then handed back by hand.
		Activity screen = Robolectric.buildActivity(MyCardSDK.PayScreen.class, started.intent).create().get();
		pay.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
