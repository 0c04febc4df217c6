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

	@Test
	public void lostOrdersRecoveredAtInit() {
		addProduct(SKU2, "300 Gems", "4.99", "USD");
		initAndLogin();
		String order1 = losePurchase(SKU);
		String order2 = losePurchase(SKU2);
		assertEquals(2, lostOrderRows());

		// the game's next start (Play keeps its purchases): init's config lists both products (message 112)
		DalleRio.gaeaSDKonDestory(game);
		DalleRio.DalleRioHandler = null;
		DalleRioAdstrack.GAEASkuItems.clear();
		game = initSdk();
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("paid", server.order(order1).status);
		assertEquals("paid", server.order(order2).status);
		assertEquals(0, lostOrderRows());
		assertFalse(game.isFinishing());
	}

	@Test
	public void lostOrdersRecoveredAfterLogin() {
		addProduct(SKU2, "300 Gems", "4.99", "USD");
		initAndLogin();
		String order1 = losePurchase(SKU);
		String order2 = losePurchase(SKU2);

		// the next login goes through the lost-order rows (message 18)
		login();
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("true:Payment successful", awaitResult());
		assertEquals("paid", server.order(order1).status);
		assertEquals("paid", server.order(order2).status);
		assertEquals(0, lostOrderRows());
		assertFalse(game.isFinishing());
	}
}
