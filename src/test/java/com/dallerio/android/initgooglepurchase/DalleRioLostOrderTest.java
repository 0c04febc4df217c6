/*
 * Checks that purchases completed on Play but never reported back to the app are finished later,
 * once by a fresh SDK init and once by the next login. Both tests build the same two lost orders
 * with loseTwoPurchases and check the same end state with assertRecovered, so they differ only in
 * what triggers the recovery.
 */
package com.dallerio.android.initgooglepurchase;

import static org.junit.Assert.*;

import com.dallerio.android.DalleRio;
import com.dallerio.android.PayTestBase;
import com.dallerio.android.adstrack.DalleRioAdstrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalleRioLostOrderTest extends PayTestBase {
	private static final String SKU2 = "gem_300";

	/** Init and login, then a purchase of each product that Play made but whose result never reached the app. */
	private String[] loseTwoPurchases() {
		addProduct(SKU2, "300 Gems", "4.99", "USD");
		initAndLogin();
		// Two products, so recovery has to finish more than one pending purchase, not just the
		// first.
		return new String[] { losePurchase(SKU), losePurchase(SKU2) };
	}

	/** Both come through paid and consumed, no order row is left, and the game's activity stays open. */
	private void assertRecovered(String[] orders) {
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("paid", server.order(orders[0]).status);
		assertEquals("paid", server.order(orders[1]).status);
		assertEquals(0, lostOrderRows());
		assertFalse(game.isFinishing());
	}

	@Test
	public void lostOrdersRecoveredAtInit() {
		String[] orders = loseTwoPurchases();
		// Both orders sit as stored lost rows before any recovery step runs.
		assertEquals(2, lostOrderRows());

		// the game's next start (Play keeps its purchases): init's config lists both products (message 112)
		DalleRio.gaeaSDKonDestory(game);
		// The static handler and sku list are cleared so the second initSdk cannot reuse what the
		// first run left behind.
		DalleRio.DalleRioHandler = null;
		DalleRioAdstrack.GAEASkuItems.clear();
		game = initSdk();
		assertRecovered(orders);
	}

	@Test
	public void lostOrdersRecoveredAfterLogin() {
		String[] orders = loseTwoPurchases();

		// the next login goes through the lost-order rows (message 18)
		login();
		assertRecovered(orders);
	}
}
