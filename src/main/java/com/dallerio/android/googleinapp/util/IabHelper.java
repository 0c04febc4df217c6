/*
 * Drives Google Play in-app billing v3 through the bound IInAppBillingService. startSetup binds
 * and checks support, after which launchPurchaseFlow, queryInventoryAsync and consumeAsync use
 * mService. mSetupDone gates every operation, and mAsyncInProgress with mAsyncOperation lets only
 * one run at a time. A purchase's request code and listener are kept until handleActivityResult
 * sees the matching result. Inventory and consume work runs on a new thread, and its results are
 * posted to the main looper and dropped after dispose.
 */
package com.dallerio.android.googleinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.dallerio.android.utils.DalleRioLogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) over the bound billing service. One async operation
 * runs at a time: a second one throws IllegalStateException until flagEndAsync is called. Every
 * purchase handed to a listener has passed the signature check against the key given here.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own codes are negative, so they never clash with the Play codes 0 and 3 used
	 * here.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Keys of the bundles and intents that Play sends back.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Billing API version passed on every service call.
	 */
	static final int API_VERSION = 3;

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * These flags are volatile because worker threads, binder callbacks and the main thread all
	 * read and write them.
	 */
	volatile boolean mSetupDone = false;
	volatile boolean mDisposed = false;
	volatile boolean mAsyncInProgress = false;
	/**
	 * Name of the running operation, used only in messages; it is empty when none is running.
	 */
	String mAsyncOperation = "";
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so every posted result reaches listeners on the UI thread.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request code of the launched purchase, compared in handleActivityResult; it is 0 until a
	 * purchase is launched.
	 */
	int mRequestCode;
	/**
	 * Item type used to build the Purchase from the activity result.
	 */
	String mPurchasingItemType;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * base64PublicKey is the app's Play licence key; when it is null or empty no purchase verifies.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so that binding and long-lived references do not hold an
		// Activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds to the billing service and checks that it supports in-app items. The listener is
	 * called on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Setup can run only once per helper, unless dispose has reset mSetupDone.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		logDebug("Starting in-app billing setup.");
		// Android delivers these connection callbacks on the main thread, so the listener call
		// below runs there.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// This only clears the binder; mSetupDone is left unchanged.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, and the listener is never
				// called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				// asInterface returns null for a null binder, which is reported as billing
				// unavailable.
				if (mService == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						if (response == BILLING_RESPONSE_RESULT_OK) {
							// Setup counts as done only when Play answers OK for inapp items at
							// version 3. Any other code is passed to the listener unchanged.
							mSetupDone = true;
							result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
						} else {
							result = new IabResult(response, "Error checking for billing v3 support.");
						}
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
				}
				logDebug("Setup finished: " + result);
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		};
		// The explicit package is needed because newer Android versions reject implicit intents
		// for bindService.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			// bindService returns false when no matching service exists and throws
			// SecurityException when binding is not allowed; both are handled below.
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			DalleRioLogUtil.e(TAG, "Binding the billing service failed: " + e);
		}
		// A failed bind is still reported through the main-thread queue, so the listener runs
		// after startSetup returns, just as on the connected path.
		if (!bound) {
			mServiceConn = null;
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					}
				}
			});
		}
	}

	/**
	 * Unbinds from the billing service; later results are dropped.
	 */
	public void dispose() {
		logDebug("Disposing.");
		// Cleared first, so operations started after dispose fail their setup check.
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		// The posted inventory and consume results check this flag and drop their results once it
		// is set.
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		// Dropped so that a late purchase result does not reach a listener the caller has let go.
		mPurchaseListener = null;
	}

	/**
	 * Asks Play for the buy screen of sku with extraData as developer payload, and starts it with
	 * requestCode. The result must be passed to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Setup is checked before the flag is set, so a failed check leaves no operation marked as
		// running.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		IabResult result;
		try {
			logDebug("Constructing buy intent for " + sku);
			// extraData goes to Play as the developer payload, and the reply bundle carries the
			// response code and the buy PendingIntent.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCodeFromBundle(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				DalleRioLogUtil.e(TAG, "Unable to buy item, error response: " + response);
				// Each early exit clears the flag itself, because no activity result will come to
				// clear it.
				flagEndAsync();
				result = new IabResult(response, "Unable to buy item");
				if (listener != null) {
					listener.onIabPurchaseFinished(result, null);
				}
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// These are stored only once a buy intent exists, so a failed attempt leaves the
			// previous request code in place.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = ITEM_TYPE_INAPP;
			// The async flag stays set until handleActivityResult runs, and Play's answer comes
			// back to act's onActivityResult with this requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			DalleRioLogUtil.e(TAG, "SendIntentException while launching purchase flow for sku " + sku);
			flagEndAsync();
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
		} catch (RemoteException e) {
			DalleRioLogUtil.e(TAG, "RemoteException while launching purchase flow for sku " + sku);
			flagEndAsync();
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
			if (listener != null) {
				listener.onIabPurchaseFinished(result, null);
			}
		}
	}

	/**
	 * Returns false when requestCode is not the running purchase's. Otherwise reports the
	 * purchase (only after its signature verifies) or the failure to the purchase listener, then
	 * returns true.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code is left to the caller, and the async flag stays set.
		if (requestCode != mRequestCode) {
			return false;
		}
		checkSetupDone("handleActivityResult");
		// The flag is cleared before any listener call, so the listener can start the next
		// operation straight away.
		flagEndAsync();
		IabResult result;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
			if (mPurchaseListener != null) {
				mPurchaseListener.onIabPurchaseFinished(result, null);
			}
			return true;
		}
		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		Purchase purchase = null;
		// A purchase is read only when both the activity result and Play's response code are OK.
		// For example, RESULT_OK with code 7 falls to the next branch and reports 7.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			logDebug("Purchase data: " + purchaseData);
			if (purchaseData == null || dataSignature == null) {
				result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			} else {
				try {
					purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
					// Parsing comes first so the sku can be named in the failure message; on a
					// failed signature check the parsed purchase is discarded and never reaches
					// the listener.
					if (Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
					} else {
						result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
						purchase = null;
					}
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					purchase = null;
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("Purchase result: " + result);
		if (mPurchaseListener != null) {
			mPurchaseListener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	/**
	 * Reads owned purchases (and, when querySkuDetails is set, the details of those and of
	 * moreSkus) on a worker thread; the listener is called on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// As with the purchase flow, a second operation started before this one ends will throw.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					// The blocking service calls run here, on the worker thread.
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				// The flag is cleared on the worker before posting, so a new operation may start
				// before this listener has run.
				flagEndAsync();
				final IabResult result_f = result;
				final Inventory inv_f = inv;
				postToMain(new Runnable() {
					@Override
					public void run() {
						// Results that arrive after dispose are dropped silently.
						if (!mDisposed && listener != null) {
							listener.onQueryInventoryFinished(result_f, inv_f);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes an owned purchase on a worker thread; the listener is called on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// consume throws on any failure, so the success result is built only when the
					// service returned OK.
					consume(purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} catch (IabException e) {
					result = e.getResult();
				}
				flagEndAsync();
				final IabResult result_f = result;
				postToMain(new Runnable() {
					@Override
					public void run() {
						if (!mDisposed && listener != null) {
							listener.onConsumeFinished(purchase, result_f);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * This is public, so code outside the helper can clear a flag left set when no activity result
	 * arrives.
	 */
	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	void flagStartAsync(String operation) {
		// Operations are not queued: a second start throws instead of waiting.
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	void checkSetupDone(String operation) {
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Owned purchases are read first, and details only if that succeeds, since the owned skus feed
	 * the details query. RemoteException is mapped to -1001 and JSONException to -1002, so callers
	 * see only IabException.
	 */
	Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		try {
			int r = queryPurchases(inv);
			if (r != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(r, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				r = querySkuDetails(inv, moreSkus);
				if (r != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(r, "Error refreshing inventory (querying prices of items).");
				}
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return inv;
	}

	/**
	 * Adds every owned purchase whose signature verifies; any that fails makes the result
	 * IABHELPER_VERIFICATION_FAILED.
	 */
	int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		boolean verificationFailed = false;
		String continueToken = null;
		// Results are paged: the first call passes a null token, and each page's continuation
		// token fetches the next page.
		do {
			Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			// All three lists must be present, otherwise the whole query fails as a bad response.
			if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
					|| !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
				return IABHELPER_BAD_RESPONSE;
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data list and signature list are read at the same index, which pairs each
			// purchase with its own signature.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				String purchaseData = purchaseDataList.get(i);
				String signature = signatureList.get(i);
				// Purchases that fail the check are logged and skipped while the rest are still
				// checked. The non-OK result then makes queryInventory throw, so the caller gets
				// no inventory at all.
				if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
					Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
					// A purchase with no token is still added and only logged; consume later
					// rejects it with IABHELPER_MISSING_TOKEN.
					if (TextUtils.isEmpty(purchase.getToken())) {
						DalleRioLogUtil.e(TAG, "Purchase has no token: " + purchaseData);
					}
					inv.addPurchase(purchase);
				} else {
					DalleRioLogUtil.e(TAG, "Purchase signature verification failed, not adding item: " + purchaseData);
					verificationFailed = true;
				}
			}
			// A null or empty continuation token ends the loop.
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned skus are merged with moreSkus without duplicates. For example, owned [a] and
		// moreSkus [a, b] give [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With no skus at all, no service call is made and OK is returned with no details added.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
			int response = getResponseCodeFromBundle(skuDetails);
			// An OK reply must carry the list, so a missing list with an OK or absent code becomes
			// IABHELPER_BAD_RESPONSE.
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	void consume(Purchase purchase) throws IabException {
		// Only inapp items can be consumed. Purchases built by this helper are always inapp, so
		// this check only rejects ones made elsewhere.
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
		}
		String token = purchase.getToken();
		if (TextUtils.isEmpty(token)) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + purchase.getSku());
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
		}
	}

	/**
	 * The response code may come as Integer or Long; a missing one means OK.
	 */
	int getResponseCodeFromBundle(Bundle b) {
		// A null bundle and a missing code are both read as OK.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			// A Long code is narrowed to int by the cast.
			return (int) ((Long) o).longValue();
		}
		DalleRioLogUtil.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		// Any other type of code is reported as a bad response rather than thrown.
		return IABHELPER_BAD_RESPONSE;
	}

	void postToMain(Runnable r) {
		// The runnable always runs later on the main thread, even when this is called from the
		// main thread.
		mMainHandler.post(r);
	}

	void logDebug(String msg) {
		// Debug messages are written only after enableDebugLogging(true).
		if (mDebugLog) {
			DalleRioLogUtil.d(TAG, msg);
		}
	}
}
