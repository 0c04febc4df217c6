/*
 * Replays purchases recorded as lost in the local database. For each stored row it opens a fresh
 * IabHelper with the Google Play key, waits for setup, then queries inventory for that row's
 * product. When Google Play still holds an unconsumed purchase of it, it fills a GaeaOrderInfo
 * with the queried price and the purchase data and hands it to
 * DalleRioGooglePayManager.gaeaGoogleConsumeAsync. Everything after setup is asynchronous, so each
 * row's values are captured in final locals for the callbacks. Those locals shadow the static
 * productId, gaeaOrderId and mHelper fields; only googleItemId and additionalSkuList are written.
 */
package com.dallerio.android.initgooglepurchase;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePayManager;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.googleinapp.util.Inventory;
import com.dallerio.android.googleinapp.util.Purchase;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.ArrayList;
import java.util.List;

public class DalleRioInitConsumeAsync {
	static String TAG = "DalleRioInitConsumeAsync";
	static IabHelper mHelper;
	static String productId;
	static String googleItemId;
	static String gaeaOrderId;

	static List<GaeaPayInfo> list;

	static ArrayList<String> additionalSkuList = new ArrayList<String>();

	/**
	 * Public entry point that only delegates, so the work is scheduled through billing callbacks
	 * and this returns before any consumption finishes.
	 */
	public static void GaeaGameinitConsumeAsync(Context mContext) {
		DalleRioInitConsumeAsync.initConsumeAsyncDB(mContext);
	}

	// 获取之前没有主动消耗的订单，如果有，执行消耗操作
	private static void initConsumeAsyncDB(final Context mContext) {
		Cursor c = DalleRio.db.select_lostOrders_data();
		DalleRioLogUtil.i(TAG, "上次掉单的数量：" + c.getCount());
		int n = 0;
		// The inner while drains every row during the first pass of the outer loop, so later
		// passes find moveToNext false and do nothing; n counts the rows actually handled.
		for (int i = 0; c != null && i < c.getCount(); i++) {
			while (c.moveToNext()) {
				n++;
				int column_gaeaOrderId = c.getColumnIndex("gaeaOrderId");
				int column_productId = c.getColumnIndex("productId");
				int column_googleItemId = c.getColumnIndex("googleItemId");
				// per row: the setup and query callbacks below run after the loop has moved on
				final String gaeaOrderId = c.getString(column_gaeaOrderId);
				final String productId = c.getString(column_productId);
				// Assigned to the static field, so after the loop it holds the last row's value;
				// the callbacks below do not read it.
				googleItemId = c.getString(column_googleItemId);
				DalleRioLogUtil.i(TAG, "gaeaOrderId == " + gaeaOrderId);
				DalleRioLogUtil.i(TAG, "productId == " + productId);
				DalleRioLogUtil.i(TAG, "googleItemId == " + googleItemId);
				additionalSkuList.add(productId);

				DalleRioLogUtil.i(TAG, "Query inventory finished. c.size = " + i);
				DalleRioLogUtil.i(TAG, "Query inventory finished. n = " + n);

				// Rows with an empty productId get no billing connection at all.
				if (!TextUtils.isEmpty(productId)) {
					if (DalleRioStringUtil.isEmpty(GaeaPayConstant.google_play_key)) {
						// A missing key ends the whole method, not just this row, so the remaining
						// rows are not processed on this call.
						return;
					}
					// One helper per row, captured final so that the setup callback, the inventory
					// query and the consume call all use the same connection.
					final IabHelper mHelper = new IabHelper(mContext, GaeaPayConstant.google_play_key);
					DalleRioLogUtil.i(TAG, "google_play_key:" + GaeaPayConstant.google_play_key);

					mHelper.enableDebugLogging(DalleRio.isShowLog);
					DalleRioLogUtil.i(TAG, "Starting setup.");
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

						@Override
						public void onIabSetupFinished(IabResult result) {
							// The progress dialog is dismissed as soon as setup answers, whether
							// or not it succeeded.
							DalleRioUtil.dismissProgressDialog();
							DalleRioLogUtil.i(TAG, "Setup finished." + productId);

							if (!result.isSuccess()) {
								DalleRioLogUtil.i(TAG, "Problem setting up in-app billing:" + result);
								return;
							}
							DalleRioLogUtil.i(TAG, "Setup successful. Querying inventory." + productId);

							// 异步查询商家相关信息
							DalleRioGooglePayManager.gaeaGoogleQueryInventoryAsync(mHelper, productId,
									new DalleRioGooglePayManager.GaeaGoogleQueryInventoryListioner() {

										@Override
										public void onSuccess(Inventory inventory, String amount, String currency) {
											DalleRioLogUtil.i(TAG, "Query inventory was successful--." + productId);
											GaeaOrderInfo gaeaOrderInfo = new GaeaOrderInfo();
											DalleRioLogUtil.i(TAG, "appsflyer货币类型：" + currency);
											DalleRioLogUtil.i(TAG, "appsflyer货币钱数：" + amount);
											// Price and currency come from the query listener and
											// are copied into both the plain and the pay fields.
											gaeaOrderInfo.setAmount(amount);
											gaeaOrderInfo.setCurrency(currency);
											
											gaeaOrderInfo.setPay_amount(amount);
											gaeaOrderInfo.setPay_currency(currency);
											
											DalleRioLogUtil.i(TAG, "inventory.hasPurchase(itemId)"
													+ inventory.hasPurchase(productId));

											/* 未消耗的订单情况处理 */
											if (inventory.hasPurchase(productId)) {
												Purchase myPurchase = inventory.getPurchase(productId);
												DalleRioLogUtil.i(TAG, " myPurchase:" + myPurchase);
												if (myPurchase != null) {
													DalleRioLogUtil.i(TAG, "Query inventory was successful myPurchase=====");
													DalleRioLogUtil.i(TAG, " myPurchase.itemType():"
															+ myPurchase.getItemType());
													DalleRioLogUtil.i(TAG, " myPurchase.getOrderId():"
															+ myPurchase.getOrderId());
													DalleRioLogUtil.i(TAG, " myPurchase.getOriginalJson():"
															+ myPurchase.getOriginalJson());
													DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseState():"
															+ myPurchase.getPurchaseState());
													DalleRioLogUtil.i(TAG, " myPurchase.getPurchaseTime():"
															+ myPurchase.getPurchaseTime());
													DalleRioLogUtil.i(TAG, " myPurchase.getSku():"
															+ myPurchase.getSku());
													DalleRioLogUtil.i(TAG, " myPurchase.getToken():"
															+ myPurchase.getToken());
													DalleRioLogUtil.i(TAG, " myPurchase.getSignature():"
															+ myPurchase.getSignature());
													DalleRioLogUtil.i(TAG, " myPurchase.getPackageName():"
															+ myPurchase.getPackageName());
													DalleRioLogUtil.i(TAG, " myPurchase.getDeveloperPayload():"
															+ myPurchase.getDeveloperPayload());

													// The order id comes from the database row, not from
													// the purchase's developer payload, which is the
													// source the inventory-query path uses.
													gaeaOrderInfo.setGaeaOrderId(gaeaOrderId);
													gaeaOrderInfo.setProductCode(myPurchase.getSku());
													gaeaOrderInfo.setOrderId(myPurchase.getOrderId());
													gaeaOrderInfo.setGoogleOriginalJson(myPurchase.getOriginalJson());
													gaeaOrderInfo.setSignature(myPurchase.getSignature());
													gaeaOrderInfo
															.setPay_ext(myPurchase.getDeveloperPayload());
													DalleRioLogUtil.e(TAG, "丢失的Gaea订单号gaeaOrderId：" + gaeaOrderId);

													// Consumption reuses this row's helper and context;
													// how the result is reported is handled inside
													// DalleRioGooglePayManager.
													DalleRioGooglePayManager
															.gaeaGoogleConsumeAsync(mContext, mHelper, myPurchase, gaeaOrderInfo);
												}
											} else {
												DalleRioLogUtil.i(TAG, "myPurchase == null，商品已经消耗了不需要补单");
											}
										}

										@Override
										public void onFail(String meassage) {
											// A failed query is only logged; nothing here removes
											// the row or schedules another attempt.
											DalleRioLogUtil.e(TAG, "补单失败，message：" + meassage);
										}
									});
						}
					});
				}
			}
		}
	}

}
