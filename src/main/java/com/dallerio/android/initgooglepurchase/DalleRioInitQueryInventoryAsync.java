/*
 * Loads Google Play product details and reconciles owned purchases, using the shared helper in
 * GaeaPayConstant.mHelper and the SKU list in DalleRioAdstrack.GAEASkuItems. A single asynchronous
 * inventory query covers all SKUs. For each SKU, its callback converts the listed price from
 * micros into a decimal string, caches a DalleRioGoogleSkuDetails in the GaeaPayConstant maps and
 * persists their JSON form to shared preferences. It then sends any still-owned purchase to
 * DalleRioGooglePayManager.gaeaGoogleConsumeAsync. The helper must be set up and the SKU list
 * filled before the call, otherwise nothing is queried.
 */
package com.dallerio.android.initgooglepurchase;

import android.content.Context;
import android.util.Log;

import com.dallerio.android.activitygooglepurchase.DalleRioGooglePayManager;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.googleinapp.util.Inventory;
import com.dallerio.android.googleinapp.util.Purchase;
import com.dallerio.android.googleinapp.util.SkuDetails;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.galdeno.DalleRioSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取google的sdk商品列表
 */
public class DalleRioInitQueryInventoryAsync {

	private static String TAG = "DalleRioInitQueryInventoryAsync";

	/**
	 * Shared with the callback and replaced for each SKU, so within one loop pass the price set in
	 * the details step and the purchase fields set later belong to the same SKU.
	 */
	private static GaeaOrderInfo gaeaOrderInfo;

	/**
	 * 初始化查询商家名单
	 */
	public static void initQueryInventoryAsync(final Context mContext) {
		Log.d(TAG, "initQueryInventoryAsync" + DalleRioAdstrack.GAEASkuItems.isEmpty());
		Log.d(TAG, "initQueryInventoryAsync." + GaeaPayConstant.mHelper);

		try {
			// With an empty SKU list or no helper, the method returns silently without querying.
			if (!DalleRioAdstrack.GAEASkuItems.isEmpty() && GaeaPayConstant.mHelper != null) {

				// Passing true asks the helper to fetch SKU details along with purchases; the
				// hasDetails branch below depends on them.
				GaeaPayConstant.mHelper.queryInventoryAsync(true, DalleRioAdstrack.GAEASkuItems,
						new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
								Log.d(TAG, "Query inventory sfinished." + DalleRioAdstrack.GAEASkuItems.size());
								Log.d(TAG, "Query inventory finished." + inventory);
								// The shared helper may have been cleared between starting the
								// query and this callback; in that case no SKU is processed.
								if (GaeaPayConstant.mHelper == null) {
									return;
								}
								if (result.isFailure()) {
									Log.d(TAG,
											"Query inventory finished." + DalleRioAdstrack.GAEASkuItems.size() + ",data" + result);
									return;
								} else {
									Log.d(TAG, "Query inventory was successful--." + DalleRioAdstrack.GAEASkuItems.size());
									// Each SKU is handled on its own; a JSON error for one only
									// skips its caching and does not stop its purchase check or
									// later SKUs.
									for (String productId : DalleRioAdstrack.GAEASkuItems) {
										gaeaOrderInfo = new GaeaOrderInfo();
										DalleRioLogUtil.i(TAG, "需要开始查询的商品Item：" + productId);
										if (inventory.hasDetails(productId)) {
											SkuDetails skuDetails = inventory.getSkuDetails(productId);
											DalleRioLogUtil.i(TAG, "skuDetails my:" + skuDetails);
											if (skuDetails != null) {
												DalleRioLogUtil.i(TAG,
														"Query inventory was successful skuDetails=====");
												DalleRioLogUtil.i(TAG,
														"skuDetails.getDescription():" + skuDetails.getDescription());
												DalleRioLogUtil.i(TAG,
														"skuDetails.getPrice():" + skuDetails.getPrice());
												DalleRioLogUtil.i(TAG,
														"skuDetails.getSku():" + skuDetails.getSku());
												DalleRioLogUtil.i(TAG,
														"skuDetails.getTitle():" + skuDetails.getTitle());
												DalleRioLogUtil.i(TAG,
														"skuDetails.getType():" + skuDetails.getType());

												try {

													// 外商货币信息
													String googleOriginalJson = inventory.getSkuDetails(productId)
															.toString();
													// 去掉 toString() 开头的 11 个字符前缀，剩下的是 JSON
													String a = googleOriginalJson.substring(11);
													org.json.JSONObject BuydetailsInfo = new org.json.JSONObject(a); // 定单信息JSON

													DalleRioLogUtil.i(TAG, "a[1]:" + a);
													String price_currency_code = BuydetailsInfo
															.getString("price_currency_code"); // 货币类型
													String price_amount_micros = BuydetailsInfo.getString("price_amount_micros"); // 价格（百万分之一单位）
													// Worked example: micros "1990000" parses to
													// 1990000, which divided by 1000000.0 gives 1.99 and
													// is stored as the string "1.99" in both the pay and
													// plain amount fields. A non-numeric value throws
													// NumberFormatException, which the JSONException
													// catch below does not cover.
													Long amount = Long.parseLong(price_amount_micros);
													double doubleNewPriceAmountMicros = amount.longValue() / 1000000.0;
													String price_amount_str = Double.toString(doubleNewPriceAmountMicros);
													gaeaOrderInfo.setPay_amount(price_amount_str);
													gaeaOrderInfo.setPay_currency(price_currency_code);
													gaeaOrderInfo.setAmount(price_amount_str);
													gaeaOrderInfo.setCurrency(price_currency_code);

													DalleRioLogUtil.i(TAG, "appsflyer货币类型：" + price_currency_code);
													DalleRioLogUtil.i(TAG, "appsflyer货币钱数：" + price_amount_str);

													// 存储google相关商品内容
													DalleRioGoogleSkuDetails mGaeaGoogleSkuDetails = new DalleRioGoogleSkuDetails();
													mGaeaGoogleSkuDetails.setDescription(skuDetails.getDescription());
													mGaeaGoogleSkuDetails.setPrice(skuDetails.getPrice());
													mGaeaGoogleSkuDetails.setSku(skuDetails.getSku());
													mGaeaGoogleSkuDetails.setTitle(skuDetails.getTitle());
													mGaeaGoogleSkuDetails.setType(skuDetails.getType());

													mGaeaGoogleSkuDetails.setPayCurrency(price_currency_code);
													mGaeaGoogleSkuDetails.setPayAmount(price_amount_str);

													// Keyed by the SKU reported in the details, so a
													// repeated query overwrites the earlier entry
													// instead of adding a second one.
													GaeaPayConstant.GAEAGoogleSkuDetailsMap.put(skuDetails.getSku(), mGaeaGoogleSkuDetails);

													// The JSON copy is parsed from
													// DalleRioGoogleSkuDetails.toString(), so that
													// method must produce a JSON object; the whole
													// accumulated map is rewritten to preferences after
													// each SKU.
													GaeaPayConstant.GAEAGoogleSkuDetailsJSON
															.put(skuDetails.getSku(), new org.json.JSONObject(mGaeaGoogleSkuDetails.toString()));
													DalleRioSharedPreferencesUtil.setGoogleSkuDetailListJSONstr(mContext, GaeaPayConstant.GAEAGoogleSkuDetailsJSON.toString());
													DalleRioLogUtil.i(
															TAG,
															"google 商品信息详细列表 》》》》》》》》》》》》》》》》》》》》》》》》》》"
																	+ GaeaPayConstant.GAEAGoogleSkuDetailsJSON);
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}

										DalleRioLogUtil.d(TAG, "inventory.hasPurchase(productId)===>"
												+ inventory.hasPurchase(productId));
										// Runs even when no details were returned, so owned
										// purchases are still consumed; in that case gaeaOrderInfo
										// carries no amount or currency.
										if (inventory.hasPurchase(productId)) {
											Purchase myPurchase = inventory.getPurchase(productId); // 定单信息Purchase
											DalleRioLogUtil.d(TAG, " myPurchase:" + myPurchase);
											if (myPurchase != null) {
												DalleRioLogUtil.i(TAG, "Query inventory was successful myPurchase=====");
												DalleRioLogUtil.i(TAG, " myPurchase.itemType():" + myPurchase.getItemType());
												DalleRioLogUtil.i(TAG, " myPurchase.getOrderId():" + myPurchase.getOrderId());
												DalleRioLogUtil.i(TAG, " myPurchase.getOriginalJson():" + myPurchase.getOriginalJson());
												DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseState():" + myPurchase.getPurchaseState());
												DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseTime():" + myPurchase.getPurchaseTime());
												DalleRioLogUtil.i(TAG, " myPurchase.getSku():" + myPurchase.getSku());
												DalleRioLogUtil.i(TAG, " myPurchase.getToken():" + myPurchase.getToken());
												DalleRioLogUtil.i(TAG, " myPurchase.getSignature():" + myPurchase.getSignature());
												DalleRioLogUtil.i(TAG, " myPurchase.getPackageName():" + myPurchase.getPackageName());
												DalleRioLogUtil.i(TAG, " myPurchase.getDeveloperPayload():" + myPurchase.getDeveloperPayload());
												DalleRioLogUtil.e(TAG, " 掉单的Gaea订单号:" + myPurchase.getDeveloperPayload());
												DalleRioLogUtil.e(TAG, " 掉单的Gaea商品ID:" + myPurchase.getSku());
												// Here the order id is taken from the purchase's
												// developer payload, unlike the database-driven
												// lost-order path, which uses the stored id.
												gaeaOrderInfo.setGaeaOrderId(myPurchase.getDeveloperPayload());
												gaeaOrderInfo.setProductCode(myPurchase.getSku());
												gaeaOrderInfo.setSignature(myPurchase.getSignature());
												gaeaOrderInfo.setGoogleOriginalJson(myPurchase.getOriginalJson());
												gaeaOrderInfo.setOrderId(myPurchase.getOrderId());
												gaeaOrderInfo.setPay_ext(myPurchase.getDeveloperPayload());

												// Consumption goes through the shared helper rather
												// than a per-call one.
												DalleRioGooglePayManager.gaeaGoogleConsumeAsync(mContext,
														GaeaPayConstant.mHelper, myPurchase, gaeaOrderInfo);
											}
										}
									}
								}
							}
						});
			}
		} catch (IllegalStateException e) {
			// Exceptions thrown while starting the query are logged and passed to
			// DalleRioExceptionUtil.handle instead of propagating; the callback runs later,
			// outside this try.
			e.printStackTrace();
			DalleRioExceptionUtil.handle(e);
		} catch (Exception e) {
			e.printStackTrace();
			DalleRioExceptionUtil.handle(e);
		}
	}

	static boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

}
