/*
 * Stand-in for Google Play's in-app billing service (API version 3) and its purchase screen, for
 * runs under Robolectric. It answers unpaid: nothing is owned, and a buy comes back
 * RESULT_CANCELED (response 1) unless the test has called setPurchase(sku, privateKey) first;
 * then that one buy goes through, signed (SHA1withRSA) with the test's key, and the purchase
 * stays owned until it is consumed. A sku is listed at the price and currency that the run set
 * with setProduct; one it did not set gets no details.
 *
 * A test binds it with ShadowApplication#setComponentNameAndServiceForBindServiceForIntent(
 * new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
 * name, Robolectric.setupService(BillingServiceStandIn.class).onBind(null)), and hands the buy
 * intent's result (PurchaseScreen) back to the purchasing activity.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingServiceStandIn extends Service {
	static final int BILLING_OK = 0;
	static final int BILLING_USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int BILLING_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_ITEM_NOT_OWNED = 8;

	private static final Map<String, PrivateKey> nextPurchases = new HashMap<String, PrivateKey>();
	// sku -> {price, currency}
	private static final Map<String, String[]> products = new HashMap<String, String[]>();
	// sku -> {purchase JSON, signature, token}
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static int orderCount;

	/** Test hook: the next buy of sku goes through, signed with signingKey. */
	public static synchronized void setPurchase(String sku, PrivateKey signingKey) {
		nextPurchases.put(sku, signingKey);
	}

	/** Test hook: Play lists sku at price (e.g. "4.99") in currency. */
	public static synchronized void setProduct(String sku, String price, String currency) {
		products.put(sku, new String[] { price, currency });
	}

	/** Test hook: forget products, pending and owned purchases. */
	public static synchronized void reset() {
		products.clear();
		nextPurchases.clear();
		owned.clear();
	}

	/**
	 * None of these methods checks packageName against the calling app; Play does, and answers
	 * DEVELOPER_ERROR (5) on a mismatch.
	 */
	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? BILLING_OK : BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					String[] product;
					synchronized (BillingServiceStandIn.class) {
						product = products.get(sku);
					}
					if (product != null) {
						// Play gives price as a display string with the currency's symbol, not
						// "USD 0.99" as here; price_amount_micros is the amount times 1,000,000,
						// so "0.99" gives 990000.
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", product[1] + " " + product[0])
								.put("price_amount_micros", new BigDecimal(product[0]).movePointRight(6).longValueExact())
								.put("price_currency_code", product[1]).put("title", sku).put("description", sku).toString());
					}
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			Bundle b = response(BILLING_OK);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			synchronized (BillingServiceStandIn.class) {
				if (owned.containsKey(sku)) {
					return response(BILLING_ITEM_ALREADY_OWNED);
				}
			}
			Intent screen = new Intent(BillingServiceStandIn.this, PurchaseScreen.class);
			screen.putExtra("packageName", packageName);
			screen.putExtra("sku", sku);
			screen.putExtra("developerPayload", developerPayload);
			Bundle b = response(BILLING_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, screen,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (BillingServiceStandIn.class) {
				// A "subs" query always gets empty lists here, unlike Play, which lists the user's
				// active subscriptions.
				if ("inapp".equals(type)) {
					for (Map.Entry<String, String[]> e : owned.entrySet()) {
						skus.add(e.getKey());
						data.add(e.getValue()[0]);
						signatures.add(e.getValue()[1]);
					}
				}
			}
			Bundle b = response(BILLING_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (BillingServiceStandIn.class) {
				for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
					if (it.next()[2].equals(purchaseToken)) {
						it.remove();
						return BILLING_OK;
					}
				}
			}
			return BILLING_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	static Bundle response(int code) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", code);
		return b;
	}

	/**
	 * Makes the purchase the test set for sku, or answers "user canceled" when there is none.
	 */
	static synchronized Intent buy(String packageName, String sku, String developerPayload) {
		Intent data = new Intent();
		PrivateKey key = nextPurchases.remove(sku);
		if (key == null) {
			data.putExtra("RESPONSE_CODE", BILLING_USER_CANCELED);
			return data;
		}
		orderCount++;
		String token = UUID.randomUUID().toString();
		try {
			String json = new JSONObject().put("orderId", "GPA.STANDIN-" + orderCount).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(key);
			s.update(json.getBytes("UTF-8"));
			String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
			owned.put(sku, new String[] { json, signature, token });
			data.putExtra("RESPONSE_CODE", BILLING_OK);
			data.putExtra("INAPP_PURCHASE_DATA", json);
			data.putExtra("INAPP_DATA_SIGNATURE", signature);
		} catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	/**
	 * Play's purchase screen: answers at once with the buy's result and closes.
	 */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent in = getIntent();
			Intent data = buy(in.getStringExtra("packageName"), in.getStringExtra("sku"), in.getStringExtra("developerPayload"));
			setResult(data.getIntExtra("RESPONSE_CODE", BILLING_USER_CANCELED) == BILLING_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
			finish();
		}
	}
}
