/*
 * Reads the store price of one product and finishes a Google purchase once the order has been
 * confirmed. The price path asks IabHelper for the product's details, turns the micro-unit amount
 * into a decimal string and passes it, with the currency code, to a
 * GaeaGoogleQueryInventoryListioner. The consume path first sends the order through
 * DalleRioPayManager.gaeaGooglePayment. Only when that succeeds does it consume the purchase with
 * the same IabHelper, copy purchase fields into the order, close a DalleRioGooglePlayV3Activity
 * host, and report the outcome through the shared static DalleRio.gaeaPayListener.
 */
package com.dallerio.android.activitygooglepurchase;

import android.app.Activity;
import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioPayManager;
import com.dallerio.android.DalleRioPayManager.GaeaGooglePaymentListioner;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.googleinapp.util.IabHelper.OnConsumeFinishedListener;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.googleinapp.util.Inventory;
import com.dallerio.android.googleinapp.util.Purchase;
import com.dallerio.android.googleinapp.util.SkuDetails;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.utils.DalleRioADUtil;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Static helpers around IabHelper: one reads the store price of a single product, the other
 * consumes a Google purchase once the order has been confirmed through DalleRioPayManager.
 */
public class DalleRioGooglePayManager {

	protected static final String TAG = "DalleRioPayManager";

	/**
	 * Google查询库存监听接口
	 * 
	 * */
	public static interface GaeaGoogleQueryInventoryListioner {
		/**
		 * Receives the inventory together with the price as a decimal string, such as "4.99", and
		 * the store's currency code.
		 */
		void onSuccess(Inventory inventoryInfo, String pay_amount,
				String pay_currency);

		/**
		 * In each failure case of gaeaGoogleQueryInventoryAsync the message starts with "pay fail,
		 * ".
		 */
		void onFail(String msg);
	}

	/**
	 * 异步查询库存
	 * 
	 * */
	public static void gaeaGoogleQueryInventoryAsync(final IabHelper mHelper,
			final String productId,
			final GaeaGoogleQueryInventoryListioner googleQueryInventoryListioner) {
		DalleRioLogUtil.i(TAG, "Setup successful. Querying inventory."
				+ productId);

		// With the first argument true, the helper also fetches details for the SKUs in this
		// one-item list, which the success branch then reads back by productId.
		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(productId);
		// A null helper fails at once, on the calling thread, without any query being made.
		if (mHelper == null) {
			googleQueryInventoryListioner.onFail("pay fail, IabHelper is null");
		} else {
			mHelper.queryInventoryAsync(true, additionalSkuList,
					new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result,
								Inventory inventory) {
							// The progress dialog is dismissed before any branch runs, so it is
							// closed whatever the result.
							DalleRioUtil.dismissProgressDialog();

							DalleRioLogUtil.i(TAG,
									"Query2 inventory finished. productId："
											+ productId);
							DalleRioLogUtil.i(TAG,
									"Query2 inventory finished. inventory："
											+ inventory);
							DalleRioLogUtil
									.i(TAG,
											"Query2 inventory finished. result："
													+ result);
							// Failures are checked in a fixed order: the query failed, there is no
							// inventory, then there are no details for this product. Each of these
							// ends in onFail only.
							if (result.isFailure()) {
								DalleRioLogUtil
										.e(
												TAG,
												"Query inventory failure.  productId："
														+ productId + ",data："
														+ result);

								googleQueryInventoryListioner
										.onFail("pay fail, "
												+ result.getMessage());
							} else {
								if (inventory == null) {
									DalleRioLogUtil
											.e(TAG,
													"Query inventory was failure--. inventory==null");
									googleQueryInventoryListioner
											.onFail("pay fail, inventory is null");

								} else if (inventory.getSkuDetails(productId) == null) {
									DalleRioLogUtil
											.e(TAG,
													"Query inventory was failure--. SkuDetails==null");
									googleQueryInventoryListioner
											.onFail("pay fail, google product is not exists");
								} else {
									DalleRioLogUtil
											.i(TAG,
													"Query inventory was successful--. productId："
															+ productId);
									DalleRioLogUtil
											.i(TAG,
													"Query inventory was successful--. SkuDetails："
															+ inventory
																	.getSkuDetails(productId));
									try {
										// If hasDetails is false here, neither onSuccess nor
										// onFail is called, so the caller gets no callback at all.
										if (inventory.hasDetails(productId)) {
											// 可以获取更详细的数据

											DalleRioLogUtil
													.i(TAG,
															"skuDetails my:"
																	+ inventory
																			.getSkuDetails(productId));
											SkuDetails skuDetails = inventory
													.getSkuDetails(productId);

											DalleRioLogUtil.i(TAG,
													"skuDetails my:"
															+ skuDetails);
											if (skuDetails != null) {
												DalleRioLogUtil
														.i(TAG,
																"Query inventory was successful skuDetails=====");
												DalleRioLogUtil
														.i(TAG,
																"skuDetails.getDescription():"
																		+ skuDetails
																				.getDescription());
												DalleRioLogUtil
														.i(TAG,
																"skuDetails.getPrice():"
																		+ skuDetails
																				.getPrice());
												DalleRioLogUtil
														.i(TAG,
																"skuDetails.getSku():"
																		+ skuDetails
																				.getSku());
												DalleRioLogUtil
														.i(TAG,
																"skuDetails.getTitle():"
																		+ skuDetails
																				.getTitle());
												DalleRioLogUtil
														.i(TAG,
																"skuDetails.getType():"
																		+ skuDetails
																				.getType());
											}

											// The JSON is taken from the details' toString() text
											// by dropping its first 11 characters. If the rest is
											// not a JSON object, the JSONException goes to the
											// catch below and ends in onFail.
											String s1 = inventory
													.getSkuDetails(productId)
													.toString().substring(11);
											JSONObject jsonObject;

											jsonObject = new JSONObject(s1);
											DalleRioLogUtil.i(TAG,
													"a[1]:" + s1);

											String pay_currency = jsonObject
													.getString("price_currency_code");
											String price_amount_micros = jsonObject
													.getString("price_amount_micros");
											// Long.parseLong throws NumberFormatException on a
											// non-numeric value; that exception is also caught
											// below.
											Long pay_amount_long = Long
													.parseLong(price_amount_micros);
											// The store gives prices in millionths of a unit. For
											// example, "4990000" becomes 4990000 / 1000000.0 =
											// 4.99 and is sent as "4.99", while a whole price such
											// as "1000000" comes out as "1.0".
											double amount = ((double) pay_amount_long
													.longValue() / 1000000.0);
											String pay_amount = Double
													.toString(amount);

											DalleRioLogUtil.i(TAG,
													"货币类型：" + pay_currency);
											DalleRioLogUtil.i(TAG,
													"货币钱数：" + pay_amount);
											googleQueryInventoryListioner
													.onSuccess(inventory,
															pay_amount,
															pay_currency);
										}

									} catch (Exception e) {
										// Any exception from parsing, including a missing key in
										// getString, is reported through onFail with its message
										// and then passed to the exception handler.
										googleQueryInventoryListioner
												.onFail("pay fail, "
														+ e.getMessage());
										DalleRioExceptionUtil.handle(e);
									}

								}

							}

						}
					});
		}

	}

	/***
	 * 
	 * 异步消耗库存
	 * 
	 * 
	 */
	public static void gaeaGoogleConsumeAsync(final Context context,
			final IabHelper mHelper, final Purchase purchase,
			final GaeaOrderInfo gaeaOrderInfo) {
		// Completion has two stages. The order in gaeaOrderInfo is confirmed through
		// DalleRioPayManager first, and the Google purchase is consumed only inside that call's
		// onSuccess, so an order whose confirmation fails is not consumed here.
		try {
			DalleRioLogUtil.e(TAG,
					"gaeaOrderId ====》" + gaeaOrderInfo.getGaeaOrderId());
			DalleRioLogUtil.d(TAG,
					"googleOrderId ====》" + gaeaOrderInfo.getOrderId());
			DalleRioLogUtil.d(TAG,
					"productCode ====》" + gaeaOrderInfo.getProductCode());
			DalleRioLogUtil.d(TAG,
					"googleOriginalJson ====》"
							+ gaeaOrderInfo.getGoogleOriginalJson());
			DalleRioLogUtil.d(TAG,
					"amount ====》" + gaeaOrderInfo.getAmount());
			DalleRioLogUtil.d(TAG,
					"currency ====》" + gaeaOrderInfo.getCurrency());
			

			DalleRioLogUtil.i(TAG, "purchase != null");
			

			DalleRioPayManager.gaeaGooglePayment(context, gaeaOrderInfo,
					new GaeaGooglePaymentListioner() {
						@Override
						public void onSuccess(String msg) {
							// Runs when the order confirmation succeeds. Its msg is kept as
							// message and later passed to the game listener, if consumption also
							// succeeds.
							DalleRioUtil.dismissProgressDialog();
							DalleRioLogUtil.i(TAG,
									"11111" + mHelper.toString());
							// The helper's async state is ended here, before consumeAsync below
							// starts another operation on the same helper.
							if (mHelper != null)
								mHelper.flagEndAsync();

							DalleRioLogUtil.i(TAG, "22222"
									+ mHelper.toString());

							final String message = msg;
							DalleRioLogUtil.i(TAG,
									"Purchase successful.");
							DalleRioLogUtil.i(TAG,
									"sku:" + purchase.getSku());
							DalleRioLogUtil.i(TAG,
									"token:" + purchase.getToken());
							DalleRioLogUtil.i(TAG,
									"json:" + purchase.getOriginalJson());
							DalleRioLogUtil.i(TAG,
									"orderid:" + purchase.getOrderId());
							DalleRioLogUtil.i(TAG, "developerPayload:"
									+ purchase.getDeveloperPayload());
							DalleRioLogUtil.i(TAG,
									"Purchase successful finish.");

							DalleRioLogUtil.i(TAG, "productId:"
									+ gaeaOrderInfo.getProductCode());
							// 开始消耗
							DalleRioLogUtil.i(TAG,
									"Purchase. Starting consumption.");
							// Consumption is asynchronous: the steps that follow run in the
							// callback. That callback's own Purchase parameter shadows the outer
							// purchase.
							mHelper.consumeAsync(purchase,
									new OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(
												Purchase purchase,
												IabResult result) {
											DalleRioLogUtil.i(TAG,
													"Consumption finished. Purchase: "
															+ purchase
															+ ", result: "
															+ result);

											DalleRioLogUtil
													.i(TAG,
															"Query inventory was successful myPurchase=====");
											DalleRioLogUtil
													.i(TAG,
															" purchase.itemType():"
																	+ purchase
																			.getItemType());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getOrderId():"
																	+ purchase
																			.getOrderId());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getOriginalJson():"
																	+ purchase
																			.getOriginalJson());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getPurchaseState():"
																	+ purchase
																			.getPurchaseState());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getPurchaseTime():"
																	+ purchase
																			.getPurchaseTime());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getSku():"
																	+ purchase
																			.getSku());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getToken():"
																	+ purchase
																			.getToken());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getSignature():"
																	+ purchase
																			.getSignature());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getPackageName():"
																	+ purchase
																			.getPackageName());
											DalleRioLogUtil
													.i(TAG,
															" purchase.getDeveloperPayload():"
																	+ purchase
																			.getDeveloperPayload());

											// The order takes its SKU, original JSON and signature
											// from the consumed purchase before any reporting, so
											// the ad event below sees these values.
											gaeaOrderInfo
													.setProductCode(purchase
															.getSku());
											gaeaOrderInfo
													.setGoogleOriginalJson(purchase
															.getOriginalJson());
											gaeaOrderInfo
													.setSignature(purchase
															.getSignature());

											if (mHelper == null)
												return;
											// The purchase host activity is finished whatever the
											// consume result; the game's activity that init and
											// login recover with stays open.
											if (context instanceof DalleRioGooglePlayV3Activity
													&& !((Activity) context)
															.isFinishing()) {
												((Activity) context).finish();
											}
											// A successful consume reports the ad purchase,
											// removes the order's lost-order entry, logs the
											// purchase and tells the game true. A failed consume
											// only sends false with "Consumption error.", without
											// deleting the entry.
											if (result.isSuccess()) {
												// 消耗完成成功
												DalleRioADUtil
														.GaeaAdGooglePurcharse(
																context,
																gaeaOrderInfo);

												// The entry is removed by the gaea order id, not by
												// the Google order id.
												DalleRio.db.delete_lostOrderbypayload_data(gaeaOrderInfo
														.getGaeaOrderId());
												// the payload carries the order number, as pay_ext
												DalleRio.instaceManage.DalleRioPurchaseLogManage(context,
														purchase.getDeveloperPayload(),
														gaeaOrderInfo.getPay_amount(),
														gaeaOrderInfo.getPay_currency(), null,
														purchase.getSku(),
														purchase.getPackageName(),
														purchase.getOrderId(),
														purchase.getToken());

												DalleRioLogUtil
														.i(TAG,
																"Consumption finished And result is Success. Purchase: "
																		+ purchase
																		+ ", result: "
																		+ result);

												if (DalleRio.gaeaPayListener != null) {
													DalleRio.gaeaPayListener
															.onComplete(true,
																	message);
												}

											} else {
												// 失败
												DalleRioLogUtil
														.i(TAG,
																"Consumption error.");
												if (DalleRio.gaeaPayListener != null) {
													DalleRio.gaeaPayListener
															.onComplete(false,
																	"Consumption error.");
												}
											}

										}
									});

						}

						// Confirmation failure shows the message as a toast and passes it
						// unchanged to the game listener. The purchase is not consumed and, unlike
						// in the catch blocks below, the host activity is not finished.
						@Override
						public void onFail(String msg) {
							DalleRioToastUtil.ShowLongInfo(context, msg);
							DalleRioUtil.dismissProgressDialog();
							DalleRioLogUtil.i(TAG, "失败 " + msg);
							if (DalleRio.gaeaPayListener != null) {
								DalleRio.gaeaPayListener
										.onComplete(false, msg);
							}

						}
					});
		} catch (IllegalStateException e) {
			// IllegalStateException and any other exception raised while starting the flow, such
			// as a null gaeaOrderInfo in the logging above, get the same handling. The message is
			// shown, the dialog is closed and a DalleRioGooglePlayV3Activity host is finished, but
			// the game listener is not called.
			DalleRioExceptionUtil.handle(e);
			DalleRioLogUtil.i(TAG, "google支付出现异常...1");
			DalleRioToastUtil.ShowLongInfo(context, e.getMessage());
			DalleRioUtil.dismissProgressDialog();
			if (context instanceof DalleRioGooglePlayV3Activity && !((Activity) context).isFinishing()) {
				((Activity) context).finish();
			}
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
			DalleRioLogUtil.i(TAG, "google支付出现异常...2");
			DalleRioToastUtil.ShowLongInfo(context, e.getMessage());
			DalleRioUtil.dismissProgressDialog();
			if (context instanceof DalleRioGooglePlayV3Activity && !((Activity) context).isFinishing()) {
				((Activity) context).finish();
			}
		}
	}
}
